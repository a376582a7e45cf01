package unnamed;

/**
 * getWidth returns the x position, getX the y position, and getHeight the limit. Measurable
 * callers receive these values.
 */
public final class MovingPoint implements Measurable {
	private int posX;
	private int posY;
	private int speed;
	private int delay;
	private int limit;

	public final void setup(int x, int y, int speed, int delay, int limit) {
		this.posX = x;
		this.posY = y;
		this.speed = speed;
		this.delay = 0;
		this.limit = limit;
	}

	public final void advanceY(int step) {
		this.posY += step;
	}

	public final void retreatY(int step) {
		this.posY -= step;
	}

	public final int getWidth() {
		return this.posX;
	}

	public final int getX() {
		return this.posY;
	}

	public final int getSpeed() {
		return this.speed;
	}

	public final int getDelay() {
		return this.delay;
	}

	public final void setDelay(int delay) {
		this.delay = delay;
	}

	public final int getHeight() {
		return this.limit;
	}
}
