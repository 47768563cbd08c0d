import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

/**
 * The bridge to the window: the back buffer the game draws on, the clock and the keys.
 */
public final class Device {

    // Back buffer of the display.
    static BufferedImage buffer;

    // Graphics that draw on the back buffer.
    private static Graphics graphics;

    // Returns the graphics of the back buffer, made anew when the display changes size.
    public static Graphics getGraphics() {
        // A new buffer and graphics replace the old ones on any size change, so callers must fetch
        // the graphics each frame rather than keep them.
        if (buffer == null || buffer.getWidth() != GameCanvas.displayWidth || buffer.getHeight() != GameCanvas.displayHeight) {
            buffer = new BufferedImage(GameCanvas.displayWidth, GameCanvas.displayHeight, BufferedImage.TYPE_INT_RGB);
            graphics = new Graphics(buffer.createGraphics());
        }
        return graphics;
    }

    // Shows the back buffer in the window.
    public static void flush() {
        // Null until the canvas is displayable; then nothing is shown.
        java.awt.Graphics g = GameCanvas.canvas.getGraphics();
        if (g != null && buffer != null) {
            g.drawImage(buffer, 0, 0, null);
            // getGraphics makes a new context on each call, so each one is disposed here.
            g.dispose();
        }
    }

    // Returns the current time in milliseconds.
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // Hands the given key to the window as a key press.
    // @param key Key code, one of KeyEvent.VK_*.
    public static void sendKey(int key) {
        // Calls keyPressed directly, so the key takes effect at once instead of waiting on the
        // event queue.
        GameCanvas.canvas.keyPressed(new KeyEvent(GameCanvas.canvas, KeyEvent.KEY_PRESSED, currentTime(), 0, key, KeyEvent.CHAR_UNDEFINED));
    }
}
