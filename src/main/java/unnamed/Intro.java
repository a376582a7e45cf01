/*
 * New-game intro: built for its effect alone, it puts a new game on its starting map (map 30, the
 * hero's room, which the first hint asks the player to leave).
 */
package unnamed;

final class Intro {

	Intro() {
		GameReset.mapId = 30;
	}
}
