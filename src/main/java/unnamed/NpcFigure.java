/*
 * A villager wandering the map: it walks a random way for a while, turns when tiles, the map
 * edge or a touched object block it, and stands still facing the player while spoken to.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class NpcFigure extends Anchor {
	/** 1 while the villager is out on the map. */
	public int active;
	/** 1 for a villager who challenges the player to a fight. */
	public int challenger;
	/** True when the last wander found no room to step. */
	public boolean stuck;
	private boolean collided;
	private boolean facingPlayer;
	private int turnTimer;
	/** Objects touched while walking since the last step, as SortedSprite. */
	private Vector contacts = new Vector();

	public NpcFigure(Image image, int mode) {
		super(image, mode);
	}

	public int width() {
		return this.width;
	}

	public int height() {
		return this.height;
	}

	public Vector contacts() {
		return this.contacts;
	}

	public void setCollided(boolean collided) {
		this.collided = collided;
	}

	public void setFacingPlayer(boolean facing) {
		this.facingPlayer = facing;
	}

	/** One step of wandering over the given map; stands still while facing the player. */
	public void wander(GameReset map, int[][] tiles, SceneCamera camera) {
		if (this.facingPlayer) {
			setWalking((byte) 0);
			return;
		}
		if (--this.turnTimer <= 0) {
			setDirection((byte) GameUtil.randomBelow(4));
			this.turnTimer = 20 + GameUtil.randomBelow(40);
		}
		int d = speed();
		int dx = direction() == 2 ? -d : direction() == 3 ? d : 0;
		int dy = direction() == 0 ? -d : direction() == 1 ? d : 0;
		int[] b = hitBox();
		int[] next = {b[0] + dx, b[1] + dy, b[2] + dx, b[3] + dy};
		this.stuck = next[0] < 0 || next[1] < 0 || next[2] >= camera.pixelWidth || next[3] >= camera.pixelHeight
				|| !free(map, tiles, next[0], next[1]) || !free(map, tiles, next[2], next[1])
				|| !free(map, tiles, next[0], next[3]) || !free(map, tiles, next[2], next[3]);
		for (int i = 0; !this.stuck && this.collided && i < this.contacts.size(); i++) {
			this.stuck = GameUtil.intersects(next, ((SortedSprite) this.contacts.elementAt(i)).box());
		}
		this.contacts.removeAllElements();
		if (this.stuck) {
			// Still walking, so the map keeps what blocks it among its contacts; the standing frame.
			setMoveDistance(0);
			setStep(0);
			this.turnTimer = 0;
			return;
		}
		setMoveDistance(d);
		moveX(dx);
		moveY(dy);
		setWalking((byte) 1);
		advance();
	}

	/** The map's own rule: no blocking overlay, and a passable overlay or walkable ground. */
	private static boolean free(GameReset map, int[][] tiles, int px, int py) {
		int cell = tiles[py >> 4][px >> 4];
		return !map.hasFlag(GameReset.layer(1, cell), 2)
				&& (map.hasFlag(GameReset.layer(1, cell), 3) || map.hasFlag(GameReset.layer(0, cell), 1));
	}
}
