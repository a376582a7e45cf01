/*
 * New-game intro: built for its effect alone, it puts a new game on its starting map (map 1, the
 * home village with the first tutorial).
 */
package unnamed;

final class Intro {

	Intro() {
		GameReset.mapId = 1;
	}
}
