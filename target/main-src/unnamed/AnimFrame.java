package unnamed;

// 动画帧
public final class AnimFrame {
	/**
	 * Starts at frame 0 of 50 with speed 3, so state stays 0.
	 */
	public AnimFrame(int x, int y, int hp, int direction, int offsetX, int offsetY) {
		this.x = x;
		this.y = y;
		frame = 0;
		this.hp = hp;
		maxFrame = 50;
		if (frame > maxFrame) {
			state = 1;
		}
		speed = 3;
		active = true;
	}

	int x;
	int y;
	int frame;
	int maxFrame;
	int speed;
	boolean active;
	int hp;
	byte state = 0;
}
