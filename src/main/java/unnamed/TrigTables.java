package unnamed;

public final class TrigTables {
	/**
	 * Entry a holds 1024 * sin(a) for a = 0..90, so index 90 is 1024.
	 */
	private static final short[] sinTable = new short[] { 0, 18, 36, 54,
			71, 89, 107, 125, 143, 160, 178, 195, 213, 230, 248, 265,
			282, 299, 316, 333, 350, 367, 384, 400, 417, 433, 449, 465,
			481, 496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
			658, 672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796,
			807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912,
			920, 928, 936, 943, 949, 956, 962, 968, 974, 979, 984, 989,
			994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020,
			1022, 1023, 1023, 1024, 1024 };
	/**
	 * Quantized ratio thresholds for {@link #angleBetween(int, int, int, int)}.
	 */
	private static final short[] slopeThresholds = { 17, 35, 53, 71,
			89, 107, 125, 143, 162, 180, 199, 217, 236, 255, 274,
			293, 313, 332, 352, 372, 393, 413, 434, 455, 477, 499,
			521, 544, 567, 591, 615, 639, 664, 690, 717, 743, 771,
			800, 829, 859, 890, 922, 954, 988, 1024 };

	/**
	 * Returns the approximate angle in degrees of the direction
	 * from (x1, y1) to (x2, y2).
	 */
	public static final int angleBetween(int x1, int y1, int x2, int y2) {
		// Angles turn from +x toward +y: (1, 1) gives 45, (-1, 0) gives 180 and (0, -1) gives 270.
		int dx = x2 - x1;
		int dy = y2 - y1;
		if (dx >= 0 && dy > 0) {
			if (dx < dy) {
				return 90 - slopeIndex(dx, dy);
			} else if (dx > dy) {
				return slopeIndex(dy, dx);
			} else if (dx == dy) {
				return 45;
			} else {
				return 90;
			}
		} else if (dx < 0 && dy >= 0) {
			if (Math.abs(dx) < dy) {
				return 90 + slopeIndex(dx, dy);
			} else if (Math.abs(dx) > dy) {
				return 180 - slopeIndex(dy, dx);
			} else if (Math.abs(dx) == dy) {
				return 180 - 45;
			} else {
				return 180;
			}
		} else if (dx <= 0 && dy < 0) {
			if (Math.abs(dx) < Math.abs(dy)) {
				return 270 - slopeIndex(dx, dy);
			} else if (Math.abs(dx) > Math.abs(dy)) {
				return 180 + slopeIndex(dy, dx);
			} else if (Math.abs(dx) == Math.abs(dy)) {
				return 180 + 45;
			} else {
				return 270;
			}
		} else if (dx > 0 && dy < 0) {
			if (dx < Math.abs(dy)) {
				return 270 + slopeIndex(dx, dy);
			} else if (dx > Math.abs(dy)) {
				return 360 - slopeIndex(dy, dx);
			} else {
				return 360 - 45;
			}
		} else {
			return 0;// dy == 0, dx >= 0
		}
	}

	/**
	 * Returns the approximate arctangent in degrees of
	 * {@code |smaller| / |larger|}, looked up in {@link #slopeThresholds},
	 * for use in {@link #angleBetween(int, int, int, int)}.
	 */
	private static final int slopeIndex(int smaller, int larger) {
		// Callers always pass the smaller magnitude first, so ratio stays below 1024 and the loop
		// returns a whole degree 0..44. For example, dx 100 and dy 50 give ratio 512; the first
		// threshold ≥ 512 is 521 at index 26, near atan 0.5 = 26.6°.
		int ratio = (Math.abs(smaller) << 10) / Math.abs(larger);
		for (int idx = 0; idx < slopeThresholds.length; idx++) {
			if (ratio <= slopeThresholds[idx]) {
				return idx;
			}
		}
		return 0;
	}

	/**
	 * Returns {@code 1024 * sin(angle)} for integer degrees.
	 * Uses quadrant symmetry to reduce the table to 91 entries.
	 */
	private static final int lookupSin(int angle) {
		// Java % keeps the sign, so -30 % 360 is -30. It is shifted to 330, giving -sinTable[30] =
		// -512.
		int a = angle % 360;
		if (a < 0) {
			a += 360;
		}
		if (a <= 90) {
			return sinTable[a];
		} else if (a <= 180) {
			return sinTable[180 - a];
		} else if (a <= 270) {
			return -sinTable[a - 180];
		} else {
			return -sinTable[360 - a];
		}
	}

	/** Returns {@code radius * (1024 * cos(angle)) >> 10}. */
	public static final int cosScaled(int angle, int radius) {
		// cos is read as sin(angle + 90). cosScaled(60, 100) reads sin 150 = 512 and gives 50.
		return radius * lookupSin(angle + 90) >> 10;
	}

	/** Returns {@code radius * (1024 * sin(angle)) >> 10}. */
	public static final int sinScaled(int angle, int radius) {
		// The shift rounds toward minus infinity: sinScaled(181, 10) is -180 >> 10 = -1, not 0.
		return radius * lookupSin(angle) >> 10;
	}
}
