/**
 * A character of the game with health: the player or an enemy of the level.
 */
public final class Enemy {

    // Kind of the character.
    int type;

    // Screen the character is on.
    int screen;

    // Whether the character takes part in the game.
    boolean enabled;

    // Health left.
    int health;

    public Enemy(int type, int health) {
        this.type = type;
        this.health = health;
        // Enabled from the start; damage can only clear it.
        this.enabled = true;
    }

    // Takes the given amount from the health; at 0 or below the character is no longer enabled.
    public void damage(int amount) {
        // Health may go below 0.
        health -= amount;
        if (health <= 0) {
            enabled = false;
        }
    }
}
