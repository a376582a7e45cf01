/*
 * Runs one two-unit battle as a scene. onShow builds the shared battle objects and hands the same
 * stats table, effect layer, field, animation list and info panel to both Fighter units, then
 * wires a Battle turn manager into the field controller. Progress is kept in static BattleConfig
 * fields. onUpdate moves the phase from -2 through -1 and 1 to 2 as the units get ready and empty
 * their queues, onKeyPressed forwards input only during phase 2, and phase 6 releases everything
 * and switches scene. onPaint both draws and advances the per-frame effects, so popups, markers
 * and animations move only as fast as the scene repaints.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

import engineModule.Display2;
import engineModule.Scene;
import engineModule.SceneStack;

/**
 * Battle screen for two player characters. It builds the units and panels on show, drives the
 * battle through BattleConfig.phase on update, and tears everything down when the phase reaches 6.
 */
public final class BattleScene extends Scene
{
	private SceneBackground backdrop;
	FloatLayer effects;
	PopupList popups;
	private BattleScreen battleField;
	InfoPanel menuPanel;
	InfoPanel infoPanel;
	public PlayerCharacter[ ] fighters;
	public Fighter[ ] units;
	private TurnRules rules;
	public Battle turnManager;
	private AnimationList animations;
	StatsTable statsTable;
	/**
	 * Read from the first character in onShow. 0 selects the normal battle music and any other
	 * value the boss track; 260 also turns on the tutorial hints.
	 */
	private int battleType;

