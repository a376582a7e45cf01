package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * 音乐: plays one /mid track at a time. stop() turns music off and play() turns it back on with
 * the last track; while off, play(path, loops) only remembers the track.
 */
public final class MusicPlayer {

	private static Player player;
	private static String track;
	private static int loops;
	private static int volume = 100;

	public static void play(String path, int loopCount) {
		track = path;
		loops = loopCount;
		if (Options.musicOn) {
			start();
		}
	}

	public static void play() {
		Options.musicOn = true;
		if (track != null) {
			start();
		}
	}

	public static void stop() {
		Options.musicOn = false;
		close();
	}

	public static void setVolume(int level) {
		volume = level;
		VolumeControl control = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(level);
		}
	}

	private static void start() {
		close();
		try {
			player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(track), "audio/midi");
			player.realize();
			player.setLoopCount(loops);
			setVolume(volume);
			player.start();
		} catch (Exception e) {
			System.out.println(track + ": " + e);
			player = null;
		}
	}

	private static void close() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
