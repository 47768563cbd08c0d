/**
 * This is the base class for all screens of the game with playable elements, such as the selection of a game profile, the game itself,
 * the loading of a previously played match, the selection of items and skills, the upgrade of the game profile, the level selection
 * screen and the ending sequence. The class provides the functionality to switch between all these different screens.
 */
public abstract class GameScreen {

    // Whether the screen has been ended.
    static boolean finished;

    // Mode the screen had when it was ended.
    static int resultCode;

    // Identifier of the screen to switch to.
    static int nextScreen;

    // Type of screen.
    static int screenMode;

    // Width of the screen.
    static int screenWidth;

    // Height of the screen, without the control area in portrait layout.
    static int screenHeight;

    // Bitmask of the buttons being pressed.
    static int pressedButtons;

    // Mask of the most recently pressed button.
    static int lastPressedButton;

    // Whether all the player's input has been disabled.
    static boolean inputLocked;

    static int commandState;

    static int tickCount;

    static int tickLimit;

    static int pendingCommand;

    static int argumentA;

    static int frameCounter;

    static int selectedIndex;

    /**
     * Track queued by selectSpriteTrack; -1 means nothing is queued, and update plays a queued
     * track once and then puts -1 back.
     */
    private static int musicTrack = -1;

    protected static int baseOffsetX;
    protected static int baseOffsetY;

    public static int highScore;

    protected static int layoutRow;

    public static boolean wideScreen;

    /**
     * Counter arrays with fixed sizes set in the static block: 5 key slots, 8 weapon slots, 14
     * item slots and 19 stat slots; cheat code 69 fills key slots 2 to 4.
     */
    public static int[] keyCounts;

    public static int[] weaponAmmo;

    public static int[] itemCounts;

    public static int[] statCounts;

    public static int previousScreen;

    /**
     * Button code sent to pressButton for each on-screen button; entry n belongs to the coordinate
     * pair n of buttonPositions, so pair 7 sends 15, the end-screen code.
     */
    private static int[] buttonActions;

    /**
     * Cell of image 16 drawn for each slot; render draws one slot per entry, using the first seven
     * coordinate pairs.
     */
    private static int[] slotIndices;

    /**
     * Centre of each on-screen button as x at 2n and y at 2n+1; the length is twice
     * buttonActions.length, so 16 values for 8 buttons.
     */
    private static int[] buttonPositions;

    /**
     * Half the button size; layoutButtons takes it from image 16, which is seven cells wide and
     * one cell high.
     */
    private static int buttonHalfWidth;

    private static int buttonHalfHeight;

    /**
     * immortal and wallPass are only toggled here by cheat codes 68 and 70.
     */
    public static boolean immortal;

    public static boolean wallPass;

    static int spawnCounter;

    /**
     * 0 before any press, 1 after onPointerPress, 2 after a release that followed a press; only
     * state 0 lets a release clear the pressed buttons.
     */
    public int touchState;

    /**
     * Number of onPointerHold calls since the last press or release; it drives the auto-repeat.
     */
    private int touchCount;

    /**
     * changeScreen reads this without a null check, so it must be set before any screen change;
     * pressButton tolerates null.
     */
    static Enemy player;

    /**
     * While above zero, end keys are ignored, touches go only to the bottom band, and render skips
     * the on-screen buttons.
     */
    public static int openMenus;

    static int entryCount;

    /**
     * Command ids 0 to 8 that resetLevel keeps in KeyMap and that setAllowedKeys always places
     * first.
     */
    private static final int[] allowedCommands;

    /**
     * Parallel per-entry arrays, all of length entryCount and filled by loadSprites; index i in
     * each describes the same entry.
     */
    static short[] spriteIds;

    static short[] spriteX;

    static short[] spriteY;

    static short[] spriteSpeedX;

    static short[] spriteSpeedY;

    static int[] spriteTimer;

    static int[] spriteCooldown;

    static int[] spriteScore;

    static boolean[] spriteFlipX;

    static boolean[] spriteFlipY;

    static short[] spriteHealth;

    static byte[] spriteKind;

