/*
 * Runs the overworld exploration screen. It loads the current map's packed tile grid, creates
 * monsters and wandering NPCs from it, draws tiles and depth-sorted sprites every frame, and turns
 * key presses into movement, collision, door changes, random encounters and interaction menus.
 * Progress, position and flags are read from and written back to saveData. Static fields (camera,
 * battleMode, pendingEvent, screenState) outlive any one scene instance, so a replacement scene
 * built from the same saveData picks up where this one stopped. onShow must run before painting or
 * updating, because it builds tiles, camera, mapData, npcs and the HUD; each paint then fills
 * pendingSprites with nearby objects, which the next movement key press consumes through
 * stepPlayer and sweepEntity.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

// 游戏场景
public final class GameScene extends Scene {

	// 场景状态常量
	private static final byte SCENE_EXPLORE = 0;		// 探索
	/**
	 * These values are what screenState holds; paintPopup, onPaintMenu, onUpdate and onKeyPressed
	 * switch on them.
	 */
	private static final byte SCENE_MENU = 1;			// 菜单
	private static final byte SCENE_BOX = 2;			// 对话选项框
	private static final byte SCENE_MESSAGE_BOX = 3;	// 确认框
	private static final byte SCENE_TEXT = 4;			// 文字框

	/**
	 * Static so that the static drawSorted can read the scroll position; releaseResources and the
	 * ending transition set it to null, so nothing may paint after that.
	 */
	public static SceneCamera camera;

	/**
	 * Four bars: indices 0 and 1 are the first roster member's HP and MP and exist only while a
	 * portrait is shown; indices 2 and 3 are the player's HP and points and are always rebuilt by
	 * initHud.
	 */
	private GaugeBar[] hudBars;
	private ComboAnimation battleMenu;
	private GameReset mapData;
	private Anchor player;
	private Anchor follower;
	private Anchor ally;
	/**
	 * Shared save state; roster().x, y and dir are kept in step with the sprite by applyMove, with
	 * y stored 30 px lower than the sprite, and initPlayer subtracts that 30 again.
	 */
	private PlayerCharacter saveData;
	/**
	 * One entry per monster cell found by spawnMonsters, in row-major scan order; entries may
	 * later be set to null when story progress removes a monster.
	 */
	private PlayerCharacter[] monsters;
	/**
	 * Indexed tiles[row][col]. Each int packs the ground tile id in bits 0-7, an overlay tile id
	 * in bits 8-15 and a sprite or object id in bits 16-23; clearing the mask 0x00ff0000 removes
	 * the object from the cell.
	 */
	private int[][] tiles;
	/**
	 * Frame list shared by every water tile id; camera.waterFrame indexes into it and paintMap
	 * advances it.
	 */
	private short[] tileAnimFrames;
	/**
	 * Six rows of frame ids, one for each animated tile id handled in paintMap; all rows are
	 * indexed by the same camera.animFrame, which onUpdate wraps using the length of row 0.
	 */
	private short[][] tileAnimIndex;
	/**
	 * Filled by addSprite during a paint with objects near the player while a movement key is
	 * held, and emptied by sweepEntity after the collision pass.
	 */
	private Vector pendingSprites;
	/**
	 * Each row is read as {column, row, destination map, destination column, destination row,
	 * required stage}; checkDoorTrigger stops its scan once a row's column is more than one past
	 * the player's foot column.
	 */
	private byte[][] triggers;
	/**
	 * Id of the object the last sweep stopped against: a monster or object id from bits 16-23 of a
	 * tile, or 120 plus an index for wandering NPCs; sweepEntity resets it to 0 first.
	 */
	private short targetId;
	/**
	 * Holds the touched object's key; joined after the map id it forms the FlagTable key that
	 * records whether that object was already examined.
	 */
	private String mapName;
	/**
	 * Index into monsters of the one the interaction menu is about; openBattle and checkQuest set
	 * it, confirmAction uses it.
	 */
	private byte selectedIndex = 0;

	// 资源路径
	private String[] fontPaths = {"/res/rfont/24", "/res/rfont/7"};
	private String[] playerPaths = {"/res/game/player/nan", "/res/rfont/1"};
	private String[] partPaths = {"/res/part/yf", "/res/part/bf", "/res/part/m"};
	private String[] menuImagePaths = {"/res/rfont/2", "/res/rfont/3", "/res/rfont/4", "/res/rfont/10",
			"/res/rfont/5", "/res/rfont/6", "/res/rfont/7", "/res/rfont/8"};
	private String[] barPathsA = {"/res/part/hp2", "/res/part/hp1"};
	private String[] barPathsB = {"/res/part/m1", "/res/part/m2"};
	private String[] tonePaths = {"/res/part/tone1", "/res/part/tone2"};

	private byte hudOffsetY = 20;

	private Image headPic;
	private Image portrait;
	private Image topBar;
	private Image menuLabel;
	private Image menuFrame;

	/**
	 * Bottom-left anchor of the pause-menu column; items are drawn upward from here by subtracting
	 * menuOffsets.
	 */
	private byte baseX = 5;
	private int baseY = Display2.height - 3;
	private byte menuIndex;
	// 光标坐标
	private short cursorX = (short) (Display2.width >> 1);
	private short cursorY = 0;
	/**
	 * Target position of the cursor; drawCursor moves cursorX and cursorY toward it a little each
	 * frame, so the cursor glides instead of jumping.
	 */
	private int selX;
	private int selY;
	private Panel messageBox;
	private FrameDrawer dialog;
	/**
	 * Box size derived from the screen: width is the screen width minus three paddings, height is
	 * five text lines. For example, with a font height of 12 the box is 5 * 13 = 65 px tall.
	 */
	private int padding = 4;
	private int boxWidth = Display2.width - padding * 3;
	private int boxHeight = 5 * (Display2.fontHeight + 1);
	/**
	 * Yes/no button choice in the confirm box: 0 runs showMessage, 1 closes the box.
	 */
	private byte dialogSelect;
	private byte textWidth = 55;
	private String dialogText;
	/**
	 * Zero until checkQuest has run its quest poll once; after that the poll repeats only when the
	 * player sprite sets eventReady.
	 */
	private byte questPolled;
	private MessageBox eventGuide;
	private PlayerDoor playerDoor;
	/**
	 * Static so it survives the scene being replaced by a battle. It holds the id of the monster
	 * being fought (with 10 stored as 20), and onShow reads it when the map is shown again.
	 */
	private static byte pendingEvent;
	/**
	 * 1 when the player is near the top-left of the screen (the HUD slides away), 2 near the
	 * bottom-left (the menu frame is hidden), otherwise 0; set by updateZone.
	 */
	private byte zone;
	private Image lable;
	private Image[] tileImages;

	/**
	 * Wandering NPCs. NPC j carries id 120 + j, which is how interactNpc and onKeyPressed map a
	 * targetId in 120..124 back to an index.
	 */
	private NpcFigure[] npcs;

	private byte hudPadX = 4;
	private byte hudPadY = 6;
	/**
	 * Filled during the first paint: for an NPC that becomes active but not a challenger, slot m
	 * gets the name of a random item.
	 */
	private String[] allyNames = {"", "", "", "", ""};
	/**
	 * Progress value at which the follower sprite is drawn; paintMap compares it against the
	 * current chapter's progress every frame, and 1 is used when no follower is wanted.
	 */
	private int followerQuest;
	/**
	 * 1 asks onUpdate to show the game-over popup; onUpdate then sets it to 3, so the popup
	 * appears once and checkQuest stops running.
	 */
	private byte pendingCheck;
	private Image cornerIcon;
	private Image fontImage;
	/**
	 * 0 until the first paint of a map below 28 has decided which NPCs stay; after that it is 1
	 * and only active NPCs are drawn and collision-tested.
	 */
	private byte introPhase;
	/**
	 * Vertical shift applied to the whole HUD; 0 is fully visible, and negative values slide it
	 * off the top.
	 */
	private int scrollY;
	/**
	 * Per-item distance each pause-menu entry has slid upward from baseY; onPaintMenu grows the
	 * values, resetCursor zeroes them.
	 */
	private short[] menuOffsets = new short[8];
	private byte menuStep = 28;
	private byte menuSpacing = 43;
	private byte shadowX = 10;
	private byte shadowY = 6;
	/**
	 * Makes the head-on push in interactNpc happen only once until the player actually moves
	 * again, because applyMove resets it whenever a move succeeds.
	 */
	private byte pushCount;
	/**
	 * Last position where no door trigger matched; a blocked door snaps the player back here.
	 */
	private int lastSafeX;
	private int lastSafeY;

	// 内存
	private int memoryLogged;
	private long freeMemory;

	/**
	 * Counts up to 3 update ticks after the scene starts; the zone is computed on tick 1 and the
	 * map-1 tutorial waits for tick 3.
	 */
	private byte idleTicks;
	/**
	 * Static count of movement key presses made with a speed bonus; after 500 the bonus ends in
	 * updateCharge.
	 */
	private static short chargeEnergy;

	// 行走步计数，用于遇敌
	private short stepCounter;
	/**
	 * An encounter roll happens after stepRate * 16 counted moves; encounterChance drops by 10 at
	 * every roll and goes back to 1000 after an encounter.
	 */
	private byte stepRate = 1;
	/**
	 * Static encounter phase: 0 none, 1 a rival sprite walks away from the player while a short
	 * animation plays, 2 the PlayerDoor sequence runs, 3 the rival walks back toward the player, 6
	 * the challenge dialog is shown. Player input is ignored while it is above 0.
	 */
	public static byte battleMode;
	private short encounterChance = 1000;

	/**
	 * Bitmask of rival directions already tried: bit 1 is direction 0, 2 is 1, 4 is 2, 8 is 3; all
	 * four bits (15) makes moveAlly give up and force an immediate encounter.
	 */
	private byte dirFlags;
	private byte rivalDir;
	/**
	 * aiPending asks moveAlly to choose a new direction on its next call; aiArrived ends the
	 * walk-out phase so paintMap can start the PlayerDoor sequence.
	 */
	private boolean aiPending;
	private boolean aiArrived;
	/**
	 * Pixel gaps used by the rival: it must get chaseRangeX away to finish walking out, and
	 * chaseRangeY decides whether a blocked rival is still too close and must retry.
	 */
	private byte chaseRangeX = 40;
	private byte chaseRangeY = 25;
	/**
	 * Serves two purposes: moveAlly keeps the current rival direction bit here, and enterDoor adds
	 * it to the destination y, so a value left over from an encounter shifts the next arrival.
	 */
	private byte offsetX = 0;
	/**
	 * Set to 1 the first time a rival is created and not cleared anywhere in this class; while it
	 * is non-zero, moveEntity skips slope sliding for every sprite.
	 */
	private byte allyActive;

	private Image ganImage;
	/**
	 * Frame counter for the encounter animation in paintMap; it stops rising at 25 and stays there
	 * until the rival arrives.
	 */
	private byte ganTicks;
	private byte introOffsetY = -10;
	private byte introOffsetX = 5;

	/**
	 * Cached ahead of time when the encounter animation reaches tick 22, before the PlayerDoor
	 * sequence starts.
	 */
	private String[] doorPaths = {"/res/door/1", "/res/door/2", "/res/door/3", "/res/door/4", "/res/door/5",
			"/res/door/6", "/res/door/7", "/res/door/8", "/res/door/9"};
	/**
	 * Screen position of the interaction menu next to the player, set by openBattle and used by
	 * paintPopup.
	 */
	private int popupX;
	private int popupY;
	/**
	 * Selected row of the interaction menu; confirmAction switches on it, and up/down keys keep it
	 * between 0 and battleMenu.lastIndex().
	 */
	private byte menuDepth;
	/**
	 * Static so the value survives while pause popups from other screens are shown; the
	 * constructor that takes save data sets it back to 0.
	 */
	private static byte screenState;
	/**
	 * True from a movement key press until its release; addSprite only queues nearby objects into
	 * pendingSprites while it is set.
	 */
	private boolean moveFlag;
	/**
	 * Cleared at the start of every paint and set by addSprite when any object's range overlaps
	 * the player's; stepPlayer runs the sweep only when it is set.
	 */
	private boolean hitFlag;
	/**
	 * Set while sliding along a slope, which caps the slide at 2 px per step in moveEntity;
	 * stepPlayer clears it before each normal move.
	 */
	private boolean blockedFlag;

	/**
	 * In game mode 5 this builds only an unplaced player sprite; every other mode creates fresh
	 * save data, places the player from it and resets the StageRecords state.
	 */
	public GameScene() {
		super(new GameMap());
		if (Globals.gameMode != 5) {
			this.saveData = new PlayerCharacter(0);
			initPlayer();
			StageRecords.reset();
			return;
		}
		this.saveData = new PlayerCharacter(0);
		this.player = new Anchor(ResourceLoader.loadImage(this.playerPaths[0]), 0);
	}

	/**
	 * Used when a scene is built again from existing save data, for example after a door or on
	 * return to the map. The position and sprite are built later, in onShow.
	 */
	public GameScene(PlayerCharacter data) {
		super(new GameMap());
		screenState = 0;
		this.saveData = data;

		// Progress 512 for the current chapter keeps the static battleMode from the previous
		// scene; any other value clears it.
		if (this.saveData.roster().progress[Globals.chapter] != 512) {
			battleMode = 0;
		}

		this.saveData.prepare();
		// Progress 260 is moved on to 263 here: quest state becomes 5, the last roster member is
		// removed and the player's HP is refilled.
		if (this.saveData.roster().progress[Globals.chapter] == 260) {
			this.saveData.roster().progress[Globals.chapter] = 263;
			this.saveData.roster().questState[Globals.chapter] = 5;
			this.saveData.roster().members().removeElementAt(this.saveData.roster().size() - 1);
			this.saveData.setHp(this.saveData.getMaxHp());
		}

		// Undoes the 520 state that onShow sets once all three boss bits (mask 7) are present: if
		// any of bits 1, 2 or 4 is missing, progress[1] goes back to 528.
		if (((this.saveData.roster().bossFlags & 7) != 7) && this.saveData.roster().progress[1] == 520) {
			this.saveData.roster().progress[1] = 528;
		}
	}

	/** A restart at cell (col, row), placed the way enterDoor places an arrival. */
	public GameScene(PlayerCharacter data, int col, int row) {
		this(data);
		data.roster().x = col << 4;
		data.roster().y = row << 4;
	}

	/**
	 * Both caches are cleared first so the player image is loaded fresh. The saved y is 30 px
	 * below the sprite's y (see applyMove), so 30 is subtracted here; bounds() is called to
	 * refresh the sprite's box at the new spot.
	 */
	private void initPlayer() {
		MemoryUtil.release();
		ResourceLoader.unloadAll();

		this.player = new Anchor(ResourceLoader.loadImage(this.playerPaths[0]), 0);
		this.player.setX(this.saveData.roster().x);
		this.player.setY(this.saveData.roster().y - 30);
		this.player.setDirection(this.saveData.roster().dir);
		this.player.bounds();
	}

	/**
	 * Drops references so the objects can be collected; it also clears the static camera, so the
	 * scene cannot paint after this.
	 */
	private void releaseResources() {
		this.mapData = null;
		this.battleMenu = null;
		this.follower = null;
		this.ally = null;

		if (this.monsters != null) {
			for (int i = 0; i < this.monsters.length; i++) {
				this.monsters[i] = null;
			}
		}

		this.monsters = null;
		this.tiles = null;
		this.triggers = null;
		this.menuImagePaths = null;
		this.partPaths = null;
		this.playerPaths = null;
		this.barPathsA = null;
		this.barPathsB = null;
		this.tonePaths = null;
		this.topBar = null;
		this.portrait = null;
		this.headPic = null;
		this.fontPaths = null;
		this.mapName = null;
		this.eventGuide = null;
		this.playerDoor = null;
		this.lable = null;
		this.tileImages = null;
		this.allyNames = null;
		this.tileAnimFrames = null;
		this.tileAnimIndex = null;
		this.player = null;
		this.menuLabel = null;
		this.menuFrame = null;
		camera = null;

		if (this.pendingSprites != null) {
			this.pendingSprites.removeAllElements();
		}

		this.pendingSprites = null;
		if (this.hudBars != null) {
			for (int i = this.hudBars.length - 1; i >= 0; i--) {
				this.hudBars[i] = null;
			}
		}

		this.hudBars = null;
		if (this.npcs != null) {
			for (int i = 0; i < this.npcs.length; i++) {
				this.npcs[i] = null;
			}
		}

		this.dialog = null;
	}

	public final void onShow() {
		if (Globals.gameMode != 5) {
			try {
				// The player is placed from save data first. The block below runs only when
				// progress[0] is above 107 and either a pending action is set or the chapter
				// progress is one of the listed values; it settles the outcome of the battle that
				// just ended.
				initPlayer();

				// 战斗结束后回到地图，处理战斗结果
				if (this.saveData.roster().progress[0] > 107
						&& (Globals.pendingAction > 0
								|| this.saveData.roster().progress[Globals.chapter] == 517
								|| this.saveData.roster().progress[Globals.chapter] == 523
								|| this.saveData.roster().progress[Globals.chapter] == 524
								|| this.saveData.roster().progress[Globals.chapter] == 1026
								|| this.saveData.roster().progress[Globals.chapter] == 1539
								|| this.saveData.roster().progress[Globals.chapter] == 1281
								|| this.saveData.roster().progress[Globals.chapter] == 1283
								|| this.saveData.roster().progress[Globals.chapter] == 1285)) {
					// Cleared at once so that a later onShow does not process the same battle
					// outcome twice.
					Globals.pendingAction = 0;
					if (this.saveData.getHp() > 0) {
						// Win path. Boss events 4, 5 and 6 each set their own bit (1, 2, 4) in
						// bossFlags once, move progress[1] to 528 and raise saveVersion; when all
						// three bits are set, progress[1] becomes 520. For example, flags 3 plus
						// event 6 gives 7, so progress ends at 520.
						if (this.saveData.battleResult >= 1) {
							if (pendingEvent != 0) {
								if (pendingEvent == 4 && (this.saveData.roster().bossFlags & 1) == 0) {
									this.saveData.roster().bossFlags |= 1;
									this.saveData.roster().progress[1] = 528;
									this.saveData.saveVersion++;
									if ((this.saveData.roster().bossFlags & 7) == 7
											&& this.saveData.roster().progress[1] == 528) {
										this.saveData.roster().progress[1] = 520;
									}
								} else if (pendingEvent == 5 && (this.saveData.roster().bossFlags & 2) == 0) {
									this.saveData.roster().bossFlags |= 2;
									this.saveData.roster().progress[1] = 528;
									this.saveData.saveVersion++;
									if ((this.saveData.roster().bossFlags & 7) == 7
											&& this.saveData.roster().progress[1] == 528) {
										this.saveData.roster().progress[1] = 520;
									}
								} else if (pendingEvent == 6 && (this.saveData.roster().bossFlags & 4) == 0) {
									this.saveData.roster().bossFlags |= 4;
									this.saveData.roster().progress[1] = 528;
									this.saveData.saveVersion++;
									if ((this.saveData.roster().bossFlags & 7) == 7
											&& this.saveData.roster().progress[1] == 528) {
										this.saveData.roster().progress[1] = 520;
									}
								} else if (pendingEvent == 64) {
									this.saveData.roster().questState[Globals.chapter] = 5;
								} else {
									// confirmAction stores monster 10 as 20; the original id is
									// restored here so it matches the monster tiles that
									// spawnMonsters compares against.
									if (pendingEvent == 20) {
										pendingEvent = 10;
									}
									// 记录已击败的怪物
									if (this.saveData.roster().defeated == null) {
										// The defeated list grows by one entry per win;
										// spawnMonsters clears every cell whose object id appears
										// in it, so the monster no longer appears.
										this.saveData.roster().defeated = new byte[1];
										this.saveData.roster().defeated[0] = pendingEvent;
									} else {
										this.saveData.roster().defeated = GameUtil.grow(this.saveData.roster().defeated, 1);
										this.saveData.roster().defeated[this.saveData.roster().defeated.length - 1] = pendingEvent;
									}
								}
							}
							// All battle state is reset after a win, so a later onShow sees no
							// pending event.
							this.saveData.battleResult = 0;
							pendingEvent = 0;
							this.saveData.setOutcome(0);
						} else if (pendingEvent == 3 && this.saveData.roster().progress[Globals.chapter] == 514) {
							this.saveData.applyOutcome();
							this.saveData.setOutcome(1);
						} else {
							// Counts roster members with HP at or below zero; if all have fallen,
							// pendingCheck makes onUpdate show game over, otherwise the outcome is
							// reset. An empty roster skips the count and only sets the quest state
							// to 1.
							if (this.saveData.roster().size() != 0) {
								byte fallen = 0;
								for (int i = 0; i < this.saveData.roster().size(); i++) {
									if (this.saveData.roster().member(i).getHp() <= 0) {
										fallen++;
									}
								}
								if (fallen == this.saveData.roster().size()) {
									this.pendingCheck = 1;
								} else {
									this.saveData.setOutcome(0);
								}
							}
							this.saveData.roster().questState[Globals.chapter] = 1;
						}
					} else if (pendingEvent == 3 && this.saveData.roster().progress[Globals.chapter] == 514) {
						this.saveData.setOutcome(1);
						this.saveData.applyOutcome();
					} else if (pendingEvent == 3 && this.saveData.roster().progress[Globals.chapter] == 517) {
						this.pendingCheck = 1;
						this.saveData.roster().questState[Globals.chapter] = 0;
					} else if (pendingEvent == 10 && this.saveData.roster().progress[Globals.chapter] == 1026) {
						this.saveData.roster().members().addElement(new Card(9, 0));
						this.pendingCheck = 1;
					} else if (pendingEvent == 64) {
						this.saveData.roster().questState[Globals.chapter] = 5;
						this.saveData.roster().progress[Globals.chapter] = 774;
						this.saveData.setOutcome(1);
						this.saveData.applyOutcome();
					} else {
						this.pendingCheck = 1;
					}
				}

				// Map data is created before anything that asks for the map id, tile frames or
				// door rows.
				this.mapData = new GameReset();
				this.tileAnimFrames = this.mapData.waterFrames();
				this.tileAnimIndex = this.mapData.animFrames();
				// Wandering NPCs exist only on maps below 28: three on map 1, five elsewhere. Each
				// gets id 120 + j and a random position whose x and y both fall between 32 and
				// 351.
				if (GameReset.mapId < 28) {
					if (GameReset.mapId == 1) {
						this.npcs = new NpcFigure[3];
					} else {
						this.npcs = new NpcFigure[5];
					}
					// Image index for each NPC slot; the array has five entries, so it also covers
					// the three-NPC case.
					byte[] npcImages = {0, 1, 2, 0, 1};
					for (int j = 0; j < this.npcs.length; j++) {
						this.npcs[j] = new NpcFigure(ResourceLoader.loadImage("/res/npc/" + npcImages[j]), 0);
						this.npcs[j].setId(j + 120);
						this.npcs[j].setX(GameUtil.randomBelow(320) + 32);
						this.npcs[j].setY(GameUtil.randomBelow(320) + 32);
						this.npcs[j].active = 1;
					}
				}

				this.menuLabel = ResourceLoader.loadImage(this.playerPaths[1]);
				this.menuFrame = ResourceLoader.loadImage(this.partPaths[0]);
				// Picks the tile grid for the map id. Any id outside 1..32 leaves tiles null, and
				// the exception that spawnMonsters then raises is swallowed by the empty catch
				// below, so the rest of this setup is skipped.
				switch (GameReset.mapId) {
				case 1:
					this.tiles = new MapLayer1().data;
					break;
				case 2:
					this.tiles = new MapLayer2().data;
					break;
				case 3:
					this.tiles = new MapLayer3().data;
					break;
				case 4:
					this.tiles = new MapLayer4().data;
					break;
				case 5:
					this.tiles = new MapLayer5().data;
					break;
				case 6:
					this.tiles = new MapLayer6().data;
					break;
				case 7:
					this.tiles = new MapLayer7().data;
					break;
				case 8:
					this.tiles = new MapLayer8().data;
					break;
				case 9:
					this.tiles = new MapLayer9().data;
					break;
				case 10:
					this.tiles = new MapLayer10().data;
					break;
				case 11:
					this.tiles = new MapLayer11().data;
					break;
				case 12:
					this.tiles = new MapLayer12().data;
					break;
				case 13:
					this.tiles = new MapLayer13().data;
					break;
				case 14:
					this.tiles = new MapLayer14().data;
					break;
				case 15:
					this.tiles = new MapLayer15().data;
					break;
				case 16:
					this.tiles = new MapLayer16().data;
					break;
				case 17:
					this.tiles = new MapLayer17().data;
					break;
				case 18:
					this.tiles = new MapLayer18().data;
					break;
				case 19:
					this.tiles = new MapLayer19().data;
					break;
				case 20:
					this.tiles = new MapLayer20().data;
					break;
				case 21:
					this.tiles = new MapLayer21().data;
					break;
				case 22:
					this.tiles = new MapLayer22().data;
					break;
				case 23:
					this.tiles = new MapLayer23().data;
					break;
				case 24:
					this.tiles = new MapLayer24().data;
					break;
				case 25:
					this.tiles = new MapLayer25().data;
					break;
				case 26:
					this.tiles = new MapLayer26().data;
					break;
				case 27:
					this.tiles = new MapLayer27().data;
					break;
				case 28:
					this.tiles = new MapLayer28().data;
					break;
				case 29:
					this.tiles = new MapLayer29().data;
					break;
				case 30:
					this.tiles = new MapLayer30().data;
					break;
				case 31:
					this.tiles = new MapLayer31().data;
					break;
				case 32:
					this.tiles = new MapLayer32().data;
					break;
				default:
					this.tiles = null;
					break;
				}

				camera = null;
				// The same tileset image feeds the camera and the 16x16 tile cut below. Tile id n
				// is drawn from tileImages[n - 1], so ids start at 1.
				Image mapImage = ResourceLoader.loadImage(GameReset.tilesetPath());
				camera = new SceneCamera(mapImage, this.tiles);
				this.tileImages = GameUtil.splitTiles(mapImage, 16, 16);

				// The camera is centred on the restored player position before monsters are
				// created and before the first paint.
				camera.centerOn(this.player.x(), this.player.y());
				spawnMonsters();

				this.pendingSprites = new Vector();
				this.triggers = this.mapData.doors();
				initHud();
				// The terrain value is stored in save data and handed to Battle when a fight
				// starts; maps not listed get 2.
				switch (GameReset.mapId) {
				case 11:
				case 12:
				case 21:
				case 22:
					this.saveData.setTerrain(3);
					break;
				case 16:
				case 17:
				case 27:
					this.saveData.setTerrain(1);
					break;
				case 24:
				case 25:
				case 26:
					this.saveData.setTerrain(4);
					break;
				default:
					this.saveData.setTerrain(2);
					break;
				}
			} catch (Exception e) {
			}
		}
		// Runs in every game mode, including mode 5, so the corner images and the Settings
		// overrides are always loaded.
		try {
			this.cornerIcon = Image.createImage("/res/part/yf.png");
			this.fontImage = Image.createImage("/res/rfont/99.png");
			if (Settings.exists("fairymax")) {
				Globals.fairyMax = Settings.load("fairymax", Globals.fairyMax, 1);
			}
			// 更新移动速度
			if (Settings.exists("movespeed")) {
				// A stored move speed becomes a temporary bonus that updateCharge applies on the
				// next movement key press.
				this.saveData.setMode(Settings.load("movespeed", 0, 1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the four HUD bars from current stats; it runs from onShow and whenever another
	 * screen sets Globals.refreshHud, which it clears at the end.
	 */
	private void initHud() {
		if (this.hudBars != null) {
			for (int i = 0; i < this.hudBars.length; i++) {
				this.hudBars[i] = null;
			}
			this.hudBars = null;
		}

		if (this.topBar == null) {
			this.topBar = ResourceLoader.loadImage("/res/part/fl");
		}

		if (this.hudBars == null) {
			this.hudBars = new GaugeBar[4];
		}

		if (this.headPic == null) {
			this.headPic = ResourceLoader.loadImage("/res/head/0");
		}

		for (int i = 0; i < 2; i++) {
			this.hudBars[i] = null;
		}

		this.portrait = null;

		// The portrait and bars 0-1 appear only when the roster has a member whose state is not 1.
		if ((!this.saveData.roster().members().isEmpty()) && this.saveData.roster().member(0).getState() != 1) {
			this.portrait = ResourceLoader.loadImage("/res/head/" + this.saveData.roster().member(0).getHeadId());

			// The HP fill uses a factor of 97 and the MP fill 100; for example, 50 of 200 HP gives
			// 50 * 97 / 200 = 24.
			this.hudBars[0] = new GaugeBar((this.headPic.getWidth() >> 1) + this.portrait.getWidth() - 4, this.hudOffsetY + this.hudPadY, 0, this.saveData.getUnits()[0].getHp() * 97 / this.saveData.getUnits()[0].getMaxHp(), 50, this.barPathsA, 0, 0);
			this.hudBars[1] = new GaugeBar((this.headPic.getWidth() >> 1) + this.portrait.getWidth() - 4, this.hudOffsetY + 12 + this.hudPadY, 0, this.saveData.getUnits()[0].getMp() * 100 / this.saveData.getUnits()[0].getMaxMp(), 50, this.barPathsB, 2, 2);
		}

		// Because the array was recreated above, this branch always runs: bar 2 shows HP as a
		// percentage and bar 3 shows points * 100 / 100, which is just the points value.
		if (this.hudBars[2] == null) {
			System.out.println("hy" + this.hudPadY);
			this.hudBars[2] = new GaugeBar(this.headPic.getWidth() + this.hudPadX, 0 + this.hudPadY, 0, this.saveData.getHp() * 100 / this.saveData.getMaxHp(), 66, this.barPathsA, 0, 0);
			this.hudBars[3] = new GaugeBar(this.headPic.getWidth() + this.hudPadX, 12 + this.hudPadY, 0, this.saveData.points * 100 / 100, 66, this.tonePaths, 2, 2);
		}

		Globals.refreshHud = false;
	}

	/**
	 * Two passes over the grid. The first counts cells whose object id is from 2 to 64 and removes
	 * those the story or the defeated list has retired; the second builds one PlayerCharacter per
	 * remaining cell. Rows run in the outer loop, so x here is a row index and y a column index.
	 */
	private void spawnMonsters() {
		int rows = this.tiles.length;
		int cols = this.tiles[0].length;
		int monsterCount = 0;

		for (int x = 0; x < rows; x++) {
			for (int y = 0; y < cols; y++) {

				int tileID;
				if ((tileID = GameReset.layer(2, this.tiles[x][y])) > 1 && tileID <= 64) {
					monsterCount++;

					// 剧情推进后移除对应怪物
					if (GameReset.mapId == 3) {
						// When map progress has passed a threshold, the object byte is cleared and
						// the method returns at once, so no monster array is built for this map.
						if (this.saveData.roster().progress[3] > 1026) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 8) {
						if (this.saveData.roster().progress[3] > 1025) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 14) {
						if ((this.saveData.roster().progress[4] > 1284)
								|| (this.saveData.roster().progress[4] < 1282)) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 17) {
						if ((this.saveData.roster().progress[4] > 1286)
								|| (this.saveData.roster().progress[4] < 1284)) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 11) {
						if (this.saveData.roster().progress[4] > 1282) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 13) {
						if (this.saveData.roster().progress[5] > 1540) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 19) {
						if (this.saveData.roster().progress[5] > 1537) {
							this.tiles[x][y] &= ~0x00ff0000;
							return;
						}
					} else if (GameReset.mapId == 12) {
						// Map 12 always clears these cells and resets the count, so only cells
						// counted after this one can still create monsters.
						this.tiles[x][y] &= ~0x00ff0000;
						monsterCount = 0;
					}

					// On maps other than 1, a cell whose id is in the defeated list is cleared,
					// and is taken off the count.
					if (GameReset.mapId > 1) {
						if (this.saveData.roster().defeated != null) {
							for (int j = 0; j < this.saveData.roster().defeated.length; j++) {
								if (tileID == this.saveData.roster().defeated[j]) {
									this.tiles[x][y] &= ~0x00ff0000;
									monsterCount--;
									break;
								}
							}
						}
					}
				}
			}
		}

		// A count of zero leaves monsters null; code that later reads monsters with no null check
		// then depends on the map having at least one monster.
		if (monsterCount > 0) {
			int enemyIndex = 0;
			this.monsters = new PlayerCharacter[monsterCount];

			for (int x = 0; x < rows; x++) {
				for (int y = 0; y < cols; y++) {
					int tileID;
					if (GameReset.layer(2, this.tiles[x][y]) > 0 && GameReset.layer(2, this.tiles[x][y]) <= 64) {
						this.monsters[enemyIndex] = new PlayerCharacter(1);
						tileID = GameReset.layer(2, this.tiles[x][y]);

						// Once progress[1] is above 513, a tile with id 15 spawns id 64 and a tile
						// with id 64 spawns id 65. setSpriteId below still records the raw tile
						// id, so lookups by targetId keep matching the tile.
						if (this.saveData.roster().progress[1] > 513) {
							if (tileID == 15)
								tileID = 64;
							else if (tileID == 64)
								tileID = 65;
						}
						// The grid cell becomes pixel coordinates one row up: row 5, column 3
						// gives x = 48, y = 64.
						this.monsters[enemyIndex].setX(y << 4);
						this.monsters[enemyIndex].setY(x - 1 << 4);

						this.monsters[enemyIndex].roster().addMember(tileID);
						// The leader is set to level 100 and bonus 20; companions get bonus 10.
						this.monsters[enemyIndex].roster().member(0).setLevel(100);
						PlayerCharacter.applyStageBonus(this.monsters[enemyIndex].roster().member(0));
						this.monsters[enemyIndex].loadStats(0);
						this.monsters[enemyIndex].setSpriteId(GameReset.layer(2, this.tiles[x][y]));
						this.monsters[enemyIndex].roster().member(0).setBonus(20);

						// 同行的随从
						for (int k = 0; k < 3; k++) {
							// Up to three companion ids are read from consecutive attributes
							// starting at Card.companionAttr; the first zero ends the list.
							if (this.monsters[enemyIndex].roster().member(0).getValue(Card.companionAttr + k) != 0) {
								this.monsters[enemyIndex].roster().addMember(this.monsters[enemyIndex].roster().member(0).getValue(Card.companionAttr + k));
								this.monsters[enemyIndex].roster().member(k + 1).setBonus(10);
							} else
								break;
						}

						// The leader is moved to the end of the roster; lastMember and the many
						// member(size - 1) calls depend on this. For example, [leader, A, B]
						// becomes [A, B, leader].
						if (this.monsters[enemyIndex].roster().members().size() > 1) {
							this.monsters[enemyIndex].roster().members().addElement(this.monsters[enemyIndex].roster().member(0));
							this.monsters[enemyIndex].roster().members().removeElementAt(0);
						}

						enemyIndex++;
					}
				}
			}
		}
	}

	public final void onPaint(Graphics g) {
		if (Globals.gameMode != 5) {
			paintMap(g);
		}
		if (Globals.gameMode != 5) {
			if (this.lable == null)
				this.lable = ResourceLoader.loadImage("/res/part/lable");
			// Anchor 24 is TOP|RIGHT, so the label hugs the top-right corner 1 px in.
			g.setColor(10227728);
			g.drawImage(this.lable, Display2.width - 1, 1, 24);
			// Centres the map name in a 96 px label: with 4 characters of width 12 the offset is
			// (96 - 48) >> 1 = 24. The result is cast to byte and goes negative for names wider
			// than 96 px.
			byte nameOffset = (byte) (96 - this.mapData.name(1).length() * Display2.charWidth >> 1);
			GlyphRenderer.drawString(g, this.mapData.name(1), Display2.width - nameOffset, 3, 24, 16777215, 8464399);
		}
		// Anchor 40 is BOTTOM|RIGHT for the corner icon, and anchor 3 centres the second image 2
		// px up and left of the icon's centre.
		int iconX = Display2.width - 5;
		int iconY = Display2.height - 3;
		g.drawImage(this.cornerIcon, iconX, iconY, 40);
		g.drawImage(this.fontImage, iconX - (this.cornerIcon.getWidth() >> 1) - 2,
				iconY - (this.cornerIcon.getHeight() >> 1) - 2, 3);
	}

	private void paintMap(Graphics g) {
		// Maps above 28 are drawn on a black background and shifted by the camera offsets; the
		// matching negative translate near the end of paintMap restores the origin.
		if (GameReset.mapId > 28) {
			g.setColor(0);
			g.fillRect(0, 0, camera.viewWidth, camera.viewHeight);
			g.translate(camera.offsetX, camera.offsetY);
		}
		// sprites_YSet is kept sorted by depth so that drawSorted paints back to front; sprites_Id
		// records which map-1 object groups were already added this frame, so each group is added
		// once.
		Vector sprites_YSet = new Vector();
		Vector sprites_Id = new Vector();
		// Reset every frame; addSprite sets it again if anything near the player overlaps it, and
		// stepPlayer reads it on the next key press.
		this.hitFlag = false;

		insertSorted(sprites_YSet, new SortedSprite(this.player));

		// Before the intro decision every NPC is drawn; afterwards only active ones. Collided is
		// cleared here and set again by addSprite when an NPC touches an object.
		if (GameReset.mapId < 28 && Globals.gameMode != 5) {
			for (int m = this.npcs.length - 1; m >= 0; m--) {
				if (this.introPhase == 1 && this.npcs[m].active == 1) {
					insertSorted(sprites_YSet, new SortedSprite(this.npcs[m]));
					this.npcs[m].setCollided(false);
				} else if (this.introPhase == 0) {
					insertSorted(sprites_YSet, new SortedSprite(this.npcs[m]));
					this.npcs[m].setCollided(false);
				}
			}
		}

		// From battleMode 2 onward the PlayerDoor object is part of the depth-sorted draw.
		if (battleMode >= 2) {
			insertSorted(sprites_YSet, new SortedSprite(this.playerDoor));
		}

		// The follower is drawn while chapter progress still equals the value saved in
		// followerQuest, during the listed progress range, or when the player has a follower.
		// ensureFollower creates it on demand.
		if (this.followerQuest == this.saveData.roster().progress[Globals.chapter]) {
			ensureFollower();
			insertSorted(sprites_YSet, new SortedSprite(this.follower));
		}

		// 同行NPC
		if (((this.saveData.roster().progress[0] > 257 && this.saveData.roster().progress[0] <= 260)
				|| this.saveData.roster().progress[0] == 263) && this.follower != null) {
			insertSorted(sprites_YSet, new SortedSprite(this.follower));
		} else if (this.player.hasFollower && this.follower != null) {
			insertSorted(sprites_YSet, new SortedSprite(this.follower));
		}

		// Tile window in columns and rows: one column of margin on the left and four on the right,
		// clamped to the map. For example, camera.x = 40 gives column 2, so columns 1 to 6 + cols
		// are scanned. The extra margin lets tall objects whose cell is just off-screen still be
		// added.
		int leftBound = (camera.x >> 4) - 1;
		if (leftBound < 0)
			leftBound = 0;
		int rightBound = leftBound + camera.cols + 4;
		if (rightBound > camera.mapCols)
			rightBound = camera.mapCols;

		int topBound = camera.y >> 4;
		if (topBound < 0)
			topBound = 0;
		int bottomBound = topBound + camera.rows + 3;
		if (bottomBound > camera.mapRows)
			bottomBound = camera.mapRows;

		// A second, tighter window with no margin, clamped in the same way.
		int leftOffset2 = camera.x >> 4;
		if (leftOffset2 < 0)
			leftOffset2 = 0;
		int rightBound2 = leftOffset2 + camera.cols + 1;
		if (rightBound2 > camera.mapCols)
			rightBound2 = camera.mapCols;

		int topOffset2 = camera.y >> 4;
		if (topOffset2 < 0)
			topOffset2 = 0;
		int bottomBound2 = topOffset2 + camera.rows + 1;
		if (bottomBound2 > camera.mapRows)
			bottomBound2 = camera.mapRows;

		// Makes the shared water animation advance at most once per paint, however many water
		// tiles are visible.
		boolean waterStepped = false;

		for (int y = topBound; y < bottomBound; y++) {
			for (int x = leftBound; x < rightBound; x++) {
				if ((x >= leftOffset2) || (x < rightBound2)
						|| (y >= topOffset2) || (y < bottomBound2)) {
					// Low byte is the ground tile id, the second byte an optional overlay tile id
					// drawn on top of it.
					int animTileId = this.tiles[y][x] & 0xff;
					int frameX = this.tiles[y][x] >>> 8 & 0xff;

					boolean needsUpdate = true;
					if (this.tileAnimFrames != null) {
						// These five ids all show the same water frame. The timer is checked
						// before it is decremented, so with a reset value of 4 the frame changes
						// every fifth paint.
						switch (animTileId) {
						case 4:
						case 134:
						case 135:
						case 149:
						case 150:
							animTileId = this.tileAnimFrames[camera.waterFrame];
							needsUpdate = false;

							// 水面动画每帧只推进一次
							if (!waterStepped) {
								if (camera.waterTimer-- <= 0) {
									if (camera.waterFrame < this.tileAnimFrames.length - 1) {
										camera.waterFrame++;
									} else {
										camera.waterFrame = 0;
									}
									camera.waterTimer = 4;
								}
								waterStepped = true;
							}
							break;
						default:
							break;
						}
					}

					// Each of the six ids takes its frame from its own row of tileAnimIndex; water
					// tiles skip this because needsUpdate was cleared.
					if (this.tileAnimIndex != null && needsUpdate) {
						switch (animTileId) {
						case 102:
							animTileId = this.tileAnimIndex[0][camera.animFrame];
							break;
						case 117:
							animTileId = this.tileAnimIndex[1][camera.animFrame];
							break;
						case 132:
							animTileId = this.tileAnimIndex[2][camera.animFrame];
							break;
						case 147:
							animTileId = this.tileAnimIndex[3][camera.animFrame];
							break;
						case 162:
							animTileId = this.tileAnimIndex[4][camera.animFrame];
							break;
						case 177:
							animTileId = this.tileAnimIndex[5][camera.animFrame];
							break;
						default:
							break;
						}
					}

					// Tile to screen position: column 5 with camera.x = 70 is drawn at 80 - 70 =
					// 10.
					int screenX = (x << 4) - camera.x;
					int screenY = (y << 4) - camera.y;

					// Anchor 20 is TOP|LEFT.
					g.drawImage(this.tileImages[animTileId - 1], screenX, screenY, 20);

					if (frameX != 0) {
						g.drawImage(this.tileImages[frameX - 1], screenX, screenY, 20);
					}
				}

				/* 人物等物体处理 */
				int spriteId;
				// The third byte names an object placed on this cell; zero means the cell has
				// none.
				if ((spriteId = this.tiles[y][x] >>> 16 & 0xff) != 0) {

					// MemoryUtil caches one sprite per id string, so every cell with the same
					// id reuses one instance, moved with placeAt before being added.
					String tileKey = String.valueOf(spriteId);
					switch (spriteId) {
					case 71:
					case 74:
					case 75:
					case 76:
					case 79:
					case 97:
					case 186: {
						if (!MemoryUtil.has(tileKey)) {
							MemoryUtil.put(tileKey, new TileMap2(spriteId));
						}

						BaseSprite scene = (TileMap2) MemoryUtil.get(tileKey);
						scene.placeAt(x, y);
						scene.setId(spriteId);
						scene.setOrigin(x, y);

						// During an encounter, objects are tested against the rival when one
						// exists, so its sweep can see them; otherwise against the player.
						if (battleMode > 0) {
							if (this.ally != null) {
								addSprite(sprites_YSet, this.ally, scene, spriteId);
							} else {
								addSprite(sprites_YSet, this.player, scene, spriteId);
							}
						} else {
							addSprite(sprites_YSet, this.player, scene, spriteId);
						}
						break;
					}
					case 78:
					case 95:
					case 96:
					case 140:
					case 162:
					case 184: {
						// On map 29 these objects appear only while progress[1] is 527.
						if (GameReset.mapId == 29 && this.saveData.roster().progress[1] != 527) {
							break;
						}
						if (!MemoryUtil.has(tileKey)) {
							MemoryUtil.put(tileKey, new AnimatedSprite(spriteId));
						}

						BaseSprite box = (AnimatedSprite) MemoryUtil.get(tileKey);
						box.placeAt(x, y);
						box.setId(spriteId);
						box.setOrigin(x, y);

						if (battleMode > 0) {
							if (this.ally != null) {
								addSprite(sprites_YSet, this.ally, box, spriteId);
							} else {
								addSprite(sprites_YSet, this.player, box, spriteId);
							}
						} else {
							addSprite(sprites_YSet, this.player, box, spriteId);
						}
						break;
					}
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
						// 宝箱
						if (Globals.gameMode != 5) {
							if (!MemoryUtil.has(tileKey)) {
								MemoryUtil.put(tileKey, new PlayerDoorSprite(spriteId, ResourceLoader.loadImage("/res/map/box/0")));
							}

							PlayerDoorSprite door = (PlayerDoorSprite) MemoryUtil.get(tileKey);
							door.placeAt(x + 1, y);
							door.setId(spriteId);
							door.setOrigin(x, y);

							if ((StageRecords.records[GameReset.mapId - 1][spriteId - 101] & 0x10) == 16) {
								door.setOpened(1);
							}

							if (battleMode > 0) {
								if (this.ally != null) {
									addSprite(sprites_YSet, this.ally, door, spriteId);
								} else {
									addSprite(sprites_YSet, this.player, door, spriteId);
								}
							} else {
								addSprite(sprites_YSet, this.player, door, spriteId);
							}
						}
						break;
					case 143:
					case 167:
					case 170:
					case 173: {
						if (!MemoryUtil.has(tileKey)) {
							MemoryUtil.put(tileKey, new MapObject(spriteId));
						}

						MapObject particle = (MapObject) MemoryUtil.get(tileKey);
						particle.placeAt(x, y);
						particle.setId(spriteId);

						if (battleMode > 0) {
							if (this.ally != null) {
								addSprite(sprites_YSet, this.ally, particle, spriteId);
							} else {
								addSprite(sprites_YSet, this.player, particle, spriteId);
							}
						} else {
							addSprite(sprites_YSet, this.player, particle, spriteId);
						}
						break;
					}
					default:
						break;
					}
					// Map 1 marker ids 111 to 114 each add a fixed group of objects; sprites_Id
					// makes sure a group is added once even if several cells carry its marker.
					if (GameReset.mapId == 1 && spriteId >= 111 && spriteId <= 114) {
						switch (spriteId) {
						case 111:
							if (!sprites_Id.contains("111")) {
								sprites_Id.addElement("111");
								addBlockers(sprites_YSet);
							}
							break;
						case 112:
							if (!sprites_Id.contains("112")) {
								sprites_Id.addElement("112");
								addPickupsA(sprites_YSet);
							}
							break;
						case 113:
							if (!sprites_Id.contains("113")) {
								sprites_Id.addElement("113");
								addPickupsB(sprites_YSet);
							}
							break;
						case 114:
							if (!sprites_Id.contains("114")) {
								sprites_Id.addElement("114");
								addPickupsC(sprites_YSet);
							}
							break;
						default:
							break;
						}
					}
					// Monster ids 3 to 64, except 9. On the listed maps, progress past a threshold
					// clears the cell and nulls the first monster entry, and continue skips
					// drawing it.
					if (spriteId > 2 && spriteId <= 64 && spriteId != 9) {

						// 剧情推进后移除对应怪物
						switch (GameReset.mapId) {
						case 3:
							if (this.saveData.roster().progress[3] > 1027) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						case 11:
							if (this.saveData.roster().progress[4] > 1282) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						case 13:
							if (this.saveData.roster().progress[5] > 1540) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						case 14:
							if (this.saveData.roster().progress[4] > 1284) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						case 17:
							if (this.saveData.roster().progress[4] > 1286) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						case 19:
							if (this.saveData.roster().progress[5] > 1537) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						case 26:
							if (this.saveData.roster().progress[1] > 525) {
								if (this.monsters != null) {
									this.monsters[0] = null;
								}
								this.tiles[y][x] &= ~0x00ff0000;
								continue;
							}
							break;
						default:
							break;
						}

						// The sprite for an id is built on first sight. Id 14 uses a fixed fighter
						// image, found by scanning monsters for the one whose leader's sprite
						// attribute matches; other ids get an NpcSprite.
						if (!MemoryUtil.has(tileKey)) {
							String imagePath = null;
							if (spriteId == 9 || spriteId == 14) {
								for (int foundIdx = 0; foundIdx < this.monsters.length; foundIdx++) {
									if (this.monsters[foundIdx].roster().member(this.monsters[foundIdx].roster().size() - 1).getValue(Card.spriteAttr) != spriteId) {
										continue;
									}
									if (spriteId == 14) {
										imagePath = "/res/fnpc/16";
									} else if (spriteId == 12 && GameReset.mapId == 14) {
										imagePath = "/res/fnpc/13";
									} else {
										imagePath = "/res/fnpc/" + this.monsters[foundIdx].roster().member(this.monsters[foundIdx].roster().size() - 1).getValue(Card.imageAttr);
									}
									break;
								}
								MemoryUtil.put(tileKey, new BoxedSprite(ResourceLoader.loadImage(imagePath)));
							} else {
								MemoryUtil.put(tileKey, new NpcSprite(spriteId));
							}
						}

						// This id list decides which cached class is read back: the listed ids as
						// NpcSprite, which also animates every frame, and the rest as
						// BoxedSprite.
						if (spriteId >= 3 && spriteId <= 8 || spriteId >= 10 && spriteId <= 12 || spriteId == 13 || spriteId >= 15 && spriteId <= 23 || spriteId == 64) {

							NpcSprite npcSprite = (NpcSprite) MemoryUtil.get(tileKey);
							npcSprite.placeAt(x, y);
							npcSprite.setId(spriteId);

							if (battleMode > 0) {
								if (this.ally != null) {
									addSprite(sprites_YSet, this.ally, npcSprite, spriteId);
								} else {
									addSprite(sprites_YSet, this.player, npcSprite, spriteId);
								}
							} else {
								addSprite(sprites_YSet, this.player, npcSprite, spriteId);
							}
							npcSprite.animate();
						} else {
							BoxedSprite fighter = (BoxedSprite) MemoryUtil.get(tileKey);
							fighter.placeAt(x, y);
							fighter.setId(spriteId);

							if (battleMode > 0) {
								if (this.ally != null) {
									addSprite(sprites_YSet, this.ally, fighter, spriteId);
								} else {
									addSprite(sprites_YSet, this.player, fighter, spriteId);
								}
							} else {
								addSprite(sprites_YSet, this.player, fighter, spriteId);
							}
						}
					}
					// Id 9 stays on the map until progress[3] passes 1025; after that its cell is
					// cleared and the first monster entry is nulled.
					if (spriteId == 9) {
						if (this.saveData.roster().progress[3] > 1025) {
							this.tiles[y][x] &= ~0x00ff0000;
							if (this.monsters != null) {
								this.monsters[0] = null;
							}
						} else {
							if (!MemoryUtil.has(tileKey)) {
								MemoryUtil.put(tileKey, new AnimatedSprite(spriteId));
							}
							BaseSprite box = (AnimatedSprite) MemoryUtil.get(tileKey);
							box.placeAt(x, y);
							box.setId(spriteId);
							box.setOrigin(x, y);

							if (battleMode > 0) {
								if (this.ally != null) {
									addSprite(sprites_YSet, this.ally, box, spriteId);
								} else {
									addSprite(sprites_YSet, this.player, box, spriteId);
								}
							} else {
								addSprite(sprites_YSet, this.player, box, spriteId);
							}
						}
					}
				}
			}
		}

		// Everything is drawn in depth order, and the per-frame lists are emptied so the next
		// paint starts fresh.
		drawSorted(g, sprites_YSet);
		sprites_YSet.removeAllElements();
		sprites_Id.removeAllElements();
		camera.paintOverlay(g);

		// 首次绘制时决定地图上的NPC是否出现
		if ((this.introPhase == 0) && (GameReset.mapId < 28)) {
			// One-time decision per scene. Each NPC makes one wander attempt; an NPC that could
			// move becomes active with speed 1, and 4 of the 7 values below 7 make it a
			// challenger, while the others remember a random item name. NPCs that could not move
			// are hidden and lose their contacts.
			this.introPhase = 1;
			for (int m = this.npcs.length - 1; m >= 0; m--) {
				this.npcs[m].wander(this.mapData, this.tiles, camera);
				if (!this.npcs[m].stuck && this.npcs[m].moveDistance() > 0) {
					this.npcs[m].active = 1;

					if (GameUtil.randomBelow(7) < 4) {
						this.npcs[m].challenger = 1;
					} else {
						Card loot = new Card(GameUtil.randomBelow(44) + 20, true);
						this.allyNames[m] = loot.getName();
					}
					this.npcs[m].setSpeed(1);
					this.npcs[m].setMoveDistance(1);
				} else {
					this.npcs[m].active = 0;
					this.npcs[m].contacts().removeAllElements();
				}
			}
		}

		GlyphRenderer.resetClip(g);

		// Walk-out phase of an encounter: moveAlly steps the rival away until it arrives, while
		// the tick counter drives a short scripted animation.
		if (battleMode == 1) {

			if (this.ganImage == null) {
				this.ganImage = ResourceLoader.loadImage("/res/map/gan");
			}

			if (!this.aiArrived) {
				moveAlly();
			}

			// Below 15 the player is turned in place, and a frame can add two ticks. Ticks 15 to
			// 19 draw the image at the player, 20 to 24 draw it raised by introOffsetY, and from
			// 25 the counter holds until the rival has arrived.
			if (this.ganTicks < 5) {
				this.ganTicks++;
				this.player.setDirection((byte) 2);
			} else if (this.ganTicks < 10) {
				this.ganTicks++;
				this.player.setDirection((byte) 1);
			}

			if (this.ganTicks < 15) {
				this.ganTicks++;
				this.player.setDirection((byte) 3);
			} else if (this.ganTicks < 20) {
				g.drawImage(this.ganImage, this.player.x() + this.introOffsetX - camera.x,
						this.player.y() - camera.y, 36);
				this.ganTicks++;
			} else if (this.ganTicks < 25) {
				g.drawImage(this.ganImage, this.player.x() + this.introOffsetX - camera.x,
						this.player.y() - camera.y + this.introOffsetY, 36);
				this.ganTicks++;

				// Door images are loaded ahead while the animation runs, so the next phase does
				// not have to wait for them.
				if (this.ganTicks == 22) {
					ResourceLoader.preload(this.doorPaths);
				}
			} else if (this.ganTicks < 30) {
				g.drawImage(this.ganImage, this.player.x() + this.introOffsetX - camera.x,
						this.player.y() - camera.y, 36);

				// PlayerDoor receives screen-relative positions for both figures and the rival's
				// facing as its approach. ally is then set to null, so later paints test objects
				// against the player again.
				if (this.aiArrived) {
					battleMode = 2;

					if (this.playerDoor == null) {
						this.playerDoor = new PlayerDoor();
					}

					this.playerDoor.originX = this.ally.x() - camera.x;
					this.playerDoor.originY = this.ally.y() - camera.y;
					this.playerDoor.state = this.ally.direction();
					this.playerDoor.clipX = this.player.x() - camera.x;
					this.playerDoor.clipY = this.player.y() - camera.y;
					this.playerDoor.extraOffset = (short) camera.y;

					this.ally = null;
					this.playerDoor.start();
				}
			}
		} else if (battleMode == 3) {

			// Walk-back phase. The player is turned to face the rival, and the rival steps 2 px
			// per frame until it is close enough; then battleMode becomes 6, pendingAction is set
			// and the challenge line is shown.
			pendingEvent = 0;
			switch (this.playerDoor.state) {
			case 0:
				this.player.setDirection((byte) 1);

				if (this.playerDoor.rival().direction() == 3) {
					this.playerDoor.rival().moveX(2);
					this.playerDoor.rival().advance();

					if (this.playerDoor.rival().x() >= this.player.x() - camera.x) {
						this.playerDoor.rival().setDirection((byte) 0);
					}
				} else if (this.playerDoor.rival().y() - this.player.y() + camera.y >= this.chaseRangeY) {
					this.playerDoor.rival().moveY(-2);
					this.playerDoor.rival().advance();
				} else {
					// Reached once the vertical gap drops below chaseRangeY; approach 1 below uses
					// chaseRangeY + 4, and the horizontal cases use chaseRangeY - 20, which is 5
					// px.
					battleMode = 6;
					Globals.pendingAction = 1;
					SceneStack.pushScene(new EventPanel(1,
							"\u4f60\u770b\u8d77\u6765\u5f88\u5f3a\u7684\u6837\u5b50\uff0c\u8981\u4e0d\u8981\u6765\u8bd5\u4e00\u4e0b\uff0c\u770b\u770b\u8c01\u66f4\u5f3a\u3002",
							this.saveData, this.player));
				}
				break;
			case 1:
				this.player.setDirection((byte) 0);

				if (this.playerDoor.rival().direction() == 2) {
					this.playerDoor.rival().moveX(-2);
					this.playerDoor.rival().advance();

					if (this.playerDoor.rival().x() <= this.player.x() - camera.x) {
						this.playerDoor.rival().setDirection((byte) 1);
					}
				} else if (this.player.y() - camera.y - this.playerDoor.rival().y() >= this.chaseRangeY + 4) {
					this.playerDoor.rival().moveY(2);
					this.playerDoor.rival().advance();
				} else {
					battleMode = 6;
					Globals.pendingAction = 1;
					SceneStack.pushScene(new EventPanel(1,
							"   \u6211\u611f\u53d7\u5230\u4e86\u6218\u6597\u7684\u6c14\u606f\uff0c\u662f\u4f60\u5f15\u6765\u7684\u5417\uff1f",
							this.saveData, this.player));
				}
				break;
			case 2:
				this.player.setDirection((byte) 3);

				if (this.playerDoor.rival().x() - this.player.right() + camera.x >= this.chaseRangeY - 20) {
					this.playerDoor.rival().moveX(-2);
					this.playerDoor.rival().advance();
				} else {
					battleMode = 6;
					Globals.pendingAction = 1;
					SceneStack.pushScene(new EventPanel(1,
							"   \u6b7b\u6216\u751f\uff0c\u5c31\u7528\u4f60\u624b\u4e2d\u7684\u6b66\u5668\u6765\u4f5c\u56de\u7b54\u5427\u3002",
							this.saveData, this.player));
				}
				break;
			case 3:
				this.player.setDirection((byte) 2);

				if (this.player.x() - camera.x - this.playerDoor.rival().right() >= this.chaseRangeY - 20) {
					this.playerDoor.rival().moveX(2);
					this.playerDoor.rival().advance();
				} else {
					battleMode = 6;
					Globals.pendingAction = 1;
					SceneStack.pushScene(new EventPanel(1, "   \u95ea\u5f00\uff0c\u522b\u963b\u6321\u6211\u3002",
							this.saveData, this.player));
				}
				break;
			// Approach 5 means moveAlly ran out of directions, so the dialog starts at once with
			// no walk.
			case 5:
				battleMode = 6;
				Globals.pendingAction = 1;
				SceneStack.pushScene(new EventPanel(1, "   \u7a81\u7136\u906d\u9047\u654c\u88ad\uff01",
						this.saveData, this.player));
				break;
			default:
				break;
			}
		}
		// Popups are drawn after the map sprites and before the translate is undone.
		paintPopup(g);

		if (GameReset.mapId > 28) {
			g.translate(-camera.offsetX, -camera.offsetY);
		}

		// 玩家靠近左上角时收起状态栏
		if (this.zone != 1) {

			// Away from the top-left zone the HUD slides back down 5 px per frame until scrollY
			// reaches 0.
			if (this.scrollY < 0) {
				this.scrollY += 5;
			}
			if (this.scrollY > 0) {
				this.scrollY = 0;
			}

			paintHud(g);

		} else if (this.zone == 1) {

			// In the top-left zone it slides up 5 px per frame and settles at -(20 + 25 + 6) =
			// -51: from -45 one more step gives -50, which is snapped to -51.
			if (this.scrollY > -this.hudOffsetY - 25 - this.hudPadY) {
				this.scrollY -= 5;
			}
			if (this.scrollY < -this.hudOffsetY - 25) {
				this.scrollY = -this.hudOffsetY - 25 - this.hudPadY;
			}

			paintHud(g);
		}
		GlyphRenderer.resetClip(g);

		// The menu button is hidden while the player stands in the bottom-left zone.
		if (this.zone != 2) {
			g.drawImage(this.menuFrame, this.baseX, this.baseY, 36);
			g.drawImage(this.menuLabel, this.baseX + this.shadowX, this.baseY - this.shadowY, 36);
		}
	}

	private void paintPopup(Graphics g) {
		switch (screenState) {
		// The interaction menu is drawn at the position openBattle chose, with the gliding cursor
		// on the selected row.
		case SCENE_BOX:
			if (this.battleMenu != null) {
				this.battleMenu.paint(g, this.popupX, this.popupY);
			}
			drawCursor(g, this.selX, this.selY);
			return;

		case SCENE_MESSAGE_BOX:

			// When the box's paint returns true, the buttons and text are skipped for this frame.
			if (this.messageBox.drawFrame(g, this.boxHeight, 16))
				return;
			for (int i = 0; i < 2; i++) {

				if (this.dialogSelect == i) {

					// The cursor target goes under the selected button: x is the box x plus 27
					// (half of textWidth 55), plus (box width - 55) for the second button.
					this.selX = (short) (this.messageBox.x
							+ (this.textWidth >> 1) + (this.messageBox.width - this.textWidth)
							* i);
					this.selY = (short) (this.messageBox.y + this.boxHeight + 8);

					// The selected button uses the highlighted frame; each button's label comes
					// from fontPaths by index.
					this.dialog.drawPair(g,
							ResourceLoader.loadImage(this.partPaths[1]),
							ResourceLoader.loadImage(this.fontPaths[i]),
							this.messageBox.x + 4 + (this.messageBox.width - this.textWidth)
									* i, this.messageBox.y + this.boxHeight - 5);

				} else {
					this.dialog.drawPair(g,
							ResourceLoader.loadImage(this.partPaths[0]),
							ResourceLoader.loadImage(this.fontPaths[i]),
							this.messageBox.x + 4 + (this.messageBox.width - this.textWidth)
									* i, this.messageBox.y + this.boxHeight - 5);
				}
			}

			// The prompt is wrapped into a region three text lines tall inside the box.
			GlyphRenderer.drawText(
					g,
					this.padding + 20,
					this.messageBox.y + 16,
					this.messageBox.width - 20,
					(Display2.fontHeight + 1) * 3,
					this.dialogText, 8464399);

			drawCursor(g, this.selX, this.selY);
			return;
		// Plain text box with no buttons; any key closes it in onKeyPressed.
		case SCENE_TEXT:
			if (this.messageBox.drawFrame(g, this.boxHeight, 16))
				return;

			g.setColor(8464399);
			GlyphRenderer.drawText(
					g,
					this.padding + 20,
					this.messageBox.y + 16,
					this.messageBox.width - 20,
					(Display2.fontHeight + 1) * 3, this.dialogText, 8464399);
			break;
		default:
			break;
		}
	}

	private void paintHud(Graphics g) {
		GlyphRenderer.resetClip(g);

		// Portrait and bars 0 and 1 sit hudOffsetY below the top bar, and every element adds
		// scrollY so the whole HUD slides together.
		if (this.portrait != null) {
			g.drawImage(this.portrait, (this.headPic.getWidth() >> 1) - 4,
					this.hudOffsetY + this.scrollY + this.hudPadY, 0);

			this.hudBars[0].setY(this.hudOffsetY + this.scrollY + this.hudPadY);
			this.hudBars[0].paint(g);

			this.hudBars[1].setY(this.hudOffsetY + 12 + this.scrollY + this.hudPadY);
			this.hudBars[1].paint(g);
		}

		this.hudBars[2].setY(this.scrollY + this.hudPadY);
		this.hudBars[2].paint(g);

		this.hudBars[3].setY(12 + this.scrollY + this.hudPadY);
		this.hudBars[3].paint(g);

		GlyphRenderer.resetClip(g);
		g.drawImage(this.headPic, this.hudPadX, this.scrollY + this.hudPadY, 0);

		// The top bar is drawn last, so it covers the upper edge of the bars.
		g.drawImage(this.topBar, 0, this.scrollY, 0);
	}

	public final void onPaintMenu(Graphics g) {
		switch (screenState) {
		case SCENE_MENU: {
			// Eight items are stacked upward from baseY. Each frame an item's offset grows by 14
			// until it reaches menuStep * (7 - i); item 0 stops at 196 after 14 frames, and item 7
			// never moves. The selected item also sets the cursor target just right of it.
			int length = this.menuImagePaths.length - 1;
			for (int i = 0; i <= length; i++) {

				if (i == this.menuIndex) {
					g.drawImage(ResourceLoader.loadImage(this.partPaths[1]), this.baseX,
							this.baseY - this.menuOffsets[i], 36);
					this.selX = this.baseX + this.menuSpacing;
					this.selY = this.baseY - this.menuOffsets[i] - this.menuStep + 10;
				} else {
					g.drawImage(ResourceLoader.loadImage(this.partPaths[0]), this.baseX,
							this.baseY - this.menuOffsets[i], 36);
				}

				g.drawImage(ResourceLoader.loadImage(this.menuImagePaths[i]), this.baseX
						+ this.shadowX, this.baseY - this.shadowY
						- this.menuOffsets[i], 36);

				// 菜单项逐个展开
				if (this.menuOffsets[i] < this.menuStep * (length - i))
					this.menuOffsets[i] += 14;
			}

			drawCursor(g, this.selX, this.selY);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Moves the cursor part of the way toward the target each call, using GameUtil's approach
	 * helpers, then draws it with anchor 36 (BOTTOM|LEFT).
	 */
	private void drawCursor(Graphics g, int x, int y) {
		this.cursorX = GameUtil.easeToward(x, this.cursorX);
		this.cursorY = GameUtil.easeToward(y, this.cursorY);

		g.drawImage(ResourceLoader.loadImage(this.partPaths[2]), this.cursorX, this.cursorY, 36);
	}

	/** 检查移动方向上与可交互物体的碰撞 */
	private void sweepEntity(Anchor entity01) {
		// For each nearby object queued by the last paint, the planned move distance is reduced
		// while the moved hit box would still overlap it. If it drops to zero the sprite is
		// blocked: the object becomes the target, walking stops and a touched NPC is told which
		// way to face.
		this.targetId = 0;
		this.mapName = null;
		Enumeration elem = this.pendingSprites.elements();

		while (elem.hasMoreElements()) {
			SortedSprite container = (SortedSprite) elem.nextElement();

			// The current planned distance, as moveEntity left it, is the starting point of the
			// back-off.
			byte collisionTick = (byte) entity01.moveDistance();

			switch (entity01.direction()) {
			case 0:
				// Upward moves try at most speed() reductions. For example, with distance 4 and
				// overlaps at 4 and 3 but not at 2, the sprite ends up moving 2 px.
				for (int step = 0; step < entity01.speed(); step++) {
					if (GameUtil.intersects(container.box()[0], container.box()[1],
							container.box()[2], container.box()[3],
							entity01.hitBox()[0], entity01.hitBox()[1] - collisionTick,
							entity01.hitBox()[2], entity01.hitBox()[3] - collisionTick)
							&& --collisionTick == 0) {
						this.targetId = container.id();
						this.mapName = container.key();
						resetMoveHelper(entity01);
						entity01.setMoveDistance(collisionTick);

						// The argument is the direction the NPC should face: a sprite moving up
						// (0) makes the NPC face down (1), and so on for each direction.
						interactNpc(1);
						break;
					}
				}
				entity01.setMoveDistance(collisionTick);
				break;
			case 1:
				while (GameUtil.intersects(container.box()[0], container.box()[1],
						container.box()[2], container.box()[3],
						entity01.hitBox()[0], entity01.hitBox()[1]
								+ collisionTick, entity01.hitBox()[2],
						entity01.hitBox()[3] + collisionTick)) {

					if (--collisionTick == 0) {
						this.targetId = container.id();
						this.mapName = container.key();
						resetMoveHelper(entity01);
						entity01.setMoveDistance(collisionTick);

						interactNpc(0);
						break;
					}
				}
				entity01.setMoveDistance(collisionTick);
				break;
			case 2:
				while (GameUtil.intersects(container.box()[0], container.box()[1],
						container.box()[2], container.box()[3],
						entity01.hitBox()[0] - collisionTick, entity01.hitBox()[1],
						entity01.hitBox()[2] - collisionTick, entity01.hitBox()[3])) {

					if (--collisionTick == 0) {
						this.targetId = container.id();
						this.mapName = container.key();
						resetMoveHelper(entity01);
						entity01.setMoveDistance(collisionTick);

						interactNpc(3);
						break;
					}
				}
				entity01.setMoveDistance(collisionTick);
				break;
			case 3:
				while (GameUtil.intersects(container.box()[0], container.box()[1],
						container.box()[2], container.box()[3],
						entity01.hitBox()[0] + collisionTick, entity01.hitBox()[1],
						entity01.hitBox()[2] + collisionTick, entity01.hitBox()[3])) {

					if (--collisionTick == 0) {
						this.targetId = container.id();
						this.mapName = container.key();
						resetMoveHelper(entity01);
						entity01.setMoveDistance(collisionTick);

						interactNpc(2);
						break;
					}
				}
				entity01.setMoveDistance(collisionTick);
				break;
			default:
				break;
			}

			// Scanning stops at the first object after which the distance differs from full speed;
			// this includes the case where terrain had already shortened the move before the
			// sweep.
			if (collisionTick != (byte) entity01.speed()) {
				break;
			}
		}
		// The queue is emptied so the next paint refills it from scratch.
		this.pendingSprites.removeAllElements();
	}

	private void interactNpc(int dir) {
		// Only wandering NPCs (ids 120 to 124) react; the index is targetId - 120.
		if ((this.targetId >= 120) && (this.targetId <= 124)) {
			System.out.println(this.player.moveDistance());
			// On a head-on meeting the NPC is pushed 2 px against its own facing, so it backs off;
			// for example, an NPC facing up moves down 2 px. pushCount limits this to once per
			// successful move.
			if (this.pushCount == 0) {
				this.pushCount++;
				// 面对面相撞时把NPC推开一点
				if (this.npcs[this.targetId - 120].direction() == 0 && this.player.direction() == 1
						|| this.npcs[this.targetId - 120].direction() == 1 && this.player.direction() == 0) {
					switch (this.npcs[this.targetId - 120].direction()) {
					case 0:
						this.npcs[this.targetId - 120].setY(this.npcs[this.targetId - 120].y() + 2);
						break;
					case 1:
						this.npcs[this.targetId - 120].setY(this.npcs[this.targetId - 120].y() - 2);
						break;
					default:
						break;
					}
					this.npcs[this.targetId - 120].bounds();
				} else if (this.npcs[this.targetId - 120].direction() == 2 && this.player.direction() == 3
						|| this.npcs[this.targetId - 120].direction() == 3 && this.player.direction() == 2) {
					switch (this.npcs[this.targetId - 120].direction()) {
					case 2:
						this.npcs[this.targetId - 120].setX(this.npcs[this.targetId - 120].x() + 2);
						break;
					case 3:
						this.npcs[this.targetId - 120].setX(this.npcs[this.targetId - 120].x() - 2);
						break;
					default:
						break;
					}
				}
				this.npcs[this.targetId - 120].bounds();
			}

			// The NPC turns toward the player and stops walking; clearNpcTalk releases it on the
			// next movement key press.
			this.npcs[this.targetId - 120].setFacingPlayer(true);
			resetMoveHelper(this.npcs[this.targetId - 120]);
			this.npcs[this.targetId - 120].setDirection((byte) dir);
		}
	}

	/** 按深度插入，保证绘制顺序 */
	private static void insertSorted(Vector sprites_YSet, SortedSprite p) {
		// Linear insertion before the first element whose depth is not less than the new one. With
		// depths [10, 20, 30], a new 20 goes to index 1, ahead of the old 20; larger depths are
		// appended.
		int index = 0;
		boolean inserted = false;
		for (Enumeration elems = sprites_YSet.elements(); elems
				.hasMoreElements();) {
			SortedSprite temp = (SortedSprite) elems.nextElement();
			if (p.depth() <= temp.depth()) {
				inserted = true;
				break;
			}
			index++;
		}
		if (inserted)
			sprites_YSet.insertElementAt(p, index);
		else
			sprites_YSet.addElement(p);
	}

	/**
	 * Back-to-front draw, with each element offset by the static camera position.
	 */
	private static void drawSorted(Graphics g, Vector sprites_YSet) {
		for (Enumeration elems = sprites_YSet.elements(); elems
				.hasMoreElements();) {
			((SortedSprite) elems.nextElement()).draw(g, camera.x, camera.y);
		}
	}

	/**
	 * Every object is inserted for drawing. Ids 75 and 95 are never tested for proximity, so they
	 * can never block or be examined.
	 */
	private void addSprite(Vector sprites_YSet, BaseSprite target, BaseSprite w, int tileId) {
		SortedSprite p = new SortedSprite(w);
		insertSorted(sprites_YSet, p);

		// An overlap with the tested sprite marks a hit and, only while a movement key is held,
		// queues the object for the next sweep.
		if (tileId != 75 && tileId != 95
				&& GameUtil.intersects(target.getBounds(), w.getBounds())) {
			// 可接触的范围
			this.hitFlag = true;
			if (this.moveFlag) {
				this.pendingSprites.addElement(p);
			}
		}

		// With no key held, the queue is emptied on every call, so stale objects never survive a
		// release.
		if (!this.moveFlag) {
			this.pendingSprites.removeAllElements();
		}

		// NPCs collect the objects they touch as contacts only while they are walking; otherwise
		// the list is emptied. The loop runs once per added object, so an NPC touching the player
		// can be queued several times in one frame.
		if (GameReset.mapId < 28 && Globals.gameMode != 5) {
			for (int i2 = this.npcs.length - 1; i2 >= 0; i2--) {

				if ((this.introPhase == 1) && (this.npcs[i2].active == 0))
					continue;
				if (tileId != 75 && tileId != 95
						&& GameUtil.intersects(this.npcs[i2].getBounds(), w.getBounds())) {
					this.npcs[i2].setCollided(true);
					if (this.npcs[i2].walkState() == 1)
						this.npcs[i2].contacts().addElement(p);
					else
						this.npcs[i2].contacts().removeAllElements();
				}
				// An NPC overlapping the player is queued under id 120 + index, so a sweep can
				// stop at it and interactNpc can find it.
				if (tileId != 75 && tileId != 95
						&& GameUtil.intersects(this.npcs[i2].getBounds(), this.player.getBounds())) {
					this.npcs[i2].setCollided(true);
					this.hitFlag = true;
					this.npcs[i2].setId(i2 + 120);
					this.pendingSprites.addElement(new SortedSprite(this.npcs[i2]));

					if (this.npcs[i2].walkState() == 1)
						this.npcs[i2].contacts().addElement(new SortedSprite(this.player));
					else
						this.npcs[i2].contacts().removeAllElements();
				}
			}
		}
	}

	/** 计算在地形阻挡下实际可移动的距离 */
	private void moveEntity(Anchor w) {
		// Works out how far sprite w can move this step and stores it with setMoveDistance. It
		// probes the tile row or column just beyond the leading edge, 1 px at a time up to
		// maxStep, and stops at the first blocked probe. bounds() is read as x, y, width, height.
		byte step = 0;
		byte time = 1;
		int a1 = 0, b1 = 0, c1 = 0;
		// 斜坡滑动时步长固定为2
		byte maxStep = (this.blockedFlag) ? (byte) 2 : (byte) w.speed();

		// If nothing could be gained and no rival has ever been created, the matching slope
		// resolver may turn the move into a sideways slide.
		switch (w.direction()) {
		case 0:

			// Upward case: the probe row starts just above the top edge. For a top of 34 with
			// speed 4, rows 2, 2 and 1 are probed; if row 1 is blocked the move is 2 px, which
			// leaves the top at 32, flush with the tile edge.
			a1 = (w.bounds()[1] - 1 >> 4);
			b1 = w.bounds()[0] >> 4;
			c1 = w.bounds()[0] + w.bounds()[2] >> 4;

			if (a1 < 0) {
				a1 = 0;
			}

			// This loop updates the probe row in its increment clause, so each pass checks the row
			// for the next pixel.
			for (int j = 0; ((j < maxStep) && isPassable(a1, b1, c1)); a1 = w
					.bounds()[1]
					- time >> 4, j++) {

				step = time;
				if (++time == maxStep + 1)
					break;
			}
			// The number of free pixels becomes the move distance; applyMove or moveAlly later
			// applies it to the position.
			w.setMoveDistance(step);
			if ((w.moveDistance() != 0) || (this.allyActive != 0))
				return;
			resolveCollision(a1, b1, c1, w);
			break;
		case 1:

			// Downward case: probes the row below the bottom edge, clamped to the last map row.
			a1 = (w.bounds()[1] + w.bounds()[3] + 1 >> 4);
			b1 = w.bounds()[0] >> 4;
			c1 = w.bounds()[0] + w.bounds()[2] >> 4;
			// 限制边界
			if (a1 > (camera.pixelHeight >> 4) - 1) {
				a1 = (camera.pixelHeight >> 4) - 1;
			}
			// A failed probe leaves the row unchanged, so the remaining passes fail too and step
			// keeps the last free count.
			for (int j = 0; j < maxStep; j++) {

				if (isPassable(a1, b1, c1)) {

					step = time;
					if (++time == maxStep + 1)
						break;

					a1 = w.bounds()[1] + w.bounds()[3] + time >> 4;
				}
			}
			w.setMoveDistance(step);
			if ((w.moveDistance() != 0) || (this.allyActive != 0))
				return;
			resolveCollision(a1, b1, c1, w);
			break;
		case 2:

			// Leftward case: probes the column left of the sprite across its bottom and top rows,
			// using isPassableY.
			a1 = (w.bounds()[0] - 1 >> 4);
			b1 = (w.bounds()[1] + w.bounds()[3] >> 4);
			c1 = w.bounds()[1] >> 4;

			if (a1 < 0) {
				a1 = 0;
			}

			for (int j = 0; j < maxStep; j++) {

				if (isPassableY(b1, c1, a1)) {

					step = time;
					if (++time == maxStep + 1)
						break;

					a1 = w.bounds()[0] - time >> 4;
				}
			}
			w.setMoveDistance(step);
			if ((w.moveDistance() != 0) || (this.allyActive != 0))
				return;
			resolveCollisionY(b1, c1, a1, w);
			break;
		case 3:

			// Rightward case: probes the column past the right edge, clamped to the last map
			// column.
			a1 = (w.bounds()[0] + w.bounds()[2] + 1 >> 4);
			b1 = (w.bounds()[1] + w.bounds()[3] >> 4);
			c1 = w.bounds()[1] >> 4;

			if (a1 > (camera.pixelWidth >> 4) - 1) {
				a1 = (camera.pixelWidth >> 4) - 1;
			}

			for (int j = 0; j < maxStep; j++) {

				if (isPassableY(b1, c1, a1)) {

					step = time;
					if (++time == maxStep + 1)
						break;

					a1 = w.bounds()[0] + w.bounds()[2] + time >> 4;
				}
			}
			w.setMoveDistance(step);
			if ((w.moveDistance() != 0) || (this.allyActive != 0))
				return;
			resolveCollisionY(b1, c1, a1, w);
			break;
		default:
			break;
		}
	}

	/** 停止实体的移动 */
	private static void resetMoveHelper(Anchor w) {
		// Stops the walk animation and resets its step, without changing position or facing.
		w.setWalking((byte) 0);
		w.setStep(0);
	}

	/** 上下移动受阻时，按斜坡方向侧滑 */
	private void resolveCollision(int row, int leftCol, int rightCol, Anchor w) {
		// A vertical move is blocked. The layer-3 value of the blocking cell under the left edge,
		// or failing that under the right edge, is a slope id; slideDirection turns it into 0
		// (slide left) or 1 (slide right), and the move is retried sideways at 2 px.
		int staff1 = GameReset.layer(3, this.tiles[row][leftCol]);

		if (staff1 > 0) {
			// The sprite's facing is changed permanently to the slide direction, and moveEntity
			// runs again for it before the camera is re-centred.
			int motionEvent = w.slideDirection(staff1);
			if (motionEvent == 0) {
				this.blockedFlag = true;
				w.setDirection((byte) 2);
				moveEntity(w);

				camera.centerOn(this.player.x(), this.player.y());
				return;
			}
			if (motionEvent == 1) {
				this.blockedFlag = true;
				w.setDirection((byte) 3);
				moveEntity(w);

				camera.centerOn(this.player.x(), this.player.y());
				return;
			}
		} else {
			staff1 = GameReset.layer(3, this.tiles[row][rightCol]);

			if (staff1 > 0) {
				int motionEvent = w.slideDirection(staff1);
				if (motionEvent == 0) {
					this.blockedFlag = true;
					w.setDirection((byte) 2);
					moveEntity(w);

					camera.centerOn(this.player.x(), this.player.y());
					return;
				}
				if (motionEvent == 1) {
					this.blockedFlag = true;
					w.setDirection((byte) 3);
					moveEntity(w);

					camera.centerOn(this.player.x(), this.player.y());
					return;
				}
			} else {
				// With no slope on either cell the sprite simply stops.
				resetMoveHelper(w);
			}
		}
	}

	/** 判断一行中两格是否可通行 */
	private boolean isPassable(int brickY, int rightX, int leftX) {
		// Tests one row at two columns, the sprite's left and right edge columns. Indices above
		// the grid are clamped to the last row or column. A cell blocks if its layer-1 value has
		// flag 2, and it only lets the sprite through if layer 1 has flag 3 or layer 0 has flag 1.
		if (brickY > this.tiles.length - 1) {
			brickY = this.tiles.length - 1;
		}
		if (rightX > this.tiles[0].length - 1) {
			rightX = this.tiles[0].length - 1;
		}

		if (leftX > this.tiles[0].length - 1) {
			leftX = this.tiles[0].length - 1;
		}

		// Identical packed values need only one check.
		if (this.tiles[brickY][rightX] == this.tiles[brickY][leftX]) {

			if (this.mapData.hasFlag(GameReset.layer(1, this.tiles[brickY][rightX]), 2)) {
				return false;
			}

			if ((!this.mapData.hasFlag(GameReset.layer(1, this.tiles[brickY][rightX]), 3))
					&& (!this.mapData.hasFlag(GameReset.layer(0, this.tiles[brickY][rightX]), 1))) {
				return false;
			}

		} else {
			if (this.mapData.hasFlag(GameReset.layer(1, this.tiles[brickY][rightX]), 2)
					|| this.mapData.hasFlag(GameReset.layer(1, this.tiles[brickY][leftX]), 2)) {
				return false;
			}

			// For two different cells, both must pass by the same rule. For example, if the left
			// cell has only the layer-0 flag and the right cell only the layer-1 flag, both halves
			// of this condition are true and the move is blocked.
			if ((!this.mapData.hasFlag(GameReset.layer(1, this.tiles[brickY][rightX]), 3) || !this.mapData
					.hasFlag(GameReset.layer(1, this.tiles[brickY][leftX]), 3))
					&& (!this.mapData.hasFlag(GameReset.layer(0, this.tiles[brickY][rightX]), 1) || !this.mapData
							.hasFlag(GameReset.layer(0, this.tiles[brickY][leftX]), 1))) {
				return false;
			}

		}
		return true;
	}

	/** 左右移动受阻时，按斜坡方向侧滑 */
	private void resolveCollisionY(int bottomRow, int topRow, int col, Anchor w) {
		// Horizontal counterpart of resolveCollision: it checks the bottom-row cell, then the
		// top-row cell, of the blocking column, and slides up (0) or down (1).
		int staff1 = GameReset.layer(3, this.tiles[bottomRow][col]);

		if (staff1 > 0) {
			int motionEvent = w.slideDirection(staff1);

			if (motionEvent == 0) {
				this.blockedFlag = true;
				w.setDirection((byte) 0);
				moveEntity(w);
				camera.centerOn(this.player.x(), this.player.y());
				return;
			}
			if (motionEvent == 1) {
				this.blockedFlag = true;
				w.setDirection((byte) 1);
				moveEntity(w);
				camera.centerOn(this.player.x(), this.player.y());
				return;
			}
		} else {
			staff1 = GameReset.layer(3, this.tiles[topRow][col]);

			if (staff1 > 0) {
				int motionEvent = w.slideDirection(staff1);
				if (motionEvent == 0) {
					this.blockedFlag = true;
					w.setDirection((byte) 0);
					moveEntity(w);
					camera.centerOn(this.player.x(), this.player.y());
					return;
				}
				if (motionEvent == 1) {
					this.blockedFlag = true;
					w.setDirection((byte) 1);
					moveEntity(w);
					camera.centerOn(this.player.x(), this.player.y());
					return;
				}
			} else {
				resetMoveHelper(w);
			}
		}
	}

	/** 判断一列中两格是否可通行 */
	private boolean isPassableY(int myLeftX, int myTopY, int myRightX) {
		// Same rules as isPassable, but for one column at two rows: the sprite's bottom row (first
		// argument) and top row (second).
		if (myLeftX > this.tiles.length - 1) {
			myLeftX = this.tiles.length - 1;
		}
		if (myRightX > this.tiles[0].length - 1) {
			myRightX = this.tiles[0].length - 1;
		}

		if (myTopY > this.tiles.length - 1) {
			myTopY = this.tiles.length - 1;
		}
		if (this.tiles[myLeftX][myRightX] == this.tiles[myTopY][myRightX]) {
			if (this.mapData.hasFlag(GameReset.layer(1, this.tiles[myLeftX][myRightX]), 2)) {
				return false;
			}

			if ((!this.mapData.hasFlag(GameReset.layer(1, this.tiles[myLeftX][myRightX]), 3))
					&& (!this.mapData.hasFlag(GameReset.layer(0, this.tiles[myLeftX][myRightX]), 1))) {
				return false;
			}
		} else {
			if (this.mapData.hasFlag(GameReset.layer(1, this.tiles[myLeftX][myRightX]), 2)
					|| this.mapData.hasFlag(GameReset.layer(1, this.tiles[myTopY][myRightX]), 2)) {
				return false;
			}

			if ((!this.mapData.hasFlag(GameReset.layer(1, this.tiles[myLeftX][myRightX]), 3) || !this.mapData
					.hasFlag(GameReset.layer(1, this.tiles[myTopY][myRightX]), 3))
					&& (!this.mapData.hasFlag(GameReset.layer(0, this.tiles[myLeftX][myRightX]), 1) || !this.mapData
							.hasFlag(GameReset.layer(0, this.tiles[myTopY][myRightX]), 1))) {
				return false;
			}
		}
		return true;
	}

	/** 检查玩家是否走到传送点 */
	private boolean checkDoorTrigger() {
		// Checks a probe point at the player's foot, moved ahead by a small offset per facing.
		// Facing 0 uses -1 (-14 on map 28), facing 1 uses 15, facing 3 uses 15 in x, and facing 2
		// uses no offset.
		int sx = this.triggers.length;
		int offX = 0, offY = 0;
		switch (this.player.direction()) {
		case 0:
			if (GameReset.mapId == 28) {
				offY = -14;
				break;
			}
			offY = -1;
			break;
		case 1:
			offY = 15;
			break;
		case 3:
			offX = 15;
			break;
		default:
			break;
		}
		// Maps 24 to 26 use -8 upward and 16 downward instead.
		if (((GameReset.mapId >= 24) && (GameReset.mapId <= 26)) || (GameReset.mapId == 25)) {
			switch (this.player.direction()) {
			case 0:
				offY = -8;
				break;
			case 1:
				offY = 16;
				break;
			default:
				break;
			}
		}
		// Trigger rows are taken to be sorted by column: once the foot column is less than a
		// trigger's column minus one, no later row can match. For example, with foot column 5, a
		// row with column 7 ends the scan.
		for (int i = 0; i < sx && (this.player.footX() >> 4) >= this.triggers[i][0] - 1; i++) {

			// A matching trigger whose required stage is above the roster's stage blocks the exit,
			// except on map 29. The player is put back at the last safe spot and a stage-specific
			// hint is shown.
			if (((this.player.footX() + offX >> 4) == this.triggers[i][0])
					&& ((this.player.footY() + offY >> 4) == this.triggers[i][1])
					&& (GameReset.mapId != 29)
					&& this.saveData.roster().stage < this.triggers[i][5]) {
				// 剧情未到，不允许离开
				this.player.setX(this.lastSafeX);
				this.player.setY(this.lastSafeY);
				String tips = null;
				switch (this.saveData.roster().stage) {
				case 1:
					if (this.saveData.roster().progress[0] < 265) {
						tips = "\u5c31\u4f60\u90a3\u6837\u8fd8\u4e71\u8dd1\uff0c\u5feb\u53bb\u6293\u4e2a\u7cbe\u7075\u56de\u53bb\u5411\u9a6c\u7f57\u59ae\u6c47\u62a5\u5427\u3002";
						break;
					}
					tips = "\u6211\u8fd8\u662f\u4e0d\u8981\u4e71\u8dd1\u4e86\uff0c\u5feb\u53bb\u6293\u4e2a\u7cbe\u7075\u56de\u53bb\u5411\u9a6c\u7f57\u59ae\u6c47\u62a5\u5427\u3002";
					break;
				case 2:
					tips = "\u6211\u4eec\u73b0\u5728\u5e94\u8be5\u53bb\u6311\u6218\u706b\u4e4b\u5973\u738b\uff0c\u5176\u4ed6\u7684\u4e8b\u60c5\u4e4b\u540e\u518d\u8bf4\u5427\u3002";
					break;
				case 3:
					tips = "\u4f60\u662f\u4e0d\u662f\u8ff7\u8def\u4e86\uff1f\u641e\u4e0d\u6e05\u695a\u65b9\u5411\u7684\u8bdd\u5c31\u770b\u770b\u4efb\u52a1\u63d0\u793a\u5427\u3002";
					break;
				case 4:
					tips = "\u6211\u4eec\u73b0\u5728\u8981\u8d76\u5feb\u627e\u5230\u5149\u4e4b\u5973\u738b\uff0c\u8bf7\u6c42\u4ed6\u7684\u5e2e\u52a9\uff0c\u4e71\u8dd1\u662f\u5f88\u5371\u9669\u7684\u3002";
					break;
				default:
					break;
				}
				SceneStack.createBackground(Display2.width, Display2.height);
				// Below progress 265 the hint is spoken by a fixed character name; after that, by
				// the player's own name.
				if (this.saveData.roster().progress[0] < 265) {
					SceneStack.switchTo(new EventPanel(tips, "\u8389\u8389\u4e1d", 1, 1));
				} else {
					SceneStack.switchTo(new EventPanel(tips, this.saveData.getName(), 0, 1));
				}

				// Returning true makes the caller skip the move for this key press.
				return true;
			}
			if (((this.player.footX() + offX >> 4) == this.triggers[i][0])
					&& ((this.player.footY() + offY >> 4) == this.triggers[i][1])
					&& this.saveData.roster().stage >= this.triggers[i][5]) {
				switch (GameReset.mapId) {
				// On map 28 two trigger cells depend on game mode: mode 0 moves to mode 1 and
				// shows the finale dialog, and mode 2 releases everything and shows the ending
				// screen.
				case 28:
					if ((this.triggers[i][0] == 6) && (this.triggers[i][1] == 11)
							|| (this.triggers[i][0] == 7) && (this.triggers[i][1] == 11)) {
						if (Globals.gameMode == 0) {
							Globals.gameMode = 1;
							SceneStack.createBackground(Display2.width, Display2.height);
							SceneStack.switchTo(new FinaleDialog(this.saveData));
							break;
						}
						if (Globals.gameMode == 2) {
							releaseResources();
							camera = null;
							this.saveData = null;
							ResourceLoader.unloadAll();
							SceneStack.replace(new EndingScreen());
						}
						break;
					}
					if ((this.triggers[i][0] == 16) && (this.triggers[i][1] == 9)
							|| (this.triggers[i][0] == 16) && (this.triggers[i][1] == 9)) {
						enterDoor(i);

						if (this.player.direction() == 1) {
							this.saveData.roster().y += 12;
						}
						SceneStack.replace(new GameScene(this.saveData));
						this.saveData = null;
						return true;
					}
					break;
				case 32:
					// On map 32 doors work only when the player is not facing direction 0.
					if (this.player.direction() >= 1) {
						enterDoor(i);
						this.saveData.roster().y += 12;

						SceneStack.replace(new GameScene(this.saveData));
						this.saveData = null;
						return true;
					}
					break;
				default:
					// On map 2 the left-edge cells at rows 7 and 8 store -5 in offsetX, which
					// enterDoor then adds to the arrival y.
					if (GameReset.mapId == 2
							&& ((this.triggers[i][0] == 0) && (this.triggers[i][1] == 7) || (this.triggers[i][0] == 0)
									&& (this.triggers[i][1] == 8))) {
						this.offsetX = -5;
					}
					enterDoor(i);
					if (this.player.direction() == 1) {
						this.saveData.roster().y += 12;
					}
					// Changing maps means replacing this scene with a new one built from the
					// updated save data. saveData is set to null here, so this instance does not
					// write to it any more.
					SceneStack.replace(new GameScene(this.saveData));
					this.saveData = null;
					break;
				}
				return true;
			}
		}
		// A safe spot is recorded only after no trigger matched.
		this.lastSafeX = this.player.x();
		this.lastSafeY = this.player.y();
		return false;
	}

	private void enterDoor(int i) {
		// The destination cell becomes pixel coordinates: column 10, row 5 gives x 160, y 80.
		// Walking down adds 12 more in the caller, and the new scene subtracts 30 when it places
		// the sprite, giving y 62.
		GameReset.mapId = this.triggers[i][2];
		this.saveData.roster().x = this.triggers[i][3] << 4;
		this.saveData.roster().y = this.triggers[i][4] << 4;
		this.saveData.roster().y += this.offsetX;
		this.saveData.roster().dir = this.player.direction();
		this.player.setWalking((byte) 0);
		this.player.setStep(0);
	}

	public final void onUpdate() {
		// Work is done in a fixed order: HUD refresh, level-ups, game over, dialog cleanup, then
		// the map logic. Any popup returns early, so at most one popup starts per update.
		if (Globals.refreshHud)
			initHud();
		// While the level is below 99 and points exceed 100, 100 points are spent and a level-up
		// dialog opens; 130 points leave 30. At level 99 the points are capped at 100 and no
		// dialog appears. The dirty flag holds this back.
		if (this.saveData.getLevel() <= 99
				&& this.saveData.points > 100
				&& !this.saveData.dirty) {
			boolean levelUp;
			if (this.saveData.getLevel() < 99) {
				this.saveData.points -= 100;
				levelUp = true;
			} else {
				if (this.saveData.points >= 100) {
					this.saveData.points = 100;
				}
				levelUp = false;
			}
			if (levelUp) {
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new LevelUpPopup(0, this.saveData.getName(), this.saveData, 0));
				return;
			}
		}

		// The first roster member with more than 100 experience that can still level up gets its
		// own dialog, one per update.
		for (int j = 0; j < this.saveData.roster().size(); j++) {
			if (this.saveData.roster().member(j).getExp() > 100
					&& this.saveData.roster().member(j).canLevelUp()) {
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new LevelUpPopup(1, this.saveData.roster().member(j).getName(),
						this.saveData, j));
				return;
			}
		}
		// 全员倒下
		if (this.pendingCheck == 1) {
			// Moving to 3 makes the game-over popup show once and stops checkQuest afterwards;
			// lives never go below 0.
			this.pendingCheck = 3;
			this.saveData.lives--;
			if (this.saveData.lives < 0) {
				this.saveData.lives = 0;
			}
			SceneStack.createBackground(Display2.width, Display2.height);
			SceneStack.switchTo(new GameOver(0));
			return;
		}

		switch (screenState) {
		case SCENE_MESSAGE_BOX:
			// A box counts as gone only when it is closed and its progress has reached 0; the box,
			// cursor and image cache are then reset.
			if (!this.messageBox.open && this.messageBox.progress <= 0) {
				this.messageBox = null;
				screenState = 0;
				this.dialogSelect = 0;
				this.cursorX = (short) (Display2.width >> 1);
				this.cursorY = 0;
				if (this.dialog != null)
					this.dialog = null;
				ResourceLoader.unloadAll();
			}
			break;
		case SCENE_TEXT:
			if (!this.messageBox.open && this.messageBox.progress <= 0) {
				this.messageBox = null;
				screenState = 0;
				this.dialogSelect = 0;
				ResourceLoader.unloadAll();
			}
			break;
		default:
			break;
		}
		// While a confirm or text box is up, the rest of the update is skipped.
		if ((screenState == SCENE_MESSAGE_BOX) || (screenState == SCENE_TEXT))
			return;
		if (this.idleTicks < 3)
			this.idleTicks++;
		if (this.idleTicks == 1)
			updateZone();

		// Map-1 tutorial, shown once: bit 0x400 records that it was shown, and bit 1 set
		// suppresses every tutorial in this class.
		if (GameReset.mapId == 1
				&& (this.saveData.roster().tutorialFlags & 0x400) == 0
				&& (this.saveData.roster().tutorialFlags & 1) == 0 && this.idleTicks >= 3) {
			this.saveData.roster().tutorialFlags |= 0x400;

			SceneStack.createBackground(Display2.width, Display2.height);
			SceneStack.switchTo(new HelpScreen2(this.saveData));
		}

		if (this.memoryLogged == 0) {
			this.freeMemory = Runtime.getRuntime().freeMemory();
			this.memoryLogged = 1;
			System.out.println(" memory" + this.freeMemory);
		}

		// Cached object sprites of these ids keep animating even when they are off-screen.
		if (MemoryUtil.has("9")) {
			((AnimatedSprite) MemoryUtil.get("9")).animate();
		}
		if (MemoryUtil.has("78")) {
			((AnimatedSprite) MemoryUtil.get("78")).animate();
		}
		if (MemoryUtil.has("95")) {
			((AnimatedSprite) MemoryUtil.get("95")).animate();
		}
		if (MemoryUtil.has("140")) {
			((AnimatedSprite) MemoryUtil.get("140")).animate();
		}
		if (MemoryUtil.has("162")) {
			((AnimatedSprite) MemoryUtil.get("162")).animate();
		}
		if (MemoryUtil.has("184")) {
			((AnimatedSprite) MemoryUtil.get("184")).animate();
		}
		if (MemoryUtil.has("96")) {
			((AnimatedSprite) MemoryUtil.get("96")).animate();
		}
		if (this.pendingCheck != 3) {
			checkQuest();
		}
		// 推进动画图块的帧
		if (this.tileAnimIndex != null) {
			// Animated tiles advance one frame every fourth update and wrap at the length of row
			// 0.
			if (camera.animTimer-- <= 0) {
				camera.animFrame++;
				if (camera.animFrame >= this.tileAnimIndex[0].length) {
					camera.animFrame = 0;
				}
				camera.animTimer = 3;
			}
		}

		if ((GameReset.mapId < 28) && Globals.gameMode != 5) {
			for (int i = this.npcs.length - 1; i >= 0; i--) {
				// Active NPCs wander only while their box overlaps the screen rectangle inset by 2
				// px; off-screen NPCs stand still.
				if (this.npcs[i].active != 0) {
					// 只有在屏幕内的NPC才会走动
					if (GameUtil.intersects(camera.x + 2,
							camera.y + 2, camera.x
									+ Display2.width - 2, camera.y
									+ Display2.height - 2,
							this.npcs[i].x(), this.npcs[i].y(),
							this.npcs[i].x() + this.npcs[i].width(),
							this.npcs[i].y() + this.npcs[i].height()))
						this.npcs[i].wander(this.mapData, this.tiles, camera);
					else
						this.npcs[i].setWalking((byte) 0);
				}
			}
		}
	}

	/** 限时的移动速度加成 */
	private void updateCharge() {

		// Each movement key press during a bonus raises the counter and uses the bonus speed. At
		// 500 presses, or when there is no bonus, the bonus is cleared, speed goes back to 4 and
		// the counter restarts.
		if ((this.saveData.getMode() > 0) && (chargeEnergy < 500)) {

			chargeEnergy++;

			this.player.setSpeed(this.saveData.getMode());
			return;
		}

		this.saveData.setMode(0);

		this.player.setSpeed(4);
		chargeEnergy = 0;
	}

	/** 对手从随机方向走向玩家 */
	private void moveAlly() {

		// Creates the rival at the player's position on the first call, picks a random starting
		// direction and records its bit in dirFlags and offsetX.
		if (this.ally == null) {
			this.allyActive = 1;

			this.ally = new Anchor(ResourceLoader.loadImage("/res/game/player/si"), 0);
			this.ally.setX(this.player.x());
			this.ally.setY(this.player.y());
			this.ally.bounds();
			this.ally.setSpeed(4);

			// 生成随机方向
			this.rivalDir = (byte) GameUtil.randomBelow(4);
			switch (this.rivalDir) {
			case 0:
				this.dirFlags |= 1;
				this.offsetX = 1;
				break;
			case 1:
				this.dirFlags |= 2;
				this.offsetX = 2;
				break;
			case 2:
				this.dirFlags |= 4;
				this.offsetX = 4;
				break;
			case 3:
				this.dirFlags |= 8;
				this.offsetX = 8;
				break;
			default:
				break;
			}
		}

		// After a failed attempt, new random directions are drawn until one whose bit is not yet
		// in dirFlags turns up; once all four bits are set, direction 5 ends the search.
		if (this.aiPending) {
			while ((this.dirFlags & this.offsetX) > 0) {
				// 所有方向都试过
				if ((this.dirFlags & 15) == 15) {
					this.rivalDir = 5;
					break;
				}
				// 重新选择方向
				this.rivalDir = (byte) GameUtil.randomBelow(4);
				switch (this.rivalDir) {
				case 0:
					this.offsetX = 1;
					break;
				case 1:
					this.offsetX = 2;
					break;
				case 2:
					this.offsetX = 4;
					break;
				case 3:
					this.offsetX = 8;
					break;
				default:
					break;
				}
			}
		}

		// Each call moves the rival one step in its direction, using the same terrain and object
		// checks as the player.
		this.aiPending = false;

		switch (this.rivalDir) {
		case 0:
			this.dirFlags |= 1;
			this.ally.setDirection(this.rivalDir);

			// Near the map edge (less than two speeds of room) the rival counts as blocked without
			// probing.
			if (this.ally.hitBox()[1] - (this.ally.speed() << 1) > 0) {

				moveEntity(this.ally);

				if (this.ally.moveDistance() > 0) {
					sweepEntity(this.ally);
				}
			} else {
				this.ally.setMoveDistance(0);
				this.aiPending = true;
			}

			// Upward example: with player y 200, once the rival's bottom reaches 158 the gap is
			// 42, which is at least chaseRangeX, so it arrives and turns to face down toward the
			// player.
			this.ally.moveY(-this.ally.moveDistance());

			if (this.ally.moveDistance() > 0) {

				if (this.player.y() - this.ally.bottom() >= this.chaseRangeX) {
					this.aiArrived = true;
					this.ally.setDirection((byte) 1);
				}

			} else {
				// Blocked while closer than chaseRangeY: it is put back on the player and will try
				// another direction. Blocked but farther away: it is treated as arrived.
				if (this.player.y() - this.ally.bottom() < this.chaseRangeY) {

					this.aiPending = true;
					this.ally.setX(this.player.x());
					this.ally.setY(this.player.y());
					this.ally.bounds();
				} else {
					this.aiArrived = true;
					this.ally.setDirection((byte) 1);
				}
			}
			break;
		case 1:
			this.dirFlags |= 2;
			this.ally.setDirection(this.rivalDir);

			if (this.ally.hitBox()[3] + (this.ally.speed() << 1) < camera.pixelHeight) {
				moveEntity(this.ally);
				if (this.ally.moveDistance() > 0) {
					sweepEntity(this.ally);
				}
			} else {
				this.ally.setMoveDistance(0);
				this.aiPending = true;
			}
			this.ally.moveY(this.ally.moveDistance());
			if (this.ally.moveDistance() > 0) {

				if (this.ally.y() - this.player.bottom() >= this.chaseRangeX) {
					this.aiArrived = true;
					this.ally.setDirection((byte) 0);
				}
			} else {
				if (this.ally.y() - this.player.bottom() < this.chaseRangeY) {
					this.aiPending = true;
					this.ally.setX(this.player.x());
					this.ally.setY(this.player.y());
					this.ally.bounds();
				} else {
					this.aiArrived = true;
					this.ally.setDirection((byte) 0);
				}
			}
			break;
		case 2:
			this.dirFlags |= 4;
			this.ally.setDirection(this.rivalDir);

			if (this.ally.hitBox()[0] - (this.ally.speed() << 1) > 0) {

				moveEntity(this.ally);
				if (this.ally.moveDistance() > 0) {
					sweepEntity(this.ally);
				}
			} else {
				this.ally.setMoveDistance(0);
				this.aiPending = true;
			}
			this.ally.moveX(-this.ally.moveDistance());
			if (this.ally.moveDistance() > 0) {

				if (this.player.x() - this.ally.right() >= this.chaseRangeX) {
					this.aiArrived = true;
					this.ally.setDirection((byte) 3);
				}

			} else {
				if ((this.player.x() - this.ally.right()) < this.chaseRangeY) {
					this.aiPending = true;
					this.ally.setX(this.player.x());
					this.ally.setY(this.player.y());
					this.ally.bounds();
				} else {
					this.aiArrived = true;
					this.ally.setDirection((byte) 3);
				}
			}
			break;
		case 3:
			this.dirFlags |= 8;
			this.ally.setDirection(this.rivalDir);
			if (this.ally.hitBox()[2] + (this.ally.speed() << 1) < camera.pixelWidth) {
				moveEntity(this.ally);
				if (this.ally.moveDistance() > 0) {
					sweepEntity(this.ally);
				}
			} else {
				this.ally.setMoveDistance(0);
				this.aiPending = true;
			}
			this.ally.moveX(this.ally.moveDistance());
			if (this.ally.moveDistance() > 0) {

				if (this.ally.x() - this.player.right() >= this.chaseRangeX) {
					this.aiArrived = true;
					this.ally.setDirection((byte) 2);
				}

			} else {
				if (this.ally.x() - this.player.right() < this.chaseRangeY) {
					this.aiPending = true;
					this.ally.setX(this.player.x());
					this.ally.setY(this.player.y());
					this.ally.bounds();
				} else {
					this.aiArrived = true;
					this.ally.setDirection((byte) 2);
				}
			}
			break;
		// No direction worked, so PlayerDoor is created with approach 5, which skips the walk and
		// starts the challenge at once.
		case 5:
			if (this.playerDoor == null) {
				this.playerDoor = new PlayerDoor();
			}
			battleMode = 3;
			this.playerDoor.state = 5;
			break;
		default:
			break;
		}
	}

	/** 打开与怪物/NPC的交互菜单 */
	private void openBattle() {
		// Finds the monster whose tile id matches the touched object and opens the interaction
		// menu for it; if none matches, nothing happens.
		for (byte i = 0; i < this.monsters.length; i++) {
			if (this.monsters[i] != null && this.monsters[i].spriteId() == this.targetId) {
				this.selectedIndex = i;
				screenState = 2;
				ResourceLoader.preload(new String[] { "/res/part/9G", "/res/part/9GT" });
				ResourceLoader.preload(this.partPaths[2]);

				// Once the story has moved far enough, monsters 3 and 7 get role 4, which changes
				// the menu ComboAnimation builds from the leader's role.
				if (this.targetId == 3 && this.saveData.roster().progress[1] >= 518) {
					this.monsters[this.selectedIndex].roster().member(this.monsters[this.selectedIndex].roster().size() - 1).setRole(4);
				} else if (this.targetId == 7 && this.saveData.roster().progress[1] > 521) {
					this.monsters[this.selectedIndex].roster().member(this.monsters[this.selectedIndex].roster().size() - 1).setRole(4);
				}
				this.battleMenu = null;
				this.battleMenu = new ComboAnimation(this.monsters[this.selectedIndex].roster().member(this.monsters[this.selectedIndex].roster().size() - 1).getRole(), this.targetId);
				// 菜单显示在玩家左侧或右侧
				if (this.targetId == 9) {
					// The menu opens left of the player (40 px) when the object is drawn in front
					// of the player, and otherwise right of the player's right edge; the cursor
					// starts 35, 8 inside it.
					AnimatedSprite sprite = (AnimatedSprite) MemoryUtil.get(String.valueOf(this.targetId));
					if (sprite.depth() > this.player.depth()) {
						this.popupX = this.player.x() - 40 - camera.x;
						this.popupY = this.player.y() - camera.y;
						this.selX = (this.popupX + 35);
						this.selY = (this.popupY + 8);
					} else {
						this.popupX = this.player.right() + 3 - camera.x;
						this.popupY = this.player.y() - camera.y;
						this.selX = (this.popupX + 35);
						this.selY = (this.popupY + 8);
					}
				} else if (this.targetId == 14) {
					BoxedSprite fighter = (BoxedSprite) MemoryUtil.get(String.valueOf(this.targetId));
					if (fighter.depth() > this.player.depth()) {
						this.popupX = this.player.x() - 40 - camera.x;
						this.popupY = this.player.y() - camera.y;
						this.selX = (this.popupX + 35);
						this.selY = (this.popupY + 8);
					} else {
						this.popupX = this.player.right() + 3 - camera.x;
						this.popupY = this.player.y() - camera.y;
						this.selX = (this.popupX + 35);
						this.selY = (this.popupY + 8);
					}
				} else {
					NpcSprite npc = (NpcSprite) MemoryUtil.get(String.valueOf(this.targetId));
					if (npc.depth() > this.player.depth()) {
						this.popupX = this.player.x() - 40 - camera.x;
						this.popupY = this.player.y() - camera.y;
						this.selX = (this.popupX + 35);
						this.selY = (this.popupY + 8);
					} else {
						this.popupX = this.player.right() + 3 - camera.x;
						this.popupY = this.player.y() - camera.y;
						this.selX = (this.popupX + 35);
						this.selY = (this.popupY + 8);
					}
				}
				break;
			}
		}
	}

	public final void onKeyPressed(int keyCode) {
		// Input is ignored at story progress 266 or 268, while a story box is busy, and during any
		// encounter phase.
		if ((this.saveData.roster().progress[0] == 266)
				|| (this.saveData.roster().progress[0] == 268))
			return;
		if ((this.eventGuide != null) && MessageBox.busy)
			return;
		if (battleMode > 0) {
			return;
		}

		// Key 4096 on the free map opens the pause menu, wrapped in a one-time tutorial unless
		// flag bit 1 suppresses tutorials.
		if (keyCode == 4096 && screenState == 0) {
			ResourceLoader.preload(this.partPaths);
			ResourceLoader.preload(this.menuImagePaths);
			screenState = 1;

			SceneStack.createBackground(Display2.width, Display2.height);

			if (((this.saveData.roster().tutorialFlags & 0x2) == 0)
					&& ((this.saveData.roster().tutorialFlags & 0x1) == 0)) {
				this.saveData.roster().tutorialFlags |= 2;
				SceneStack.switchTo(new HelpScreen2(2, new ScreenDelegate(this)));
			} else {
				SceneStack.switchTo(new ScreenDelegate(this));
			}
			return;
		}

		// On the free map, the four movement key pairs share one pattern: release NPCs, pass the
		// key to Display2, recheck battleMode, apply any speed bonus, face and walk, check doors,
		// check the map edge, plan the move, then apply it.
		switch (screenState) {
		case SCENE_EXPLORE:
			switch (keyCode) {
			case 2:
			case 65536:
				clearNpcTalk();

				// battleMode is checked again after this call, so nothing moves if an encounter
				// phase is active by then.
				Display2.holdKey(keyCode);

				if (battleMode > 0) {
					return;
				}

				updateCharge();
				this.player.setDirection((byte) 0);
				this.player.setWalking((byte) 1);
				this.moveFlag = true;
				updateZone();

				if (checkDoorTrigger()) {
					return;
				}

				// Upward moves need more than two speeds of room above the hit box; with speed 4 a
				// top of 7 gives 7 - 8 < 0, so the player stays put.
				if (this.player.hitBox()[1] - (this.player.speed() << 1) > 0) {
					stepPlayer();
				} else {
					this.player.setMoveDistance(0);
				}

				applyMove();
				break;
			case 8:
			case 262144:
				clearNpcTalk();

				Display2.holdKey(keyCode);

				if (battleMode > 0)
					return;

				updateCharge();
				this.player.setDirection((byte) 2);
				this.player.setWalking((byte) 1);
				this.moveFlag = true;
				updateZone();

				if (checkDoorTrigger()) {
					return;
				}

				// The left edge test allows exactly zero room, unlike the upward test.
				if (this.player.hitBox()[0] - (this.player.speed() << 1) >= 0) {
					stepPlayer();
				} else {
					this.player.setMoveDistance(0);
				}
				applyMove();
				break;
			case 16:
			case 32768:
				// On map 30 the confirm key near a fixed box opens a note screen.
				if (GameReset.mapId == 30) {
					int[] area = {16, 48, 33, 81};
					if (GameUtil.intersects(this.player.hitBox(), area)) {
						SceneStack.createBackground(Display2.width, Display2.height);
						SceneStack.switchTo(new MapNote(this.saveData.getName()));
					}
				}
				break;
			case 32:
			case 524288:
				clearNpcTalk();

				Display2.holdKey(keyCode);

				if (battleMode > 0) {
					return;
				}

				updateCharge();
				this.player.setDirection((byte) 3);
				this.player.setWalking((byte) 1);
				this.moveFlag = true;
				updateZone();

				if (checkDoorTrigger()) {
					return;
				}

				if ((this.player.hitBox()[2] + (this.player.speed() << 1)) < camera.pixelWidth) {
					stepPlayer();
				} else {
					this.player.setMoveDistance(0);
				}
				applyMove();
				break;
			case 128:
			case 131072:
				clearNpcTalk();

				Display2.holdKey(keyCode);

				if (battleMode > 0) {
					return;
				}

				updateCharge();
				this.player.setDirection((byte) 1);
				this.player.setWalking((byte) 1);
				this.moveFlag = true;
				updateZone();

				if (checkDoorTrigger()) {
					return;
				}

				if (this.player.hitBox()[3] + (this.player.speed() << 1) < camera.pixelHeight) {
					stepPlayer();
				} else {
					this.player.setMoveDistance(0);
				}

				applyMove();
				break;
			default:
				break;
			}
			// Every movement key press that moves the player counts toward an encounter on maps
			// other than 1 and below 28. After 16 counted moves the next one rolls: the chance
			// drops by 10 and a roll above it starts battleMode 1. With chance 990, rolls from 991
			// to 999 trigger.
			if (this.player.moveDistance() > 0) {

				// 走一定步数后有几率遇敌
				if (GameReset.mapId != 1 && GameReset.mapId < 28) {

					if (this.stepCounter < (this.stepRate << 4)) {
						this.stepCounter++;
					} else if (this.stepCounter == (this.stepRate << 4)) {
						this.stepCounter = 0;

						this.encounterChance -= 10;
						if (GameUtil.randomBelow(1000) > this.encounterChance) {

							this.player.setWalking((byte) 0);
							this.player.setStep(0);
							this.player.setMoveDistance(0);
							battleMode = 1;
							this.encounterChance = 1000;
						}
					}
				}

				// The camera follows only when the player actually moved.
				camera.centerOn(this.player.x(), this.player.y());
			}

			if (keyCode == 8192) {
				SceneStack.pushScene(new ShopMenu(this.saveData));
			}

			switch (keyCode) {
			case 16:
			case 32768:
				// Monster ids 2 to 64 open the interaction menu only if their cached sprite exists
				// and its bottom edge lies above the player's bottom by more than twice the
				// remaining move distance.
				if (this.targetId > 1 && this.targetId <= 64) {
					if (!MemoryUtil.has(String.valueOf(this.targetId)))
						return;
					if (this.targetId == 9) {
						if (((AnimatedSprite) MemoryUtil.get(String.valueOf(this.targetId))).bottom() < this.player.bottom()
								- (this.player.moveDistance() << 1)) {
							openBattle();
						}
					} else if (this.targetId == 14) {
						if (((BoxedSprite) MemoryUtil.get(String.valueOf(this.targetId))).bottom() < this.player.bottom()
								- (this.player.moveDistance() << 1)) {
							openBattle();
						}
					} else {
						if (((NpcSprite) MemoryUtil.get(String.valueOf(this.targetId))).bottom() < (this.player.bottom() - (this.player.moveDistance() << 1))) {
							openBattle();
						}
					}
					return;
				}
				// Ids that are not examinable objects. Wandering NPCs speak fixed lines on map 1;
				// elsewhere a challenger starts a challenge with pendingAction 1 and the others
				// give a friendly line. Anything else does nothing.
				if (this.targetId != 71 && this.targetId != 74 && this.targetId != 140 && this.targetId != 184
						&& this.targetId != 186 && (this.targetId <= 100 || this.targetId >= 106)) {
					if (this.targetId >= 120 && this.targetId <= 124 && GameReset.mapId < 28 && Globals.gameMode != 5) {
						if (GameReset.mapId == 1) {
							switch (this.targetId) {
							case 120:
								SceneStack.pushScene(new EventPanel(
										"\u542c\u8bf4\u5916\u9762\u7684\u4e16\u754c\u6709\u79cd\u53ef\u4ee5\u77ac\u95f4\u593a\u8d70\u522b\u4eba\u6218\u6597\u529b\u7684\u9b54\u6cd5\uff0c\u4e0d\u77e5\u9053\u662f\u771f\u7684\u8fd8\u662f\u5047\u7684\uff1f",
										12, "\u59ae\u59ae"));
								break;
							case 121:
								SceneStack.pushScene(new EventPanel(
										"\u60f3\u53d8\u7684\u66f4\u5f3a\u8bdd\uff0c\u5c31\u53bb\u5927\u9646\u5404\u5730\u770b\u770b\u5427\uff0c\u4f1a\u6709\u8bb8\u591a\u60ca\u5947\u7684\u53d1\u73b0\u4e5f\u8bf4\u4e0d\u5b9a\u3002",
										16, "\u831c\u831c"));
								break;
							case 122:
								SceneStack.pushScene(new EventPanel(
										"\u5408\u7406\u7684\u8fd0\u7528\u540c\u9891\u7387\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u65bd\u653e\u5a01\u529b\u5f3a\u5927\u7684\u5fc5\u6740\u6280\u54e6\u3002",
										10, "\u838e\u838e"));
								break;
							default:
								break;
							}
							return;
						}
						if (this.npcs[this.targetId - 120].challenger == 1) {
							Globals.pendingAction = 1;
							SceneStack.pushScene(new EventPanel(this.saveData, this.player, false));
							return;
						}
						SceneStack.pushScene(new EventPanel(this.saveData, this.player, true));
					}
					return;
				}
				// 可调查的地图物件
				String key = String.valueOf(GameReset.mapId).concat(this.mapName);
				// Examinable objects are tracked per map and key. The first time, a yes/no box
				// (state 3) opens with a prompt; once FlagTable marks the key done, a text box
				// (state 4) shows the after-text.
				if (this.messageBox == null) {
					ResourceLoader.preload(this.partPaths);
					ResourceLoader.preload(this.fontPaths);
					ResourceLoader.preload(new String[] { "/res/part/9G", "/res/part/9GT" });
					this.messageBox = new Panel(this.padding, this.boxWidth);
				}
				if (this.dialog == null) {
					this.dialog = new FrameDrawer();
				}

				if (!FlagTable.isDone(key)) {
					screenState = 3;
					this.cursorX = (short) (4 + (this.textWidth + 2));
					this.cursorY = (short) ((Display2.height >> 1) + (this.boxHeight >> 11));
					this.dialogText = null;
					new Options();
					String content;
					switch (this.targetId) {
					case 71:
						content = "\u8fd9\u5806\u9057\u9ab8\u770b\u8d77\u6765\u6709\u4e9b\u7279\u522b\uff0c\u4f60\u60f3\u63a2\u7d22\u8fd9\u5806\u9057\u9ab8\u5417\uff1f";
						break;
					case 74:
						content = "\u91cc\u9762\u770b\u4e0a\u53bb\u597d\u50cf\u6709\u4ec0\u4e48\u4e1c\u897f\uff0c\u4f60\u60f3\u8bd5\u7740\u6572\u5b83\u5417\uff1f";
						break;
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
						content = "   \u4f60\u60f3\u6253\u5f00\u8fd9\u4e2a\u5b9d\u7bb1\u5417\uff1f";
						break;
					case 140:
						content = "\u6c34\u770b\u8d77\u6765\u5f88\u6e05\u6f88\uff0c\u4f60\u60f3\u559d\u4e00\u53e3\u5417\uff1f";
						break;
					case 184:
						content = "\u8611\u83c7\u540e\u9762\u597d\u50cf\u6709\u4ec0\u4e48\u4e1c\u897f\uff0c\u4f60\u60f3\u63a2\u4e2a\u7a76\u7adf\u4e48\uff1f";
						break;
					case 186:
						content = "\u8fd9\u5806\u9f99\u9aa8\u4f3c\u4e4e\u6709\u4e9b\u4e0d\u5bfb\u5e38\uff0c\u4f60\u60f3\u63a2\u7d22\u8fd9\u5806\u9f99\u9aa8\u5417\uff1f";
						break;
					default:
						content = "";
						break;
					}
					this.dialogText = content;
					GlyphRenderer.atEnd = false;
					return;
				}
				GlyphRenderer.atEnd = false;
				this.dialogText = null;
				new Options();
				String content;
				switch (this.targetId) {
				case 71:
					content = "\u8fd9\u5806\u9057\u9ab8\u660e\u663e\u6709\u88ab\u4eba\u7ffb\u5f04\u8fc7\u7684\u75d5\u8ff9\uff0c\u8fd9\u4e2a\u4eba\u662f\u8c01\u5462\uff1f";
					break;
				case 74:
					content = "\u51b0\u96d5\u5df2\u7ecf\u6709\u4e9b\u635f\u574f\u4e86\uff0c\u91cc\u9762\u4f3c\u4e4e\u4ec0\u4e48\u90fd\u6ca1\u6709\u3002";
					break;
				case 101:
				case 102:
				case 103:
				case 104:
				case 105:
					content = "\u8fd9\u4e2a\u5b9d\u7bb1\u65e9\u5df2\u88ab\u67d0\u4eba\u6d17\u52ab\u4e00\u7a7a\u3002";
					break;
				case 140:
					content = "\u6c34\u770b\u8d77\u6765\u5f88\u6d51\u6d4a\uff0c\u4f30\u8ba1\u4e0d\u77e5\u9053\u88ab\u559d\u4e86\u591a\u5c11\u6b21\u4e86\u3002";
					break;
				case 184:
					content = "\u8fd9\u8611\u83c7\u4e00\u5b9a\u6709\u6bd2\uff01";
					break;
				case 186:
					content = "\u8fd9\u5806\u9f99\u9aa8\u5df2\u7ecf\u98ce\u5316\u7684\u5f88\u4e25\u91cd\u4e86\uff0c\u7b97\u4e86\u5427\u3002";
					break;
				default:
					content = "";
					break;
				}
				this.dialogText = content;

				screenState = 4;
				return;
			default:
				break;
			}
			break;
		case SCENE_MENU:
			break;
		case SCENE_BOX:
			switch (keyCode) {
			case 2:
			case 65536:
				// Interaction menu rows are 16 px apart, so the cursor target moves with
				// menuDepth.
				if (this.menuDepth > 0) {
					this.menuDepth--;
					this.selY -= 16;
				}
				break;
			case 16:
			case 4096:
			case 32768:
				confirmAction(this.selectedIndex);
				break;
			case 128:
			case 131072:
				// Down stops at the last row ComboAnimation reports.
				if (this.menuDepth < this.battleMenu.lastIndex()) {
					this.menuDepth++;
					this.selY += 16;
				}
				break;
			case 8192:
				screenState = 0;
				closeMenu();
				break;
			default:
				break;
			}
			break;

		case SCENE_MESSAGE_BOX:
			switch (keyCode) {
			case 8:
			case 262144:
				// Left picks the first button and right the second. Confirm on the first examines
				// the object; key 4096 examines whatever is selected; 8192 closes.
				if (this.dialogSelect > 0) {
					this.dialogSelect = 0;
				}
				break;
			case 16:
			case 32768:
				if (this.dialogSelect == 0) {
					showMessage();
				} else {
					this.messageBox.open = false;
				}
				break;
			case 32:
			case 524288:
				if (this.dialogSelect < 1) {
					this.dialogSelect = 1;
				}
				break;
			case 4096:
				showMessage();
				break;
			case 8192:
				this.messageBox.open = false;
				break;
			default:
				break;
			}
			break;
		case SCENE_TEXT:
			// Any key closes the text box; onUpdate finishes the cleanup once its close animation
			// has run.
			this.messageBox.open = false;
			break;
		default:
			break;
		}
	}

	public final void onMenuKey(int keyCode) {
		switch (keyCode) {
		case 2:
		case 65536:
			// 向上
			this.menuIndex--;
			// The selection wraps around the eight items in both directions.
			if (this.menuIndex < 0) {
				this.menuIndex = (byte) (this.menuImagePaths.length - 1);
			}
			break;
		case 16:
		case 4096:
		case 32768:
			// Each item replaces the popup with its screen. Status, Equipment and Bag show a
			// one-time tutorial first (flag bits 4, 8, 16), and item 6 just closes the menu.
			screenState = 0;

			switch (this.menuIndex) {
			case 0:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);

				if (((this.saveData.roster().tutorialFlags & 0x4) == 0)
						&& ((this.saveData.roster().tutorialFlags & 0x1) == 0)) {
					this.saveData.roster().tutorialFlags |= 4;
					SceneStack.switchTo(new HelpScreen2(3, new StatusScreen(this.saveData)));
				} else {
					// Hides the HUD further off-screen, at -71, while the status screen covers it;
					// paintMap slides it back later.
					this.scrollY = -this.hudOffsetY - 25 - this.hudPadY - 20;
					SceneStack.switchTo(new StatusScreen(this.saveData));
				}
				break;
			case 1:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);

				if (((this.saveData.roster().tutorialFlags & 0x8) == 0)
						&& ((this.saveData.roster().tutorialFlags & 0x1) == 0)) {
					this.saveData.roster().tutorialFlags |= 8;
					SceneStack.switchTo(new HelpScreen2(4, new Equipment(this.saveData)));
				} else {
					SceneStack.switchTo(new Equipment(this.saveData));
				}
				break;
			case 2:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);

				if (((this.saveData.roster().tutorialFlags & 0x10) == 0)
						&& ((this.saveData.roster().tutorialFlags & 0x1) == 0)) {
					this.saveData.roster().tutorialFlags |= 16;
					SceneStack.switchTo(new HelpScreen2(5, new Bag(this.saveData, this.hudBars)));
				} else {
					this.scrollY = -this.hudOffsetY - 25 - this.hudPadY - 20;
					SceneStack.switchTo(new Bag(this.saveData, this.hudBars));
				}
				break;
			case 3:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new Magic(this.saveData));
				break;
			case 4:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new LevelScene(this.saveData, 1));
				break;
			case 5:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.pushScene(new ShopMenu(this.saveData));
				break;
			case 6:
				SceneStack.switchTo(null);
				break;
			case 7:
				SceneStack.switchTo(null);
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new HelpScreen());
				break;
			default:
				break;
			}
			// 重置主界面的菜单和光标
			resetCursor();
			// The menu offsets and cursor are reset, so the menu unfolds again the next time it
			// opens.
			return;
		case 128:
		case 131072:
			// 向下
			this.menuIndex++;
			if (this.menuIndex > (byte) (this.menuImagePaths.length - 1)) {
				this.menuIndex = 0;
			}
			break;
		case 8192:
			screenState = 0;
			resetCursor();

			// Cancel also frees the menu item images that were cached when the menu opened.
			for (int m = this.menuImagePaths.length - 1; m >= 0; m--) {
				ResourceLoader.unload(this.menuImagePaths[m]);
			}

			SceneStack.switchTo(null);
			break;
		default:
			break;
		}
	}

	private Roster monsterRoster(int idx) {
		return this.monsters[idx].roster();
	}

	/**
	 * The leader sits at the end of the roster after spawnMonsters' rotation, so this returns the
	 * monster itself rather than a companion.
	 */
	private Card lastMember(int idx) {
		return monsterRoster(idx).member(monsterRoster(idx).members().size() - 1);
	}

	/** 执行交互菜单中选中的项 */
	private void confirmAction(int idx) {
		// Runs the selected menu row: 0 talks, 1 shows info, 2 acts on the leader's role (services
		// for role 2, a fight for roles 3 and 4), 3 opens the inn for id 20. closeMenu always runs
		// at the end.
		switch (this.menuDepth) {
		case 0: {

			// Talking to certain ids moves the story on, but only when progress sits at the listed
			// value.
			if (this.targetId == 64) {
				this.saveData.roster().progress[2] = 769;
			} else if ((this.targetId == 9)
					&& (this.saveData.roster().progress[3] == 1024)
					&& this.saveData.roster().progress[0] >= 271) {
				this.saveData.roster().progress[3] = 1025;
			} else if ((this.targetId == 12)
					&& (this.saveData.roster().progress[4] == 1280)
					&& this.saveData.roster().progress[0] >= 271) {
				this.saveData.roster().progress[4] = 1281;
			} else if ((this.targetId == 14)
					&& (this.saveData.roster().progress[5] == 1536)
					&& this.saveData.roster().progress[0] >= 271) {
				this.saveData.roster().progress[5] = 1537;
			} else if ((this.targetId == 3) && this.saveData.roster().progress[1] == 517) {
				for (int j = 0; j < this.saveData.roster().size(); j++) {
					if (this.saveData.roster().member(j).getName().equals("\u8389\u8389\u4e1d")) {
						this.saveData.roster().member(j).setLevel(120);
					}
				}
			} else if (this.targetId == 8) {

				// Monster 8's level scales as saveVersion * difficulty + 100, with saveVersion
				// raised to at least 5. With difficulty 2 it is 5 * 2 + 100 = 110.
				if (this.saveData.saveVersion < 5) {
					this.saveData.saveVersion = 5;
				}
				this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(
						this.saveData.saveVersion
								* this.saveData.difficulty + 100);
			} else if (this.targetId == 12) {
				switch (this.saveData.roster().progress[4]) {
				case 1283:
					this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(110);
					break;
				case 1285:
					this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(120);
					break;
				default:
					break;
				}
			}

			StageDataLoader behavior = null;
			// 需要特定同伴在队伍中
			boolean condition = true;
			// For ids 10 and 13, a DeckMatcher dialog needs a specific named member in the roster.
			// The loop clears the flag after each non-matching member and sets it again on a
			// match; an empty roster leaves it true.
			if (this.targetId == 10) {
				for (int j = 0; j < this.saveData.roster().size(); j++) {
					if (this.saveData.roster().member(j).getName().equals("\u838e\u62c9")) {
						condition = true;
						break;
					}
					condition = false;
				}
			} else if (this.targetId == 13) {
				for (int j = 0; j < this.saveData.roster().size(); j++) {
					if (this.saveData.roster().member(j).getName().equals("\u963f\u745f\u7c73\u62c9")) {
						condition = true;
						// When the member is found for id 13, targetId is replaced with the stored
						// pendingEvent.
						this.targetId = pendingEvent;
						break;
					}
					condition = false;
				}
			}

			if (condition) {
				behavior = new DeckMatcher().findMatch(this.saveData.roster().progress, this.monsters[idx], this.saveData);
			}
			// Without a scripted exchange, the leader says one of its first three lines at random.
			if (behavior == null) {
				SceneStack.pushScene(new EventPanel(lastMember(idx).getDialogues()[GameUtil.randomBelow(3)],
						lastMember(idx).getFace(), lastMember(idx).getName()));
				break;
			}
			// The position is saved with the +30 y convention, so that a dialog or battle that
			// replaces the scene restores the player in the same spot.
			this.saveData.roster().questState[Globals.chapter] = behavior.questState();

			this.saveData.roster().x = this.player.x();
			this.saveData.roster().y = this.player.y() + 30;
			this.saveData.roster().dir = this.player.direction();
			// flags()[3] == 1 asks for a follower; followerQuest keeps the current progress so
			// paintMap keeps drawing it until progress moves on.
			if (behavior.flags()[3] == 1) {
				this.followerQuest = this.saveData.roster().progress[Globals.chapter];
				ensureFollower();
			} else
				this.followerQuest = 1;

			SceneStack.pushScene(new EventPanel(behavior, this.saveData, this.monsters[idx], this.player, this.follower));
			break;
		}
		case 1:
			SceneStack.pushScene(new MonsterInfo(this.monsters[idx]));
			break;
		case 2:
			// Role 2 services are chosen by id: a shop, three recruit screens with their own id
			// lists, the inn (gated at progress[0] 267), and a workshop.
			switch (lastMember(this.selectedIndex).getRole()) {
			case 2:
				if (this.targetId == 17) {
					SceneStack.createBackground(Display2.width, Display2.height);
					if (((this.saveData.roster().tutorialFlags & 0x20) == 0)
							&& ((this.saveData.roster().tutorialFlags & 0x1) == 0)) {
						this.saveData.roster().tutorialFlags |= 32;
						SceneStack.switchTo(new HelpScreen2(7, new Shop(this.saveData)));
					} else {
						SceneStack.switchTo(new Shop(this.saveData));
					}
				} else if (this.targetId == 16) {
					byte[] petStates = {42, 43, 44, 45, 46, 47, 48, 50, 51, 52, 53, 54, 55, 56, 58, 59, 60, 61, 62,
							63, 64};
					SceneStack.createBackground(Display2.width, Display2.height);
					SceneStack.switchTo(new Recruit(this.saveData, petStates));
				} else if (this.targetId == 21) {
					byte[] petStates = {35, 36, 37, 38, 39, 40, 41};
					SceneStack.createBackground(Display2.width, Display2.height);
					SceneStack.switchTo(new Recruit(this.saveData, petStates));
				} else if (this.targetId == 20) {
					byte[] petStates = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 23,
							24, 25, 26};
					SceneStack.createBackground(Display2.width, Display2.height);
					SceneStack.switchTo(new Recruit(this.saveData, petStates));
				} else if (this.targetId == 18) {

					SceneStack.createBackground(Display2.width, Display2.height);
					if (this.saveData.roster().progress[0] >= 267) {

						if (((this.saveData.roster().tutorialFlags & 0x40) == 0)
								&& ((this.saveData.roster().tutorialFlags & 0x1) == 0)) {
							this.saveData.roster().tutorialFlags |= 64;
							SceneStack.switchTo(new HelpScreen2(8, new Inn(this.saveData)));
						} else {
							SceneStack.switchTo(new Inn(this.saveData));
						}
					} else {
						SceneStack.switchTo(new MessageScreen(0));
					}
				} else if (this.targetId == 19) {

					SceneStack.createBackground(Display2.width, Display2.height);
					SceneStack.switchTo(new Workshop(this.saveData));
				}
				break;
			case 3:
			case 4: {
				this.saveData.roster().dir = this.player.direction();
				this.saveData.roster().x = this.player.x();
				this.saveData.roster().y = this.player.y() + 30;
				// 记下挑战的怪物，战斗后处理
				if (this.targetId > 1 && this.targetId < 15 || this.targetId == 64) {
					// The fought monster's id is kept in pendingEvent for onShow, with 10 stored
					// as 20; ids outside 2 to 14 and 64 store 0.
					if ((pendingEvent = (byte) this.targetId) == 10) {
						pendingEvent = 20;
					}
				} else {
					pendingEvent = 0;
				}
				if (this.targetId == 64) {
					this.saveData.roster().progress[2] = 770;
					StageDataLoader behavior = new DeckMatcher().findMatch(this.saveData.roster().progress, this.monsters[idx], this.saveData);
					SceneStack.pushScene(new EventPanel(behavior, this.saveData,
							this.monsters[this.selectedIndex], this.player, this.follower));
					break;
				}

				StageDataLoader behavior = new DeckMatcher().findMatch(this.saveData.roster().progress, this.monsters[idx], this.saveData);

				if (behavior == null) {

					// With no scripted fight, a random line (4th or 5th) is shown, and the text
					// "null" falls back to the 4th. Bosses 4, 5 and 6 at progress[1] 528 without
					// their bossFlags bit instead queue event 529, 530 or 531 and mark the leader
					// with flag -1.
					Globals.pendingAction = 2;
					this.saveData.setExp(0);
					String line = lastMember(idx).getDialogues()[GameUtil.randomBelow(2) + 3];
					if (line.equals("null"))
						line = lastMember(idx).getDialogues()[3];
					if ((this.targetId == 4)
							&& (this.saveData.roster().progress[1] == 528)
							&& ((this.saveData.roster().bossFlags & 0x1) == 0)) {
						this.saveData.setExp(529);
						this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setFlag(-1);
					} else if ((this.targetId == 5)
							&& (this.saveData.roster().progress[1] == 528)
							&& ((this.saveData.roster().bossFlags & 0x2) == 0)) {
						this.saveData.setExp(530);
						this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setFlag(-1);
					} else if ((this.targetId == 6)
							&& (this.saveData.roster().progress[1] == 528)
							&& ((this.saveData.roster().bossFlags & 0x4) == 0)) {
						this.saveData.setExp(531);
						this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setFlag(-1);
					}
					SceneStack.pushScene(new EventPanel(line, this.saveData, this.monsters[idx],
							lastMember(idx).getName()));
					break;
				}

				// Ids up to 8 with a script go to dialog instead of straight into battle.
				if (this.targetId <= 8) {
					if (behavior.flags()[3] == 1) {
						this.followerQuest = this.saveData.roster().progress[Globals.chapter];
						ensureFollower();
					} else
						this.followerQuest = 1;

					SceneStack.pushScene(new EventPanel(behavior, this.saveData, this.monsters[idx], this.player, this.follower));
					break;
				}
				// Before the fight, the caches are cleared except for the two frame images, levels
				// are scaled (ids 3 to 7 by saveVersion and difficulty, id 12 by progress), and
				// the scene is replaced by a Battle that uses the terrain chosen in onShow.
				this.saveData.setExp(0);
				ResourceLoader.unloadAll();
				ResourceLoader.preload("/res/part/9G");
				ResourceLoader.preload("/res/part/9GT");
				MemoryUtil.release();

				if ((this.targetId >= 3) && (this.targetId <= 6)) {
					this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(
							this.saveData.saveVersion
									* this.saveData.difficulty + 100);
				}

				if (this.targetId == 7) {
					if (this.saveData.saveVersion < 5) {
						this.saveData.saveVersion = 5;
					}
					this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(
							this.saveData.saveVersion
									* this.saveData.difficulty + 100);
				}

				if (this.targetId == 12) {
					switch (this.saveData.roster().progress[4]) {
					case 1283:
						this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(110);
						break;
					case 1285:
						this.monsters[idx].roster().member(this.monsters[idx].roster().size() - 1).setLevel(120);
						break;
					default:
						break;
					}
				}
				// 进入战斗
				SceneStack.replace(new BattleScene(this.saveData, this.monsters[idx], this.saveData.getSceneId()));
				break;
			}
			default:
				break;
			}
			break;
		case 3:
			if (this.targetId == 20) {
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new Inn(this.saveData));
			}
			lastMember(this.selectedIndex);
			break;
		default:
			break;
		}

		// Runs even after the scene was replaced, so the static screenState always goes back to
		// explore.
		closeMenu();
	}

	/** 调查地图物件 */
	private void showMessage() {
		// Closes the confirm box, then marks this object's key in FlagTable so the next
		// examination shows the after-text.
		this.messageBox = null;
		screenState = 0;

		String key = String.valueOf(GameReset.mapId).concat(this.mapName);

		FlagTable.set(key, 1);

		// Chests get a description built from their flags as they were before opening; only after
		// that is bit 0x10 set, so the chest then draws as opened.
		if ((this.targetId > 100) && (this.targetId < 106)) {
			SceneStack.pushScene(new EventPanel(1, new EventResolver().resolve(this.saveData,
					this.targetId, StageRecords.records[GameReset.mapId - 1][this.targetId - 101]),
					this.saveData, this.player));
			// 标记宝箱已开启
			StageRecords.records[GameReset.mapId - 1][this.targetId - 101] |= 0x10;
			return;
		}
		SceneStack.pushScene(new EventPanel(1, new EventResolver().resolve(this.saveData, this.targetId, 0),
				this.saveData, this.player));
	}

	/**
	 * Used after every pause-menu choice; menuIndex goes back to the first item.
	 */
	private void resetCursor() {
		for (int i = 0; i < this.menuOffsets.length; i++) {
			this.menuOffsets[i] = 0;
		}

		this.cursorX = (short) (Display2.width >> 1);
		this.cursorY = 0;

		this.menuIndex = 0;
	}

	private void closeMenu() {
		this.cursorX = (short) (Display2.width >> 1);
		this.cursorY = 0;

		// The cursor image is released only when the menu was left from row 0 or 1.
		if (this.menuDepth < 2) {
			ResourceLoader.unload(this.partPaths[2]);
		}

		screenState = 0;
		this.menuDepth = 0;

		this.battleMenu = null;
	}

	/**
	 * Any key release resets the player's step; direction keys also stop walking. Clearing
	 * moveFlag stops addSprite from queuing objects until the next press.
	 */
	public final void onKeyReleased(int keyCode) {
		if (Globals.gameMode != 5) {
			Anchor w = this.player;
			w.setStep(0);
			switch (keyCode) {
			case 2:
			case 65536:
				w.setWalking((byte) 0);
				break;
			case 8:
			case 262144:
				w.setWalking((byte) 0);
				break;
			case 32:
			case 524288:
				w.setWalking((byte) 0);
				break;
			case 128:
			case 131072:
				w.setWalking((byte) 0);
				break;
			default:
				break;
			}
		}
		this.moveFlag = false;
	}

	private void playStory(int storyId) {
		// The story box is created once per scene and marks itself busy, which blocks key input
		// until it finishes. When its update returns true, the story dialog with the given id is
		// shown.
		if (this.eventGuide == null) {
			this.eventGuide = new MessageBox();
			MessageBox.busy = true;
		}

		if (this.eventGuide.update(this.player,
				this.saveData.roster().progress[Globals.chapter],
				this.saveData, this.follower)) {
			StageDataLoader behavior = new StageDataLoader(storyId, 0);
			// At progress 260 the dialog takes the first monster as its opponent.
			if (this.saveData.roster().progress[0] == 260 && this.monsters != null) {
				SceneStack.pushScene(new EventPanel(behavior, this.saveData, this.monsters[0], this.player, this.follower));
				return;
			}
			SceneStack.pushScene(new EventPanel(behavior, this.saveData, null, this.player, this.follower));
		}
	}

	/** 检查并触发剧情 */
	private void checkQuest() {
		// Early story states start their scenes: 257 at once, 258 when the player enters a region
		// at the left edge (x at most 64 with y from 95 to below 120, or x below 64 with y above
		// 120), and 259 and 266 on map 29. Each one stops the player first.
		if (this.saveData.roster().progress[0] <= 259 || this.saveData.roster().progress[0] == 266) {
			switch (this.saveData.roster().progress[0]) {
			case 257:
				playStory(Roster.dialogFor(this.saveData.roster().progress[0]));
				break;
			case 258:
				if (this.player.x() <= 64 && this.player.y() >= 95 && this.player.y() < 120
						|| this.player.x() < 64 && this.player.y() > 120) {
					cancelMove();
					if (this.follower == null) {
						this.follower = new Anchor(ResourceLoader.loadImage("/res/game/player/li"), 0);
					}
					playStory(Roster.dialogFor(this.saveData.roster().progress[0]));
				}
				break;
			case 259:
				if (GameReset.mapId == 29) {
					cancelMove();
					if (this.follower == null) {
						this.follower = new Anchor(ResourceLoader.loadImage("/res/game/player/li"), 0);
					}
					playStory(Roster.dialogFor(this.saveData.roster().progress[0]));
				}
				break;
			case 266:
				if (GameReset.mapId == 29) {
					cancelMove();
					if (this.follower == null) {
						this.player.hasFollower = true;
						this.follower = new Anchor(ResourceLoader.loadImage("/res/game/player/li"), 0);
					}
					playStory(Roster.dialogFor(this.saveData.roster().progress[0]));
				}
				break;
			default:
				break;
			}
			// pendingAction 100 with the placeholder name "???" opens the name entry screen.
			if (Globals.pendingAction == 100) {
				Globals.pendingAction = 0;
				if (this.saveData.getName().equals("???")) {
					SceneStack.createBackground(Display2.width, Display2.height);
					SceneStack.switchTo(new Field(this.saveData));
					return;
				}
			}
		}
		// Runs on the first update and again whenever the player sprite reports eventReady.
		if ((this.questPolled == 0) || this.player.eventReady) {
			this.questPolled = 1;
			this.player.eventReady = false;
			if ((this.saveData.roster().progress[0] == 264)
					&& (this.saveData.roster().size() >= 2)) {
				StageDataLoader behavior = new StageDataLoader(8, 0);
				MessageBox.busy = true;
				SceneStack.pushScene(new EventPanel(behavior, this.saveData, null, null, null));
				return;
			}
			// Quest states 2, 5 and 8 start the next scripted exchange; states 2 and 8 first
			// advance the chapter progress by one.
			if ((this.saveData.roster().questState[Globals.chapter] == 2)
					|| (this.saveData.roster().questState[Globals.chapter] == 5)
					|| (this.saveData.roster().questState[Globals.chapter] == 8)) {

				if ((this.saveData.roster().questState[Globals.chapter] == 2)
						|| (this.saveData.roster().questState[Globals.chapter] == 8)) {
					this.saveData.roster().progress[Globals.chapter]++;
				}
				// The monster matching targetId is chosen; if none matches, the previous
				// selectedIndex is kept.
				for (byte k = 0; this.monsters != null && k < this.monsters.length; k++) {
					if (this.monsters[k] != null && this.monsters[k].spriteId() == this.targetId) {
						this.selectedIndex = k;
						break;
					}
				}
				// Without a map monster (none on the map, or its entry nulled) there is no target and
				// only the fallback dialog below can open; with neither, no exchange opens.
				PlayerCharacter target = this.monsters == null ? null : this.monsters[this.selectedIndex];
				StageDataLoader behavior = target == null ? null : new DeckMatcher().findMatch(this.saveData.roster().progress,
						target, this.saveData);
				// When DeckMatcher finds nothing, a fallback dialog id from Roster.dialogFor is
				// used for progress 263 and 268 (also turning the player to face up), 513, 771 to
				// 774, 1027 and 1029.
				if ((this.saveData.roster().progress[Globals.chapter] != 263)
						&& (this.saveData.roster().progress[Globals.chapter] != 268)) {
					if (this.saveData.roster().progress[Globals.chapter] == 513) {
						if (behavior == null) {
							behavior = new StageDataLoader(Roster.dialogFor(this.saveData.roster().progress[1]), 0);
						}
					} else if ((this.saveData.roster().progress[Globals.chapter] != 1027)
							&& (this.saveData.roster().progress[Globals.chapter] != 1029)) {
						if ((this.saveData.roster().progress[Globals.chapter] >= 771)
								&& (this.saveData.roster().progress[Globals.chapter] <= 774)
								&& (behavior == null)) {
							behavior = new StageDataLoader(Roster.dialogFor(this.saveData.roster().progress[Globals.chapter]), 0);
						}
					} else if (behavior == null) {
						behavior = new StageDataLoader(Roster.dialogFor(this.saveData.roster().progress[Globals.chapter]), 0);
					}
				} else {
					this.player.setDirection((byte) 0);

					if (behavior == null) {
						behavior = new StageDataLoader(Roster.dialogFor(this.saveData.roster().progress[0]), 0);
					}
				}
				if (behavior == null) {
					return;
				}

				if (behavior.flags()[3] == 1) {
					this.followerQuest = this.saveData.roster().progress[Globals.chapter];
					ensureFollower();
				} else
					this.followerQuest = 1;
				MessageBox.busy = true;
				SceneStack.pushScene(new EventPanel(behavior, this.saveData,
						target, this.player, this.follower));
			}
		}
	}

	/** 创建跟随玩家的同伴 */
	private void ensureFollower() {
		// The follower appears 25 px left of the player, facing up; an existing follower is left
		// alone.
		if (this.follower == null) {
			this.follower = new Anchor(ResourceLoader.loadImage("/res/game/player/li"), 0);
			this.follower.setX(this.player.x() - 25);
			this.follower.setY(this.player.y());

			this.follower.setDirection((byte) 0);
		}
	}

	/** 取消当前移动 */
	private void cancelMove() {
		// Stops the player only when walking, and marks the story box as busy so input is held.
		if (this.player.walkState() == 1) {
			MessageBox.busy = true;
			this.player.setWalking((byte) 0);
			this.player.setStep(0);
		}
	}

	/** 判断玩家位于屏幕的哪个区域，以免遮挡界面 */
	private void updateZone() {
		// Zones are measured in screen coordinates and only on maps below 29. On a 240 px wide
		// screen, zone 1 means x below 105 and y below 55, and zone 2 means x below 120 and within
		// 70 px of the bottom.
		if (GameReset.mapId < 29) {
			if (((this.player.x() - camera.x) < ((Display2.width >> 1) - 15))
					&& ((this.player.y() - camera.y) < 55)) {
				this.zone = 1;
			} else if (((this.player.x() - camera.x) < (Display2.width >> 1))
					&& ((this.player.y() - camera.y) > (Display2.height - 70))) {
				this.zone = 2;
			} else {
				this.zone = 0;
			}
		}
	}

	/**
	 * Releases every wandering NPC from facing the player, so they go back to wandering on the
	 * next move.
	 */
	private void clearNpcTalk() {
		if ((GameReset.mapId < 28) && Globals.gameMode != 5)
			for (int i = this.npcs.length - 1; i >= 0; i--)
				this.npcs[i].setFacingPlayer(false);
	}

	/** 按方向移动玩家并记录位置 */
	private void applyMove() {
		// Applies the planned distance along the facing direction and resets pushCount. Position
		// and facing are written back to save data even when the player did not move, with y
		// stored 30 px lower.
		if (this.player.moveDistance() > 0) {
			this.pushCount = 0;
			switch (this.player.direction()) {
			case 0:
				this.player.moveY(-this.player.moveDistance());
				break;
			case 1:
				this.player.moveY(this.player.moveDistance());
				break;
			case 2:
				this.player.moveX(-this.player.moveDistance());
				break;
			case 3:
				this.player.moveX(this.player.moveDistance());
				break;
			default:
				break;
			}

			this.player.advance();
		}
		this.saveData.roster().dir = this.player.direction();
		this.saveData.roster().x = this.player.x();
		this.saveData.roster().y = this.player.y() + 30;
	}

	/**
	 * blockedFlag is reset so normal speed applies. After terrain sets the distance, nearby
	 * objects from the last paint get a sweep; if something was near but nothing was queued (the
	 * key was not yet held during that paint), the move is cancelled.
	 */
	private void stepPlayer() {

		this.blockedFlag = false;

		this.player.advance();

		moveEntity(this.player);

		if ((this.player.moveDistance() > 0) && this.hitFlag) {
			if (!this.pendingSprites.isEmpty()) {
				sweepEntity(this.player);
			} else
				this.player.setMoveDistance(0);
		}
	}

	/** 地图1中编号111处的物件组 */
	private void addBlockers(Vector sprites_YSet) {
		// Fixed placements for the map-1 group with marker 111: a1 holds tile columns and b1 tile
		// rows, each paired with an object id. The object with id 80 also appears in the other
		// groups, so it ends up wherever the last group placed it.
		int[] a1 = { 6, 2, 0, 6 };
		int[] b1 = { 2, 2, 5, 4 };
		String[] tileKeys = new String[] { "80", "81", "82", "83" };
		int[] tileIds = new int[] { 80, 81, 82, 83 };

		for (int i2 = 0; i2 < tileKeys.length; i2++) {

			if (!MemoryUtil.has(tileKeys[i2])) {
				MemoryUtil.put(tileKeys[i2], new TileMap2(tileIds[i2]));
			}
			BaseSprite scene = (TileMap2) MemoryUtil.get(tileKeys[i2]);
			scene.placeAt(a1[i2], b1[i2]);
			scene.setId(tileIds[i2]);

			if (battleMode > 0) {
				if (this.ally != null) {
					addSprite(sprites_YSet, this.ally, scene, tileIds[i2]);
				} else {
					addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
				}
			} else {
				addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
			}
		}
	}

	/** 地图1中编号112处的物件组 */
	private void addPickupsA(Vector sprites_YSet) {

		// Group for marker 112: two objects at column 15, rows 13 and 15.
		int[] a1 = { 15, 15 };
		int[] b1 = { 13, 15 };
		String[] tileKeys = new String[] { "80", "84" };
		int[] tileIds = new int[] { 80, 84 };

		for (int i2 = 0; i2 < tileKeys.length; i2++) {
			if (!MemoryUtil.has(tileKeys[i2])) {
				MemoryUtil.put(tileKeys[i2], new TileMap2(tileIds[i2]));
			}
			BaseSprite scene = (TileMap2) MemoryUtil.get(tileKeys[i2]);
			scene.placeAt(a1[i2], b1[i2]);
			scene.setId(tileIds[i2]);

			if (battleMode > 0) {
				if (this.ally != null) {
					addSprite(sprites_YSet, this.ally, scene, tileIds[i2]);
				} else {
					addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
				}
			} else {
				addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
			}
		}
	}

	/** 地图1中编号113处的物件组 */
	private void addPickupsB(Vector sprites_YSet) {
		// Group for marker 113: four objects around columns 9 to 15, rows 26 to 28.
		int[] a1 = { 15, 11, 9, 15 };
		int[] b1 = { 26, 26, 28, 27 };
		String[] tileKeys = new String[] { "80", "81", "85", "86" };
		int[] tileIds = new int[] { 80, 81, 85, 86 };

		for (int i2 = 0; i2 < tileKeys.length; i2++) {
			if (!MemoryUtil.has(tileKeys[i2])) {
				MemoryUtil.put(tileKeys[i2], new TileMap2(tileIds[i2]));
			}
			BaseSprite scene = (TileMap2) MemoryUtil.get(tileKeys[i2]);
			scene.placeAt(a1[i2], b1[i2]);
			scene.setId(tileIds[i2]);

			if (battleMode > 0) {
				if (this.ally != null) {
					addSprite(sprites_YSet, this.ally, scene, tileIds[i2]);
				} else {
					addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
				}
			} else {
				addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
			}
		}
	}

	/** 地图1中编号114处的物件组 */
	private void addPickupsC(Vector sprites_YSet) {
		// Group for marker 114: five objects around columns 25 to 31, rows 3 to 7.
		int[] a1 = { 31, 25, 27, 30, 31 };
		int[] b1 = { 3, 5, 6, 7, 6 };
		String[] tileKeys = new String[] { "80", "87", "88", "89", "90" };
		int[] tileIds = new int[] { 80, 87, 88, 89, 90 };

		for (int i2 = 0; i2 < tileKeys.length; i2++) {
			if (!MemoryUtil.has(tileKeys[i2])) {
				MemoryUtil.put(tileKeys[i2], new TileMap2(tileIds[i2]));
			}
			BaseSprite scene = (TileMap2) MemoryUtil.get(tileKeys[i2]);
			scene.placeAt(a1[i2], b1[i2]);
			scene.setId(tileIds[i2]);

			if (battleMode > 0) {
				if (this.ally != null) {
					addSprite(sprites_YSet, this.ally, scene, tileIds[i2]);
				} else {
					addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
				}
			} else {
				addSprite(sprites_YSet, this.player, scene, tileIds[i2]);
			}
		}
	}

	/**
	 * Called when the screen is removed; it drops all map and sprite references, including the
	 * static camera.
	 */
	public final void onHide() {
		releaseResources();
	}
}
