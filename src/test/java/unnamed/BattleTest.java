/*
 * Drives a battle through Emulator frames and key presses, with a fixed hero and monster setup.
 * The setup runs until the battle asks for the first command (phase 2). The tests cover turn
 * order, the damage split between a character and its card, and win and loss popups. They also
 * cover the tutorial hints and a boss threshold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static engineModule.Emulator.get;
import static engineModule.Emulator.top;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import engineModule.Display2;
import engineModule.Emulator;
import engineModule.Emulator.Stack;
import engineModule.MainMIDlet;
import engineModule.Scene;

/** A battle as the map starts it: new BattleScene(hero, monster, terrain), driven by frames and keys. */
public class BattleTest {
	/**
	 * Game code for the confirm key, as delivered to scenes.
	 */
	private static final int FIRE = 32768;

	private PlayerCharacter hero, monster;
	private BattleScene battle;
	private Stack stack;

	/** Hero with card 1 against monster 15 built as GameScene builds it, up to the first command. */
	private void start(int battleType) throws Exception {
		Emulator.start();
		Options.soundOn = true;
		hero = new PlayerCharacter(0);
		hero.roster().addMember(1);
		hero.setExp(battleType);
		monster = new PlayerCharacter(1);
		monster.roster().addMember(15);
		monster.roster().member(0).setLevel(100);
		PlayerCharacter.applyStageBonus(monster.roster().member(0));
		monster.loadStats(0);
		monster.setSpriteId(15);
		battle = new BattleScene(hero, monster, 1);
		stack = new Stack(battle);
		// Waits for the battle's own loading thread before frames are driven, then allows up to
		// 200 frames to reach phase 2.
		Emulator.settle(battle);
		for (int i = 0; i < 200 && BattleConfig.phase != 2; i++) {
			Emulator.frame(stack);
		}
		assertEquals(2, BattleConfig.phase);
	}

	/** Confirms the chosen command and runs frames until a popup of the given kind is on top. */
	private Popup round(boolean result) throws Exception {
		Emulator.press(stack, FIRE);
		for (int i = 0; i < 200; i++) {
			Emulator.frame(stack);
			if (top() instanceof Popup && (get(Popup.class, top(), "fighter") != null) == result) {
				return (Popup) top();
			}
		}
		return null;
	}

	@Test
	public void theHigherAgilityRollActsFirst() throws Exception {
		start(0);
		// With agility far above the hero's, the rival (unit 1) is expected first in the order
		// after confirming.
		monster.agility = 1000;
		Emulator.press(stack, FIRE);
		Emulator.frames(stack, 2);
		assertEquals(1, battle.turnManager.turnOrder[0][0]);
		assertTrue(battle.units[1].active);
	}

	@Test
	public void anAttackSplitsItsDamageAndHpStopsAtZero() throws Exception {
		start(0);
		Fighter me = battle.units[0], rival = battle.units[1];
		Card card = monster.getUnits()[0];
		int hp = monster.getHp(), cardHp = card.getHp();
		// Turns repeat until the monster's hp actually changes.
		while (monster.getHp() == hp) {
			battle.turnManager.executeTurn(new int[] {0, 1});
		}
		int damage = hp - monster.getHp() + cardHp - card.getHp();
		int attack = hero.getAttack() + hero.getUnits()[0].getAttack();
		int base = attack - (monster.getDefense() + card.getStat(Card.DEFENSE)) / 2;
		// Mirrors TurnRules at power 100 with the summed defences halved. For example, attack 50
		// and defence 20 give base 40, so damage lies in 40..45.
		assertTrue(damage >= Math.max(1, base) && damage <= Math.max(1, base + attack / 10));
		// The card loses half of the total, e.g. 21 of a 42-point hit.
		assertEquals(damage / 2, cardHp - card.getHp());
		// The card is already at 0, so the next hits fall on the character until its hp stops at 0
		// rather than going negative.
		monster.setHp(1);
		card.setHp(0);
		hp = -1;
		while (hp != 0) {
			battle.turnManager.executeTurn(new int[] {0, 1});
			hp = monster.getHp();
		}
		assertEquals(5, rival.actionState);
		assertEquals(0, battle.turnManager.stats[1][0]);
		assertTrue(me.character.getHp() > 0);
	}

