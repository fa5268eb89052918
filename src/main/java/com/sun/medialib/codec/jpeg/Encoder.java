package com.sun.medialib.codec.jpeg;

import com.sun.medialib.mlib.mediaLibImage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes a pixel image into an JPEG image.
 * Initially a client creates an <code>Encoder</code>, and then
 * repeatedly calls <code>encode</code> to write a pixel
 * <code>mediaLibImage</code> to an <code>OutputStream</code>.
 */
public final class Encoder implements Constants
{

	static {
		// The library must load before any native method runs. If it is missing, class
		// initialization fails.
		System.loadLibrary("clib_jiio");
	}

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * The <code>Encoder</code> constructor creates a new JPEG encoder.
	 * A client should reuse the same encoder for the entire stream, and
	 * must never reuse it for heterogeneous images.
	 */
	public Encoder()
	{
		// One native handle is created here, and every setter and encode call acts on it.
		encoder = njpeg_encode_init();
	}

    /**
     * The <code>encode</code> method encodes and writes the
     * <code>mediaLibImage</code> into the given OutputStream.
     *
     * @param out stream receiving the encoded data
     * @param img pixel image
     * @exception IOException if the stream is corrupted, detects an invalid
     * or unsupported format or the <code>mediaLibImage</code> is not the
     * same type as previous <code>mediaLibImage</code>objects passed to this
     * encoder.
     */
	public void encode(OutputStream out,
		mediaLibImage img) throws IOException
	{
		// Images must match the type of those passed earlier to this encoder, otherwise the native
		// side raises IOException.
		njpeg_encode(out, img, encoder);
	}


	/**
	 * The <code>setDepth</code> method sets the bit depth of the image.
	 *
	 * @param value bit depth
	 * @see #setPredictor setRate setStream setQuality setMode setHuffman
	 * 		setExtend
	 */
	public void setDepth(int value)
	{
		nSetDepth(encoder, value);
	}

	/**
	 * The <code>setPredictor</code> method sets the predictor type.
	 * The predictor type applies only to lossless and hploco modes.
	 *
	 * @param value see JPEG_PREDICTOR constants
	 * @see #setDepth setRate setStream setQuality setMode setHuffman
	 * 		setExtend
	 */
	public void setPredictor(int value)
	{
		// The value is one of JPEG_PREDICTOR_1 through 7. It has effect only in LOSSLESS and
		// HPLOCO modes.
		nSetPredictor(encoder, value);
	}

	/**
	 * The <code>setRate</code> method sets the subsampling rate.
	 * The subsampling rate applies only to lossy modes.
	 *
	 * @param value see JPEG_RATE constants
	 * @see #setDepth setPredictor setStream setQuality setMode setHuffman
	 * 		setExtend
	 *
	 */
	public void setRate(int value)
	{
		// The value is one of the JPEG_RATE constants. It is ignored by lossless modes.
		nSetRate(encoder, value);
	}

	/**
	 * The <code>setStream</code> method sets the stream type.
	 *
	 * @param value see JPEG_STREAM constants
	 * @see #setDepth setPredictor setRate setQuality setMode setHuffman
	 * 		setExtend
	 */
	public void setStream(int value)
	{
		// The value is JPEG_STREAM_FULL or JPEG_STREAM_RAW.
		nSetStream(encoder, value);
	}

	/**
	 * The <code>setQuality</code> method sets the JPEG quality.
	 * The quality metric applies only to lossy modes.
	 *
	 * @param value JPEG quality
	 * @see #setDepth setPredictor setRate setStream setMode setHuffman
	 * 		setExtend
	 */
	public void setQuality(int value)
	{
		nSetQuality(encoder, value);
	}

	/**
	 * The <code>setMode</code> method sets the compression mode.
	 *
	 * @param value see JPEG_MODE constants
	 * @see #setDepth setPredictor setRate setStream setQuality
	 * 		setHuffman setExtend
	 */
	public void setMode(int value)
	{
		// The mode decides which settings apply. Rate and quality apply to lossy coding, and the
		// predictor applies to lossless or HPLOCO.
		nSetMode(encoder, value);
	}

	/**
	 * The <code>setHuffman</code> method sets one of the
	 * following JPEG entropy coding options:
	 * <ol>
	 * <li><code>JPEG_HUFFMAN_STD</code>: use a fixed Huffman table.</li>
	 * <li><code>JPEG_HUFFMAN_OPT</code>: construct an optimal 
	 * Huffman table for the encoded image.</li>
	 * </ol>
	 *
	 * @param value fixed or optimal Huffman table selector
	 * @see #setDepth setPredictor setRate setStream setQuality setMode
	 * 		setExtend
	 */
	public void setHuffman(int value)
	{
		nSetHuffman(encoder, value);
	}

	/**
	 * The <code>setExtend</code> method has no effect.
	 *
	 * @param value ignored
	 * @see #setDepth setPredictor setRate setStream setQuality setMode
	 * 		setHuffman
	 */
	public void setExtend(int value)
	{}

	/**
	 * Finalize method to cleanup the native stuff.
	 */
	protected void finalize() throws Throwable {
		// Encoder has no public free, so the native encoder is released only when this object is
		// finalized.
		njpeg_encode_free(encoder);
	}


	private native int     njpeg_encode_init();
	private native void    njpeg_encode(OutputStream out, mediaLibImage img,
									int encoder);
	private native void    nSetDepth(int encoder, int depth);
	private native void    nSetPredictor(int encoder, int predictor);
	private native void    nSetRate(int encoder, int rate);
	private native void    nSetStream(int encoder, int stream);
	private native void    nSetQuality(int encoder, int quality);
	private native void    nSetMode(int encoder, int mode);
	private native void    nSetHuffman(int encoder, int huffman);
	private native void    nSetExtend(int encoder, int extend);
	private native void    njpeg_encode_free(int encoder);

	private int encoder = 0;
}
