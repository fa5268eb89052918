/*
 * Holds an image's geometry and sample array in plain fields set once by the constructor. Only the
 * format can change afterwards, through setFormat. Nothing is checked: the data array is stored as
 * passed, and getData returns that same reference, so writes through it change the image.
 */
package com.sun.medialib.mlib;

/**
 * A pixel image: samples in a <code>byte[]</code> (type 1) or <code>short[]</code> (type 2),
 * with channels interleaved, rows <code>stride</code> samples apart, starting <code>offset</code>
 * samples into the array. The format is a <code>JPEG_TYPE_*</code> value.
 */
public class mediaLibImage {
    private int type;
    private int channels;
    private int stride;
    private int width;
    private int height;
    private int offset;
    private int format;
    /**
     * Sample c of pixel (x, y) lies at offset + y*stride + x*channels + c. For example, with
     * offset 0, 3 channels and stride 111, sample 0 of pixel (2, 1) is at 117.
     */
    private Object data;

    public mediaLibImage(int type, int channels, int stride, int width, int height,
                         int offset, int format, Object data) {
        this.type = type;
        this.channels = channels;
        this.stride = stride;
        this.width = width;
        this.height = height;
        this.offset = offset;
        this.format = format;
        this.data = data;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getType() {
        return type;
    }

    public int getChannels() {
        return channels;
    }

    public int getStride() {
        return stride;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffset() {
        return offset;
    }

    public int getFormat() {
        return format;
    }

    public Object getData() {
        return data;
    }
}
