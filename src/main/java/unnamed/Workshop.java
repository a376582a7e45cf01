/*
 * The workshop (NPC 19): a shop like the item shop that sells equipment, the goods the Equipment
 * screen puts into its two slots.
 */
package unnamed;

public final class Workshop extends Shop {

	public Workshop(PlayerCharacter owner) {
		super(owner, new byte[]{1, 5, 9, 13, 17}, new int[]{100, 150, 200, 300, 400});
	}
}
