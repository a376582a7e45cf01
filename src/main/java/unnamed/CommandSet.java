/*
 * The command ids one card brings to a battle: the attack, its element skill, the heal and
 * escape. The element follows the card's id.
 */
package unnamed;

final class CommandSet {
	private int[] ids;

	CommandSet(Card card) {
		this.ids = new int[] {1, 2 + card.getId() % 3, 5, 6};
	}

	int[] getCommandIds() {
		return this.ids;
	}
}
