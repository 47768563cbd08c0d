import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window of the game and its start: it loads the images and the level, runs the screens about 20 frames a second and
 * hands them the keys, the mouse and the window's size.
 */
public final class GameCanvas extends Canvas implements KeyListener {

    // Width of the display.
    static int displayWidth;

    // Height of the display.
    static int displayHeight;

    // Images of the game: images[k] is /i<k>.png, null where there is none.
    static final Bitmap[] images = new Bitmap[18];

    // Arrows that show which ways a text can scroll.
    static final ScrollArrows scrollArrows = new ScrollArrows();

    // Canvas of the window.
    static GameCanvas canvas;

    // Window of the game.
    static Frame frame;

    // Menu of the commands that the screen offers.
    static Menu commandMenu;

    // Screen being played.
    static TextScreen screen;

    // Message shown at the top, and the time it was shown at.
    static String message;
    /**
     * Compared with the clock in tick to keep the message 2000 ms.
     */
    private static long messageTime;

    // Position where a mouse button is held, or null.
    private static Point pointer;

    // Keys of the window, and the buttons of GameScreen that they press.
    private static final int[] keys = { KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_SPACE,
            KeyEvent.VK_ENTER, KeyEvent.VK_ESCAPE };
    /**
     * keys[i] presses buttons[i], e.g. VK_ENTER presses 14; both arrays must keep the same length
     * and order.
     */
    private static final int[] buttons = { 3, 9, 7, 16, 5, 14, 15 };

    // Starts the game.
    // @param args Optional width and height of the display; 480 800 by default.
    public static void main(String[] args) throws Exception {
        // Any other number of arguments gives the defaults; arguments that are not numbers throw
        // NumberFormatException.
        int width = args.length == 2 ? Integer.parseInt(args[0]) : 480;
        int height = args.length == 2 ? Integer.parseInt(args[1]) : 800;
        // Start and each frame run on the event thread, like the listeners, so game state is only
        // touched from that thread.
        EventQueue.invokeAndWait(() -> start(width, height));
        // An array, so the lambda can write the result.
        boolean[] running = { true };
        while (running[0]) {
            EventQueue.invokeAndWait(() -> running[0] = tick());
            // 50 ms between frames gives about 20 frames a second, less the time a tick takes.
            Thread.sleep(50);
        }
        System.exit(0);
    }

    // Opens the window, loads the images and the level, and starts screen 1.
    static void start(int width, int height) {
        displayWidth = width;
        displayHeight = height;
        canvas = new GameCanvas();
        canvas.setPreferredSize(new Dimension(width, height));
        canvas.addKeyListener(canvas);
        // The listeners are added before a screen exists; their events wait until start returns,
        // since it runs on the event thread.
        canvas.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                pointer = e.getPoint();
                screen.onPointerPress(e.getX(), e.getY());
            }

            public void mouseReleased(MouseEvent e) {
                pointer = null;
                screen.onPointerRelease();
            }
        });
        commandMenu = new Menu("Commands");
        frame = new Frame("Game");
        frame.setMenuBar(new MenuBar());
        frame.getMenuBar().add(commandMenu);
        frame.add(canvas);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
        // Keys reach the game only while the canvas has focus.
        canvas.requestFocus();
        for (int k = 0; k < images.length; k++) {
            // A missing image stays null; imageWidth and imageHeight then throw
            // NullPointerException.
            images[k] = ResourceLoader.loadImage("/i", k);
        }
        TextMenu.initFrame(0, 0);
        // Read before the buttons are laid out, since the layout depends on it.
        GameScreen.wideScreen = getSetting(1) == 1;
        GameScreen.layoutButtons(width, height);
        // Each start adds the level's enemies to EnemyList; those of earlier starts remain.
        Level.current = new Level(new DataReader(ResourceLoader.readBytes("/level.dat")));
        GameScreen.player = new Enemy(0, 1);
        GameScreen.player.screen = 1;
        GameScreen.selectSpriteTrack();
        startScreen(1);
        // Added last, so resize never runs before the screen exists.
        canvas.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                resize();
            }
        });
    }

    // Makes the given screen the one being played.
    private static void startScreen(int id) {
        screen = new TextScreen(id);
        screen.resetState();
        screen.resetLevel();
    }

    // Runs one frame of the game.
    // @return False once the screen has finished and the window is closed, true otherwise.
    static boolean tick() {
        if (pointer != null) {
            // Called on every frame while a button is held, not only on the press.
            screen.onPointerHold(pointer.x, pointer.y);
        }
        // True once the screen has ended; the next one is GameScreen.nextScreen.
        if (screen.update()) {
            int id = GameScreen.nextScreen;
            GameScreen.resetCounters();
            GameScreen.player.screen = id;
            GameScreen.player.enabled = true;
            startScreen(id);
        }
        // Checked after a possible switch; returning false ends the loop in main.
        if (GameScreen.finished) {
            frame.dispose();
            return false;
        }
        screen.render();
        // Drawn after the screen, so it stays on top; anchor 17 is centre across and top.
        if (message != null && Device.currentTime() - messageTime < 2000) {
            TextRenderer.drawString(1, message, displayWidth >> 1, 8, 17);
        }
        // The input is cleared only after this frame has used it.
        if (screen.touchState == 2) {
            GameScreen.resetInput();
            screen.touchState = 0;
        }
        return true;
    }

    // Fits the display, the buttons and the text box to the new size of the canvas.
    static void resize() {
        displayWidth = canvas.getWidth();
        displayHeight = canvas.getHeight();
        GameScreen.layoutButtons(displayWidth, displayHeight);
        // Keeps the 72-pixel margin that TextScreen gives the text box.
        screen.menu.resize(displayWidth - 72);
    }

    static int imageWidth(int k) {
        return images[k].image.getWidth();
    }

    static int imageHeight(int k) {
        return images[k].image.getHeight();
    }

    // Returns the system property setting<i>, 0 when it is unset.
    static int getSetting(int i) {
        // Integer.getInteger also gives 0 when the property is not a number.
        return Integer.getInteger("setting" + i, 0);
    }

    // Shows the given text at the top of the display for about two seconds.
    static void showMessage(String text) {
        message = text;
        messageTime = Device.currentTime();
    }

    // Makes the window's menu offer exactly the given commands.
    static void setCommands(int[] ids) {
        // Menu entries are the shared Command items of KeyMap, indexed by id.
        commandMenu.removeAll();
        for (int id : ids) {
            commandMenu.add(KeyMap.commands[id]);
        }
    }

    // Returns the button of GameScreen that the given key presses, or 0.
    private static int button(int key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return buttons[i];
            }
        }
        // keyPressed ignores 0, but keyReleased still hands it to clearButton.
        return 0;
    }

    public void keyPressed(KeyEvent e) {
        int button = button(e.getKeyCode());
        if (button != 0) {
            screen.pressButton(button);
        }
    }

    public void keyReleased(KeyEvent e) {
        screen.clearButton(button(e.getKeyCode()));
    }

    // Hands a typed character to the cheats.
    public void keyTyped(KeyEvent e) {
        // Runs for every typed character, including those of keys that also press buttons.
        GameScreen.handleCheatCode(e.getKeyChar());
    }
}
