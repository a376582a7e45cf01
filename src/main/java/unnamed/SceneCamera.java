/*
 * The map camera: scroll position over the tile grid, view and map sizes, the centring offset of
 * maps smaller than the screen, and the water and animated-tile counters GameScene advances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.Display2;

public final class SceneCamera {
	public int x, y;
	public int cols, rows;
	public int mapCols, mapRows;
	public int pixelWidth, pixelHeight;
	public int viewWidth, viewHeight;
	public int offsetX, offsetY;
	public int waterFrame, waterTimer;
	public int animFrame, animTimer;
	private Image tileset;
	private int[][] tiles;
	private GameReset mapData = new GameReset();

	public SceneCamera(Image tileset, int[][] tiles) {
		this.tileset = tileset;
		this.tiles = tiles;
		this.mapRows = tiles.length;
		this.mapCols = tiles[0].length;
		this.pixelWidth = this.mapCols << 4;
		this.pixelHeight = this.mapRows << 4;
		this.viewWidth = Display2.width;
		this.viewHeight = Display2.height;
		this.cols = this.viewWidth >> 4;
		this.rows = this.viewHeight >> 4;
		// A map smaller than the screen stays at 0 and is shifted to the middle instead.
		if (this.pixelWidth < this.viewWidth) {
			this.offsetX = this.viewWidth - this.pixelWidth >> 1;
		}
		if (this.pixelHeight < this.viewHeight) {
			this.offsetY = this.viewHeight - this.pixelHeight >> 1;
		}
	}

	/** Scrolls so that (px, py) is in the middle of the view, kept inside the map. */
	public void centerOn(int px, int py) {
		this.x = Math.max(0, Math.min(px - (this.viewWidth >> 1), this.pixelWidth - this.viewWidth));
		this.y = Math.max(0, Math.min(py - (this.viewHeight >> 1), this.pixelHeight - this.viewHeight));
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	/** Draws the visible overlay tiles that pass over sprites (tile flag 3) above them. */
	public void paintOverlay(Graphics g) {
		int perRow = this.tileset.getWidth() >> 4;
		for (int r = this.y >> 4; r <= this.y + this.viewHeight >> 4 && r < this.mapRows; r++) {
			for (int c = this.x >> 4; c <= this.x + this.viewWidth >> 4 && c < this.mapCols; c++) {
				int id = GameReset.layer(1, this.tiles[r][c]);
				if (id != 0 && this.mapData.hasFlag(id, 3)) {
					int sx = (c << 4) - this.x, sy = (r << 4) - this.y;
					g.setClip(sx, sy, 16, 16);
					g.drawImage(this.tileset, sx - ((id - 1) % perRow << 4), sy - ((id - 1) / perRow << 4), 20);
				}
			}
		}
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
	}
}
