/*
 * Drives the game through the entry points GameCanvas offers: helpers reopen the window, build
 * key, typed-character and mouse events, and read pixels of Device's back buffer. The window tests
 * advance frames with GameCanvas.tick and assert on the static state of GameScreen, TextMenu,
 * EnemyList and the others. That state outlives each test, which is why start disposes the old
 * window and clears the lock and counters before loading again. The last few tests check TextMenu,
 * TextWrapper, DataReader and Graphics on their own, with no window.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.Test;

/**
 * One test for each job of the game, through the window that GameCanvas opens, then the rules the jobs rest on.
 */
public class GameTest {

    // Opens the game as main does, in a window of the given size, as a new start: unlocked, with no screen asked for.
    private static void start(int width, int height) {
        // The first test to run finds no frame; later ones would otherwise leave an old window
        // open alongside the new one.
        if (GameCanvas.frame != null) {
            GameCanvas.frame.dispose();
        }
        GameScreen.inputLocked = false;
        GameScreen.resetCounters();
        GameCanvas.start(width, height);
    }

    // Presses and releases a key in the window.
    private static void key(int code) {
        // sendKey goes through keyPressed, which maps the key code to a GameScreen button; the
        // release follows at once, so the key never stays held across a tick.
        Device.sendKey(code);
        release(code);
    }

