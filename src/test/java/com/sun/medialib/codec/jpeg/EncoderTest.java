/*
 * Tests the Encoder by decoding its output with DecoderTest's helpers. Baseline options must
 * change the rate, the size or the markers, and several pixel layouts must encode to identical
 * bytes. Lossless and HP-LOCO must give back noise exactly for both byte and short samples. One
 * stream may hold several images, and bad settings or images must fail with IOException.
 */
package com.sun.medialib.codec.jpeg;

import static com.sun.medialib.codec.jpeg.DecoderTest.H;
import static com.sun.medialib.codec.jpeg.DecoderTest.W;
import static com.sun.medialib.codec.jpeg.DecoderTest.decoder;
import static org.junit.Assert.*;

import com.sun.medialib.mlib.mediaLibImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import org.junit.Test;

public class EncoderTest implements Constants {

    /** A W x H image of DecoderTest's smooth picture, or of noise. */
    static mediaLibImage image(int type, int channels, int format, boolean smooth) {
        // Both arrays are filled, but only the one that matches type is kept.
        int n = W * H * channels;
        byte[] bytes = new byte[n];
        short[] shorts = new short[n];
        for (int i = 0; i < n; i++) {
            int p = i / channels;
            // Noise is i*7919 % 65536, spread over 16 bits, and the byte copy keeps the low 8. For
            // example, i=1 gives 7919, whose low byte is 239.
            int v = smooth ? DecoderTest.sample(p % W, p / W, i % channels) : i * 7919 % 65536;
            bytes[i] = (byte) v;
            shorts[i] = (short) v;
        }
        // The stride is exactly W*channels and the offset 0, so there is no row padding. Type 1
        // keeps the bytes; any other type keeps the shorts.
        return new mediaLibImage(type, channels, W * channels, W, H, 0, format,
            type == 1 ? bytes : shorts);
    }

    static Encoder encoder(int mode) {
        Encoder e = new Encoder();
        e.setMode(mode);
        return e;
    }

