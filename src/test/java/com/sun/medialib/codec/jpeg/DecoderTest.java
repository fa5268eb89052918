/*
 * JUnit tests of the JPEG Decoder against baseline files written by javax.imageio from a known
 * gradient. They check geometry, samples within a tolerance, and the stream position after each of
 * two concatenated images. They also check the header fields reported, the format and filter
 * options, and the error cases.
 */
package com.sun.medialib.codec.jpeg;

import static org.junit.Assert.*;

import com.sun.medialib.mlib.mediaLibImage;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import org.junit.Test;

public class DecoderTest implements Constants {
    /**
     * Neither size is a multiple of 8, so the picture ends in partial blocks on both edges.
     */
    static final int W = 37, H = 21;

    static int sample(int x, int y, int band) {
        // The largest value is 40+3*36+2*20+30*2 = 248, so every sample fits an unsigned byte.
        return 40 + 3 * x + 2 * y + 30 * band;
    }

    /** A baseline JPEG that javax.imageio writes, of a smooth picture. */
    static byte[] jpeg(int type) throws IOException {
        // Grey images have one band and INT_RGB images have three, so the loop below fills each
        // picture with as many bands as it has.
        BufferedImage bi = new BufferedImage(W, H, type);
        WritableRaster r = bi.getRaster();
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                for (int b = 0; b < r.getNumBands(); b++)
                    r.setSample(x, y, b, sample(x, y, b));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(bi, "jpeg", out);
        return out.toByteArray();
    }

    static Decoder decoder(byte[] data) throws IOException {
        return new Decoder(new ByteArrayInputStream(data));
    }

    /** Checks every sample against the source picture, with channels in the order given. */
    static void assertPicture(mediaLibImage img, int... bands) {
        byte[] data = (byte[]) img.getData();
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                for (int c = 0; c < bands.length; c++)
                    assertEquals(sample(x, y, bands[c]),
                        data[y * img.getStride() + x * img.getChannels() + c] & 0xff, 8);
    }

    @Test
    public void decodesGreyAndRgbFromAnInputStream() throws IOException {
        mediaLibImage grey = decoder(jpeg(BufferedImage.TYPE_BYTE_GRAY)).decode(null);
        // The grey stride is padded: width 37 rounds up to 40, the next multiple of 8.
        assertEquals(Arrays.asList(W, H, 1, 40, JPEG_TYPE_GRAYSCALE), Arrays.asList(grey.getWidth(),
            grey.getHeight(), grey.getChannels(), grey.getStride(), grey.getFormat()));
        assertPicture(grey, 0);
        mediaLibImage rgb = decoder(jpeg(BufferedImage.TYPE_INT_RGB)).decode(null);
        // For RGB, width 37 rounds up to 48, a multiple of 16, and 48 times 3 channels gives 144.
        // The 16 fits the 4:2:0 rate that describesTheImage expects.
        assertEquals(Arrays.asList(W, H, 3, 48 * 3, JPEG_TYPE_RGB), Arrays.asList(rgb.getWidth(),
            rgb.getHeight(), rgb.getChannels(), rgb.getStride(), rgb.getFormat()));
        assertPicture(rgb, 0, 1, 2);
    }

    @Test
    public void decodesImagesOneAfterAnotherFromAnImageInputStream() throws IOException {
        byte[] grey = jpeg(BufferedImage.TYPE_BYTE_GRAY), rgb = jpeg(BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.write(grey);
        both.write(rgb);
        // An ImageInputStream lets the test read the position after each decode. Each decode stops
        // right after its own image, and getLength counts all bytes consumed so far, not just the
        // last image's.
        ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(both.toByteArray()));
        Decoder d = new Decoder(in);
        assertEquals(1, d.decode(null).getChannels());
        assertEquals(grey.length, in.getStreamPosition());
        assertEquals(grey.length, d.getLength());
        assertEquals(3, d.decode(null).getChannels());
        assertEquals(both.size(), in.getStreamPosition());
        assertEquals(both.size(), d.getLength());
        // Once both images are read, decode returns null rather than throwing.
        assertNull(d.decode(null));
    }

