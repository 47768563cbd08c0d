/**
 * Scrollable box of wrapped text drawn inside a frame, with an optional icon.
 */
public final class TextMenu {

    // Whether the menu is displayed and operational, or it is hidden and inactive.
    private boolean active;

    // Wrapped lines of the text of the menu.
    private String[] lines;
    /**
     * The text id and font are kept so that resize can wrap the text again.
     */
    private int textId;
    private int fontId;

    // X-coordinate of the text and its section.
    private int baseX;
    /**
     * The width of the wrapped text; the frame adds 16 pixels on each side.
     */
    private int textWidth;
    private int textX;
    /**
     * Index of the first visible line, kept between 0 and lines.length minus visibleLineCount.
     */
    private int scrollOffset;
    /**
     * The smaller of the line count and the number of rows that fit in boxHeight minus the
     * 32-pixel border.
     */
    private int visibleLineCount;
    private int listY;

    /**
     * 1 puts the list above the control band, 2 centres it, 3 places it below a font-2 header, and
     * any other value puts it at y 34.
     */
    private int alignMode;
    private int boxHeight;
    private int lineHeight;

    /**
     * Text anchor passed to drawString; resize reads bit 4 as left-aligned, bit 8 as right-aligned
     * and bit 1 as centred.
     */
    private int drawFlags;

    // Flags of the icon to display.
    private int iconCode;
    /**
     * Set by initFrame; until then drawFrame draws nothing.
     */
    private static Bitmap frameImage;
    private static int frameMaxHeight;
    private static int frameTileWidth;
    private static int frameTileHeight;

    // Cached information of the most recently loaded icon.
    private static int cachedIndex;
    private static Bitmap cachedIcon;

    public TextMenu() {
        this.active = false;
        this.iconCode = -1;
    }

    private int computeListY() {
        // With displayHeight 640, 5 lines of 20 pixels and a bottom of 530, mode 2 gives 215, mode
        // 1 gives 414 and any other mode gives 34.
        int total = visibleLineCount * lineHeight;
        int bottom = GameCanvas.displayHeight - 110;
        if (alignMode == 2) {
            return (bottom - total) >> 1;
        }
        if (alignMode == 1) {
            return (bottom - total) - 16;
        }
        if (alignMode == 3) {
            return 15 + TextRenderer.fontHeight(2) + 16;
        }
        return 34;
    }

    /**
     * Places the menu on the game screen.
     *
     * @param id           Identifier of the text to display.
     * @param align        Vertical alignment of the text list.
     * @param textW        Width of the menu; the text section is 32 pixels narrower.
     * @param menuH        Height of the menu.
     */
    public final void setup(int id, int unused1, int align, int textW, int menuH, int unused5, int unused6) {
        alignMode = align;
        // With textW 400 the text is 368 wide and textX is 236, the centre of the frame, which
        // runs from 36 to 436.
        textWidth = textW - 32;
        baseX = 52;
        boxHeight = menuH;
        // loadText must run before the row count, because it sets the lineHeight used in the
        // division; its default flags are then replaced by 17.
        loadText(id, textWidth, 2);
        textX = 36 + (textW >> 1);
        drawFlags = 17;
        // With menuH 232 and 20-pixel lines, 10 rows fit, so a 4-line text shows 4 lines.
        int visible = (menuH - 32) / lineHeight;
        visibleLineCount = (lines.length < visible) ? lines.length : visible;
        listY = computeListY();
        active = true;
    }

    /**
     * Loads the frame image shared by all menus.
     */
    public static void initFrame(int unused1, int unused2) {
        frameImage = GameCanvas.images[7];
        // Heights below this use drawFrame's two-strip layout; taller frames are tiled in rows.
        frameMaxHeight = frameImage.image.getHeight() - 32;
        frameTileWidth = frameImage.image.getWidth();
        frameTileHeight = frameImage.image.getHeight();
    }

    /**
     * Sets the text to display on the menu.
     *
     * @param id        Identifier of the text to display.
     * @param textW     Width of the text section.
     * @param fontKey   Font used to draw the text.
     */
    private void loadText(int id, int textW, int fontKey) {
        // New text always starts scrolled to the top.
        scrollOffset = 0;
        textId = id;
        textWidth = textW;
        fontId = fontKey;
        lineHeight = TextRenderer.fontHeight(fontKey);
        if (drawFlags <= 0) {
            drawFlags = 20;
        }
        lines = TextWrapper.wrap(ResourceLoader.getText(textId), textW, fontKey);
    }

