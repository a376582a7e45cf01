/*
 * Plays the story through a running GameScene: each test enters a map at a story step and tutorial
 * flag value, then drives dialogs, tips, battles, map changes and name entry by key presses. enter
 * resets the shared statics (the random source, stage records, flags, chapter and pending action),
 * waits for the map's loading thread and runs one frame, so anything due on entry is already on
 * top. talk pushes an EventPanel for one script record straight onto the stack, and next gives
 * each page 20 frames to open before confirming. Private fields of EventPanel, GameScene and
 * Display2 are read by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static engineModule.Emulator.get;
import static engineModule.Emulator.top;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import engineModule.Display2;
import engineModule.Emulator;
import engineModule.Emulator.Stack;
import engineModule.Scene;
import engineModule.SceneStack;

/** The story as the map opens it: scripted dialogs (records of the chapter file), tips, name entry. */
public class StoryTest {
	/**
	 * Key bitmasks as the Stack passes them; RIGHT is 1 << 19.
	 */
	private static final int UP = 65536, DOWN = 131072, RIGHT = 524288, FIRE = 32768, MENU = 4096;

	private PlayerCharacter pc;
	private Stack stack;
	private GameScene map;

	/** The hero at story step progress (chapter 0) on a map, after its loading thread and one frame. */
	private void enter(int mapId, int col, int row, int progress, int tutorialFlags) throws Exception {
		Emulator.start();
		// Puts a real Random back, since other tests replace GameUtil's static one.
		Emulator.set(GameUtil.class, "random", new java.util.Random());
		StageRecords.clear();
		FlagTable.clear();
		Globals.chapter = 0;
		Globals.pendingAction = 0;
		pc = new PlayerCharacter(0);
		pc.roster().progress[0] = progress;
		pc.roster().tutorialFlags = tutorialFlags;
		pc.roster().stage = 1;
		GameReset.mapId = (byte) mapId;
		pc.roster().x = col << 4;
		pc.roster().y = row << 4;
		map = new GameScene(pc);
		stack = new Stack(map);
		settle();
		Emulator.frame(stack);
	}

	/** Waits for the top scene's loading thread. */
	private static void settle() throws Exception {
		Emulator.settle(top());
	}

	/** Opens the given script record with a villager as GameScene's talk row does. */
	private EventPanel talk(int record, int money) throws Exception {
		enter(30, 5, 7, 271, 1);
		pc.setMoney(money);
		pc.roster().addMember(2);
		PlayerCharacter villager = new PlayerCharacter(1);
		villager.roster().addMember(5);
		// loadStats(0) fills the villager's stats before the panel reads them.
		villager.loadStats(0);
		// The panel is built as GameScene's talk row builds it, from the record's script, both
		// characters and the hero's Anchor; the last argument is null here.
		SceneStack.pushScene(new EventPanel(new StageDataLoader(record, 0), pc, villager, (Anchor) get(GameScene.class, map, "player"), null));
		return (EventPanel) top();
	}

	/** Lets the frame open and the page show, then confirms. */
	private void next() throws Exception {
		Emulator.frames(stack, 20);
		Emulator.press(stack, FIRE);
	}

	private static int slot(EventPanel p) throws Exception {
		// The panel's private slot, the script step it is on, which the choice tests follow.
		return ((Byte) get(EventPanel.class, p, "slot")).byteValue();
	}

	@Test
	public void theOpeningStoryPagesThroughItsLinesAndCloses() throws Exception {
		// Step 257 on map 30 brings up the opening story within the first frames.
		enter(30, 5, 7, 257, 1);
		Emulator.frame(stack);
		EventPanel story = (EventPanel) top();
		// MessageBox.busy is set while the story panel is up and cleared once it closes.
		assertTrue(MessageBox.busy);
		next();
		// One confirm moves the panel to slot 1; two more end it.
		assertEquals(1, slot(story));
		next();
		next();
		Emulator.frames(stack, 20);
		assertTrue(top() == map);
		assertTrue(!MessageBox.busy);
		// It hands the hero a first spirit and sets the story stage the doors check; the map's
		// story guide then moves the story on to its next step.
		assertEquals(1, pc.roster().size());
		assertEquals(1, pc.roster().stage);
		assertEquals(258, pc.roster().progress[0]);
	}