    /**
     * Music track of each entry, read by selectSpriteTrack through selectedIndex.
     */
    private static int[] spriteTrack;

    static short[] spriteFrame;

    private static int[] spriteGroup;

    // Creates the base screen.
    public GameScreen() {
        touchState = 0;
        touchCount = 0;
    }

    // Clears all pressed buttons.
    public static void resetInput() {
        lastPressedButton = 0;
        pressedButtons = 0;
    }

    // Clears the given button mask from the pressed buttons.
    // @param button Mask of the button to release.
    public static void releaseButton(int button) {
        lastPressedButton = 0;
        pressedButtons &= ~button;
    }

    // Handles a press of the given button.
    public final void pressButton(int i) {
        // A locked input drops every press, including the end-screen codes, until something clears
        // inputLocked.
        if (inputLocked) {
            return;
        }
        // Codes 15 and 13 never become button bits; they only try to end the screen, and not while
        // a menu or the touch overlay is shown.
        if (i == 15 || i == 13) {
            if (openMenus > 0 || TouchControls.isVisible()) {
                return;
            }
            // Whether or not the screen ends, the press is not recorded.
            if (tryEndGame()) {
                return;
            }
            return;
        }
        // A player of type 4 cannot use codes 8 and 10, whose masks are 36 and 40.
        if (player != null && player.type == 4) {
            if (i == 8 || i == 10) {
                return;
            }
        }
        // An unknown code gives mask 0, which clears lastPressedButton and leaves pressedButtons
        // unchanged.
        int mask = buttonMask(i);
        lastPressedButton = mask;
        pressedButtons |= mask;
    }

    // Ends the current screen if its mode allows it.
    // @return True if the screen was ended, false otherwise.
    public static final boolean tryEndGame() {
        // The screen ends only once and only in a mode of 1 or above; the mode is kept in
        // resultCode, and locking input stops later presses from reaching the screen.
        if (screenMode >= 1 && !finished) {
            finished = true;
            inputLocked = true;
            resetInput();
            resultCode = screenMode;
            return true;
        }
        return false;
    }

    /**
     * Unlike releaseButton, this takes a button code rather than a mask, and it keeps
     * lastPressedButton.
     */
    public final void clearButton(int button) {
        int mask = buttonMask(button);
        pressedButtons &= ~mask;
    }

    /**
     * Several codes share a bit (3 and 17 give 16, 9 and 18 give 32, 5 and 19 give 4, 6 and 16
     * give 2, 7 and 20 give 8), and some combine two bits: 10 gives 32|8, 2 gives 16|4, 4 gives
     * 16|8 and 8 gives 32|4.
     */
    private static int buttonMask(int i) {
        switch (i) {
        case 10: {
            return 40;
        }

        case 3: {
            return 16;
        }

        case 9: {
            return 32;
        }

        case 5: {
            return 4;
        }

        case 2: {
            return 20;
        }

        case 17: {
            return 16;
        }

        case 18: {
            return 32;
        }

        case 19: {
            return 4;
        }

        case 6: {
            return 2;
        }

        case 16: {
            return 2;
        }

        case 4: {
            return 24;
        }

        case 7: {
            return 8;
        }

        case 20: {
            return 8;
        }

        case 8: {
            return 36;
        }

        case 14: {
            return 64;
        }

        default: {
            return 0;
        }
        }
    }

    // Ends the current screen if its mode allows it.
    protected static void finishLevel() {
        // Same checks and effects as tryEndGame, but the caller gets no result.
        if (screenMode >= 1 && !finished) {
            finished = true;
            inputLocked = true;
            resetInput();
            resultCode = screenMode;
        }
    }

    // Resets this class.
    protected final void resetState() {
        resetInput();
        finished = false;
    }

    // Updates the screen.
    // @return True if a switch to another screen has been requested, false otherwise.
    public final boolean update() {
        // onUpdate runs first, so a subclass can end the screen or request a switch in the same
        // tick; after that, the queued music and the device flush are skipped.
        onUpdate();
        if (!finished) {
            if (musicTrack != -1) {
                SoundPlayer.play(musicTrack);
                musicTrack = -1;
            }
            Device.flush();
        }
        // Stays true on every update until resetCounters clears nextScreen.
        if (nextScreen != 0) {
            return true;
        }
        return false;
    }

