import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/**
 * Loads the texts, images and data that ship with the game.
 */
public final class ResourceLoader {

    // Lines of /text.txt, loaded when first asked for.
    private static String[] texts;

    // Returns line id (from 0) of /text.txt.
    public static String getText(int id) {
        // Read once, on first use; an id outside the lines throws.
        if (texts == null) {
            texts = readLines("/text.txt");
        }
        return texts[id];
    }

    // Loads the image name + index + ".png".
    // @return The image, or null where there is none.
    public static Bitmap loadImage(String name, int index) {
        try (InputStream in = ResourceLoader.class.getResourceAsStream(name + index + ".png")) {
            // ImageIO.read gives null for a format it cannot decode, which leaves the Bitmap's
            // image null.
            return in == null ? null : new Bitmap(ImageIO.read(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Returns the lines of the given text resource.
    public static String[] readLines(String name) {
        // Only \n splits lines, so a \r before it stays in the text; trailing empty lines are
        // dropped.
        return new String(readBytes(name), StandardCharsets.UTF_8).split("\n");
    }

    // Returns the bytes of the given resource.
    public static byte[] readBytes(String name) {
        try (InputStream in = ResourceLoader.class.getResourceAsStream(name)) {
            // A missing resource leaves in null, so this throws NullPointerException rather than
            // IOException.
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
