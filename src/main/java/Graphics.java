import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * Draws on the back buffer of the display: images and regions of them placed by an anchor, rectangles, text and triangles.
 */
public final class Graphics {

    // Java 2D graphics of the back buffer.
    final Graphics2D g;

    // Creates the graphics that draw with the given Java 2D graphics.
    public Graphics(Graphics2D g) {
        this.g = g;
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    // Sets the colour of what is drawn next.
    // @param rgb Colour as 0xRRGGBB.
    public void setColor(int rgb) {
        // new Color(int) ignores any alpha bits, so colours are opaque.
        g.setColor(new Color(rgb));
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        g.fillPolygon(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 }, 3);
    }

    // Draws a whole image.
    // @param anchor Point of the image placed at x, y: 1 centre across, 2 centre down, 4 left, 8 right, 16 top, 32 bottom.
    public void drawImage(Bitmap img, int x, int y, int anchor) {
        // Anchor bits 1 and 8 place x, 2 and 32 place y; 4 and 16 change nothing, since left and
        // top are the default.
        drawRegion(img, 0, 0, img.image.getWidth(), img.image.getHeight(), 0, x, y, anchor);
    }

    // Draws a region of an image.
    // @param transform 0 to draw it as is, 2 to mirror it left to right.
    public void drawRegion(Bitmap img, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
        // A 2x2 image at 10, 10 with anchor 3 covers 9..10; at 16, 16 with anchor 40 it covers
        // 14..15.
        int left = place(x, width, anchor, 1, 8);
        int top = place(y, height, anchor, 2, 32);
        if (transform == 2) {
            // Swapping the destination x edges mirrors it: the region's left column lands on the
            // right.
            g.drawImage(img.image, left + width, top, left, top + height, sx, sy, sx + width, sy + height, null);
        } else {
            g.drawImage(img.image, left, top, left + width, top + height, sx, sy, sx + width, sy + height, null);
        }
    }

    // Draws a text in the current colour.
    public void drawString(Font font, String text, int x, int y, int anchor) {
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();
        // Java 2D draws text at its baseline, so the ascent is added to the placed top edge.
        g.drawString(text, place(x, metrics.stringWidth(text), anchor, 1, 8), place(y, metrics.getHeight(), anchor, 2, 32) + metrics.getAscent());
    }

    // Returns the left or top edge of something of the given size placed at pos by the anchor.
    private static int place(int pos, int size, int anchor, int centre, int end) {
        // Centre wins when both bits are set; odd sizes round down, so a size of 5 moves pos back
        // by 2.
        if ((anchor & centre) != 0) {
            return pos - (size >> 1);
        }
        if ((anchor & end) != 0) {
            return pos - size;
        }
        return pos;
    }
}