    // Renders the screen on the given graphic device.
    public final void render() {
        Graphics gfx = Device.getGraphics();
        paintOverlay(gfx);
        // In portrait the bottom 220 pixels are the control strip, the same amount layoutButtons
        // takes off screenHeight.
        if (GameCanvas.displayWidth < GameCanvas.displayHeight) {
            gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
            if (screenMode != 3) {
                // While the screen is ended or covered, the strip is plain black; otherwise image
                // 17 is drawn at the left edge in wide-screen mode, or centred horizontally.
                if (finished || openMenus > 0 || TouchControls.isVisible()) {
                    gfx.setColor(0);
                    gfx.fillRect(0, GameCanvas.displayHeight - 220, GameCanvas.displayWidth, 220);
                } else if (wideScreen) {
                    int width = GameCanvas.imageWidth(17);
                    int height = GameCanvas.imageHeight(17);
                    gfx.drawRegion(GameCanvas.images[17], 0, 0, width, height, 2, 0, GameCanvas.displayHeight - 220, 20);
                } else {
                    gfx.drawImage(GameCanvas.images[17], GameCanvas.displayWidth >> 1, GameCanvas.displayHeight - 220, 17);
                }
            }
        }
        if (finished) {
            return;
        }
        gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
        // When the touch overlay reports that it drew, it takes over the rest of the frame.
        if (TouchControls.draw(gfx)) {
            return;
        }
        paintExtras(gfx);
        if (openMenus > 0) {
            return;
        }
        gfx.setClip(0, 0, GameCanvas.displayWidth, GameCanvas.displayHeight);
        // The top-right button at pair 7 is drawn whenever no menu is open, in both orientations.
        SpriteDrawer.drawCell(GameCanvas.images[3], buttonPositions[14] - buttonHalfWidth, buttonPositions[15] - buttonHalfHeight, 6, 1, 1, 0);
        // The slot buttons appear only in strict landscape; a square display returns here too.
        if (GameCanvas.displayWidth <= GameCanvas.displayHeight) {
            return;
        }
        // Slot n is drawn at pair n; because a cell is two half-widths wide, an image 16 that is
        // 420 pixels wide gives 30-pixel half-widths and 60-pixel cells.
        for (int slot = 0; slot < slotIndices.length; slot++) {
            SpriteDrawer.drawCell(GameCanvas.images[16], buttonPositions[slot << 1] - buttonHalfWidth, buttonPositions[(slot << 1) + 1] - buttonHalfHeight, 7, 1, slotIndices[slot], 0);
        }
    }

    // Draws the content of the screen before the controls.
    // @param gfx Graphic device.
    protected void paintOverlay(Graphics gfx) {
    }

    // Draws extra elements of the screen while it is active.
    // @param gfx Graphic device.
    protected void paintExtras(Graphics gfx) {
    }

    // Requests a switch to the given screen.
    // @param toScreen Screen to load.
    public static void changeScreen(int toScreen) {
        // The player's current screen is saved before the change request, so previousScreen always
        // tracks the player at the time of the call.
        previousScreen = player.screen;
        // Screen 2 can be held back by the touch overlay: the target is stored there, mode 3 is
        // set and the player is disabled, and because nextScreen stays 0, update reports no
        // switch.
        if (toScreen == 2 && TouchControls.intercepts(1)) {
            TouchControls.pendingScreen = (byte) toScreen;
            screenMode = 3;
            player.enabled = false;
            resetInput();
            return;
        }
        nextScreen = toScreen;
    }

    /**
     * Clearing nextScreen makes update return false again after a switch.
     */
    public static void resetCounters() {
        pendingCommand = 0;
        nextScreen = 0;
        commandState = 0;
    }

