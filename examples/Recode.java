/*
 * Command-line tool that decodes one JPEG image, prints its size, channel count, depth, mode and
 * type, then encodes the same pixels again in the mode named by the third argument.
 */
import com.sun.medialib.codec.jpeg.Decoder;
import com.sun.medialib.codec.jpeg.Encoder;
import com.sun.medialib.mlib.mediaLibImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Decodes a JPEG file, prints what it holds, and writes it again in the mode given.
 * See README for the command that runs it.
 */
public class Recode {
    /** Indexed by the JPEG_MODE_* values. */
    static final List<String> MODES = List.of("baseline", "lossless", "hploco");

    public static void main(String[] args) throws Exception {
        // The mode name is checked before either file is opened, so a bad mode exits with status 2
        // and creates no output file.
        if (args.length != 3 || !MODES.contains(args[2])) {
            System.err.println("usage: Recode IN.jpg OUT.jpg baseline|lossless|hploco");
            System.exit(2);
        }
        try (InputStream in = new FileInputStream(args[0]);
             OutputStream out = new FileOutputStream(args[1])) {
            Decoder d = new Decoder(in);
            mediaLibImage img = d.decode(null);
            // A null image means the input held no image at all; the tests show this for empty
            // input.
            if (img == null)
                throw new IllegalArgumentException(args[0] + " holds no image");
            System.out.printf("%s: %d x %d, %d channels, depth %d, mode %s, type %d%n", args[0],
                img.getWidth(), img.getHeight(), img.getChannels(), d.getDepth(),
                MODES.get(d.getMode()), d.getType());
            Encoder e = new Encoder();
            // The name's position in MODES becomes the encoder mode, for example lossless gives 1,
            // which follows the JPEG_MODE_* order that MODES is indexed by.
            e.setMode(MODES.indexOf(args[2]));
            e.encode(out, img);
        }
    }
}
