package com.sun.medialib.codec.jpeg;

import com.sun.medialib.mlib.mediaLibImage;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * Decodes an encoded JPEG image into a pixel image.
 * Initially a client creates a <code>Decoder</code> reader from an
 * <code>InputStream</code>, and then repeatedly calls <code>decode</code>
 * to read a pixel <code>mediaLibImage</code>.  At any point during
 * decoding, the client can probe the current decoder for various
 * image attributes.
 */
public final class Decoder implements Constants {

    static {
        // The library must load before any native method below runs. If it cannot be found, class
        // initialization fails.
        System.loadLibrary("clib_jiio");
    }

	public static String getVersion() {
		return VERSION;
	}

	/**
	 * The <code>Decoder</code> constructor creates a new JPEG decoder
	 * with the given stream for getting encoded data as needed.
	 * A client should reuse the same decoder for the entire stream, and
	 * must never reuse it for heterogeneous images.
	 *
	 * @param stream underlying input stream 
	 * @exception IOException if out of memory or the stream is corrupted 
	 */
    public Decoder(InputStream stream) throws IOException
	{
		// Only an ImageInputStream records its start position. A plain InputStream is left
		// wherever the native reader stops.
		if (stream instanceof ImageInputStream) {
			iistream = (ImageInputStream) stream;
			iioffset = iistream.getStreamPosition();
		}
        // The native handle is an int, and every other native call here needs it.
        decoder = njpeg_decode_init(stream);
    }

	/**
	 * The <code>Decoder</code> constructor creates a new JPEG decoder
	 * with the given stream for getting encoded data as needed.
	 * A client should reuse the same decoder for the entire
	 * stream, and must never reuse it for heterogeneous images.
	 *
	 * @param iistream underlying image input stream 
	 * @exception IOException if out of memory or the stream is corrupted 
	 */
	public Decoder(ImageInputStream iistream) throws IOException
	{
		this.iistream = iistream;
		iioffset = this.iistream.getStreamPosition();
        decoder = njpeg_decode_init(iistream);
	}


	/**
	 * The <code>decode</code> method reads an encoded JPEG image 
	 * from the underlying stream and writes it into the
	 * corresponding <code>mediaLibImage</code>.  A new image
	 * is allocated if <code>img</code> is null.  The decoder continues
	 * fetching encoded data as needed from the underlying stream.
	 * If this decoder was initialized with an
	 * <code>ImageInputStream</code>, the stream position after
	 * the encoded image is set.
	 *
	 * @param img image to fill, or null to allocate one 
	 * @return image pixel decoded image, or null if nothing could be decoded
	 * @see #getSize
	 * @exception IOException if out of memory or the stream is corrupted,
	 * or the stream used to initialize this decoder ends prematurely.
	 */
	public mediaLibImage decode(mediaLibImage img) throws IOException
	{
		// The native code fills these slots. Slot 0 picks byte (1) or short (2) storage, and slot
		// 1 is -1 when nothing was decoded. Slots 3 and 4 hold width and height, slot 7 holds the
		// image type, and a zero in slot 8 asks for padded width.
		int []values = new int[9];
		
		values[0] = values[1] = values[2] = 0;
		njpeg_decode(decoder, values);
		// The seek runs before the -1 check, so the stream is repositioned even when decode
		// returns null.
		if (iistream != null)
			iistream.seek(iioffset + getLength());

		if (values[1] == -1)
			return null;

		int nwidth = values[3];
		int nheight = values[4];
		// Width is rounded up to a multiple of 8 for grayscale and 16 otherwise. For example, 100
		// becomes 104 or 112. Only the buffer size changes, because the image keeps the unpadded
		// width values[3]. The buffer holds padded width times height times channels (values[1]).
		if (values[8] == 0) {
			if (values[7] == JPEG_TYPE_GRAYSCALE)
				nwidth = (nwidth + 7) & ~0x7;
			else
				nwidth = (nwidth + 15) & ~0xf;
		}
		int numPixels = nwidth * nheight * values[1];
		Object rawData;
		if (values[0] == 1)
			rawData = new byte[numPixels];
		else if (values[0] == 2) {
			// For 16-bit data the height is halved and half as many shorts are allocated. For
			// example, 112x100 with 3 channels gives 16800 shorts and a height of 50.
			nheight /= 2;
			rawData = new short[numPixels/2];
		} else
			return null;

		// A caller-supplied img is used as given. Its size is not compared with the decoded one,
		// and rawData is not attached to it.
		if (img == null)
			img = new mediaLibImage(values[0], values[1], values[2],
				values[3], nheight, 0, values[7], rawData);

		nSetData(img, numPixels, decoder);

		// A type of -1 leaves the image's format as it was.
		if (values[7] != -1)
			img.setFormat(values[7]);

		return img;
	}

