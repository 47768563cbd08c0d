import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * Draws the texts of the game in white, in three sans serif fonts of growing sizes.
 */
public final class TextRenderer {

    // Fonts 0 to 2.
    private static final Font[] fonts = { new Font(Font.SANS_SERIF, Font.PLAIN, 12), new Font(Font.SANS_SERIF, Font.PLAIN, 16),
            new Font(Font.SANS_SERIF, Font.PLAIN, 20) };

    // Graphics that measure the texts.
    private static final java.awt.Graphics measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    /**
     * Measures on its own 1x1 image, so widths are known before the back buffer exists.
     */
    private static FontMetrics metrics(int font) {
        return measure.getFontMetrics(fonts[font]);
    }

    public static int fontHeight(int font) {
        return metrics(font).getHeight();
    }

    public static int stringWidth(int font, String text) {
        return metrics(font).stringWidth(text);
    }

    // Draws a text on the display.
    // @param anchor Point of the text placed at x, y, as in Graphics.drawImage.
    public static void drawString(int font, String text, int x, int y, int anchor) {
        Graphics gfx = Device.getGraphics();
        gfx.setColor(0xffffff);
        // Leaves the back buffer's colour white for what is drawn next.
        gfx.drawString(fonts[font], text, x, y, anchor);
    }
}
