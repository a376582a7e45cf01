package unnamed;

/**
 * 游戏选项
 */
public final class Options {
	/**
	 * 声音开
	 */
	public static boolean soundOn;
	/**
	 * 音乐开
	 */
	public static boolean musicOn;
}
