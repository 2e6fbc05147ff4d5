/*
 * Integer-only trigonometry in whole degrees, with values scaled by 1024. A quarter-wave sine
 * table serves sine and cosine for any angle. A threshold table turns a direction vector into an
 * angle from 0 to 359. angleBetween picks the quadrant and measures the smaller leg against the
 * larger, then maps the 0 to 44 result into the right octant.
 */
package unnamed;

public final class Trig {
	private static final short[] sineTable;
	private static final short[] atanThresholds = new short[] { 17, 35, 53, 71, 89, 107, 125, 143, 162, 180, 199, 217,
			236, 255, 274, 293, 313, 332, 352, 372, 393, 413, 434, 455, 477, 499, 521, 544, 567, 591, 615, 639, 664,
			690, 717, 743, 771, 800, 829, 859, 890, 922, 954, 988, 1024 };

	/**
	 * Returns the first index whose threshold is at least |num|*1024/|den|. Callers pass the
	 * shorter leg as num, so the ratio is at most 1024 and the index lies in 0..44. For example 1
	 * over 2 gives 512, index 26.
	 */
	private static final int atanIndex(int num, int den) {
		int ratio = (Math.abs(num) << 10) / Math.abs(den);
		for (int idx = 0; idx < atanThresholds.length; idx++)
			if (ratio <= atanThresholds[idx])
				return idx;
		return 0;
	}

	private static final int sineOf(int angle) {
		int normalized;
		// Java's % keeps the dividend's sign, so -30 becomes 330 after adding 360.
		if ((normalized = angle % 360) < 0)
			normalized += 360;
		// Folds the angle into 0..90 by sine symmetry; 200 reads entry 20 and negates it.
		if (normalized <= 90)
			return sineTable[normalized];
		else if (normalized <= 180)
			return sineTable[180 - normalized];
		else if (normalized <= 270)
			return -sineTable[normalized - 180];
		else
			return -sineTable[360 - normalized];
	}

	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		// dx 2, dy 1 takes the second branch and returns atanIndex(1, 2) = 26.
		if (dx >= 0 && dy > 0)
			if (dx < dy)
				return 90 - atanIndex(dx, dy);
			else if (dx > dy)
				return atanIndex(dy, dx);
			else if (dx == dy)
				return 45;
			else
				return 90;
		if (dx < 0 && dy >= 0)
			if (Math.abs(dx) < dy)
				return 90 + atanIndex(dx, dy);
			else if (Math.abs(dx) > dy)
				return 180 - atanIndex(dy, dx);
			else if (Math.abs(dx) == dy)
				return 135;
			else
				return 180;
		if (dx <= 0 && dy < 0)
			if (Math.abs(dx) < Math.abs(dy))
				return 270 - atanIndex(dx, dy);
			else if (Math.abs(dx) > Math.abs(dy))
				return 180 + atanIndex(dy, dx);
			else if (Math.abs(dx) == Math.abs(dy))
				return 225;
			else
				return 270;
		if (dx > 0 && dy < 0)
			if (dx < Math.abs(dy))
				return 270 + atanIndex(dx, dy);
			else if (dx > Math.abs(dy))
				return 360 - atanIndex(dy, dx);
			else
				return 315;
		// Reached when dy is 0 and dx is not negative, including equal points, all giving 0.
		return 0;
	}

	public static final int cosScaled(int angle, int scale) {
		// Cosine is sine shifted by 90 degrees; angle 0 with scale 50 gives 50*1024 >> 10 = 50.
		return scale * sineOf(angle + 90) >> 10;
	}

	public static final int sinScaled(int angle, int scale) {
		// The arithmetic shift rounds toward negative infinity, so angle 200 with scale 10 gives
		// -3500 >> 10 = -4.
		return scale * sineOf(angle) >> 10;
	}

	static {
		// Sine of 0..90 degrees, one entry per degree, ending at 1024 for 90.
		sineTable = new short[] { 0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 193, 213, 230, 248, 265, 282, 299,
				316, 333, 350, 367, 384, 400, 417, 433, 449, 465, 481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630,
				644, 658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
				887, 896, 904, 912, 920, 928, 936, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
				1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024, 1024 };
	}
}