	/** Walks up from cell (5,12) of map 29 into spirit 8 at (5,10) and takes its menu's talk row. */
	private EventPanel talkToSpirit8() throws Exception {
		// UP is held for 14 frames to cover the two cells up to the spirit, and released before
		// FIRE so the hero stops walking.
		stack.keyPressed(UP);
		for (int i = 0; i < 14; i++) {
			stack.keyPressed(UP);
			Emulator.frame(stack);
		}
		stack.keyReleased(UP);
		Emulator.press(stack, FIRE);
		Emulator.press(stack, FIRE);
		return (EventPanel) top();
	}

	@Test
	public void aShrineSpiritSpeaksItsStepThroughTheMapsTalkRow() throws Exception {
		// Spirit 8 has the script of step 264.
		enter(29, 5, 12, 264, 1);
		pc.roster().addMember(1);
		EventPanel line = talkToSpirit8();
		Emulator.frames(stack, 20);
		// The panel's target is the spirit: its name matches card 8's.
		assertEquals(new Card(8, 0).getName(), ((PlayerCharacter) get(EventPanel.class, line, "target")).getName());
	}

	@Test
	public void theShrineStoryLeadsIntoTheTutorialBattleAgainstTheMapsFirstMonster() throws Exception {
		enter(29, 5, 13, 259, 1);
		pc.roster().addMember(1);
		Emulator.frame(stack);
		EventPanel story = (EventPanel) top();
		// The guide raises the step as the dialog opens, which gives the dialog its opponent.
		assertEquals(260, pc.roster().progress[0]);
		// The opponent is the very object in GameScene's monsters array, not a copy.
		assertTrue(get(EventPanel.class, story, "target") == ((Object[]) get(GameScene.class, map, "monsters"))[0]);
		next();
		next();
		// Two confirms end the dialog and start a BattleScene whose battle type is the step, 260;
		// the party has 2 members by then.
		BattleScene battle = (BattleScene) top();
		settle();
		assertEquals(260, battle.getBattleType());
		assertEquals(2, pc.roster().size());
	}

	@Test
	public void aDueExchangeOpensOnAMapWithoutMonsters() throws Exception {
		enter(30, 5, 7, 263, 1);
		// questState[0] 5 makes an exchange due, and eventReady lets the next frame open it.
		pc.roster().questState[0] = 5;
		((Anchor) get(GameScene.class, map, "player")).eventReady = true;
		Emulator.frame(stack);
		assertTrue(top() instanceof EventPanel);
	}

	@Test
	public void theStoryDueAfterAPaidPassageOpensOnceThePassageHasClosed() throws Exception {
		enter(29, 5, 12, 265, 1);
		pc.roster().addMember(1);
		// The passage takes all 50 money, leaving 0.
		pc.setMoney(50);
		EventPanel passage = talkToSpirit8();
		next();
		next();
		next();
		// 60 frames let the passage close and the next step's dialog open.
		Emulator.frames(stack, 60);
		assertEquals(0, pc.getMoney());
		// Step 266's dialog is open (the guide has raised the step) and waits for a key.
		assertEquals(267, pc.roster().progress[0]);
		assertTrue(top() instanceof EventPanel && top() != passage);
	}

	@Test
	public void aFightChoiceFightsOnTheLeftAndIsDeclinedOnTheRight() throws Exception {
		// Record 7's fight choice: RIGHT declines and the map returns to the top; in the second
		// run the left choice stays picked and a BattleScene starts.
		talk(7, 0);
		next();
		Emulator.press(stack, RIGHT);
		next();
		next();
		Emulator.frames(stack, 20);
		assertTrue(top() == map);
		talk(7, 0);
		next();
		next();
		assertTrue(top() instanceof BattleScene);
		settle();
	}

