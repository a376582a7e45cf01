/*
 * Map 30: its packed cells, one int per 16x16 cell (ground, overlay, object, slope bytes).
 * Constructing it starts the map music.
 */
package unnamed;

public final class MapLayer30 {
	final int[][] data = new int[][]{{45, 46, 46, 46, 46, 46, 46, 46, 46, 46, 47},
			{57, 58, 58, 58, 58, 58, 58, 58, 58, 58, 59},
			{69, 70, 70, 70, 70, 70, 70, 70, 70, 70, 71},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 1, 1, 1, 1, 1, 46},
			{46, 1, 1, 1, 1, 2, 1, 1, 1, 1, 46}};

	public MapLayer30() {
		MusicPlayer.play("/mid/cunzhuang.mid", -1);
	}
}