    // Resets the screen mode and removes every key command that is not allowed.
    public final void resetLevel() {
        // Every KeyMap index that is not in allowedCommands is removed; with 12 commands, indices
        // 9, 10 and 11 go, and the subclass hook runs afterwards.
        screenMode = 0;
        int unallowed = 0;
        while (unallowed < KeyMap.commands.length) {
            int allowed = 0;
            for (int i = 0; i < allowedCommands.length; i++) {
                if (unallowed == allowedCommands[i]) {
                    allowed = 1;
                    break;
                }
            }
            if (allowed == 0) {
                KeyMap.remove(unallowed);
            }
            unallowed++;
        }
        onLevelStart();
    }

    // Called after the screen has been reset.
    public void onLevelStart() {
    }

    // Called at the start of every update.
    protected void onUpdate() {
    }

    // Defines the button bounds.
    static final void layoutButtons(int width, int height) {
        // The 220-pixel control strip is taken off the playable height only in portrait.
        screenWidth = width;
        screenHeight = height;
        if (screenHeight > screenWidth) {
            screenHeight -= 220;
        }
        buttonHalfWidth = GameCanvas.imageWidth(16) / 14;
        buttonHalfHeight = GameCanvas.imageHeight(16) / 2;
        // This is always 0, so the column positions depend only on the half-width.
        int offset = (0 * buttonHalfWidth) / 10;
        int quarter = buttonHalfWidth >> 2;
        // Wide-screen places a three-by-two grid at the right edge, with centres 2 half-widths
        // apart around height-110 and pair 3 at the left; with width 480 and half-width 30 the
        // columns are 330, 390 and 450, the top row sends codes 2, 3 and 4 and the bottom row 5, 9
        // and 7.
        if (wideScreen) {
            buttonPositions[10] = (width - ((50 * buttonHalfWidth) / 10)) - offset;
            buttonPositions[11] = (height - 110) - buttonHalfHeight;
            buttonPositions[2] = (width - ((30 * buttonHalfWidth) / 10)) - offset;
            buttonPositions[3] = (height - 110) - buttonHalfHeight;
            buttonPositions[12] = (width - ((10 * buttonHalfWidth) / 10)) - offset;
            buttonPositions[13] = (height - 110) - buttonHalfHeight;
            buttonPositions[0] = (width - ((50 * buttonHalfWidth) / 10)) - offset;
            buttonPositions[1] = (height - 110) + buttonHalfHeight;
            buttonPositions[8] = (width - ((30 * buttonHalfWidth) / 10)) - offset;
            buttonPositions[9] = (height - 110) + buttonHalfHeight;
            buttonPositions[4] = (width - ((10 * buttonHalfWidth) / 10)) - offset;
            buttonPositions[5] = (height - 110) + buttonHalfHeight;
            buttonPositions[6] = (buttonHalfWidth + quarter);
            buttonPositions[7] = (height - 110) + buttonHalfHeight;
            buttonPositions[14] = (width - ((1 * buttonHalfWidth) - 8));
            buttonPositions[15] = buttonHalfHeight;
            return;
        }
        // The other layout mirrors that grid to the left edge (columns h, 3h and 5h) and moves
        // pair 3 to the right; pair 7 sits at the top-right in both layouts.
        buttonPositions[10] = ((10 * buttonHalfWidth) / 10) + offset;
        buttonPositions[11] = (height - 110) - buttonHalfHeight;
        buttonPositions[2] = ((30 * buttonHalfWidth) / 10) + offset;
        buttonPositions[3] = (height - 110) - buttonHalfHeight;
        buttonPositions[12] = ((50 * buttonHalfWidth) / 10) + offset;
        buttonPositions[13] = (height - 110) - buttonHalfHeight;
        buttonPositions[0] = ((10 * buttonHalfWidth) / 10) + offset;
        buttonPositions[1] = (height - 110) + buttonHalfHeight;
        buttonPositions[8] = ((30 * buttonHalfWidth) / 10) + offset;
        buttonPositions[9] = (height - 110) + buttonHalfHeight;
        buttonPositions[4] = ((50 * buttonHalfWidth) / 10) + offset;
        buttonPositions[5] = (height - 110) + buttonHalfHeight;
        buttonPositions[6] = (width - buttonHalfWidth) - quarter;
        buttonPositions[7] = (height - 110) + buttonHalfHeight;
        buttonPositions[14] = (width - ((1 * buttonHalfWidth) - 8));
        buttonPositions[15] = buttonHalfHeight;
    }

