/**
 * A level of the game: its entries, its enemies and the commands it offers.
 */
public final class Level {

    // Level being played.
    static Level current;

    // Commands that the level offers.
    Command[] commands;

    // Reads the level: its entries through GameScreen.loadSprites, then a count and that many command ids.
    // Adds one enemy to EnemyList for each entry.
    public Level(DataReader reader) {
        // Reads all entries first, since the command count follows them in the data.
        GameScreen.loadSprites(reader);
        commands = new Command[reader.readShort()];
        for (int i = 0; i < commands.length; i++) {
            // Each id must be an index of KeyMap.commands, else this throws.
            commands[i] = KeyMap.commands[reader.readShort()];
        }
        // entryCount and the sprite arrays are set by loadSprites above.
        for (int i = 0; i < GameScreen.entryCount; i++) {
            EnemyList.add(new Enemy(GameScreen.spriteKind[i], GameScreen.spriteHealth[i]));
        }
    }
}