    /**
     * Each image is written to the same stream right after the one before, by the same Encoder.
     */
    static byte[] encode(Encoder e, mediaLibImage... images) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (mediaLibImage img : images)
            e.encode(out, img);
        return out.toByteArray();
    }

    /** Encodes noise and checks that it decodes to the same samples, with its true height. */
    static Decoder assertExact(Encoder e, int type) throws IOException {
        mediaLibImage img = image(type, 3, JPEG_TYPE_RGB, false);
        Decoder d = decoder(encode(e, img));
        mediaLibImage back = d.decode(null);
        assertEquals(H, back.getHeight());
        // deepEquals needs the decoded array to have the same element type and length as the
        // source. So the decoder must give back 16-bit data as shorts and use no row padding.
        assertTrue(Objects.deepEquals(img.getData(), back.getData()));
        return d;
    }

    @Test
    public void baseline() throws IOException {
        mediaLibImage img = image(1, 3, JPEG_TYPE_RGB, true);
        // The default encoder's output is the reference that the size and marker checks below
        // compare against.
        byte[] plain = encode(new Encoder(), img);
        DecoderTest.assertPicture(decoder(plain).decode(null), 0, 1, 2);
        for (int rate : new int[] { JPEG_RATE_YCC444, JPEG_RATE_YCC422, JPEG_RATE_YCC420 }) {
            Encoder e = new Encoder();
            e.setRate(rate);
            assertEquals(rate, decoder(encode(e, img)).getRate());
        }
        Encoder optimal = new Encoder(), low = new Encoder(), raw = new Encoder();
        optimal.setHuffman(JPEG_HUFFMAN_OPT);
        low.setQuality(30);
        raw.setStream(JPEG_STREAM_RAW);
        // Optimised Huffman tables and quality 30 must each give a smaller file than the defaults.
        assertTrue(encode(optimal, img).length < plain.length);
        assertTrue(encode(low, img).length < plain.length);
        byte[] bare = encode(raw, img);
        // Byte 3 of the default stream is E0, the APP0 marker that follows SOI (FF D8 FF E0). The
        // raw stream may hold no FF E0 pair anywhere, yet must still decode.
        assertEquals(0xE0, plain[3] & 0xff);
        for (int i = 0; i + 1 < bare.length; i++)
            assertFalse(bare[i] == (byte) 0xFF && bare[i + 1] == (byte) 0xE0);
        DecoderTest.assertPicture(decoder(bare).decode(null), 0, 1, 2);
    }

    @Test
    public void formats() throws IOException {
        mediaLibImage rgb = image(1, 3, JPEG_TYPE_RGB, true);
        byte[] src = (byte[]) rgb.getData(), bgr = new byte[src.length], argb = new byte[W * H * 4];
        for (int p = 0; p < W * H; p++)
            for (int c = 0; c < 3; c++) {
                // BGR reverses the channels, so c=0 lands at index 2. In ARGB, byte 0 of each
                // pixel stays 0 as alpha, and the colours move up by one.
                bgr[p * 3 + 2 - c] = src[p * 3 + c];
                argb[p * 4 + 1 + c] = src[p * 3 + c];
            }
        byte[] expected = encode(new Encoder(), rgb);
        // The same pixels in BGR or ARGB layout must encode to exactly the same bytes as RGB, so
        // alpha is not stored.
        assertArrayEquals(expected, encode(new Encoder(),
            new mediaLibImage(1, 3, W * 3, W, H, 0, JPEG_TYPE_BGR, bgr)));
        assertArrayEquals(expected, encode(new Encoder(),
            new mediaLibImage(1, 4, W * 4, W, H, 0, JPEG_TYPE_ARGB, argb)));
        Decoder grey = decoder(encode(new Encoder(), image(1, 1, JPEG_TYPE_GRAYSCALE, true)));
        assertEquals(JPEG_TYPE_GRAYSCALE, grey.getType());
        assertEquals(1, grey.decode(null).getChannels());
    }

    @Test
    public void losslessGivesBackTheSamples() throws IOException {
        // Type 1 holds byte samples and type 2 short samples, so the expected depth is 8 or 16.
        for (int type = 1; type <= 2; type++) {
            Encoder e = encoder(JPEG_MODE_LOSSLESS);
            e.setPredictor(JPEG_PREDICTOR_5);
            Decoder d = assertExact(e, type);
            assertEquals(Arrays.asList(JPEG_MODE_LOSSLESS, 8 * type),
                Arrays.asList(d.getMode(), d.getDepth()));
        }
    }

    @Test
    public void hplocoGivesBackTheSamples() throws IOException {
        for (int type = 1; type <= 2; type++)
            assertEquals(JPEG_MODE_HPLOCO, assertExact(encoder(JPEG_MODE_HPLOCO), type).getMode());
    }

    @Test
    public void decodesImagesOfOneStreamOneByOne() throws IOException {
        mediaLibImage first = image(1, 3, JPEG_TYPE_RGB, false), second = image(1, 3, JPEG_TYPE_RGB, true);
        // Two lossless images go into one stream and are decoded in turn; a third decode gives
        // null.
        Decoder d = decoder(encode(encoder(JPEG_MODE_LOSSLESS), first, second));
        assertTrue(Objects.deepEquals(first.getData(), d.decode(null).getData()));
        assertTrue(Objects.deepEquals(second.getData(), d.decode(null).getData()));
        assertNull(d.decode(null));
    }

    @Test
    public void errors() throws IOException {
        Encoder e = new Encoder();
        // After a first RGB byte image, the same Encoder must reject a short-sample image and a
        // grey one.
        encode(e, image(1, 3, JPEG_TYPE_RGB, true));
        assertThrows(IOException.class, () -> encode(e, image(2, 3, JPEG_TYPE_RGB, true)));
        assertThrows(IOException.class, () -> encode(e, image(1, 1, JPEG_TYPE_GRAYSCALE, true)));
        Encoder deep = new Encoder(), zero = encoder(JPEG_MODE_LOSSLESS);
        // A depth of 16 with byte data in baseline mode, and predictor 0 in lossless mode, must
        // each fail.
        deep.setDepth(16);
        zero.setPredictor(0);
        for (Encoder bad : new Encoder[] { deep, zero })
            assertThrows(IOException.class, () -> encode(bad, image(1, 3, JPEG_TYPE_RGB, true)));
        // A four-channel YCCA image must fail with the default baseline encoder.
        assertThrows(IOException.class,
            () -> encode(new Encoder(), image(1, 4, JPEG_TYPE_YCCA, true)));
    }
}
