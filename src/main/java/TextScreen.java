/**
 * A screen that shows one text of the game in a text box, over a black screen; it offers the level's commands.
 */
public final class TextScreen extends GameScreen implements GameListener {

    // Text box of the screen.
    final TextMenu menu;

    // Creates the screen with its text box open.
    // @param id Identifier of the screen and of its text.
    public TextScreen(int id) {
        menu = new TextMenu();
        // Must be set before setup.
        menu.setIconCode(0x100);
        // Width keeps a 72-pixel margin, the same as GameCanvas.resize uses.
        menu.setup(id, 0, 1, GameCanvas.displayWidth - 72, 200, 0, 0);
        // The box starts open, so the first button goes to it.
        openMenus = 1;
    }

    public void onLevelStart() {
        setAllowedKeys(null, this);
    }

    // Hands the most recently pressed button to the text box: 16 up, 32 down, 64 closes it; fire opens it again.
    protected void onUpdate() {
        // While the help shows, the button is left for TouchControls to take.
        if (TouchControls.isVisible()) {
            return;
        }
        int key = lastPressedButton;
        // Taken, so each press acts once.
        lastPressedButton = 0;
        if (openMenus > 0) {
            // False means the box closed; mode 1 is the only mode from which the screen can end.
            if (!menu.handleKey(key, 64)) {
                openMenus = 0;
                screenMode = 1;
            }
        } else if ((key & 4) != 0) {
            menu.setActive(true);
            openMenus = 1;
        }
    }

    protected void paintOverlay(Graphics gfx) {
        // Clip reset first, so the black fill covers the whole display.
        gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
        gfx.setColor(0);
        gfx.fillRect(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
    }

    protected void paintExtras(Graphics gfx) {
        menu.draw(gfx);
    }
}
