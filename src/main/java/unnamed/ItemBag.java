package unnamed;

public final class ItemBag {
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
			entries[index][1] -= amount;
			if (entries[index][1] <= 0) {
				entries[index][1] = 0;
				entries[index][0] = 0;
				ItemBag queue = this;
				if (entries != null) {
					// move non-empty entries forward, then drop the last slot
					for (int moveTo = 0; moveTo < queue.entries.length; moveTo++) if (queue.entries[moveTo][0] == 0) {
						for (int moveFrom = moveTo + 1; moveFrom < queue.entries.length; moveFrom++) {
							if (queue.entries[moveFrom][0] != 0) {
								queue.entries[moveTo][0] = queue.entries[moveFrom][0];
								queue.entries[moveTo][1] = queue.entries[moveFrom][1];
								queue.entries[moveFrom][0] = 0;
								queue.entries[moveFrom][1] = 0;
								break;
							}
						}
					}
					int len;
					if ((len = queue.entries.length - 1) <= 0) len = 1;
					int[][] resized = new int[len][2];
					for (int i = 0; i < resized.length; i++) {
						resized[i][0] = queue.entries[i][0];
						resized[i][1] = queue.entries[i][1];
					}
					queue.entries = resized;
				}
				return true;
			}
		}
		return false;
	}

	public final boolean add(int id, int amount) {
		boolean appendNew = false;
		ItemBag bag = this;
		if (bag.entries == null) {
			bag.entries = new int[1][2];
			bag.entries[0][0] = id;
			bag.entries[0][1] += amount;
			return true;
		}
		for (int i = 0; i < bag.entries.length; i++) {
			if (bag.entries[i][0] == id || bag.entries[i][0] == 0) {
				bag.entries[i][1] += amount;
				if (bag.entries[i][1] > 99) {
					bag.entries[i][1] = 99;
					bag.entries[i][0] = id;
					return false;
				}
				if (bag.entries[i][0] != 0) return true;
				bag.entries[i][0] = id;
				return true;
			}
			if (i == bag.entries.length - 1) appendNew = true;
		}
		if (appendNew) {
			if (bag.entries.length + 1 > 60) return false;
			int[][] expanded = new int[bag.entries.length + 1][2];
			for (int i = 0; i < expanded.length; i++) {
				if (i < expanded.length - 1) {
					expanded[i][0] = bag.entries[i][0];
					expanded[i][1] = bag.entries[i][1];
				} else {
					expanded[i][0] = id;
					expanded[i][1] += amount;
				}
			}
			bag.entries = expanded;
			return true;
		}
		return false;
	}
}
