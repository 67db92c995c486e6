/*
 * Keeps a growable array of [id, amount] pairs, where id 0 marks an empty slot. add merges into a
 * matching or empty pair, caps each amount at 99 and grows the array to at most 60 pairs. consume
 * subtracts from a pair by array position; when the amount runs out it compacts the pairs and
 * shrinks the array by one. getAmount and indexOf search by id and return 0 when nothing matches.
 */
package unnamed;

public final class ItemBag {
	/**
	 * Starts with a single empty pair, so add first fills that slot rather than growing the array.
	 */
	int[][] entries = new int[1][2];

	public final int getAmount(int slotId) {
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) if (entries[i][0] == slotId) return entries[i][1];
		} else {
			return 0;
		}
		return 0;
	}

	public final int indexOf(int slotId) {
		if (entries != null) {
			for (int i = 0; i < entries.length; i++) if (entries[i][0] == slotId) return i;
		} else {
			return 0;
		}
		return 0;
	}

	public final boolean consume(int index, int amount) {
		if (entries != null) {
			// index is an array position, such as one returned by indexOf, not an id.
			entries[index][1] -= amount;
			if (entries[index][1] <= 0) {
				entries[index][1] = 0;
				entries[index][0] = 0;
				if (entries != null) {
					// move non-empty entries forward, then drop the last slot
					for (int moveTo = 0; moveTo < entries.length; moveTo++) if (entries[moveTo][0] == 0) {
						for (int moveFrom = moveTo + 1; moveFrom < entries.length; moveFrom++) {
							if (entries[moveFrom][0] != 0) {
								entries[moveTo][0] = entries[moveFrom][0];
								entries[moveTo][1] = entries[moveFrom][1];
								entries[moveFrom][0] = 0;
								entries[moveFrom][1] = 0;
								break;
							}
						}
					}
					int len;
					// The array keeps at least one pair: with three pairs it shrinks to two,
					// copied from the compacted front, while a one-pair bag stays at length 1.
					if ((len = entries.length - 1) <= 0) len = 1;
					int[][] resized = new int[len][2];
					for (int i = 0; i < resized.length; i++) {
						resized[i][0] = entries[i][0];
						resized[i][1] = entries[i][1];
					}
					entries = resized;
				}
				return true;
			}
		}
		return false;
	}

	public final boolean add(int id, int amount) {
		boolean appendNew = false;
		if (entries == null) {
			entries = new int[1][2];
			entries[0][0] = id;
			entries[0][1] += amount;
			return true;
		}
		for (int i = 0; i < entries.length; i++) {
			// The first pair whose id matches, or whose id is 0, takes the amount.
			if (entries[i][0] == id || entries[i][0] == 0) {
				entries[i][1] += amount;
				// The excess is dropped and false is returned, but the capped amount is still
				// stored: 95 plus 10 leaves 99.
				if (entries[i][1] > 99) {
					entries[i][1] = 99;
					entries[i][0] = id;
					return false;
				}
				if (entries[i][0] != 0) return true;
				entries[i][0] = id;
				return true;
			}
			if (i == entries.length - 1) appendNew = true;
		}
		if (appendNew) {
			// Once there are 60 pairs, a new id is refused.
			if (entries.length + 1 > 60) return false;
			int[][] expanded = new int[entries.length + 1][2];
			for (int i = 0; i < expanded.length; i++) {
				if (i < expanded.length - 1) {
					expanded[i][0] = entries[i][0];
					expanded[i][1] = entries[i][1];
				} else {
					expanded[i][0] = id;
					expanded[i][1] += amount;
				}
			}
			entries = expanded;
			return true;
		}
		return false;
	}
}
