/*
 * Integer trigonometry in whole degrees, scaled by 1024. sinDegrees folds any angle into a 0..90
 * index into sinTable. angleBetween turns a slope into degrees by looking the smaller-over-larger
 * ratio, times 1024, up in ratioThresholds.
 */
package unnamed;

public final class TrigTable {
	private static final short[] sinTable;
	private static final short[] ratioThresholds;

	static {
		sinTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 193, 213, 230, 248, 265, 282, 299, 316,
				333, 350, 367, 384, 400, 417, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658,
				672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904,
				912, 920, 928, 936, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016,
				1018, 1020, 1022, 1023, 1023, 1024, 1024 };
		ratioThresholds = new short[] { 17, 35, 53, 71, 89, 107, 125, 143, 162, 180, 199, 217, 236, 255, 274, 293, 313, 332,
				352, 372, 393, 413, 434, 455, 477, 499, 521, 544, 567, 591, 615, 639, 664, 690, 717, 743, 771, 800, 829, 859,
				890, 922, 954, 988, 1024 };
	}

	/**
	 * Returns the direction from (x1, y1) to (x2, y2) in degrees 0..359, measured from +x toward
	 * +y. For example, (0,0) to (10,5) gives ratio 512, index 26 and a result of 26.
	 */
	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		if (dx >= 0 && dy > 0) {
			if (dx < dy) {
				return 90 - ratioIndex(dx, dy);
			} else if (dx > dy) {
				return ratioIndex(dy, dx);
			} else {
				return dx == dy ? 45 : 90;
			}
		} else if (dx < 0 && dy >= 0) {
			if (Math.abs(dx) < dy) {
				// dx is negative here and ratioIndex takes absolute values. For example, dx -5 and
				// dy 10 give index 26, so the result is 116.
				return 90 + ratioIndex(dx, dy);
			} else if (Math.abs(dx) > dy) {
				return 180 - ratioIndex(dy, dx);
			} else {
				return Math.abs(dx) == dy ? 135 : 180;
			}
		} else if (dx <= 0 && dy < 0) {
			if (Math.abs(dx) < Math.abs(dy)) {
				return 270 - ratioIndex(dx, dy);
			} else if (Math.abs(dx) > Math.abs(dy)) {
				return 180 + ratioIndex(dy, dx);
			} else {
				return Math.abs(dx) == Math.abs(dy) ? 225 : 270;
			}
		} else if (dx > 0 && dy < 0) {
			if (dx < Math.abs(dy)) {
				return 270 + ratioIndex(dx, dy);
			} else if (dx > Math.abs(dy)) {
				// The % 360 turns 360 into 0 when the index is 0.
				return (360 - ratioIndex(dy, dx)) % 360;
			} else {
				return 315;
			}
		} else {
			// This is reached only when dy is 0 and dx >= 0, so both the +x direction and
			// identical points give 0.
			return 0;
		}
	}

	private static final int ratioIndex(int num, int den) {
		// Every caller passes the smaller magnitude as num, so ratio stays within 0..1024, and the
		// first threshold at or above it gives an angle of 0..44.
		int ratio = (Math.abs(num) << 10) / Math.abs(den);

		for (int i = 0; i < ratioThresholds.length; ++i) {
			if (ratio <= ratioThresholds[i]) {
				return i;
			}
		}

		return 0;
	}

	private static final int sinDegrees(int angle) {
		// For example, 200 becomes -sinTable[20], and -30 wraps to 330 and becomes -sinTable[30].
		angle %= 360;
		if (angle < 0) {
			angle += 360;
		}

		if (angle <= 90) {
			return sinTable[angle];
		} else if (angle <= 180) {
			return sinTable[180 - angle];
		} else {
			return angle <= 270 ? -sinTable[angle - 180] : -sinTable[360 - angle];
		}
	}

	public static final int cosScaled(int angle, int amplitude) {
		// Cosine is taken as the sine of angle + 90. The multiply happens before the shift, so
		// cosScaled(0, 100) is 100 * 1024 >> 10 = 100.
		return amplitude * sinDegrees(angle + 90) >> 10;
	}

	public static final int sinScaled(int angle, int amplitude) {
		// The shift rounds negative products down. For example, sinScaled(181, 10) is -180 >> 10 =
		// -1, not 0.
		return amplitude * sinDegrees(angle) >> 10;
	}
}
