import java.awt.image.BufferedImage;

/**
 * An image of the game.
 */
public final class Bitmap {

    // Pixels of the image.
    final BufferedImage image;

    // Creates the image from the given pixels.
    public Bitmap(BufferedImage image) {
        // Keeps the given image itself, not a copy of it.
        this.image = image;
    }
}
