/*
 * An entry of the battle's message queue: a line to show in a Popup for the given number of
 * frames. flag stays set until BattleScreen has shown it.
 */
package unnamed;

final class BattleMessage {
	boolean flag = true;
	String text;
	int extra;

	BattleMessage(String text, int extra) {
		this.text = text;
		this.extra = extra;
	}
}
