/*
 * Drives GameScene through the emulator's scene stack and checks walking, doors, villager talk and
 * collision, monster lists, chests, levelling and game over. Each test enters through enter, which
 * resets the shared static stage records, flags and map id, builds a hero and a scene at a map
 * cell, and waits for the scene's loading thread. Keys are then fed through Emulator.press, or
 * through keyPressed and frame pairs when a key must stay held. Private fields of GameScene and
 * NpcFigure are read and written by reflection through Emulator.get and Emulator.set, so renaming
 * them breaks these tests at run time, not at compile time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static engineModule.Emulator.get;
import static engineModule.Emulator.top;

import java.util.Random;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

import org.junit.Test;

import engineModule.Emulator;
import engineModule.Emulator.Stack;
import engineModule.Scene;
import engineModule.SceneStack;

public class GameSceneTest {
	/**
	 * Key bitmasks as the Stack passes them to scenes, one bit each: UP is 1 << 16, DOWN 1 << 17,
	 * LEFT 1 << 18 and FIRE 1 << 15.
	 */
	private static final int UP = 65536, DOWN = 131072, LEFT = 262144, FIRE = 32768;

	private PlayerCharacter pc;
	private Stack stack;

	private void start() {
		Emulator.start();
		// Images load through the current MIDlet, also on the scene's loading thread.
		MIDletBridge.setCurrentMIDlet(new MIDlet() {
			protected void startApp() {
			}

			protected void pauseApp() {
			}

			protected void destroyApp(boolean b) {
			}
		});
	}

	/** Enters the map at cell (col, row) and waits for the scene's loading thread. */
	private GameScene enter(int map, int col, int row) throws Exception {
		start();
		// Stage records and flags are static and shared by every test, so they are wiped before
		// each scene is built.
		StageRecords.reset();
		FlagTable.clear();
		pc = new PlayerCharacter(0);
		pc.roster().progress[0] = 271;
		// With tutorialFlags 0 a tip opens on entering map 1 (StoryTest's opt-out test), so 1
		// keeps tips off the top of the stack.
		pc.roster().tutorialFlags = 1;
		pc.roster().stage = 1;
		GameReset.mapId = (byte) map;
		// Cells are 16 px, so col << 4 is col * 16: cell (5, 7) starts at pixel (80, 112).
		pc.roster().x = col << 4;
		pc.roster().y = row << 4;
		GameScene scene = new GameScene(pc);
		stack = new Stack(scene);
		settle();
		return scene;
	}

	/**
	 * Emulator.settle waits for the top scene's loading thread, and one frame then runs so the
	 * first asserts see an updated scene.
	 */
	private void settle() throws Exception {
		Emulator.settle(top());
		Emulator.frame(stack);
	}

	private Anchor player(GameScene scene) throws Exception {
		// Reads GameScene's private field "player" by reflection; passing null as the target, as
		// the chest test does, reads a static field.
		return (Anchor) get(GameScene.class, scene, "player");
	}

	@Test
	public void aStepMovesOntoFloorAndAWallStopsIt() throws Exception {
		Anchor p = player(enter(30, 5, 7));
		int x = p.x();
		// One LEFT press moves the hero 4 px, the step the assert below expects.
		Emulator.press(stack, LEFT);
		assertEquals(x - 4, p.x());
		// Thirty presses cover 120 px, more than the 80 px between cell 5's left edge and the
		// map's left edge, so the hero ends pressed against the wall.
		for (int i = 0; i < 30; i++) {
			Emulator.press(stack, LEFT);
		}
		x = p.x();
		Emulator.press(stack, LEFT);
		assertEquals(x, p.x());
		// The hit box's left edge never goes below 16, the right end of the first 16 px cell.
		assertTrue(p.hitBox()[0] >= 16);
	}

	@Test
	public void aDoorChangesTheMapAndAGatedDoorShowsItsHint() throws Exception {
		enter(30, 5, 8);
		// Presses DOWN until the map id leaves 30; the 30-press bound makes a broken door fail the
		// assert instead of looping.
		for (int i = 0; i < 30 && GameReset.mapId == 30; i++) {
			Emulator.press(stack, DOWN);
		}
		assertEquals(1, GameReset.mapId);
		// The door places the hero at cell (5, 12) of map 1, 12 px down into the cell: (12 << 4) +
		// 12 = 204.
		assertEquals(5 << 4, pc.roster().x);
		assertEquals((12 << 4) + 12, pc.roster().y);

		// Entering again resets the statics; the door below cell (22, 25) of map 1 is gated, so
		// walking into it opens an EventPanel with its hint and the map stays 1.
		enter(1, 22, 25);
		for (int i = 0; i < 30 && !(top() instanceof EventPanel); i++) {
			Emulator.press(stack, DOWN);
		}
		assertTrue(top() instanceof EventPanel);
		assertEquals(1, GameReset.mapId);
	}

	@Test
	public void bumpingAVillagerAndPressingCentreOpensItsLine() throws Exception {
		GameScene scene = enter(1, 5, 13);
		Anchor p = player(scene);
		// The first villager is placed 12 px above the hero and facing him, so a single UP bumps
		// into it.
		NpcFigure npc = ((NpcFigure[]) get(GameScene.class, scene, "npcs"))[0];
		npc.active = 1;
		npc.setX(p.x());
		npc.setY(p.y() - 12);
		npc.setFacingPlayer(true);
		// One frame lets the scene take the villager's new position before the bump.
		Emulator.frame(stack);
		Emulator.press(stack, UP);
		Emulator.press(stack, FIRE);
		assertTrue(top() instanceof EventPanel);
	}

	@Test
	public void aVillagerWalkingIntoTheHeroStopsShortOfHim() throws Exception {
		GameScene scene = enter(1, 5, 13);
		Anchor p = player(scene);
		NpcFigure[] npcs = (NpcFigure[]) get(GameScene.class, scene, "npcs");
		// Only villager 0 stays active, so no other villager can walk into the hero.
		for (int i = 1; i < npcs.length; i++) {
			npcs[i].active = 0;
		}
		npcs[0].active = 1;
		// Speed 1 and a start 24 px above spread the approach over many frames, each checked
		// below.
		npcs[0].setSpeed(1);
		npcs[0].setX(p.x());
		npcs[0].setY(p.y() - 24);
		// Each turn, the first one due now, sends the villager down onto the hero standing below.
		Emulator.set(NpcFigure.class, npcs[0], "turnTimer", Integer.valueOf(0));
		// GameUtil's shared static Random is replaced so every turn goes the same way: nextInt
		// always returns 1.
		Emulator.set(GameUtil.class, "random", new Random() {
			public int nextInt() {
				return 1;
			}
		});
		try {
			// Over 60 frames the hit boxes never overlap, while the getBounds boxes asserted after
			// do touch, so the villager stops right beside the hero.
			for (int i = 0; i < 60; i++) {
				Emulator.frame(stack);
				assertFalse(GameUtil.intersects(npcs[0].hitBox(), p.hitBox()));
			}
		} finally {
			// The static Random is put back even when an assert fails, since the other tests share
			// it.
			Emulator.set(GameUtil.class, "random", new Random());
		}
		assertTrue(GameUtil.intersects(npcs[0].getBounds(), p.getBounds()));
	}

	@Test
	public void aDefeatedMonsterLeavesTheOthersOnItsMap() throws Exception {
		enter(32, 5, 8);
		// A new GameScene is built after setting defeated, since the one built by enter came
		// before the change.
		pc.roster().defeated = new byte[] {18};
		SceneStack.replace(new GameScene(pc));
		settle();
		PlayerCharacter[] monsters = (PlayerCharacter[]) get(GameScene.class, top(), "monsters");
		// Monster 18 is dropped and the order is kept: of the three left, 17 is first and 20 last.
		assertEquals(3, monsters.length);
		assertEquals(17, monsters[0].spriteId());
		assertEquals(20, monsters[2].spriteId());
	}

	@Test
	public void aChestGivesItsLootOnceAndStaysOpened() throws Exception {
		GameScene scene = enter(1, 10, 17);
		Anchor p = player(scene);
		// The villagers wander at random: they are held off the map, out of the hero's way.
		for (NpcFigure npc : (NpcFigure[]) get(GameScene.class, scene, "npcs")) {
			npc.active = 0;
		}
		// Puts the hero's centre at x 168, in line with the chest; p.width >> 1 is half his width.
		p.setX(168 - (p.width >> 1));
		// Holds UP until the scene's targetId is object 101, at most 20 frames.
		for (int i = 0; i < 20 && ((Short) get(GameScene.class, scene, "targetId")).shortValue() != 101; i++) {
			stack.keyPressed(UP);
			Emulator.frame(stack);
		}
		stack.keyReleased(UP);
		// The first FIRE opens the chest's menu and the second takes the loot, which an EventPanel
		// then shows.
		Emulator.press(stack, FIRE);
		Emulator.press(stack, FIRE);
		assertTrue(top() instanceof EventPanel);
		// Bit 0x10 of stage record [0][0] marks this chest opened.
		assertEquals(0x10, StageRecords.records[0][0] & 0x10);
		// After pushScene(null) and 30 frames the map is on top again, as the last assert checks.
		SceneStack.pushScene(null);
		Emulator.frames(stack, 30);
		stack.keyPressed(UP);
		Emulator.frame(stack);
		stack.keyPressed(UP);
		stack.keyReleased(UP);
		Emulator.press(stack, FIRE);
		// Opening the chest a second time leaves GameScene's static screenState at 4 and no new
		// panel on top, so the loot is not given twice.
		assertEquals(4, ((Byte) get(GameScene.class, null, "screenState")).byteValue());
		assertTrue(top() == scene);
	}

	@Test
	public void enoughPointsRaiseALevel() throws Exception {
		enter(30, 5, 7);
		int level = pc.getLevel();
		// 130 points raise the level once and leave 30, so from this start a level costs 100
		// points.
		pc.points = 130;
		Emulator.frame(stack);
		assertEquals(level + 1, pc.getLevel());
		assertEquals(30, pc.points);
	}

	@Test
	public void losingTheLastLifeShowsGameOver() throws Exception {
		start();
		// With pendingAction 1, 0 HP and one life left, the first frame after loading takes the
		// last life and shows GameOver.
		Globals.pendingAction = 1;
		pc = new PlayerCharacter(0);
		pc.setHp(0);
		pc.lives = 1;
		pc.roster().progress[0] = 271;
		pc.roster().tutorialFlags = 1;
		GameReset.mapId = 30;
		stack = new Stack(new GameScene(pc));
		settle();
		Emulator.frame(stack);
		assertTrue(top() instanceof GameOver);
		assertEquals(0, pc.lives);
	}
}
