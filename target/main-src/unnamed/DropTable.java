/*
 * What a beaten rival may leave, by its level: {level, reserved, chance of any drop in percent,
 * then item id and chance pairs}. Levels past the table use its last row.
 */
package unnamed;

final class DropTable {
	private static final int[][] DROPS = {
		{1, 0, 60, 1, 50, 2, 30}, {2, 0, 60, 1, 40, 3, 30}, {3, 0, 50, 2, 40, 4, 20}, {4, 0, 50, 3, 40, 5, 20}};

	int[] getDrops(int levelIndex) {
		return DROPS[Math.max(0, Math.min(levelIndex, DROPS.length - 1))];
	}
}
