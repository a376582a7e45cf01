/*
 * One frame animation of an AnimationList: a sequence of images (paths), each played through
 * its row of frameTable at its duration, drawn at drawX/drawY. The five-int form also clips it to
 * the rectangle x, y, width, height and passes a draw flag; the others draw unclipped.
 */
package unnamed;

final class Animation {
	boolean active = true, fullClip = true;
	int x, y, width, height, drawX, drawY, pathIndex, frameIndex, flag, ticks, step;
	short frameParam;
	String[] paths;
	int[] durations, frameParams;
	int[][] frameTable;

	Animation(String[] paths, short x, short y, int[] frameParams, int[][] frameTable, int[] durations, int flag) {
		this(paths, x, y, (byte) 0, frameParams, frameTable, durations);
		this.flag = flag;
	}

	Animation(String[] paths, short x, short y, byte layer, int[] frameParams, int[][] frameTable, int[] durations) {
		this.paths = paths;
		this.drawX = x;
		this.drawY = y;
		this.frameParams = frameParams;
		this.frameParam = (short) frameParams[0];
		this.frameTable = frameTable;
		this.frameIndex = frameTable[0][0];
		this.durations = durations;
	}

	Animation(String[] paths, short x, short y, byte layer, int[] frameParams, int[][] frameTable, int[] durations,
			int clipX, int clipY, int clipWidth, int clipHeight, int flag) {
		this(paths, x, y, layer, frameParams, frameTable, durations);
		this.fullClip = false;
		this.x = clipX;
		this.y = clipY;
		this.width = clipWidth;
		this.height = clipHeight;
		this.flag = flag;
	}
}
