/*
 * Exercises the pause-menu screens from a running map, and the shop, recruit and inn screens each
 * on its own Stack. start resets the static stage records and flags and builds a hero with one
 * hurt card and two items; enterMap adds map 30, while the service tests put their screen straight
 * on a new Stack. pause and back drive the menu by key presses and give each panel 20 frames to
 * open or close before top() is read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static engineModule.Emulator.top;

import org.junit.Test;

import engineModule.Emulator;
import engineModule.Emulator.Stack;
import engineModule.Scene;

/** The pause-menu screens as GameScene opens them, and the service screens of the map's NPCs. */
public class ScreensTest {
	/**
	 * Key bitmasks as the Stack passes them: DOWN is 1 << 17, FIRE 1 << 15, MENU 1 << 12 and BACK
	 * 1 << 13.
	 */
	private static final int DOWN = 131072, FIRE = 32768, MENU = 4096, BACK = 8192;

	private PlayerCharacter pc;
	private Stack stack;
	private GameScene map;

	/** A hero with one hurt card and items 1 (+2 strength) and 2 (+10 HP), on map 30. */
	private void enterMap() throws Exception {
		start(null);
		GameReset.mapId = 30;
		pc.roster().x = 5 << 4;
		pc.roster().y = 7 << 4;
		map = new GameScene(pc);
		stack = new Stack(map);
		// Waits for the map's loading thread; two frames then run before the menu is opened.
		Emulator.settle(map);
		Emulator.frames(stack, 2);
	}

	private void start(Scene first) {
		Emulator.start();
		StageRecords.reset();
		FlagTable.clear();
		pc = new PlayerCharacter(0);
		pc.roster().progress[0] = 271;
		pc.roster().tutorialFlags = 1;
		pc.roster().addCard(new Card(9, 0));
		// Card 9 left at 1 HP gives the heal item something to restore.
		pc.roster().member(0).setHp(1);
		pc.roster().addItem(1, 1);
		pc.roster().addItem(2, 1);
		// Callers here pass null and build their own Stack afterwards.
		if (first != null) {
			stack = new Stack(first);
		}
	}

	/** Opens pause item i and lets its panel open. */
	private Scene pause(int item) throws Exception {
		// MENU opens the pause menu, item DOWN presses move to its row and FIRE opens that screen.
		Emulator.press(stack, MENU);
		for (int k = 0; k < item; k++) {
			Emulator.press(stack, DOWN);
		}
		Emulator.press(stack, FIRE);
		Emulator.frames(stack, 20);
		return top();
	}

	private void back() throws Exception {
		Emulator.press(stack, BACK);
		Emulator.frames(stack, 20);
	}

	@Test
	public void eachPauseItemOpensItsScreenAndBackReturnsToTheMap() throws Exception {
		enterMap();
		// Screens in pause-menu order: row i opens screens[i].
		Class[] screens = {StatusScreen.class, Equipment.class, Bag.class, Magic.class, LevelScene.class};
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i], pause(i).getClass());
			back();
			assertTrue(top() == map);
		}
	}

	@Test
	public void equippingAddsTheItemsBonusToItsStat() throws Exception {
		enterMap();
		int strength = pc.getStrength();
		pause(1);
		// FIRE on the first Equipment row equips item 1, so getEquippedItem(0).getWidth() is 1 and
		// strength rises by that item's 2.
		Emulator.press(stack, FIRE);
		assertEquals(1, pc.roster().getEquippedItem(0).getWidth());
		assertEquals(strength + 2, pc.getStrength());
	}

	@Test
	public void usingAnItemHealsTheOnePickedAndUsesItUp() throws Exception {
		enterMap();
		pause(2);
		// DOWN picks the heal item and FIRE opens the unit list; DOWN then picks the card to heal
		// and FIRE uses the item and returns to the Bag.
		Emulator.press(stack, DOWN);
		Emulator.press(stack, FIRE);
		assertTrue(top() instanceof UnitListScreen);
		Emulator.press(stack, DOWN);
		Emulator.press(stack, FIRE);
		assertTrue(top() instanceof Bag);
		Card card = pc.roster().member(0);
		// Healing is capped at the card's max HP: from 1 HP, whichever is lower of 1 + 10 and the
		// max.
		assertEquals(Math.min(1 + 10, card.getMaxHp()), card.getHp());
		assertEquals(0, pc.roster().getEntry(2)[0]);
	}

	@Test
	public void aSavedSlotLoadsBackAndAnEmptyOneIsRefused() throws Exception {
		enterMap();
		pc.setMoney(321);
		// Row 4 opens LevelScene and FIRE saves to its first slot.
		pause(4);
		Emulator.press(stack, FIRE);
		PlayerCharacter session = new PlayerCharacter(0);
		// A fresh hero loads through a new LevelScene on its own Stack: DOWN then FIRE on the
		// empty second slot keeps LevelScene on top, and UP (65536) then FIRE on the saved slot
		// loads it.
		stack = new Stack(new LevelScene(session, 0));
		Emulator.frames(stack, 20);
		Emulator.press(stack, DOWN);
		Emulator.press(stack, FIRE);
		assertTrue(top() instanceof LevelScene);
		Emulator.press(stack, 65536);
		Emulator.press(stack, FIRE);
		assertTrue(top() instanceof GameScene || top() instanceof GameMap);
		assertEquals(321, session.getMoney());
		assertEquals(1, session.roster().size());
		assertEquals(2, session.roster().getItems().size());
	}

	@Test
	public void theShopSellsForMoneyAndRefusesWhenItIsShort() throws Exception {
		start(null);
		stack = new Stack(new Shop(pc));
		Emulator.frames(stack, 20);
		Emulator.press(stack, MENU);
		// MENU before any money is set leaves the count of entry 2 at 1.
		assertEquals(1, pc.roster().getEntry(2)[1]);
		pc.setMoney(1000);
		// With 1000 money, FIRE then MENU takes the count from 1 to 3 and costs 2 * 20, so two are
		// bought at 20 each.
		Emulator.press(stack, FIRE);
		Emulator.press(stack, MENU);
		assertEquals(3, pc.roster().getEntry(2)[1]);
		assertEquals(1000 - 2 * 20, pc.getMoney());
	}

	@Test
	public void recruitingAddsTheCardUntilThePartyIsFull() throws Exception {
		start(null);
		// The keeper offers cards 42 and 43; eight FIRE presses are more than the places left, so
		// the party stops at 6 with card 42 in member slot 1.
		stack = new Stack(new Recruit(pc, new byte[]{42, 43}));
		Emulator.frames(stack, 20);
		for (int i = 0; i < 8; i++) {
			Emulator.press(stack, FIRE);
		}
		assertEquals(6, pc.roster().size());
		assertEquals(new Card(42, 0).getName(), pc.roster().member(1).getName());
	}

	@Test
	public void theInnRestoresTheHeroAndTheCards() throws Exception {
		start(null);
		// HP and MP are lowered so that one FIRE at the inn has something to restore.
		pc.setHp(5);
		pc.setMp(0);
		stack = new Stack(new Inn(pc));
		Emulator.frames(stack, 20);
		Emulator.press(stack, FIRE);
		assertEquals(pc.getMaxHp(), pc.getHp());
		assertEquals(pc.getMaxMp(), pc.getMp());
		assertEquals(pc.roster().member(0).getMaxHp(), pc.roster().member(0).getHp());
	}
}
