import java.util.Arrays;

/**
 * The enemies of the level.
 */
public final class EnemyList {

    // Number of enemies in the list.
    static int count;

    // Enemies in the list, from index 0 to count - 1.
    private static Enemy[] enemies = new Enemy[8];

    public static void add(Enemy enemy) {
        if (count == enemies.length) {
            // Doubles the capacity when full: 8, then 16, then 32.
            enemies = Arrays.copyOf(enemies, count << 1);
        }
        enemies[count++] = enemy;
    }

    public static Enemy get(int i) {
        return enemies[i];
    }
}