    public final void setIconCode(int code) {
        // A non-zero high byte selects icon image (high-1)+10, which is loaded only when it
        // differs from the cached one; code 0x0203 caches index 1, loads image 11 and uses slot 3.
        if (((code & 0xff00) != 0) && (((code >> 8) - 1) != cachedIndex || cachedIcon == null)) {
            cachedIcon = ResourceLoader.loadImage("/i", (code >> 8) - 1 + 10);
            cachedIndex = (code >> 8) - 1;
        }
        iconCode = code;
    }

    public final boolean resize(int width) {
        // Only a change of width causes a rewrap; the caller learns from the result whether the
        // layout moved.
        if (textWidth != width - 32) {
            textWidth = width - 32;
            loadText(textId, textWidth, fontId);
            // baseX-16 is the frame's left edge, so a centred text gets the same x that setup
            // gives it.
            int baseOffset = baseX - 16;
            if ((drawFlags & 4) != 0) {
                textX = baseOffset + 16;
            } else if ((drawFlags & 8) != 0) {
                textX = baseOffset + width - 16;
            } else if ((drawFlags & 1) != 0) {
                textX = baseOffset + (width >> 1);
            }
            int rows = (boxHeight - 32) / lineHeight;
            visibleLineCount = (lines.length < rows) ? lines.length : rows;
            listY = computeListY();
            return true;
        }
        return false;
    }

    public final void clearText() {
        lines = null;
        resetIcon();
    }

    public static void resetIcon() {
        cachedIcon = null;
        cachedIndex = -1;
    }

    public final void setActive(boolean value) {
        active = value;
        if (active) {
            // Reapplying the code reloads an icon dropped by clearText or resetIcon.
            setIconCode(iconCode);
        }
    }

