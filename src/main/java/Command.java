import java.awt.MenuItem;

/**
 * A command of the window's menu; choosing it hands its id to the screen as the pending command.
 */
public final class Command extends MenuItem {

    // Identifier of the command.
    final int id;

    public Command(int id, String label) {
        super(label);
        this.id = id;
        // Choosing the item only stores its id in GameScreen.pendingCommand; nothing else runs on
        // the event.
        addActionListener(e -> GameScreen.pendingCommand = id);
    }
}