	@Test
	public void theRewardStepsGiveItemCardAndMoney() throws Exception {
		// Record 12's five pages give one of item 5, one card and 100 money.
		talk(12, 0);
		int cards = pc.roster().size();
		for (int i = 0; i < 5; i++) {
			next();
		}
		assertEquals(1, pc.roster().getEntry(5)[1]);
		assertEquals(cards + 1, pc.roster().size());
		assertEquals(100, pc.getMoney());
	}

	@Test
	public void thePaidChoiceRefusesShortMoneyAndTakesThePrice() throws Exception {
		// Record 10 with 30 money refuses the price, keeps 30 and goes to slot 4; with 80 it takes
		// 50, leaving 30, and goes to slot 2.
		EventPanel p = talk(10, 30);
		next();
		next();
		assertEquals(30, pc.getMoney());
		assertEquals(4, slot(p));
		p = talk(10, 80);
		next();
		next();
		assertEquals(30, pc.getMoney());
		assertEquals(2, slot(p));
	}

	@Test
	public void aMapChangeScriptEntersTheNewMap() throws Exception {
		// Record 13 changes to map 2 and puts a new GameScene on top; settle waits for its loading
		// thread.
		talk(13, 0);
		next();
		next();
		assertEquals(2, GameReset.mapId);
		assertTrue(top() instanceof GameScene && top() != map);
		settle();
	}

	@Test
	public void optingOutOfTipsStopsTheNextOne() throws Exception {
		// tutorialFlags 0 on map 1 opens a HelpScreen2 tip within five frames; RIGHT then FIRE
		// opts out, and MENU on the map then opens ScreenDelegate instead of another tip.
		enter(1, 5, 13, 271, 0);
		Emulator.frames(stack, 5);
		assertTrue(top() instanceof HelpScreen2);
		Emulator.frames(stack, 20);
		Emulator.press(stack, RIGHT);
		Emulator.press(stack, FIRE);
		Emulator.frames(stack, 20);
		assertTrue(top() == map);
		Emulator.press(stack, MENU);
		assertTrue(top() instanceof ScreenDelegate);
	}

	@Test
	public void theNameEntrySetsTheHerosName() throws Exception {
		enter(30, 5, 7, 259, 1);
		// pendingAction 100 makes the next frame open the name entry, a Field whose TextBox is
		// shown on the Display of Display2's private static midlet.
		Globals.pendingAction = 100;
		Emulator.frame(stack);
		unnamed.Field entry = (unnamed.Field) top();
		final Display display = Display.getDisplay((MIDlet) get(Display2.class, null, "midlet"));
		Emulator.await(new Emulator.Condition() { public boolean holds() { return display.getCurrent() instanceof TextBox; } });
		TextBox box = (TextBox) display.getCurrent();
		box.setString("Ana");
		// commandAction is called directly with the TextBox as its source; it sets the name and
		// puts the map back on top.
		entry.commandAction(null, box);
		assertEquals("Ana", pc.getName());
		assertTrue(top() == map);
	}

	@Test
	public void theFinaleKeepsTheHeroForANewGameAndTheEndingReturnsToTheTitle() throws Exception {
		// Map 28 at cell (6, 13) and step 271: walking UP reaches the finale dialog, at most 10
		// presses.
		enter(28, 6, 13, 271, 1);
		pc.roster().addMember(2);
		Globals.gameMode = 0;
		Globals.savedData = null;
		for (int i = 0; i < 10 && !(top() instanceof FinaleDialog); i++) {
			Emulator.press(stack, UP);
		}
		next();
		Emulator.frames(stack, 20);
		// The finale sets gameMode 2 and keeps the hero for a new game in savedData, name first,
		// with one bonus item.
		assertEquals(2, Globals.gameMode);
		assertEquals(pc.getName(), Globals.savedData.elementAt(0));
		assertEquals(1, Globals.bonusItems.size());
		Emulator.press(stack, DOWN);
		for (int i = 0; i < 10 && !(top() instanceof EndingScreen); i++) {
			Emulator.press(stack, UP);
		}
		next();
		assertTrue(top() instanceof MenuScreen);
		// gameMode, savedData and bonusItems are static, so they are put back for the other tests.
		Globals.gameMode = 0;
		Globals.savedData = null;
		Globals.bonusItems = null;
	}
}