    private static void release(int code) {
        // keyReleased reads only the key code, so time and modifiers are left 0.
        GameCanvas.canvas.keyReleased(new KeyEvent(GameCanvas.canvas, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private static void type(char c) {
        // keyTyped reads only the character, which reaches GameScreen.handleCheatCode.
        GameCanvas.canvas.keyTyped(new KeyEvent(GameCanvas.canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
    }

    private static void mouse(int id, int x, int y) {
        // dispatchEvent runs the mouse listener added in GameCanvas.start at once, on this thread,
        // setting or clearing the held pointer.
        GameCanvas.canvas.dispatchEvent(new MouseEvent(GameCanvas.canvas, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    // Taps the window at x, y and returns the mask of the button that the tap pressed.
    private static int tap(int x, int y) {
        // Cleared first so the result holds only what this tap pressed; the release clears the
        // pointer, so the next tick holds nothing.
        GameScreen.lastPressedButton = 0;
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
        mouse(MouseEvent.MOUSE_RELEASED, x, y);
        return GameScreen.lastPressedButton;
    }

    private static int pixel(int x, int y) {
        // The alpha byte is masked off so results compare with 0xRRGGBB constants.
        return Device.buffer.getRGB(x, y) & 0xffffff;
    }

    private static boolean shows(int rgb) {
        for (int y = 0; y < Device.buffer.getHeight(); y++) {
            for (int x = 0; x < Device.buffer.getWidth(); x++) {
                if (pixel(x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void startShowsTheTextBoxThenTheControls() {
        start(480, 800);
        GameCanvas.tick();
        GameCanvas.tick();
        assertTrue(GameCanvas.frame.isShowing());
        // TextScreen.paintOverlay fills the whole display with black before anything else is
        // drawn.
        assertEquals(0, pixel(2, 2));
        assertTrue("portrait", shows(0xc08040));
        assertTrue("side mark", shows(0xe0c020));
        assertTrue("frame", shows(0x203a70));
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        // With the box closed by Enter, the frame shows the control panel and pause button in
        // place of the portrait.
        assertEquals("control panel", 0x505050, pixel(240, 700));
        assertEquals("pause button", 0x808080, pixel(450, 20));
        assertFalse(shows(0xc08040));
    }

    @Test
    public void textBoxScrollsWithinBoundsClosesOpensAndRewraps() throws Exception {
        start(480, 800);
        key(KeyEvent.VK_UP);
        GameCanvas.tick();
        // ScrollArrows draws the down triangle 0 to 8 pixels above its bottom centre and the up
        // one 12 to 20 above, so y 790 falls in the down arrow and y 782 in the up one.
        assertEquals("down arrow", 0xffffff, pixel(240, 790));
        assertEquals("no up arrow at the top", 0, pixel(240, 782));
        // More presses than the text has lines, so the box must stop at its last line.
        for (int i = 0; i < 20; i++) {
            key(KeyEvent.VK_DOWN);
            GameCanvas.tick();
        }
        assertEquals("no down arrow at the end", 0, pixel(240, 790));
        assertEquals("up arrow", 0xffffff, pixel(240, 782));
        key(KeyEvent.VK_UP);
        GameCanvas.tick();
        assertEquals(0xffffff, pixel(240, 790));
        // Enter is button 14, whose mask 64 is the close key TextScreen.onUpdate hands to
        // handleKey; Space is button 5, mask 4, the fire that reopens the box.
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        assertEquals(0, GameScreen.openMenus);
        assertEquals(1, GameScreen.screenMode);
        key(KeyEvent.VK_SPACE);
        GameCanvas.tick();
        assertEquals(1, GameScreen.openMenus);
        tap(50, 760);
        GameCanvas.tick();
        assertEquals(0, GameScreen.openMenus);
        int lines = ((String[]) field(GameCanvas.screen.menu, "lines")).length;
        // Widening by 200 makes the display 680 wide; resize runs on the event thread, so the loop
        // polls up to 100 times 20 ms and the empty invokeAndWait lets pending events finish. The
        // box rewraps to 680 - 72 = 608 instead of 408, giving fewer lines.
        EventQueue.invokeAndWait(() -> GameCanvas.frame.setSize(GameCanvas.frame.getWidth() + 200, GameCanvas.frame.getHeight()));
        for (int i = 0; i < 100 && GameCanvas.displayWidth != 680; i++) {
            Thread.sleep(20);
        }
        EventQueue.invokeAndWait(() -> { });
        assertEquals(680, GameCanvas.displayWidth);
        assertTrue(((String[]) field(GameCanvas.screen.menu, "lines")).length < lines);
    }

    @Test
    public void keysAndOnScreenButtonsPressButtons() {
        start(800, 480);
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        int[] keys = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE, KeyEvent.VK_ENTER };
        // Each key goes through GameCanvas's table to a button and then a mask: VK_UP is button 3,
        // mask 16; VK_RIGHT is button 16, mask 2.
        int[] keyMasks = { 16, 32, 8, 2, 4, 64 };
        for (int i = 0; i < keys.length; i++) {
            Device.sendKey(keys[i]);
            assertEquals(keyMasks[i], GameScreen.pressedButtons);
            release(keys[i]);
            assertEquals(0, GameScreen.pressedButtons);
        }
        // Each row is x, y and expected mask on the 800 by 480 layout; 20 is 16 | 4 and 24 is 16 |
        // 8, two buttons from one tap.
        int[][] buttons = { { 32, 402, 4 }, { 96, 338, 16 }, { 160, 402, 8 }, { 760, 402, 2 }, { 96, 402, 32 }, { 32, 338, 20 }, { 160, 338, 24 } };
        for (int[] button : buttons) {
            assertEquals(button[2], tap(button[0], button[1]));
        }
        GameCanvas.tick();
        assertEquals("let go after a tap", 0, GameScreen.pressedButtons);
        mouse(MouseEvent.MOUSE_PRESSED, 96, 338);
        // Held at one point, the press is expected to repeat only on the seventh held frame, not
        // on the six before it.
        for (int frame = 1; frame <= 7; frame++) {
            GameScreen.lastPressedButton = 0;
            GameCanvas.screen.onPointerHold(96, 338);
            assertEquals("frame " + frame, frame == 7 ? 16 : 0, GameScreen.lastPressedButton);
        }
        mouse(MouseEvent.MOUSE_RELEASED, 96, 338);
        GameScreen.inputLocked = true;
        assertEquals("locked", 0, tap(96, 338));
    }

    @Test
    public void pauseEndsTheScreenOnlyOnceTheTextBoxIsClosed() {
        start(480, 800);
        // Escape is button 15; with the text box open it must not finish the screen.
        key(KeyEvent.VK_ESCAPE);
        assertFalse(GameScreen.finished);
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        key(KeyEvent.VK_ESCAPE);
        assertTrue(GameScreen.finished);
        // Once finished, tick disposes the frame and returns false, which stops main's loop.
        assertFalse(GameCanvas.tick());
        assertFalse(GameCanvas.frame.isDisplayable());
        start(480, 800);
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        // The pause button's tap ends with result code 1, as Escape does.
        tap(450, 20);
        assertTrue("pause button", GameScreen.finished);
        assertEquals(1, GameScreen.resultCode);
    }

    @Test
    public void levelDataGivesEntriesCommandsAndEnemies() {
        start(480, 800);
        // The values below are those stored in /level.dat: three entries, then two command ids.
        assertEquals(3, GameScreen.entryCount);
        assertArrayEquals(new short[] { 100, 101, 102 }, GameScreen.spriteIds);
        assertArrayEquals(new short[] { 0, 1, 2 }, GameScreen.spriteFrame);
        assertArrayEquals(new int[] { 40, 25, 0 }, GameScreen.spriteCooldown);
        assertArrayEquals(new int[] { 40, 0, 0 }, GameScreen.spriteTimer);
        assertArrayEquals(new int[] { 0, 0, 1000 }, GameScreen.spriteScore);
        assertArrayEquals(new boolean[] { true, false, false }, GameScreen.spriteFlipX);
        assertArrayEquals(new boolean[] { false, true, false }, GameScreen.spriteFlipY);
        assertEquals(2, Level.current.commands.length);
        assertEquals(9, Level.current.commands[0].id);
        assertEquals(10, Level.current.commands[1].id);
        // EnemyList is static and every start appends the level's three enemies, so this level's
        // are the last three.
        int first = EnemyList.count - 3;
        int[] kinds = { 3, 7, 13 };
        int[] healths = { 30, 45, 500 };
        for (int i = 0; i < 3; i++) {
            assertEquals(kinds[i], EnemyList.get(first + i).type);
            assertEquals(healths[i], EnemyList.get(first + i).health);
        }
    }

    @Test
    public void cheatsTypedInTheWindow() {
        start(480, 800);
        type('w');
        // Only the enemies of kind 13 are expected to be disabled.
        assertEquals("KILL THE BOSS", GameCanvas.message);
        for (int i = EnemyList.count - 3; i < EnemyList.count; i++) {
            assertEquals(EnemyList.get(i).type != 13, EnemyList.get(i).enabled);
        }
        boolean immortal = GameScreen.immortal;
        type('D');
        assertEquals("IMMORTALITY: " + !immortal, GameCanvas.message);
        boolean wallPass = GameScreen.wallPass;
        type('F');
        assertEquals("GO THROUGHT WALLS: " + !wallPass, GameCanvas.message);
        type('E');
        assertEquals("ALL KEYS AVAILABLE", GameCanvas.message);
        assertArrayEquals(new int[] { 0, 0, 1, 2, 3 }, GameScreen.keyCounts);
        GameCanvas.tick();
        boolean drawn = false;
        // The message is drawn at y 8 with anchor 17 (16 top, 1 centre across), centred on x 240,
        // so row 18 crosses the text.
        for (int x = 0; x < 480; x++) {
            drawn |= pixel(x, 18) == 0xffffff;
        }
        assertTrue("message drawn", drawn);
    }

    @Test
    public void commandsMenuOffersTheGameAndLevelCommands() {
        start(480, 800);
        // KeyMap makes one command per line of /commands.txt; the menu is expected to hold ids 0
        // to 10 in order.
        assertEquals(11, GameCanvas.commandMenu.getItemCount());
        for (int i = 0; i < 11; i++) {
            assertEquals(i, ((Command) GameCanvas.commandMenu.getItem(i)).id);
        }
        Command door = KeyMap.commands[10];
        // The event reaches the listener Command's constructor adds, which stores the id as
        // GameScreen.pendingCommand.
        door.dispatchEvent(new ActionEvent(door, ActionEvent.ACTION_PERFORMED, door.getLabel()));
        assertEquals(10, GameScreen.pendingCommand);
        Level level = Level.current;
        Level.current = null;
        GameScreen.setAllowedKeys(null, new GameListener() {});
        Level.current = level;
        // With no current level the menu is expected to drop to 9 items.
        assertEquals(9, GameCanvas.commandMenu.getItemCount());
    }

    @Test
    public void firstSwitchToScreenTwoShowsTheHelpOnce() {
        start(480, 800);
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        // The first 'f' opens the help through TouchControls instead of switching: the player is
        // disabled and the mode is 3.
        type('f');
        assertTrue(TouchControls.isVisible());
        assertFalse(GameScreen.player.enabled);
        assertEquals(3, GameScreen.screenMode);
        GameCanvas.tick();
        assertTrue("help drawn", shows(0x203a70));
        key(KeyEvent.VK_ESCAPE);
        assertFalse("no pause while the help shows", GameScreen.finished);
        // Closing the help makes TouchControls.draw call changeScreen with pendingScreen; the next
        // tick then starts screen 2.
        tap(50, 760);
        GameCanvas.tick();
        assertFalse(TouchControls.isVisible());
        GameCanvas.tick();
        assertEquals(2, GameScreen.player.screen);
        assertTrue(GameScreen.player.enabled);
        assertEquals(1, GameScreen.previousScreen);
        // The help's id is already in TouchControls' set, so the second switch is not intercepted.
        type('f');
        assertFalse(TouchControls.isVisible());
        assertEquals(2, GameScreen.nextScreen);
        GameCanvas.tick();
        // Opens a new help box for id 5, which the tap below closes so later tests start without
        // it.
        assertTrue("once per id", TouchControls.intercepts(5));
        assertFalse(TouchControls.intercepts(5));
        tap(50, 760);
        GameCanvas.tick();
        assertFalse(TouchControls.isVisible());
    }

    @Test
    public void pendingTrackPlaysOnTheNextUpdate() {
        // Reset so only this start and these ticks can set the track; start alone must leave it
        // -1.
        SoundPlayer.track = -1;
        start(480, 800);
        assertEquals(-1, SoundPlayer.track);
        GameCanvas.tick();
        assertEquals(1, SoundPlayer.track);
        SoundPlayer.track = -1;
        GameCanvas.tick();
        assertEquals(-1, SoundPlayer.track);
    }

    @Test
    public void forwardKeyPressesKeysOnlyWithSettingZero() {
        start(480, 800);
        // Integer.getInteger reads the property on each call, so the setting holds only for the
        // first forward.
        System.setProperty("setting0", "1");
        GameScreen.forwardKey(KeyEvent.VK_UP);
        System.clearProperty("setting0");
        GameScreen.forwardKey(KeyEvent.VK_DOWN);
        assertEquals(16, GameScreen.pressedButtons);
    }

    @Test
    public void settingOneMirrorsTheButtons() {
        // setting1 is read once in start to set wideScreen, so clearing it afterwards leaves the
        // mirrored layout.
        System.setProperty("setting1", "1");
        start(800, 480);
        System.clearProperty("setting1");
        key(KeyEvent.VK_ENTER);
        GameCanvas.tick();
        // Mirrored, fire (4) sits at the right and mask 2 at the left, the reverse of the taps at
        // 32 and 760 in the plain layout.
        assertEquals(4, tap(640, 402));
        assertEquals(2, tap(40, 402));
    }

    @Test
    public void buttonMasksAndIgnoredPresses() {
        start(480, 800);
        // Index is the button number; the asserted results show buttons 13 and 15 left untested.
        int[] masks = { 0, 0, 20, 16, 24, 4, 2, 8, 36, 32, 40, 0, 0, 0, 64, 0, 2, 16, 32, 4, 8 };
        for (int i = 0; i < masks.length; i++) {
            if (i != 13 && i != 15) {
                GameScreen.lastPressedButton = -1;
                GameCanvas.screen.pressButton(i);
                assertEquals("button " + i, masks[i], GameScreen.lastPressedButton);
            }
        }
        GameCanvas.screen.clearButton(4);
        // The presses above leave 126, every mask from 2 to 64; clearing button 4, whose mask is
        // 24, leaves 102.
        assertEquals(64 | 32 | 4 | 2, GameScreen.pressedButtons);
        GameScreen.resetInput();
        // With the player of type 4, buttons 8 and 10 are expected to press nothing.
        GameScreen.player.type = 4;
        GameCanvas.screen.pressButton(8);
        GameCanvas.screen.pressButton(10);
        assertEquals(0, GameScreen.pressedButtons);
        GameScreen.inputLocked = true;
        GameCanvas.screen.pressButton(3);
        assertEquals(0, GameScreen.pressedButtons);
    }

    @Test
    public void screensEndOnlyFromModeOne() {
        start(480, 800);
        // The screen starts in mode 0, where neither ending a game nor finishing a level takes
        // effect.
        assertFalse(GameScreen.tryEndGame());
        GameScreen.finishLevel();
        assertFalse(GameScreen.finished);
        GameScreen.screenMode = 1;
        GameScreen.finishLevel();
        assertTrue(GameScreen.finished && GameScreen.inputLocked);
        assertEquals(1, GameScreen.resultCode);
        assertFalse(GameScreen.tryEndGame());
    }

    @Test
    public void textMenuWithoutTextTakesNoKey() {
        TextMenu menu = new TextMenu();
        // A text box never set up has no text, so even the down key is refused.
        assertFalse(menu.handleKey(32, 64));
    }

    @Test
    public void wrapCutsAtSpacesAndLeavesLongWordsAlone() {
        int width = TextRenderer.stringWidth(0, "aaa bbb");
        // The width of "aaa bbb" holds the first two words, so "ccc" starts a line; at the width
        // of "a", each word stands alone and the long one is not cut.
        assertArrayEquals(new String[] { "aaa bbb", "ccc" }, TextWrapper.wrap("aaa bbb ccc", width, 0));
        assertArrayEquals(new String[] { "a", "aaaaaaaaaaaa", "b" }, TextWrapper.wrap("a aaaaaaaaaaaa b", TextRenderer.stringWidth(0, "a"), 0));
    }

    @Test
    public void dataReaderIsBigEndian() {
        // 0x12 0x34 reads 0x1234; -1 -2 are 0xff 0xfe, short 0xfffe, which is -2; 1 2 -125 4 give
        // 0x01028304; -128 stays a signed byte.
        DataReader reader = new DataReader(new byte[] { 0x12, 0x34, -1, -2, 1, 2, -125, 4, -128 });
        assertEquals(0x1234, reader.readShort());
        assertEquals(-2, reader.readShort());
        assertEquals(0x01028304, reader.readInt());
        assertEquals(-128, reader.readByte());
    }

    @Test
    public void graphicsAnchorsAndMirroredRegion() {
        BufferedImage target = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics gfx = new Graphics(target.createGraphics());
        BufferedImage pixels = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // Left column red, right column blue.
        pixels.setRGB(0, 0, 2, 2, new int[] { 0xff0000, 0x0000ff, 0xff0000, 0x0000ff }, 0, 2);
        Bitmap bitmap = new Bitmap(pixels);
        gfx.drawImage(bitmap, 2, 2, 0);
        gfx.drawImage(bitmap, 10, 10, 3);
        gfx.drawImage(bitmap, 16, 16, 40);
        gfx.drawRegion(bitmap, 0, 0, 2, 2, 2, 16, 2, 20);
        // Anchor 0 puts the top left at 2,2; anchor 3 centres it, 10 - 1 = 9; anchor 40 (8 right,
        // 32 bottom) puts it at 16 - 2 = 14; the mirrored region at 16,2 has blue at 16 and red at
        // 17.
        int[][] expected = { { 2, 2, 0xff0000 }, { 3, 3, 0x0000ff }, { 9, 9, 0xff0000 }, { 10, 10, 0x0000ff }, { 14, 14, 0xff0000 },
                { 15, 15, 0x0000ff }, { 16, 2, 0x0000ff }, { 17, 3, 0xff0000 } };
        for (int[] point : expected) {
            assertEquals(point[0] + "," + point[1], point[2], target.getRGB(point[0], point[1]) & 0xffffff);
        }
    }
}