    public static void forwardKey(int key) {
        // The key reaches the device only when setting 0 equals 1.
        if (GameCanvas.getSetting(0) == 1) {
            Device.sendKey(key);
        }
    }

    static final void selectSpriteTrack() {
        // selectedIndex must lie below entryCount from the last loadSprites; the track starts on
        // the next update that is not finished.
        musicTrack = spriteTrack[selectedIndex];
    }

    public static void loadSprites(DataReader reader) {
        // The stream starts with one ignored short and then the entry count; each entry has fixed
        // fields followed by a tagged property list.
        reader.readShort();
        entryCount = reader.readShort();
        spriteIds = new short[entryCount];
        spriteX = new short[entryCount];
        spriteY = new short[entryCount];
        spriteSpeedX = new short[entryCount];
        spriteSpeedY = new short[entryCount];
        spriteHealth = new short[entryCount];
        spriteKind = new byte[entryCount];
        spriteTrack = new int[entryCount];
        spriteFrame = new short[entryCount];
        spriteTimer = new int[entryCount];
        spriteCooldown = new int[entryCount];
        spriteScore = new int[entryCount];
        spriteFlipX = new boolean[entryCount];
        spriteFlipY = new boolean[entryCount];
        spriteGroup = new int[entryCount];
        for (int idx = 0; idx < entryCount; idx++) {
            spriteX[idx] = reader.readByte();
            spriteY[idx] = reader.readByte();
            spriteSpeedX[idx] = reader.readByte();
            spriteSpeedY[idx] = reader.readByte();
            spriteHealth[idx] = reader.readShort();
            spriteKind[idx] = reader.readByte();
            spriteIds[idx] = reader.readShort();
            spriteTrack[idx] = reader.readInt();
            spriteFrame[idx] = reader.readShort();
            // Defaults are set before the properties are read, so a missing tag leaves zero or
            // false.
            spriteTimer[idx] = 0;
            spriteCooldown[idx] = 0;
            spriteScore[idx] = 0;
            spriteFlipX[idx] = false;
            spriteFlipY[idx] = false;
            spriteGroup[idx] = 0;
            int propCount = reader.readShort();
            // The pre-decrement runs the body exactly propCount times; a count of zero or less
            // reads nothing.
            while (--propCount >= 0) {
                byte tag = reader.readByte();
                switch (tag) {
                // Tag 0 also sets the cooldown to the timer value, so a tag 1 only takes effect
                // when it comes after tag 0.
                case 0: {
                    spriteTimer[idx] = reader.readInt();
                    spriteCooldown[idx] = spriteTimer[idx];
                    break;
                }

                case 1: {
                    spriteCooldown[idx] = reader.readInt();
                    break;
                }

                case 2: {
                    spriteScore[idx] = reader.readInt();
                    break;
                }

                case 3: {
                    // The flag is true for any byte of 0 or above; a byte of -1 gives false.
                    spriteFlipX[idx] = reader.readByte() >= 0;
                    break;
                }

                case 4: {
                    spriteFlipY[idx] = reader.readByte() >= 0;
                    break;
                }

                case 5: {
                    spriteGroup[idx] = reader.readInt();
                }
                }
            }
        }
    }

    public static void handleCheatCode(int code) {
        switch (code) {
        case 119: {
            // Only enemies of type 13 take the 999 damage.
            for (int i = 0; i < EnemyList.count; i++) {
                Enemy enemy = EnemyList.get(i);
                switch (enemy.type) {
                case 13: {
                    enemy.damage(999);
                }
                }
            }
            GameCanvas.showMessage("KILL THE BOSS");
            break;
        }

        case 68: {
            immortal = !immortal;
            GameCanvas.showMessage("IMMORTALITY: " + immortal);
            break;
        }

        case 70: {
            wallPass = !wallPass;
            GameCanvas.showMessage("GO THROUGHT WALLS: " + wallPass);
            break;
        }

        case 69: {
            // Key slots 2, 3 and 4 receive 1, 2 and 3; slots 0 and 1 are left as they were.
            keyCounts[2] = 1;
            keyCounts[3] = 2;
            keyCounts[4] = 3;
            GameCanvas.showMessage("ALL KEYS AVAILABLE");
            break;
        }

        case 102: {
            // This goes through changeScreen, so the touch overlay can still hold back screen 2.
            changeScreen(2);
        }
        }
    }