    public final boolean handleKey(int key, int mask) {
        if (lines == null) {
            return false;
        }
        // A key in the close mask hides the menu and passes on the key; any other key is consumed,
        // and bits 16 and 32 scroll by one line.
        if ((key & mask) != 0) {
            active = false;
            return false;
        }
        if ((key & 16) != 0) {
            scrollOffset--;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if ((key & 32) != 0) {
            scrollOffset++;
            if (scrollOffset > lines.length - visibleLineCount) {
                scrollOffset = lines.length - visibleLineCount;
            }
        }
        return true;
    }

    public final void draw(Graphics gfx) {
        if (lines == null || !active) {
            return;
        }
        if (iconCode >= 0) {
            gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
            // A large icon blanks the whole screen and is centred horizontally, above the list in
            // mode 1 and otherwise between the list and the bottom.
            if ((iconCode & 0xff00) != 0 && cachedIcon != null) {
                int halfHeight = cachedIcon.image.getHeight() >> 1;
                int iconCenterY;
                if (alignMode == 1) {
                    iconCenterY = (listY - 16) >> 1;
                    if ((iconCenterY + halfHeight > GameCanvas.displayHeight) || (iconCenterY + halfHeight > (listY - 16) - GameCanvas.imageHeight(15))) {
                        iconCenterY = halfHeight;
                    }
                } else {
                    iconCenterY = (GameCanvas.displayHeight + ((listY + (visibleLineCount * lineHeight)) + 16)) >> 1;
                    if (iconCenterY - halfHeight < 0) {
                        iconCenterY = halfHeight;
                    }
                }
                gfx.setColor(0);
                gfx.fillRect(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
                gfx.drawImage(cachedIcon, GameCanvas.displayWidth >> 1, iconCenterY, 3);
            }
            // The low byte selects the cell of image 15; slot 0 goes at the left end of the text
            // and any other slot at the right end, moved in by a fifth of the image width.
            int iconSlot = iconCode & 0xff;
            int gap = (GameCanvas.imageWidth(15) / 5);
            int iconX0 = textX - 16;
            int iconY = (listY + (visibleLineCount * lineHeight)) + 16;
            int iconDrawX;
            if ((drawFlags & 1) != 0) {
                iconDrawX = (iconSlot == 0) ? (textX - (textWidth >> 1)) - 16 : (textX + (textWidth >> 1)) + 16 - gap;
            } else {
                iconDrawX = (iconSlot == 0) ? iconX0 : (iconX0 + textWidth + 16) - gap;
            }
            if (alignMode == 1) {
                iconY = (listY - 16) - GameCanvas.imageHeight(15);
            }
            SpriteDrawer.drawCell(GameCanvas.images[15], iconDrawX, iconY, 5, 1, iconSlot, 0);
        }
        drawFrame(gfx, baseX, listY, textWidth, visibleLineCount * lineHeight);
        int rowY = listY;
        // Only the visible window of lines is drawn, starting at scrollOffset.
        for (int line = scrollOffset; line < scrollOffset + visibleLineCount; line++) {
            TextRenderer.drawString(fontId, lines[line], textX, rowY, drawFlags);
            rowY += lineHeight;
        }
        // The down arrow shows while lines remain below, and the up arrow once the list has
        // scrolled.
        GameCanvas.scrollArrows.draw(scrollOffset < (lines.length - visibleLineCount), scrollOffset > 0, false, false, GameCanvas.displayWidth / 2, GameCanvas.displayHeight - 4);
    }

    /**
     * Draws a frame on the screen.
     *
     * @param gfx   Graphic device to use.
     * @param x     X-coordinate of the frame's top-left corner.
     * @param y     Y-coordinate of the frame's top-left corner.
     * @param w     Width of the frame.
     * @param h     Height of the frame.
     */
    public static void drawFrame(Graphics gfx, int x, int y, int w, int h) {
        if (frameImage == null) {
            return;
        }
        // Each row shows the left quarter of the tile, then its middle half repeated cols times,
        // then the right quarter; with a 64-pixel tile and w 368 that makes 11 middles, and the
        // right edge ends at x+w+16.
        if (h < frameMaxHeight) {
            int evenH = ((h + 1) >> 1) << 1;
            int cols = ((w + 32) / (frameTileWidth >> 1)) - 1;
            int left = x - 16;
            int top = y - 16;
            int tileH = 16;
            int topOffset = 0;
            // Short frames use two passes: a 16-pixel top strip, then a full-height bottom strip
            // clipped to start where the top strip ended.
            for (int pass = 0; pass < 2; pass++) {
                gfx.setClip(left, top + topOffset, frameTileWidth >> 2, tileH);
                gfx.drawImage(frameImage, left, top, 20);
                for (int col = 0; col < cols; col++) {
                    gfx.setClip(left + (frameTileWidth >> 2), top + topOffset, frameTileWidth >> 1, tileH);
                    gfx.drawImage(frameImage, left, top, 20);
                    left += frameTileWidth >> 1;
                }
                int lastX = left + (frameTileWidth >> 2);
                int rightX = (x + (w + 16)) - frameTileWidth;
                gfx.setClip(lastX, top + topOffset, frameTileWidth, tileH);
                gfx.drawImage(frameImage, rightX, top, 20);
                int topEnd = (top + tileH) + topOffset;
                tileH = frameTileHeight;
                top = (y + (evenH + 16)) - frameTileHeight;
                topOffset = topEnd - top;
                left = x - 16;
            }
            gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
            return;
        }
        int evenW = ((w + 1) >> 1) << 1;
        int evenH = ((h + 1) >> 1) << 1;
        int cols = ((evenW + 32) / (frameTileWidth >> 1)) - 1;
        int rows = ((evenH + 32) / (frameTileHeight >> 1)) - 1;
        int left = x - 16;
        int top = y - 16;
        int tileH = frameTileHeight >> 2;
        int topOffset = 0;
        for (int row = 0; row < rows + 2; row++) {
            gfx.setClip(left, top + topOffset, frameTileWidth >> 2, tileH);
            gfx.drawImage(frameImage, left, top, 20);
            for (int col = 0; col < cols; col++) {
                gfx.setClip(left + (frameTileWidth >> 2), top + topOffset, frameTileWidth >> 1, tileH);
                gfx.drawImage(frameImage, left, top, 20);
                left += frameTileWidth >> 1;
            }
            int lastX = left + (frameTileWidth >> 2);
            int rightX = (x + (evenW + 16)) - frameTileWidth;
            gfx.setClip(lastX, top + topOffset, frameTileWidth, tileH);
            gfx.drawImage(frameImage, rightX, top, 20);
            left = x - 16;
            // Tall frames draw a quarter-height top row, then half-height middle rows, and finally
            // a bottom row aligned to y+evenH+16.
            if (row == 0) {
                tileH = frameTileHeight >> 1;
                topOffset = frameTileHeight >> 2;
            } else if (row == rows) {
                int sum = top + tileH + topOffset;
                tileH = frameTileHeight;
                top = (y + (evenH + 16)) - frameTileHeight;
                topOffset = sum - top;
            } else {
                top += frameTileHeight >> 1;
                tileH = frameTileHeight >> 1;
            }
        }
        gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
    }

}
