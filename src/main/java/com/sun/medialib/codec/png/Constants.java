/*
 * Defines the int and string codes shared by the PNG codec wrappers: exception codes from the
 * native library, color type bits and their combinations, interlace methods, values for ancillary
 * chunks, and sequential codes naming chunk fields. It also inherits the general library constants
 * by extending com.sun.medialib.mlib.Constants, so implementing this interface brings both sets
 * into scope.
 */
package com.sun.medialib.codec.png;

/**
 * Constants used by <code>PNGEncoder</code> and <code>PNGDecoder</code> classes.
 */
public interface Constants  extends com.sun.medialib.mlib.Constants {

    /** Version of the PNG decoder/encoder implementation */
    public static final String VERSION						= "png:0100:20040506:javawrapper";

    /** Codes for exceptions raised by the native PNG library */
    public static final int PNG_EXCEPTION_ERROR				= 0;
    /**
     * Exception codes run without gaps from 0 to 10, so each native failure maps to exactly one
     * value here.
     */
    public static final int PNG_EXCEPTION_PNG12				= 1;
    public static final int PNG_EXCEPTION_READ_STREAM		= 2;
    public static final int PNG_EXCEPTION_CRC32				= 3;
    public static final int PNG_EXCEPTION_IMAGE_SIZE		= 4;
    public static final int PNG_EXCEPTION_IMAGE_UNKNOWN		= 5;
    public static final int PNG_EXCEPTION_IMAGE_PALETTE		= 6;
    public static final int PNG_EXCEPTION_WRITE_STREAM		= 7;
    public static final int PNG_EXCEPTION_NO_MULTIPLE		= 8;
    public static final int PNG_EXCEPTION_INFLATE_STREAM	= 9;
    public static final int PNG_EXCEPTION_WRONG_ORDER		= 10;

    /** PNG color types */
    public static final int PNG_COLOR_MASK_PALETTE			= 1;
    public static final int PNG_COLOR_MASK_COLOR			= 2;
    public static final int PNG_COLOR_MASK_ALPHA			= 4;
    public static final int PNG_COLOR_TYPE_GRAY				= 0;
    /**
     * Color types are built by OR-ing the mask bits: palette is 2|1 = 3, RGB is 2, RGB with alpha
     * is 2|4 = 6, gray with alpha is 4, and plain gray sets no bit, giving 0, matching the color
     * type values of the PNG standard.
     */
    public static final int PNG_COLOR_TYPE_PALETTE			= PNG_COLOR_MASK_COLOR | PNG_COLOR_MASK_PALETTE;
    public static final int PNG_COLOR_TYPE_RGB				= PNG_COLOR_MASK_COLOR;
    public static final int PNG_COLOR_TYPE_RGB_ALPHA		= PNG_COLOR_MASK_COLOR | PNG_COLOR_MASK_ALPHA;
    public static final int PNG_COLOR_TYPE_GRAY_ALPHA		= PNG_COLOR_MASK_ALPHA;


    /** Interlace types */
    public static final int PNG_INTERLACE_METHOD_DEFAULT		= 0; // non-interlaced
    /**
     * Adam-7 splits the image into seven passes, so value 1 changes the order rows are stored in
     * the stream.
     */
    public static final int PNG_INTERLACE_METHOD_ADAM7			= 1; // Adam-7 interlace

    /** The chunks as defined by PNG Specification v 1.2 */
    public static  final int PNG_gAMA_DEFAULT = -1;

    /**
     * The value -1 marks a chunk as absent here and for gAMA, cHRM and pHYs, kept apart from valid
     * values that start at 0.
     */
    public static  final int PNG_sRGB_NOT_DEFINED	= -1;
    public static  final int PNG_sRGB_PERCEPTUAL	=  0;
    public static  final int PNG_sRGB_RELATIVE		=  1;
    public static  final int PNG_sRGB_SATURATION	=  2;
    public static  final int PNG_sRGB_ABSOLUTE		=  3;

    /**
     * Unit 0 means the pixel dimensions only give an aspect ratio; unit 1 means pixels per meter.
     */
    public static  final int PNG_pHYs_UNIT_ASPECT_RATIO = 0;
    public static  final int PNG_pHYs_UNIT_METER        = 1;

    /**
     * These are the keywords the PNG standard predefines for text chunks; PNG keywords are
     * case-sensitive, so spelling and spacing, as in "Creation Time", must stay as written.
     */
    public static final String PNG_TEXTUAL_KEYWORD_TITLE				= "Title";
    public static final String PNG_TEXTUAL_KEYWORD_AUTHOR				= "Author";
    public static final String PNG_TEXTUAL_KEYWORD_DESCRIPTION			= "Description";
    public static final String PNG_TEXTUAL_KEYWORD_COPYRIGHT			= "Copyright";
    public static final String PNG_TEXTUAL_KEYWORD_CREATION_TIME		= "Creation Time";
    public static final String PNG_TEXTUAL_KEYWORD_SOFTWARE				= "Software";
    public static final String PNG_TEXTUAL_KEYWORD_DISCLAIMER			= "Disclaimer";
    public static final String PNG_TEXTUAL_KEYWORD_WARNING				= "Warning";
    public static final String PNG_TEXTUAL_KEYWORD_SOURCE				= "Source";
    public static final String PNG_TEXTUAL_KEYWORD_COMMENT				= "Comment";

    public static  final int PNG_cHRM_NOT_DEFINED = -1;

    /**
     * Codes 0 to 7 pair an x and a y coordinate for the white point, then red, green and blue.
     */
    public static final int PNG_WHITE_X    = 0;
    public static final int PNG_WHITE_Y    = 1;
    public static final int PNG_RED_X      = 2;
    public static final int PNG_RED_Y      = 3;
    public static final int PNG_GREEN_X    = 4;
    public static final int PNG_GREEN_Y    = 5;
    public static final int PNG_BLUE_X     = 6;
    public static final int PNG_BLUE_Y     = 7;

    public static final int PNG_pHYs_NOT_DEFINED            = -1;
    public static final int PNG_PIXELS_UNIT_X               = 0;
    public static final int PNG_PIXELS_UNIT_Y               = 1;
    public static final int PNG_PIXELS_UNIT_SPECIFIER       = 2;

    /**
     * sPLT chunk fields
     */
    public static final int PNG_sPLT_PALETTE_NAME           = 0;
    /**
     * With the palette name at 0, the sPLT field codes run from 0 to 6 without gaps.
     */
    public static final int PNG_sPLT_SAMPLE_DEPTH           = 1;
    public static final int PNG_sPLT_RED_SAMPLE             = 2;
    public static final int PNG_sPLT_GREEN_SAMPLE           = 3;
    public static final int PNG_sPLT_BLUE_SAMPLE            = 4;
    public static final int PNG_sPLT_ALPHA_SAMPLE           = 5;
    public static final int PNG_sPLT_FREQUENCY_SAMPLE       = 6;

    /**
     * unknown chunk data is stored before or after the actual image data in PNG stream.
     */
    public static final int PNG_SAVE_BEFORE_IMAGE_DATA      = 0;
    public static final int PNG_SAVE_AFTER_IMAGE_DATA       = 1;

}