    public static void setAllowedKeys(int[] keys, GameListener listener) {
        // Level commands are appended only when a listener is given and the current level has a
        // command list; with 2 level commands the array holds 11 ids, 0 to 8 and then the two
        // level ids.
        boolean levelCommands = listener != null && Level.current != null && Level.current.commands != null;
        int length = allowedCommands.length + (levelCommands ? Level.current.commands.length : 0);
        int[] merged = new int[length];
        int index = 0;
        for (int i = 0; i < allowedCommands.length; i++) {
            merged[index] = allowedCommands[i];
            index++;
        }
        if (levelCommands) {
            for (int i = 0; i < Level.current.commands.length; i++) {
                merged[index] = Level.current.commands[i].id;
                index++;
            }
        }
        GameCanvas.setCommands(merged);
    }

    public final void onPointerHold(int px, int py) {
        this.touchCount++;
        // The first six hold events do nothing; on the seventh, onPointerPress runs again and
        // resets touchCount, so repeats fall on calls 7, 14, 21 and so on.
        if (this.touchCount < 7) {
            return;
        }
        pressedButtons = 0;
        onPointerPress(px, py);
    }

    // Releases any cursor input detected by this screen.
    public final void onPointerRelease() {
        // After a press, touchState is 1, so the release only marks it 2 and the pressed bits stay
        // set.
        if (this.touchState == 0) {
            pressedButtons = 0;
        } else {
            this.touchState = 2;
        }
        this.touchCount = 0;
    }

    public final void onPointerPress(int px, int py) {
        this.touchState = 1;
        this.touchCount = 0;
        // With a menu or the touch overlay up, only the bottom 110-pixel band reacts; at width
        // 480, x below 120 sends 14, x below 240 sends 17, x from 241 to 360 sends 18, and x 240
        // or above 360 does nothing; codes 17 and 18 need the overlay.
        if (TouchControls.isVisible() || openMenus > 0) {
            if (py >= GameCanvas.displayHeight - 110) {
                if (px > (GameCanvas.displayWidth * 3) / 4) {
                    return;
                }
                if (px < (GameCanvas.displayWidth / 4)) {
                    pressButton(14);
                    return;
                }
                if (TouchControls.isVisible()) {
                    if (px < GameCanvas.displayWidth / 2) {
                        pressButton(17);
                        return;
                    } else if (px > GameCanvas.displayWidth / 2) {
                        pressButton(18);
                        return;
                    }
                }
            }
            return;
        }
        // Each button rectangle includes its edges, and only the first match in buttonActions
        // order is pressed.
        for (int button = 0; button < buttonActions.length; button++) {
            int left = buttonPositions[button << 1] - buttonHalfWidth;
            int top = buttonPositions[(button << 1) + 1] - buttonHalfHeight;
            if (px >= left && px <= left + (buttonHalfWidth << 1) && py >= top && py <= top + (buttonHalfHeight << 1)) {
                pressButton(buttonActions[button]);
                return;
            }
        }
    }

    // Ends the current screen if it has not been ended yet.
    public static void ensureEnded() {
        // tryEndGame still needs a screen mode of 1 or above.
        if (!finished) {
            tryEndGame();
        }
    }

    static {
        buttonActions = new int[] { 5, 3, 7, 16, 9, 2, 4, 15 };
        slotIndices = new int[] { 0, 1, 2, 3, 4, 5, 6 };
        // Two values, x and y, for each button.
        buttonPositions = new int[buttonActions.length << 1];
        inputLocked = false;
        keyCounts = new int[5];
        weaponAmmo = new int[8];
        itemCounts = new int[14];
        statCounts = new int[19];
        immortal = false;
        wallPass = false;
        allowedCommands = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    }
}
