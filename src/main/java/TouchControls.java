import java.util.HashSet;

/**
 * The help on the touch controls, shown over the screen the first time it is asked for.
 */
public final class TouchControls {

    // Screen to switch to when the help is closed.
    static byte pendingScreen;

    // Identifiers for which the help has been asked for.
    private static final HashSet<Integer> asked = new HashSet<Integer>();

    // Text box of the help, or null while it is hidden.
    private static TextMenu menu;

    // Opens the help the first time it is asked for the given identifier.
    // @return True if the help has been opened, false if it had been asked for before.
    public static boolean intercepts(int id) {
        // HashSet.add is false when the id was already asked for, so each id opens the help at
        // most once per run.
        if (!asked.add(id)) {
            return false;
        }
        menu = new TextMenu();
        // Half the display high, with the usual 72-pixel margin.
        menu.setup(0, 0, 2, GameCanvas.displayWidth - 72, GameCanvas.displayHeight >> 1, 0, 0);
        return true;
    }

    public static boolean isVisible() {
        return menu != null;
    }

    // Scrolls the help with the most recently pressed button (16 up, 32 down) and draws it; 64 closes it
    // and switches to the pending screen.
    // @return True if the help has been drawn, false if it is hidden.
    public static boolean draw(Graphics gfx) {
        if (menu == null) {
            return false;
        }
        int key = GameScreen.lastPressedButton;
        // Taken, so each press acts once and the screen does not see it.
        GameScreen.lastPressedButton = 0;
        if (!menu.handleKey(key, 64)) {
            // Cleared before the switch, so isVisible is false once the new screen starts.
            menu = null;
            GameScreen.changeScreen(pendingScreen);
            return false;
        }
        menu.draw(gfx);
        return true;
    }
}
