/**
 * Small white arrows that show which ways a text can scroll.
 */
public final class ScrollArrows {

    // Draws a triangle pointing each way whose flag is true.
    // @param x X-coordinate of the bottom centre of the arrows.
    // @param y Y-coordinate of the bottom centre of the arrows.
    public void draw(boolean down, boolean up, boolean left, boolean right, int x, int y) {
        Graphics gfx = Device.getGraphics();
        gfx.setColor(0xffffff);
        if (down) {
            // All four fit 20 pixels above y and beside x: down tip at y, up tip at y - 20, side
            // tips 20 off x at y - 8.
            gfx.fillTriangle(x - 8, y - 8, x + 8, y - 8, x, y);
        }
        if (up) {
            gfx.fillTriangle(x - 8, y - 12, x + 8, y - 12, x, y - 20);
        }
        if (left) {
            gfx.fillTriangle(x - 12, y - 16, x - 12, y, x - 20, y - 8);
        }
        if (right) {
            gfx.fillTriangle(x + 12, y - 16, x + 12, y, x + 20, y - 8);
        }
    }
}