	@Test
	public void aWinGivesExpAndTheRolledDrops() throws Exception {
		start(0);
		monster.setHp(0);
		Popup result = round(true);
		String[] entries = (String[]) get(Popup.class, result, "entries");
		assertEquals("战斗胜利", entries[1]);
		int[] drops = new DropTable().getDrops(monster.getUnits()[0].getLevel() - 1);
		int exp = 0;
		// Entries come in pairs: key "1000" is followed by the exp, and key "2000" by an item id.
		// Each item id must be one of the drop table values at odd indexes from 3.
		for (int i = 0; i < entries.length; i += 2) {
			if (entries[i].equals("1000")) {
				exp = Integer.parseInt(entries[i + 1]);
			} else if (entries[i].equals("2000")) {
				boolean listed = false;
				for (int j = 3; j < drops.length; j += 2) {
					listed |= drops[j] == Integer.parseInt(entries[i + 1]);
				}
				assertTrue(listed);
			}
		}
		assertEquals(monster.getUnits()[0].getExpGain(), exp);
		// Confirming the result stores the win and adds the exp to the hero's points. One more
		// frame leaves MenuScreen2 on top.
		Emulator.press(stack, FIRE);
		assertEquals(1, hero.battleResult);
		assertEquals(exp, hero.points);
		Emulator.frame(stack);
		assertTrue(top() instanceof MenuScreen2);
	}

	@Test
	public void theTutorialShowsItsThreeHintsACommandApart() throws Exception {
		start(260);
		for (int command = 1; command <= 4; command++) {
			assertEquals(Math.min(command, 3), BattleConfig.hintIndex);
			for (int i = 0; i < 300 && !(top() == battle && BattleConfig.state == 2); i++) {
				// Pressing 0 just advances a frame. FIRE dismisses each help screen until the
				// battle waits for a command again.
				Emulator.press(stack, top() instanceof HelpScreen2 ? FIRE : 0);
			}
			// Both sides are refilled so no one falls before all four commands are given.
			hero.setHp(hero.getMaxHp());
			monster.setHp(monster.getMaxHp());
			Emulator.press(stack, FIRE);
			for (int i = 0; i < 300 && BattleConfig.phase != 2; i++) {
				Emulator.frame(stack);
			}
		}
	}

	@Test
	public void aBossEndsAtItsHpThreshold() throws Exception {
		start(1281);
		// A quarter of max hp is still above zero, yet the battle ends as a win.
		monster.setHp(monster.getMaxHp() / 4);
		Popup result = round(true);
		assertEquals("战斗胜利", ((String[]) get(Popup.class, result, "entries"))[1]);
	}

	@Test
	public void aLossOffersTheStoryScreenOnceThenEnds() throws Exception {
		start(0);
		hero.setHp(0);
		// Cleared before the loss, so the test can see whether the offer's exit leaves it cleared.
		Options.soundOn = false;
		Emulator.press(stack, FIRE);
		for (int i = 0; i < 200 && !(top() instanceof StoryScreen); i++) {
			Emulator.frame(stack);
		}
		assertTrue(top() instanceof StoryScreen);
		// The canvas is on the phone's screen; declining the offer must leave it running.
		final Display display = Display.getDisplay(Emulator.midlet);
		Display2.setCurrent(MainMIDlet.getCanvas());
		Emulator.await(new Emulator.Condition() { public boolean holds() { return display.getCurrent() == MainMIDlet.getCanvas(); } });
		Runnable nothing = new Runnable() { public void run() {} };
		// Drains the event queue so the canvas show has finished before back is pressed.
		Emulator.onEventThread(display, nothing);
		// Back on StoryScreen declines the revive. The battle goes on to its loss result and puts
		// the canvas back on screen.
		Emulator.press(stack, 8192);
		// A screen's show runs first, and queues the hide of the one shown before: wait for both.
		Emulator.onEventThread(display, nothing);
		Emulator.onEventThread(display, nothing);
		assertFalse(((Boolean) get(Display2.class, MainMIDlet.getCanvas(), "paused")).booleanValue());
		assertEquals("战斗失败", ((String[]) get(Popup.class, top(), "entries"))[1]);
		Emulator.press(stack, FIRE);
		assertEquals(0, hero.battleResult);
		// After the loss popup is confirmed, battleResult stays 0 and the battle moves to phase 6.
		assertEquals(6, BattleConfig.phase);
	}
}
