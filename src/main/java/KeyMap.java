/**
 * The commands of the game, one for each line of /commands.txt.
 */
public final class KeyMap {

    // Every command; the index is the command's id.
    static final Command[] commands;

    // The window's menu stops offering the given command.
    public static void remove(int id) {
        // Takes out the shared item that setCommands put into the menu.
        GameCanvas.commandMenu.remove(commands[id]);
    }

    static {
        // Runs on first use of KeyMap; line i becomes command i. String.split drops trailing empty
        // strings, so a final newline adds no command.
        String[] labels = ResourceLoader.readLines("/commands.txt");
        commands = new Command[labels.length];
        for (int i = 0; i < labels.length; i++) {
            commands[i] = new Command(i, labels[i]);
        }
    }
}
