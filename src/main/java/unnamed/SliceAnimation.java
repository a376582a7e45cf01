/*
 * A unit's image breaking up, drawn by BattleScene by type: 1 strips sliding apart, 2 sinking
 * behind a rising clip with loose cells lifting, 3 cells shifting out of a narrowed clip, 4 strips
 * each clipped at its own base. update() plays the image's frames and moves the pieces one step;
 * it is finished once the image has sunk away.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class SliceAnimation {
	int type, columns, frame, alpha, baseX, baseY, clipHeight, clipInset;
	Image image;
	boolean finished;
	AnimPart[] parts;
	AnimPart[][] cells;

	SliceAnimation(int type, Image image, int columns, int baseX, int baseY, AnimPart[] parts, AnimPart[][] cells) {
		this.type = type;
		this.image = image;
		this.columns = columns;
		this.baseX = baseX;
		this.baseY = baseY;
		this.parts = parts;
		this.cells = cells;
	}

	void update() {
		this.frame = (this.frame + 1) % this.columns;
		for (int i = 0; this.parts != null && i < this.parts.length; i++) {
			this.parts[i].x += i % 2 == 0 ? 1 : -1;
		}
		for (int i = 0; this.cells != null && i < this.cells.length; i++) {
			for (int j = 0; j < this.cells[i].length; j++) {
				if (this.cells[i][j] != null) {
					this.cells[i][j].lift++;
					this.cells[i][j].shift++;
				}
			}
		}
		this.finished = ++this.clipHeight >= this.image.getHeight();
	}
}
