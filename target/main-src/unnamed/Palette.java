package unnamed;

/**
 * 游戏画面颜色
 */
public final class Palette {
	/**
	 * Seven RGB colours; indexes must stay from 0 to 6.
	 */
	public static final int[] colors = new int[] { 0xff00ff, 0x66cd00, 0xff0000, 0x0000ee, 0x9400d3, 0x00ee00, 0x00e5ee };
}
