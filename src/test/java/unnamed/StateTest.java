/*
 * Checks game state without driving any scene. The slot test saves one hero, wipes the static
 * stage records, flag table and map id, and loads into a second hero, so every value asserted must
 * have come back from slot 2. The loot test scripts GameUtil's random numbers through rolls so
 * that each resolve lands in a chosen band of the chance table.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import engineModule.Emulator;

// Game state: save slots, cards from their data, EventResolver's loot bands, DeckMatcher's scripts.
public class StateTest {

	// Feeds GameUtil.randomBelow the given values in turn, then real ones (test-only).
	private static void rolls(final int[] values) throws Exception {
		Emulator.set(GameUtil.class, "random", new Random() {
			int next;
			public int nextInt() {
				return next < values.length ? values[next++] : super.nextInt();
			}
		});
	}

	@Test
	public void aSavedSlotLoadsBackEqual() throws Exception {
		Emulator.start();
		StageRecords.reset();
		FlagTable.reset();
		PlayerCharacter pc = new PlayerCharacter(0);
		pc.setName("Ada");
		pc.setMoney(321);
		pc.roster().addCard(new Card(3, 0));
		pc.roster().addItem(5, 2);
		pc.roster().equip(0, 5);
		pc.roster().progress[1] = 514;
		pc.roster().x = 40;
		pc.roster().defeated = new byte[] {12};
		// "No tips" (bit 1) with the village tip shown (0x400, past a byte).
		pc.roster().tutorialFlags = 0x401;
		GameReset.mapId = 7;
		// A stage record bit and a flag are set as well, both static, to check that the slot
		// carries them.
		StageRecords.records[2][1] |= 0x10;
		FlagTable.set("7well", 1);
		pc.saveToSlot(2);

		// Wiping the statics and setting map 1 means every value asserted below must come from
		// slot 2.
		StageRecords.reset();
		FlagTable.clear();
		GameReset.mapId = 1;
		PlayerCharacter back = new PlayerCharacter(1);
		back.loadFromSlot(2);
		assertEquals("Ada", back.getName());
		assertEquals(321, back.getMoney());
		assertEquals(7, GameReset.mapId);
		assertEquals(514, back.roster().progress[1]);
		assertEquals(40, back.roster().x);
		assertEquals(12, back.roster().defeated[0]);
		assertEquals(0x401, back.roster().tutorialFlags);
		assertEquals(1, back.roster().size());
		assertEquals("Bram", back.roster().member(0).getName());
		// Card 3's HP comes back at its max.
		assertEquals(back.roster().member(0).getMaxHp(), back.roster().member(0).getHp());
		assertEquals(2, back.roster().getItemCount(0));
		assertEquals(5, back.roster().getEquippedItem(0).getWidth());
		assertEquals(0x10, StageRecords.records[2][1] & 0x10);
		assertTrue(FlagTable.isDone("7well"));
		// loadSummary is true for a slot that holds a save.
		assertTrue(back.loadSummary(2));
	}

	@Test
	public void aCardFromAnIdHasItsDataAttributes() {
		Card card = new Card(12, 0);
		assertEquals(12, card.getId());
		assertEquals("Garr", card.getName());
		assertEquals(1281, card.getValue(Card.slotBase));
		assertEquals(84, card.getMaxHp());
		assertEquals(":Good day.", card.getDialogues()[0]);
		assertEquals(5, new Card(40, 0).getType());
		assertEquals(20, new Card(40, 0).getValue(Card.companionAttr));
	}

	@Test
	public void theLootRollFollowsTheChanceTableBands() throws Exception {
		// Object 71 uses table 4: surprise to 10, heal to 20, money to 60, exp to 80, items above.
		PlayerCharacter pc = new PlayerCharacter(0);
		EventResolver resolver = new EventResolver();
		// pendingAction is cleared so the surprise band's effect on it shows.
		Globals.pendingAction = 0;
		// 10 is the top of the surprise band: resolve returns kind "0" and sets pendingAction to
		// 1.
		rolls(new int[] {10});
		assertEquals("0", resolver.resolve(pc, 71, 0)[0]);
		assertEquals(1, Globals.pendingAction);
		// 60 is the top of the money band and gives kind "1"; resolve takes the 5 as its next
		// roll.
		rolls(new int[] {60, 5});
		assertEquals("1", resolver.resolve(pc, 71, 0)[0]);
		// 61 falls in the exp band; with a next roll of 0 the hero gains 10 points.
		rolls(new int[] {61, 0});
		resolver.resolve(pc, 71, 0);
		assertEquals(10, pc.points);
		// 81 falls in the item band; the remaining values feed the item pick, which ends on one of
		// item 1, shown as "Item 1 X1" and put in the roster's first slot.
		rolls(new int[] {81, 100, 100, 100, 100, 100, 100, 100, 0, 0});
		String[] loot = resolver.resolve(pc, 71, 0);
		assertEquals("2", loot[0]);
		assertEquals("Item 1 X1", loot[2]);
		assertEquals(1, pc.roster().getItemId(0));
	}

	@Test
	public void deckMatcherFindsTheScriptForAProgressCode() {
		Globals.chapter = 0;
		PlayerCharacter monster = new PlayerCharacter(1);
		monster.roster().addMember(9);
		PlayerCharacter player = new PlayerCharacter(0);
		// Progress 263 against a monster holding member 9 finds a type 1 script and sets
		// Globals.slotIndex to 0; at 265 findMatch returns null.
		player.roster().progress[0] = 263;
		StageDataLoader script = new DeckMatcher().findMatch(player.roster().progress, monster, player);
		assertEquals(1, script.type);
		assertEquals("The beast is gone. Lina takes her spirit back.", script.lines[0]);
		assertEquals(0, Globals.slotIndex);
		player.roster().progress[0] = 265;
		assertNull(new DeckMatcher().findMatch(player.roster().progress, monster, player));
	}
}
