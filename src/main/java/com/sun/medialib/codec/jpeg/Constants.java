package com.sun.medialib.codec.jpeg;

/**
 * Constants used by <code>Encoder</code> and <code>Decoder</code> classes.
 */
public interface Constants extends com.sun.medialib.mlib.Constants {

    /** Version of the JPEG decoder/encoder implementation */
    public static final String VERSION						= "jpeg:0100:20040506:javawrapper";

    /**
     * JPEG_TYPE_DEFAULT attempts to keep the encoded image type
     * in line with that of the decoded image.
     */
    public static final int JPEG_TYPE_DEFAULT			= -1;

    /** An unknown binary format */
    public static final int JPEG_TYPE_UNKNOWN			= 0;

    /** 1 bytes per channel, 1 channel */
    public static final int JPEG_TYPE_GRAYSCALE			= 2;

    /** 1 bytes per channel, 3 channels */
    public static final int JPEG_TYPE_RGB				= 3;

    /** 1 bytes per channel, 3 channels */
    public static final int JPEG_TYPE_BGR				= 4;

    /** 1 bytes per channel, 4 channels */
    public static final int JPEG_TYPE_ABGR				= 6;

    /** 1 bytes per channel, 4 channels */
    public static final int JPEG_TYPE_ARGB				= 5;

    /** 1 bytes per channel, 4 channels */
    public static final int JPEG_TYPE_RGBA				= 10;

    /** 1 bytes per channel, 4 channels */
    public static final int JPEG_TYPE_CMYK				= 11;

    /** 1 bytes per channel, 3 channels, YCbCr color space */
    public static final int JPEG_TYPE_YCC				= 12;

    /** 1 bytes per channel, 4 channels, YCbCr color space */
    public static final int JPEG_TYPE_YCCA				= 13;

    /** 1 bytes per channel, 4 channels, YCbCr color space */
    public static final int JPEG_TYPE_YCCK				= 14;

    /**
     * Chrominance subsampling parameters
     */
    public static final int JPEG_RATE_YCC444			= 1;
    /**
     * Subsampling applies only to lossy modes, as Encoder.setRate states. The values start at 1,
     * and no rate is defined as 0.
     */
    public static final int JPEG_RATE_YCC422			= 2;
    public static final int JPEG_RATE_YCC420            = 3;

    /**
     * Compression mode parameters
     *
     * BASELINE mode uses DCT quantization.
     * LOSSLESS mode uses no DCT and no quantization,
     * but does use DPCM.
     * HPLOCO mode uses DCT quantization for lossy mode
     * and LOCO-I for lossless mode, but no DPCM.
     */
    public static final int JPEG_MODE_BASELINE			= 0;
    /**
     * LOSSLESS and HPLOCO are the modes in which the JPEG_PREDICTOR values below take effect, as
     * Encoder.setPredictor states.
     */
    public static final int JPEG_MODE_LOSSLESS			= 1;
    public static final int JPEG_MODE_HPLOCO			= 2;

    /**
     * Flags for extended mode parameters
     */
    public static final int JPEG_IMAGE_NONEXTENDED		= 0;
    /**
     * Encoder.setExtend has an empty body, so passing either flag to it changes nothing.
     */
    public static final int JPEG_IMAGE_EXTENDED			= 1;

    /** DCT filter parameters */
    public static final int JPEG_FILTER_STD				= 0;
    /**
     * Decoder.setFilter hands this value unchanged to the native decoder.
     */
    public static final int JPEG_FILTER_FAST			= 1;

    /** Huffman table parameters */
    public static final int JPEG_HUFFMAN_STD			= 0;
    /**
     * STD uses a fixed table, while OPT builds a table for each encoded image.
     */
    public static final int JPEG_HUFFMAN_OPT			= 1;

    /** PREDICTOR filter parameters */
    public static final int JPEG_PREDICTOR_1			= 1;
    /**
     * Predictor numbers run from 1 to 7, and no predictor 0 is defined.
     */
    public static final int JPEG_PREDICTOR_2			= 2;
    public static final int JPEG_PREDICTOR_3			= 3;
    public static final int JPEG_PREDICTOR_4			= 4;
    public static final int JPEG_PREDICTOR_5			= 5;
    public static final int JPEG_PREDICTOR_6			= 6;
    public static final int JPEG_PREDICTOR_7			= 7;

    /**
     * Special stream parameters.  See the doc for the
     * <code>setStream</code> method.
     */
    public static final int JPEG_STREAM_FULL			= 0;
    public static final int JPEG_STREAM_RAW				= 1;

	/* bad huffman table error */
    public static final int BADHUFFMANTABLE				= 1;
}
