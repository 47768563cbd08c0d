/**
 * Draws the cells of sprite sheets.
 */
public final class SpriteDrawer {

    // Draws one cell of a sheet cut into cols x rows cells, counted along the rows.
    // @param x X-coordinate of the cell's top-left corner.
    // @param y Y-coordinate of the cell's top-left corner.
    // @param transform 0 to draw it as is, 2 to mirror it left to right.
    public static void drawCell(Bitmap sheet, int x, int y, int cols, int rows, int cell, int transform) {
        int width = sheet.image.getWidth() / cols;
        int height = sheet.image.getHeight() / rows;
        // Anchor 20 is top and left. Cell 5 of a 4-column sheet is column 1, row 1; pixels left
        // over by the divisions are never drawn.
        Device.getGraphics().drawRegion(sheet, (cell % cols) * width, (cell / cols) * height, width, height, transform, x, y, 20);
    }
}
