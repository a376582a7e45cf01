/*
 * Runs the title screen: a blinking prompt waits for any input, then six menu rows fade in one
 * after another before keys move a highlight and open the chosen screen. mode governs input and
 * phase governs painting; both switch from 0 to 1 on the first key. Choosing the first row resets
 * global and roster state, applies any queued bonus cards and saved stats, and replaces the scene
 * with a new game.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Scene;
import engineModule.SceneStack;
import engineModule.Display2;

// 菜单界面
public final class MenuScreen extends Scene {

	public MenuScreen() {
		menuLabels = new String[] { "开始游戏", "继续游戏", "游戏设置", "游戏帮助", "游戏关于", "游戏退出" };
		partPaths = new String[] { "/res/part/9G", "/res/part/9GT" };
		spriteX = new short[] { 120, 182, 180 };
		spriteY = new short[] { 128, 150, 270 };
		// Starting states of the row fades; a row draws once its state reaches 10, so rows 0 to 5
		// wait 0, 5, 10, 15, 20 and 25 frames, giving a staggered reveal.
		menuSpeeds = new byte[] { 10, 5, 0, -5, -10, -15, -20 };
		session = new PlayerCharacter(0);
		MusicPlayer.play("/mid/fengmian.mid", -1);
	}

	/**
	 * Images load only while background is null, but the loading frames and the three sprite
	 * tickers are rebuilt on every show.
	 */
	public final void onShow() {
		if (background == null) {
			background = ResourceLoader.loadImage("/res/cover/1");
			blinkImage = ResourceLoader.loadImage("/res/cover/4");
			highlight = ResourceLoader.loadImage("/res/cover/3");
			coverSheet = ResourceLoader.loadImage("/res/cover/2");
			ResourceLoader.preload(partPaths);
		}
		loadFrames = ResourceLoader.loadFrames("/res/load/", 5);
		sprites = new FrameTicker[spriteX.length];
		for (int i = 0; i < spriteX.length; i++) {
			sprites[i] = new FrameTicker();
		}
		// Cuts coverSheet row by row into 73 x itemHeight tiles, one per label. coverSheet is
		// dropped afterwards, so this block runs only on the first show, while menuIcons is null.
		if (menuIcons == null) {
			menuItems = new FadeImage[menuLabels.length];
			Image sheet = coverSheet;
			int tileWidth = 73;
			int tileHeight = itemHeight;
			int columns = sheet.getWidth() / tileWidth;
            int rows = sheet.getHeight() / tileHeight;
			int[] argb = new int[tileWidth * tileHeight];
            Image[] images = new Image[columns * rows];
            for (int index = 0; index < images.length; index++) {
                sheet.getRGB(argb, 0, tileWidth, (index % columns) * tileWidth, (index / columns) * tileHeight, tileWidth, tileHeight);
                images[index] = Image.createRGBImage(argb, tileWidth, tileHeight, true);
            }
            menuIcons = images;
			for (int i = 0; i < menuLabels.length; i++) {
				// The top row starts sheet height plus 20 px above the bottom, and rows are spaced
				// sheet height / 6 apart.
				menuItems[i] = new FadeImage(menuIcons[i], 22, Display2.height - coverSheet.getHeight() - 20 + coverSheet.getHeight() * i / menuLabels.length);
				menuItems[i].setState(menuSpeeds[i]);
			}
			coverSheet = null;
		}
	}

	public final void onUpdate() {
	}

	public final void onPaint(Graphics g) {
		g.drawImage(background, 0, 0, 0);
		for (int i = 0; i < spriteX.length; i++) {
			sprites[i].draw(g, spriteX[i], spriteY[i], loadFrames[sprites[i].getFrame()]);
		}
		switch (phase) {
		case 0:
			blinkTimer++;
			if (blinkTimer % 5 == 0) {
				blinkOn = !blinkOn;
			}
			if (blinkOn) {
				g.drawImage(blinkImage, Display2.width >> 1, Display2.height - 50, Graphics.TOP | Graphics.HCENTER);
			}
			break;

		case 1:
			// Until menuReady, each row fades through its FadeImage and, once finished, is nulled
			// and drawn as its static tile; finishing row 5 drops the array and marks the menu
			// ready.
			if (!menuReady) {
				for (int i = 0; i < menuLabels.length; i++) {
					if (menuItems[i] == null) {
						g.drawImage(menuIcons[i], 22, Display2.height - itemHeight * menuLabels.length - 20 + itemHeight * i, Graphics.TOP | Graphics.LEFT);
					}
					if (menuItems[i] != null) {
						if (menuItems[i].getState() >= 10) {
							menuItems[i].draw(g, 10);
						}
						// States below 10 only count up, one per frame, delaying that row's fade.
						if (menuItems[i].getState() < 10) {
							menuItems[i].setState(menuItems[i].getState() + 1);
						}
					}
					if (menuItems[i] != null && menuItems[i].isDone()) {
						menuItems[i] = null;
						if (i == menuItems.length - 1) {
							menuItems = null;
							menuReady = true;
						}
					}
				}
			} else {
				// The highlight is vertically centred on the selected row: with top = height - 134
				// (19 px rows times 6, plus 20), row 2 centres at top + 9 + 38.
				g.drawImage(highlight, 0, Display2.height - itemHeight * menuLabels.length - 20 + (itemHeight >> 1) + selected * itemHeight, Graphics.LEFT | Graphics.VCENTER);
				for (int i = 0; i < menuIcons.length; i++) {
					g.drawImage(menuIcons[i], 22, Display2.height - itemHeight * menuLabels.length - 20 + itemHeight * i, Graphics.TOP | Graphics.LEFT);
				}
			}
			break;
		}
	}

	/**
	 * In mode 0 any tap behaves like a key press. In mode 1 a tap picks the row under y and
	 * activates it as the select key does, once the menu is ready.
	 */
	public final void onPointerPressed(int x, int y) {
		switch (mode) {
		case 0:
			onKeyPressed(32768);
			break;

		case 1:
            // Strict bounds mean a tap exactly on a row boundary selects nothing.
            int top = Display2.height - itemHeight * menuLabels.length - 20;
            for (byte index = 0; index < menuLabels.length; index++) {
                if (y > top + index * itemHeight && y < top + itemHeight * (index + 1)) {
                    selected = index;
                    onKeyPressed(32768);
                    return;
                }
            }
			break;
		}
	}

	public final void onKeyPressed(int keyCode) {
		// In mode 0 any key just starts the menu; in mode 1 keys are ignored until every row has
		// faded in.
		switch (mode) {
		case 0:
			phase = 1;
			mode = 1;
			return;

		case 1:
			if (!menuReady) {
				return;
			}
			runAction(keyCode);
			break;
		}
	}

	private void runAction(int keyCode) {
		// Codes 2 and 65536 move the selection up and 128 and 131072 move it down, clamped to rows
		// 0 to 5; codes 16, 4096 and 32768 activate the selected row.
		switch (keyCode) {
		case 2:
		case 65536:
			if (--selected < 0) {
				selected = 0;
				return;
			}
			break;

		case 128:
		case 131072:
			if (++selected > 5) {
				selected = 5;
				return;
			}
			break;

		case 16:
		case 4096:
		case 32768:
			switch (selected) {
			case 0:
				session.setName("???");
				Globals.startTime = System.currentTimeMillis();
				new Intro();
				PlayerCharacter player;
				(player = session).setName("狄金斯");
				Globals.chapter = 0;
				StageRecords.reset();
				FlagTable.reset();
				FlagTable.clear();
				Globals.gameMode = 0;
				StageRecords.clear();
				// Seeds the six progress slots and clears steps, the defeated list, event
				// progress, tutorial flags and quest texts for a fresh run.
				player.roster().progress[0] = 257;
				player.roster().progress[1] = 512;
				player.roster().progress[2] = 768;
				player.roster().progress[3] = 1024;
				player.roster().progress[4] = 1280;
				player.roster().progress[5] = 1536;
				player.roster().steps = 0;
				player.roster().defeated = null;
				player.roster().eventProgress = 0;
				player.roster().tutorialFlags = 0;
				player.roster().titleText = "到房间外看看！";
				player.roster().chapterText = "";
				player.roster().questText = "";
				player.roster().hintText = "";
				player.roster().noteText = "";
				// Cards queued in Globals.bonusItems go into the roster once; the list is emptied
				// and nulled so a later new game does not grant them again.
				if (Globals.bonusItems != null && Globals.bonusItems.size() > 0) {
					for (int i = 0; i < Globals.bonusItems.size(); i++) {
						player.roster().addCard((Card) Globals.bonusItems.elementAt(i));
					}
					Globals.bonusItems.removeAllElements();
					Globals.bonusItems = null;
				}
				// savedData holds a name, then an int array of at least 11 stats read in the order
				// base hp, hp, six attributes, growth, points and level; it is consumed the same
				// way.
				if (Globals.savedData != null && Globals.savedData.size() > 0) {
					player.setName((String) Globals.savedData.elementAt(0));
					int[] stats = (int[]) Globals.savedData.elementAt(1);
					player.setBaseHp(stats[0]);
					player.setHp(stats[1]);
					player.strength = (short) stats[2];
					player.vitality = (short) stats[3];
					player.agility = (short) stats[4];
					player.wisdom = (short) stats[5];
					player.magic = (short) stats[6];
					player.skill = (short) stats[7];
					player.growth = (short) stats[8];
					player.points = (short) stats[9];
					player.setLevel(stats[10]);
					Globals.savedData.removeAllElements();
					Globals.savedData = null;
				}
				SceneStack.replace(new GameScene(session));
				return;

			case 1:
				// Rows 1 to 4 build a screen-sized background before switching scenes; row 5
				// pushes the exit screen on top instead.
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new LevelScene(session, 0));
				return;

			case 2:
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new HelpScreen());
				return;

			case 3:
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new SettingsScreen());
				return;

			case 4:
				SceneStack.createBackground(Display2.width, Display2.height);
				SceneStack.switchTo(new AboutScreen());
				return;

			case 5:
				SceneStack.pushScene(new ExitScreen());
				return;
			}
			break;
		}
	}

	private PlayerCharacter session;

	private byte mode;

	private byte phase;

	private byte selected;

	private Image background;

	private Image blinkImage;

	private Image highlight;

	private Image coverSheet;

	private short[] spriteX;

	private short[] spriteY;

	private FrameTicker[] sprites;

	private Image[] loadFrames;

	private byte[] menuSpeeds;

	private FadeImage[] menuItems;

	private Image[] menuIcons;

	private String[] menuLabels;

	private String[] partPaths;

	private boolean blinkOn;

	private byte blinkTimer;

	private boolean menuReady;

	/**
	 * Row height in pixels, shared by tile slicing, row layout, highlight placement and tap hit
	 * tests.
	 */
	private byte itemHeight = 19;
}
