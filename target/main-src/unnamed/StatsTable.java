/*
 * The battle's command table. Row id-1 is {id, power (percent of attack, or of max hp for a
 * heal), mp cost, kind of the status icon it leaves (0 none), type}. Type 0 is the plain attack,
 * 4 an attack skill (the rival picks among these), 2 a heal and 1 escape.
 */
package unnamed;

final class StatsTable {
	private static final int[][] ROWS = {
		{1, 100, 0, 0, 0}, {2, 150, 8, 1, 4}, {3, 130, 8, 3, 4}, {4, 120, 12, 6, 4}, {5, 30, 10, 9, 2}, {6, 0, 0, 0, 1}};
	private static final String[] NAMES = {"攻击", "火焰", "雷击", "黑暗", "回复", "逃跑"};

	int[] row(int id) {
		return ROWS[id - 1];
	}

	String name(int id) {
		return NAMES[id - 1];
	}
}