    @Test
    public void getSizeTellsWhatDecodeGives() throws IOException {
        Decoder d = decoder(jpeg(BufferedImage.TYPE_INT_RGB));
        mediaLibImage size = d.getSize(), img = d.decode(null);
        // getSize reports the width, height, stride and format that decode will give, without any
        // sample data.
        assertNull(size.getData());
        assertEquals(Arrays.asList(img.getWidth(), img.getHeight(), img.getStride(), img.getFormat()),
            Arrays.asList(size.getWidth(), size.getHeight(), size.getStride(), size.getFormat()));
    }

    @Test
    public void setFormatAndSetFilterChangeTheOutput() throws IOException {
        Decoder d = decoder(jpeg(BufferedImage.TYPE_INT_RGB));
        // The format must be set before decode. With BGR the channels come back reversed, hence
        // bands 2, 1, 0.
        d.setFormat(JPEG_TYPE_BGR);
        mediaLibImage bgr = d.decode(null);
        assertEquals(JPEG_TYPE_BGR, bgr.getFormat());
        assertPicture(bgr, 2, 1, 0);
        d = decoder(jpeg(BufferedImage.TYPE_INT_RGB));
        d.setFormat(JPEG_TYPE_GRAYSCALE);
        assertEquals(1, d.decode(null).getChannels());
        d = decoder(jpeg(BufferedImage.TYPE_INT_RGB));
        // The fast filter must still stay within the tolerance of 8.
        d.setFilter(JPEG_FILTER_FAST);
        assertPicture(d.decode(null), 0, 1, 2);
    }

    @Test
    public void describesTheImage() throws IOException {
        Decoder d = decoder(jpeg(BufferedImage.TYPE_INT_RGB));
        // These are the values expected for an RGB file from imageio: 8 bits, YCC colour, baseline
        // mode, 4:2:0 rate.
        assertEquals(Arrays.asList(8, JPEG_TYPE_YCC, JPEG_MODE_BASELINE, JPEG_RATE_YCC420),
            Arrays.asList(d.getDepth(), d.getType(), d.getMode(), d.getRate()));
    }

    @Test
    public void errors() throws Throwable {
        // Empty input gives null rather than an exception.
        assertNull(decoder(new byte[0]).decode(null));
        byte[] rgb = jpeg(BufferedImage.TYPE_INT_RGB);
        // Text with no JPEG marker and a file cut in half both fail with IOException.
        for (byte[] bad : new byte[][] { "not a JPEG".getBytes(), Arrays.copyOf(rgb, rgb.length / 2) })
            assertThrows(IOException.class, () -> decoder(bad).decode(null));
        byte[] huffman = rgb.clone();
        int dht = 0;
        // Scans for the first FF C4 marker, which starts the Huffman table segment. The loop has
        // no bound, so the data must contain one.
        while (!(huffman[dht] == (byte) 0xFF && huffman[dht + 1] == (byte) 0xC4))
            dht++;
        // After the 2-byte marker come a 2-byte length and a 1-byte class and id, so the 16 code
        // counts are at dht+5 through dht+20; the end of fill is exclusive.
        Arrays.fill(huffman, dht + 5, dht + 21, (byte) 100);  // counts that add up past 256
        JPEGException e = assertThrows(JPEGException.class, () -> decoder(huffman).decode(null));
        assertEquals(BADHUFFMANTABLE, e.getState());
        Decoder freed = decoder(rgb);
        // Freeing one decoder makes its later decode fail, but a decoder created after the free
        // still works.
        freed.free();
        Decoder other = decoder(rgb);
        assertThrows(IOException.class, () -> freed.decode(null));
        assertNotNull(other.decode(null));
    }
}