	public int difficulty = 0;
	/**
	 * Counts update ticks spent in phase -2, and goes back to 0 once both units report phase -1.
	 */
	private int bossWaitTicks = 0;

/**
 * Leaves fighters unset, but onShow reads fighters[0], so a scene built this way needs fighters
 * assigned before it is shown.
 */
public BattleScene()
	{
	}
/**
 * Stores the characters only; every battle object is built later in onShow, so nothing is loaded
 * until the scene is shown.
 */
public BattleScene( PlayerCharacter first, PlayerCharacter second, int difficulty )
	{
		super( new GameMap() );
		this.fighters = new PlayerCharacter[2];
		this.fighters[0] = first;
		this.fighters[1] = second;
		this.difficulty = difficulty;
	}
public final int getBattleType()
	{
		return this.battleType;
	}
public final void onShow()
	{
		this.battleType = this.fighters[0].getExpCopy();
		this.backdrop = new SceneBackground( this.difficulty );
		this.effects = new FloatLayer( null );
		this.popups = new PopupList();
		this.menuPanel = new InfoPanel( Display2.height / 2 - 40 );
		this.infoPanel = new InfoPanel( 70 );
		this.battleField = new BattleScreen( this );
		this.units = new Fighter[2];
		this.rules = new TurnRules();
		this.animations = new AnimationList();
		this.statsTable = new StatsTable();
		// side is index % 2, so with two units, unit 0 is on side 0 and unit 1 on side 1; spawn
		// coordinates come from BattleConfig.spawnPos at the same index.
		for ( int index = 0; index < this.units.length; index++ )
		{
			int side = 0;
			if ( index % 2 == 1 )
			{
				side = 1;
			}
			this.units[index] = new Fighter(
				this.statsTable,
				this.effects,
				this.battleField,
				this.animations,
				this.infoPanel,
				this.battleField.hud.bar,
				this.fighters[index],
				side,
				BattleConfig.spawnPos[index][0],
				BattleConfig.spawnPos[index][1],
				index,
				this.rules );
		}
		// Phase -2 holds the battle in its opening wait: onUpdate skips the field update until
		// both units reach phase -1.
		BattleConfig.phase = -2;
		this.turnManager = new Battle ( this.units, this.battleField );
		// The controller gets the same Battle and unit array the scene keeps, so both read and
		// change the same Fighter objects.
		this.battleField.controller.battle = this.turnManager;
		this.battleField.controller.units = this.units;
		//缓存第二个单位中类型为4的指令编号
		int readyCount = 0;
		// Two passes over the same id list: the first only counts matches so readyCommandIds can
		// be allocated at exact size, the second fills it. Both rely on loadCommand refreshing
		// commandInfo for each id before slot 4 is read.
		for ( int index = 0; index < this.battleField.controller.units[1].items.getEntries()[0].getCommandIds().length; index++ )
		{
			this.battleField.controller.loadCommand( this.battleField.controller.units[1].items.getEntries()[0].getCommandIds()[index] );
			if ( this.battleField.controller.commandInfo[4] == 4 )
			{
				readyCount++;
			}
		}
		this.battleField.controller.readyCommandIds = new int[readyCount];
		int slot = 0;
		for ( int index = 0; index < this.battleField.controller.units[1].items.getEntries()[0].getCommandIds().length; index++ )
		{
			this.battleField.controller.loadCommand( this.battleField.controller.units[1].items.getEntries()[0].getCommandIds()[index] );
			if ( this.battleField.controller.commandInfo[4] == 4 )
			{
				this.battleField.controller.readyCommandIds[slot] = this.battleField.controller.units[1].items.getEntries()[0].getCommandIds()[index];
				slot++;
			}
		}
		BattleConfig.reset();
		if ( this.battleType == 0 )
		{
			MusicPlayer.play( "/mid/battle.mid", -1 );
		}
		else
		{
			MusicPlayer.play( "/mid/battleboss.mid", -1 );
		}
		if ( this.battleType == 260 )
		{
			BattleConfig.hintState = 1;
		}
	}
public final void onPaint( Graphics graphics )
	{
		// Layer order: black fill, backdrop, field, units, falling popups, markers, panels, slice
		// animations, then the effect layer, HUD and input overlay on top; later layers cover
		// earlier ones.
		graphics.setColor( 0 );
		graphics.fillRect( 0, 0, Display2.width, Display2.height );
		this.backdrop.paint( graphics );
		this.battleField.onPaint( graphics );
		//先画未获得焦点的单位,焦点单位画在最上层
		int[ ] targetOrder = new int[2];
		targetOrder[1] = 1;
		// If units[0] is focused, targetOrder becomes {1,0} and unit 0 is drawn last. If only
		// units[1] is focused, it stays {0,1}, and when neither is, the last pass sets {0,1}.
		// index ^ 1 picks the other of the two units, and the break makes unit 0 win when both are
		// focused.
		for ( int index = 0; index < this.units.length; index++ )
		{
			if ( this.units[index].focused != 0 )
			{
				targetOrder[index] = 1;
				targetOrder[index ^ 1] = 0;
				break;
			}
			if ( index == this.units.length - 1 )
			{
				targetOrder[0] = 0;
				targetOrder[1] = 1;
			}
		}
		for ( int index = 0; index < targetOrder.length; index++ )
		{
			this.units[targetOrder[index]].paint( graphics );
		}
		Enumeration effectItems = this.popups.items.elements();
		for ( ; effectItems.hasMoreElements() ; )
		{
			EffectSprite sprite;
			// A popup is drawn at its current position before it is advanced, so each move shows
			// on the next frame. The clip is the image's size at the sprite position, and anchor
			// 20 is TOP|LEFT.
			if ( ( sprite = ( EffectSprite )effectItems.nextElement() ).active )
			{
				if ( sprite.visible )
				{
					graphics.setClip( sprite.x, sprite.y, this.popups.image.getWidth(), this.popups.image.getHeight() );
					graphics.drawImage( this.popups.image, sprite.x, sprite.y, 20 );
				}
				EffectSprite item = sprite;
				if ( sprite.active )
				{
					if ( !item.settled )
					{
						//闪烁若干帧后开始下落
						item.damage += 1;
						// damage acts as a frame counter here: the popup shows only when it is a
						// multiple of 3, such as 3, 6 and 9, and once it exceeds 10 it stops
						// blinking and stays visible.
						if ( item.damage % 3 < 1 )
						{
							item.visible = true;
						}
						else
						{
							item.visible = false;
						}
						if ( item.damage > 10 )
						{
							item.settled = true;
							item.visible = true;
						}
					}
					else
					{
						// The fall speeds up by one pixel per frame, and drift 0 or 1 pushes the
						// popup left or right by a third of the new speed. With velocity 5 it
						// drops 5, velocity becomes 6, and x moves 2; other drift values fall
						// straight down.
						item.y += item.velocity;
						item.velocity += 1;
						if ( item.drift == 0 )
						{
							item.x -= item.velocity / 3;
						}
						if ( item.drift == 1 )
						{
							item.x += item.velocity / 3;
						}
						// A popup is marked inactive only once it is more than 20 pixels below the
						// screen.
						if ( item.y > Display2.height + 20 )
						{
							item.active = false;
						}
					}
				}
			}
		}
		// Inactive popups are removed in a separate pass after drawing and advancing.
		Enumeration removalItems = this.popups.items.elements();
		while ( removalItems.hasMoreElements() )
		{
			EffectSprite sprite;
			if ( !( sprite = ( EffectSprite )removalItems.nextElement() ).active )
			{
				this.popups.items.removeElementAt( this.popups.items.indexOf( sprite ) );
			}
		}
		if ( this.battleField.hud.markers != null )
		{
			Enumeration markerItems = this.battleField.hud.markers.elements();
			for ( ; markerItems.hasMoreElements() ; )
			{
				Marker current;
				if ( ( current = ( Marker )markerItems.nextElement() ).active )
				{
					Marker marker = current;
					GlyphRenderer.resetClip(graphics);
					ResourceLoader.drawFrame( graphics, marker.image, marker.x, marker.y, marker.frame, 4, 3, 0 );
					// Starting from timer 0, a paint only raises the timer to 1, and the next
					// paint advances the frame and clears the timer. Frames therefore cycle
					// 0,1,2,3,0 at half the paint rate.
					if ( marker.timer > 0 )
					{
						marker.frame += 1;
						if ( marker.frame > 3 )
						{
							marker.frame = 0;
						}
						marker.timer = 0;
					}
					else
					{
						marker.timer += 1;
					}
				}
			}
		}
		this.infoPanel.paint( graphics );
		this.battleField.paintAndStep( graphics );
		this.menuPanel.paint( graphics );
		AnimationList animationItems = this.animations;
		Enumeration animationEnumeration = animationItems.animations.elements();
		for ( ; animationEnumeration.hasMoreElements() ; )
		{
			SliceAnimation animation = ( SliceAnimation )animationEnumeration.nextElement();
			// Every case works in frame cells image width / columns wide, centred on baseX with
			// the frame's bottom at baseY, all shifted by the shared BattleConfig offsets.
			switch ( animation.type )
			{
				case 0:
				case 1:
					// Types 0 and 1 cut the frame into parts.length horizontal strips and draw
					// each with its own part offset. For a 40-pixel image in 3 parts, strip i
					// starts 13*i plus the part's y below the top, and its clip is 14 minus that y
					// tall, with the 1-pixel remainder added to every strip.
					for ( int index = 0; index < animation.parts.length; index++ )
					{
						GlyphRenderer.clipTo(graphics,
							animation.baseX - animation.image.getWidth() / animation.columns / 2 + animation.parts[index].x + BattleConfig.offsetX,
							animation.baseY - animation.image.getHeight() + BattleConfig.offsetY + index * ( animation.image.getHeight() / animation.parts.length ) + animation.parts[index].y,
							animation.image.getWidth() / animation.columns,
							animation.image.getHeight() / animation.parts.length + animation.image.getHeight() % animation.parts.length - animation.parts[index].y );
						ResourceLoader.drawFrame( graphics, animation.image,
							animation.baseX + BattleConfig.offsetX + animation.parts[index].x,
							animation.baseY + BattleConfig.offsetY,
							animation.frame, animation.columns, 33, animation.alpha );
					}
					break;
				case 2:
					// Type 2 shows the frame with its top clipHeight rows cut away. It then
					// redraws a 1x1 clip at each non-null, visible cell from a frame displaced
					// left by the cell's column index and up by its lift.
					GlyphRenderer.clipTo(graphics,
						animation.baseX + BattleConfig.offsetX - animation.image.getWidth() / animation.columns / 2,
						animation.baseY - animation.image.getHeight() + animation.clipHeight + BattleConfig.offsetY,
						animation.image.getWidth() / animation.columns,
						animation.image.getHeight() - animation.clipHeight );
					ResourceLoader.drawFrame( graphics, animation.image, animation.baseX + BattleConfig.offsetX, animation.baseY + BattleConfig.offsetY, animation.frame, animation.columns, 33, animation.alpha );
					for ( int index = 0; index < animation.cells.length; index++ )
					{
						for ( int index2 = 0; index2 < animation.cells[index].length; index2++ )
						{
							if ( animation.cells[index][index2] != null )
							{
								if ( !animation.cells[index][index2].hidden )
								{
									GlyphRenderer.clipTo(graphics,
										animation.baseX - animation.image.getWidth() / animation.columns / 2 + animation.cells[index][index2].x + BattleConfig.offsetX,
										animation.baseY - animation.image.getHeight() + animation.cells[index][index2].y + BattleConfig.offsetY,
										1,
										1 );
									ResourceLoader.drawFrame( graphics, animation.image,
										animation.baseX - index2 + animation.cells[index][index2].x + BattleConfig.offsetX,
										animation.baseY - animation.cells[index][index2].lift + animation.cells[index][index2].y + BattleConfig.offsetY,
										animation.frame,
										animation.columns,
										33,
										animation.alpha );
								}
							}
						}
					}
					break;
				case 3:
					// Type 3 narrows the frame by clipInset on both sides; a 48-pixel cell with
					// inset 4 shows 40 pixels. It then redraws 1x1 cells displaced by their shift
					// and their row index. This loop reads every cell without a null check, so all
					// cells must be set.
					GlyphRenderer.clipTo(graphics,
						animation.baseX - animation.image.getWidth() / animation.columns / 2 + animation.clipInset + BattleConfig.offsetX,
						animation.baseY - animation.image.getHeight() + BattleConfig.offsetY,
						animation.image.getWidth() / animation.columns - ( animation.clipInset << 1 ),
						animation.image.getHeight() );
					ResourceLoader.drawFrame( graphics, animation.image, animation.baseX + BattleConfig.offsetX, animation.baseY + BattleConfig.offsetY, animation.frame, animation.columns, 33, animation.alpha );
					for ( int index3 = 0; index3 < animation.cells.length; index3++ )
					{
						for ( int index4 = 0; index4 < animation.cells[index3].length; index4++ )
						{
							if ( !animation.cells[index3][index4].hidden )
							{
								GlyphRenderer.clipTo(graphics,
									animation.baseX - animation.image.getWidth() / animation.columns / 2 + animation.cells[index3][index4].x + BattleConfig.offsetX,
									animation.baseY - animation.image.getHeight() + animation.cells[index3][index4].y + BattleConfig.offsetY,
									1,
									1 );
								ResourceLoader.drawFrame( graphics, animation.image,
									animation.baseX + BattleConfig.offsetX + animation.cells[index3][index4].x - animation.cells[index3][index4].shift,
									animation.baseY + animation.cells[index3][index4].y - index3 + BattleConfig.offsetY,
									animation.frame, animation.columns, 33, animation.alpha );
							}
						}
					}
					break;
				case 4:
					// Type 4 gives each part its own base, a clip box w by h, and a source offset
					// x, y, so parts can sit anywhere and show any region of the frame.
					for ( int index5 = 0; index5 < animation.parts.length; index5++ )
					{
						GlyphRenderer.clipTo(graphics,
							animation.parts[index5].baseX - animation.image.getWidth() / animation.columns / 2 + BattleConfig.offsetX,
							animation.parts[index5].baseY - animation.image.getHeight() + BattleConfig.offsetY,
							animation.parts[index5].w,
							animation.parts[index5].h );
						ResourceLoader.drawFrame( graphics, animation.image, animation.parts[index5].baseX + BattleConfig.offsetX - animation.parts[index5].x, animation.parts[index5].baseY + BattleConfig.offsetY - animation.parts[index5].y, animation.frame, animation.columns, 33, animation.alpha );
					}
					break;
				default:
					break;
			}
			// The clip is reset after every animation so the next one starts unclipped. update
			// runs for unknown types too, so they still advance and can finish.
			GlyphRenderer.resetClip(graphics);
			animation.update();
		}
		Enumeration animationRemoval = animationItems.animations.elements();
		while ( animationRemoval.hasMoreElements() )
		{
			SliceAnimation animation;
			if ( ( animation = ( SliceAnimation )animationRemoval.nextElement() ).finished )
			{
				animationItems.animations.removeElementAt( animationItems.animations.indexOf( animation ) );
				// Restarts the enumeration from the front after each removal, so elements shifted
				// down by removeElementAt are still checked.
				animationRemoval = animationItems.animations.elements();
			}
		}
		this.effects.onPaint( graphics );
		this.battleField.hud.paint( graphics );
		this.battleField.inputHandler.paint( graphics );
	}
public final void onUpdate()
	{
		// Teardown on phase 6 releases the loaded resources and caches, tells the field it is
		// hidden before dropping it, and clears each Fighter's references.
		if ( BattleConfig.phase == 6 )
		{
			ResourceLoader.unloadAll();
			ResourceCache.clearAll();
			this.backdrop = null;
			this.effects = null;
			this.popups = null;
			this.battleField.onHide();
			this.battleField = null;
			this.menuPanel = null;
			this.infoPanel = null;
			for ( int index = 0; index < this.units.length; index++ )
			{
				Fighter fighter;
				( fighter = this.units[index] ).statsView = null;
				fighter.gauge = null;
				fighter.nameLabel = null;
				fighter.queue = null;
				fighter.items = null;
				fighter.targetList = null;
				fighter.animator = null;
				fighter.cursorPos = null;
				fighter.status = 0;
				fighter.portraitImage = null;
			}
			this.units = null;
			this.rules = null;
			this.turnManager = null;
			this.animations = null;
			this.statsTable = null;
			// fighters[0] is still needed to build the next scene, so the character array is
			// cleared only afterwards. Settings.exists("active") chooses between resetting the
			// stack to GameScene and switching to MenuScreen2. The return keeps the rest of
			// onUpdate away from the nulled fields.
			try
			{
				if ( Settings.exists("active"))
				{
					SceneStack.resetTo( new GameScene( this.fighters[0] ) );
				}
				else
				{
					SceneStack.switchTo( new MenuScreen2( this.fighters[0] ) );
				}
			}
			catch ( Exception e )
			{
			}
			this.fighters[0] = null;
			this.fighters[1] = null;
			this.fighters = null;
			return;
		}
		if ( BattleConfig.phase == -2 )
		{
			// Waits at least 31 ticks, then checks that every unit is at phase -1. The loop breaks
			// at the first unit that is not, and only the last index passing sets the global phase
			// to -1. Until then, the counter keeps growing and the check repeats each tick.
			this.bossWaitTicks += 1;
			if ( this.bossWaitTicks > 30 )
			{
				for ( int index = 0; index < this.units.length; index++ )
				{
					if ( this.units[index].phase == -1 )
					{
						if ( index == this.units.length - 1 )
						{
							BattleConfig.phase = -1;
							this.bossWaitTicks = 0;
							break;
						}
					}
					else
					{
						break;
					}
				}
			}
		}
		// Skipped only during the opening wait; on the tick the wait ends, the field already
		// updates.
		if ( BattleConfig.phase != -2 )
		{
			this.battleField.onUpdate();
		}
		if ( BattleConfig.phase == 1 )
		{
			// Moves to phase 2 only when every unit's queue is empty, and then resets each unit's
			// own phase to 0. Any non-empty queue keeps phase 1 for another tick.
			for ( int i = 0; i < this.units.length; i++ )
			{
				if ( this.units[i].queue.size() != 0 )
				{
					break;
				}
				if ( i == this.units.length - 1 )
				{
					BattleConfig.phase = 2;
					for ( int j = 0; j < this.units.length; j++ )
					{
						this.units[j].phase = 0;
					}
				}
			}
		}
		// Hints run only in phase 2 while hintState is 1. Each pass opens one help screen over a
		// full-screen background using entry hintIndex, reading only the second column, then
		// advances the index. After the third text hintState drops to 0; otherwise it ends at 3.
		if ( BattleConfig.hintState == 1 )
		{
			if ( BattleConfig.phase == 2 )
			{
				String[][] array = new String[][]
				{
					{
						"-1",
						"        每次战斗开始后,都会按照$ff0000每人一回合y轮流行动,看到中间的那排行动指令了吗?\n        按左右选择你想进行的操作指令后,按上下进行具体的内容选择,按确认后指令就会执行.详细的可以看帮助中的战斗知识.下面你来亲自体验一下吧."
					},
					{
						"-1",
						"        左上方头像边的$ff0000红色y条代表$ff0000生命y,短到看不见了就说明你快挂了要记住哦,下面的$ff0000黄条y是我们的$ff0000同调率y,有些必杀技需要这个值来释放.\n        我的头像在你头像下面,别让我的生命太低哦,不然你也会有麻烦,下面的$ff0000蓝条y是释放技能需要的$ff0000真气y,用完的话事情也会不好办的,这种时候可以选择物品来使用一些回复道具.\n        记住了吗?试试看吧."
					},
					{
						"-1",
						"       战斗的基本知识明白了吗?如果还有疑问或者想知道更多的话可以到帮助选项中查看详细."
					}
				};
				SceneStack.createBackground( Display2.width, Display2.height );
				SceneStack.switchTo( new HelpScreen2( -1, array[BattleConfig.hintIndex][1] ) );
				if ( ++BattleConfig.hintIndex > array.length - 1 )
				{
					BattleConfig.hintState = 0;
				}
				else
				{
					BattleConfig.hintState = 2;
					if ( 2 == 2 )
					{
						BattleConfig.hintState = 3;
					}
				}
			}
		}
		// The battle leaves phase -1 only after pendingScene has been set elsewhere. It then goes
		// straight to 1 in this tick, so the queue check runs from the next update.
		if ( BattleConfig.phase == -1 )
		{
			if ( BattleConfig.pendingScene != null )
			{
				if ( BattleConfig.phase != 2 )
				{
					BattleConfig.phase = 0;
					if ( 0 == 0 )
					{
						BattleConfig.phase = 1;
					}
				}
			}
		}
	}
public final void onKeyPressed( int keyCode )
	{
		// Keys reach the field only in phase 2. While a hint is pending (hintState 1 or 2) they
		// are dropped; states 0 and 3 let them through.
		if ( BattleConfig.phase == 2 )
		{
			if ( BattleConfig.hintState == 0 )
			{
				
			}
			else
			{
				if ( BattleConfig.hintState != 3 )
				{
					return;
				}
			}
			this.battleField.onKeyPressed( keyCode );
		}
	}
}
