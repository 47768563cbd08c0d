/**
 * A screen that offers the level's commands.
 */
public interface GameListener {
}