	/**
	 * The <code>getSize</code> methods returns an empty mediaLibImage
	 * with the correct width, height, stride and format fields.
	 *
	 * @return structure with no pixels
	 * @see #decode
	 */
	public mediaLibImage getSize()
	{
		int []values = new int[9];
		values[0] = values[1] = values[2] = 0;

		// This uses the same slot layout as decode, including the halved height for 16-bit data.
		// It returns null when slot 1 is -1.
		nGetSize(decoder, values);
		if (values[1] == -1)
			return null;

		int nheight = values[4];
		if (values[0] == 2)
			nheight >>= 1;
		return new mediaLibImage(values[0], values[1], values[2],
			values[3], nheight, 0, values[7], null);
	}

	public void setFormat(int fmt)
	{
		nSetFormat(decoder, fmt);
	}

	public void setFilter(int filter)
	{
		nSetFilter(decoder, filter);
	}

	/**
	 * The <code>getDepth</code> method returns the bit depth.
	 *
	 * @return bit depth (8 bit pixels or 16 bit pixels)
	 * @see #getType getMode getRate
	 */
	public int getDepth()
	{
		return nGetDepth(decoder);
	}

	/**
	 * The <code>getType</code> method returns the binary encoding format.
	 *
	 * @return the binary encoding format
	 * @see #getDepth getMode getRate
	 */
	public int getType()
	{
		return nGetType(decoder);
	}

	/**
	 * The <code>getMode</code> method returns the compression mode 
	 *
	 * @return the compression mode
	 * @see #getDepth getType getRate
	 */
	public int getMode()
	{
		return nGetMode(decoder);
	}

	/**
	 * The <code>getRate</code> method returns the subsampling rate 
	 *
	 * @return the subsampling rate
	 * @see #getDepth getType getMode
	 */
	public int getRate()
	{
		return nGetRate(decoder);
	}

	/**
	 * The <code>getLength</code> method returns the actual number
	 * of encoded bytes that have been read so far.
	 *
	 * @return number of bytes that have been read so far.
	 * @see #getDepth getType getMode
	 */
	public int getLength()
	{
		return nGetLength(decoder);
	}

	/**
	 * Finalize method to cleanup the native stuff.
	 */
	protected void finalize() throws Throwable {
		njpeg_decode_free(decoder);
	}

	/**
	 * This releases the native decoder explicitly and clears the handle to 0, so that finalize
	 * does not free it a second time.
	 */
	public void free() throws Throwable {
		njpeg_decode_free(decoder);
		decoder = 0;
	}

    private native int     njpeg_decode_init(Object in);
    private native void    njpeg_decode(int decoder, int []params);
    private native void    nSetData(Object img, int size, int decoder);
	private native void	   nSetFormat(int decoder, int fmt);
	private native void	   nSetFilter(int decoder, int filter);
	private native void    nGetSize(int decoder, int []values);
	private native int     nGetDepth(int decoder);
	private native int     nGetType(int decoder);
	private native int     nGetMode(int decoder);
	private native int     nGetRate(int decoder);
	private native int     nGetLength(int decoder);
    private native void    njpeg_decode_free(int decoder);

    private int decoder = 0;
    private ImageInputStream iistream = null;
    /**
     * This is the stream position at construction. Each decode seeks to it plus getLength().
     */
    private long iioffset = 0L;
}
