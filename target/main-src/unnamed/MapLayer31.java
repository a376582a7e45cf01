/*
 * Map 31, the village hall: eleven rows of eleven packed cells, used as stored.
 * Constructing it starts the village MIDI track through MusicPlayer with -1 as the second
 * argument.
 */
package unnamed;

public final class MapLayer31 {
    final int[][] data = new int[][]{{45, 20782, 46, 9006, 16174, 16430, 47, 45, 46, 2862, 47}, {57, 58, 21050, 58, 19258, 19514, 59, 57, 23866, 5946, 59}, {69, 22342, 70, 70, 70, 70, 71, 69, 70, 9286, 9287}, {24065, 369121281, 1, 1, 77, 78, 17231, 1, 419445761, 12289, 12289}, {1, 1, 1376257, 1, 419430489, 90, 369098843, 1, 1048577, 1, 15361}, {16973, 419430479, 1, 1, 1, 1, 1, 1, 1, 1, 18433}, {3417, 369098843, 1, 1, 1, 1, 1, 1, 1, 1, 22273}, {6401, 1, 1, 369100033, 1537, 352325121, 1, 1, 1, 1, 419452929}, {14337, 1, 1, 419434753, 4609, 6657, 1, 1, 1, 1, 1}, {17409, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1}, {24065, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1}};

    public MapLayer31() {
        MusicPlayer.play("/mid/cunzhuang.mid", -1);
    }
}
