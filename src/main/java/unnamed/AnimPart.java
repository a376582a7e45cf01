/*
 * One piece of a SliceAnimation: a strip (parts, with its own base and clip size) or a
 * one-pixel cell (cells, lifted, shifted or hidden as the animation breaks the image up).
 */
package unnamed;

final class AnimPart {
	int x, y, baseX, baseY, w, h, lift, shift;
	boolean hidden;
}
