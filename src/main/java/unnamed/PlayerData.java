/*
 * Holds the hero's progress in static fields: level, hp and mp, stats, money, map position, skill
 * ranks, quest slots and six ItemBags. save writes them to the "XuanTian2" store as int records 1
 * to 13. Record 5 lists the lengths of records 6 to 13, so load can size its buffers before
 * reading them. load and reset both call GameState.reset and create new bags before filling them.
 * Max hp, max mp, attack, defense and speed are recomputed from level, equipBonus, bonuses and
 * table lookups through getSkillValue. exp counts down toward the next level.
 */
package unnamed;

public final class PlayerData {
	/**
	 * load fills this from record 1 of the "rmb" store; when flags[7] is 1, addMp always sets mp
	 * to maxMp.
	 */
	public static byte[] flags = new byte[10];

	/**
	 * BattleEffect adds this to the x of every effect it creates.
	 */
	public static int cameraX;

	public static int stage;

	public static int shakeX;

	public static int shakeY;

	public static byte shakeXCount;

	public static byte shakeYCount;

	/**
	 * Category 0 skills use four slots of five ranks each, at row slot*5 + rank - 1; slot 2 at
	 * rank 3 reads row 12, {61, 16, 20}. getSkillValue reads column 0 for attr 2, column 1 for
	 * attr 3 and column 2 for attr 5.
	 */
	public static int[][] swordSkillTable = {
			{40, 0, 0},
			{50, 5 , 5},
			{60, 10, 10},
			{70, 15, 15},
			{80, 22, 20},
			{55, 25, 10},
			{63, 55, 14},
			{71, 80, 18},
			{79, 110,22},
			{86, 130,25},
			{47, 4 , 0},
			{54, 10, 10},
			{61, 16, 20},
			{68, 25, 30},
			{75, 32, 40},
			{80, 24,-15},
			{85, 32,-10},
			{90, 40,-5 },
			{95, 48, 0 },
			{100,55, 5 }
		};

	/**
	 * Category 1 uses one row per attribute and one column per rank (rank - 1). Rows map to attrs
	 * as follows: row 2 to attr 0, row 3 to attr 1, row 1 to attr 2, row 4 to attr 3, row 5 to
	 * attr 4, row 0 to attr 5 and row 6 to attr 6.
	 */
	public static int[][] innerArtTable = {
			{1,  2,  3,  4,  5},
			{-3,-6, -9, -12,-15},
			{50, 125,255,470,600},
			{15, 30, 45, 60, 75},
			{5,  15, 25, 35,50},
			{5, 12,20,32,45},
			{10, 20, 30, 40, 50}
		};

	private static int level = 1;

	private static int hp = 200;

	private static int maxHp = 200;

	private static int mp;

	private static int maxMp = 100;

	/**
	 * Remaining exp until the next level; addExp lowers it, and a level-up refills it to
	 * expNeeded.
	 */
	private static int exp = 0;

	private static int expNeeded = 0;

	public static int[] quickSlots = {2, 4, 1, 6, 10, 0, 0, 10};

	public static int[] wornGear = new int[4];

	/**
	 * Row 0 holds four category-0 ranks and row 1 holds seven category-1 ranks. For category 1,
	 * rank 0 adds nothing in getSkillValue.
	 */
	public static int[][] skillRanks = {
			{1,1,1,1 }
			, new int[7]
		};

	private static int talentPoints = 0;

	public static boolean sceneReady;

	private static short attack = 20;

	private static short defense = 10;

	private static short speed = 5;

	private static int money = 10000;

	public static int heroCol = 6;

	public static int heroRow = 7;

	public static int currentMap = 26;

	public static byte heroFacing = 3;

	/**
	 * save reads the entries of all six bags, so load or reset must have created them before save
	 * runs.
	 */
	public static ItemBag openedChests;

	public static ItemBag npcStates;

	private static ItemBag rings;

	public static ItemBag talkedNpcs;

	public static ItemBag items;

	public static ItemBag gear;

	/**
	 * Permanent stat bonuses indexed 0 max hp, 1 max mp, 2 attack, 3 defense and 4 speed, as the
	 * compute methods read them; saved as record 4.
	 */
	private static int[] bonuses = new int[5];

	public static byte selectedSlot = -1;

	public static boolean paused;

	public static short[] arrivalTalk = new short[2];

	/**
	 * Row 1 is the side-quest slot: id, two values from IndexTable, and a counter that starts at
	 * 0.
	 */
	public static short[][] quests = {
			new short[5],new short[5]
		};

	public static boolean soundOn = true;

	/**
	 * Uses the same index layout as bonuses and is added alongside it in every stat computation.
	 */
	static int[] equipBonus = new int[5];

	static byte lastAction;

	/**
	 * getItemCount searches the gear bag only when its kind argument equals this value.
	 */
	static byte gearKind = 1;

	private static short mpCharge = 1;

	public static boolean sceneLoaded;

	public static void save() {
		// The order of this array must match the fields that load reads back from data[0] to
		// data[8].
		RecordStoreHelper.writeIntRecord("XuanTian2", new int[] {
				level, hp, talentPoints, money, heroCol, heroRow, currentMap, heroFacing, exp
			}, 1);
		RecordStoreHelper.writeIntRecord("XuanTian2", quickSlots , 2);
		RecordStoreHelper.writeIntRecord("XuanTian2", wornGear, 3);
		RecordStoreHelper.writeIntRecord("XuanTian2", bonuses, 4);
		// record 5 holds the lengths of records 6 to 13
		int[] chunk = new int[8];
		// Bag lengths are doubled because each pair is stored flattened as two ints.
		chunk[0] = skillRanks[0].length + skillRanks[1].length;
		chunk[1] = quests[0].length + quests[1].length;
		chunk[2] = items.entries.length << 1;
		chunk[3] = gear.entries.length << 1;
		chunk[4] = openedChests.entries.length << 1;
		chunk[5] = npcStates.entries.length << 1;
		chunk[6] = rings.entries.length << 1;
		chunk[7] = talkedNpcs.entries.length << 1;
		RecordStoreHelper.writeIntRecord("XuanTian2", chunk, 5);
		// Both skill rows are joined into one record, row 0 first; load splits them again at
		// skillRanks[0].length.
		int[] data = new int[skillRanks[0].length + skillRanks[1].length];
		for (int i = 0; i < data.length; i++) if (i < skillRanks[0].length) {
			data[i] = skillRanks[0][i];
		} else {
			data[i] = skillRanks[1][i - skillRanks[0].length];
		}
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 6);
		data = new int[quests[0].length + quests[1].length];
		for (int i = 0; i < data.length; i++) if (i < quests[0].length) {
			data[i] = quests[0][i];
		} else {
			data[i] = quests[1][i - quests[0].length];
		}
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 7);
		data = new int[items.entries.length << 1];
		// Element i comes from pair i/2, field i%2; for example, i = 5 reads entries[2][1].
		for (int i = 0; i < data.length; i++) data[i] = items.entries[i / 2][i % 2];
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 8);
		data = new int[gear.entries.length << 1];
		for (int i = 0; i < data.length; i++) data[i] = gear.entries[i / 2][i % 2];
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 9);
		data = new int[openedChests.entries.length << 1];
		for (int i = 0; i < data.length; i++) data[i] = openedChests.entries[i / 2][i % 2];
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 10);
		data = new int[npcStates.entries.length << 1];
		for (int i = 0; i < data.length; i++) data[i] = npcStates.entries[i / 2][i % 2];
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 11);
		data = new int[rings.entries.length << 1];
		for (int i = 0; i < data.length; i++) data[i] = rings.entries[i / 2][i % 2];
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 12);
		data = new int[talkedNpcs.entries.length << 1];
		for (int i = 0; i < data.length; i++) data[i] = talkedNpcs.entries[i / 2][i % 2];
		RecordStoreHelper.writeIntRecord("XuanTian2", data, 13);
	}

	public static void load() {
			// Resets the shared game state before any record overwrites these fields.
			GameState.reset();
			flags = RecordStoreHelper.readByteRecord("rmb", flags, 1);
			for (int i = 0; i < arrivalTalk.length; i++) arrivalTalk[i] = 0;
			int[] data = RecordStoreHelper.readIntRecord("XuanTian2", new int[] {
					level, hp, talentPoints, money, heroCol, heroRow, currentMap, heroFacing, exp
				}, 1);
			level = data[0];
			hp = data[1];
			talentPoints = data[2];
			money = data[3];
			heroCol = data[4];
			heroRow = data[5];
			currentMap = data[6];
			heroFacing = (byte) data[7];
			exp = data[8];
			// New bags are created here, and records 8 to 13 then replace their entries arrays.
			items = new ItemBag();
			gear = new ItemBag();
			openedChests = new ItemBag();
			npcStates = new ItemBag();
			rings = new ItemBag();
			talkedNpcs = new ItemBag();
			quickSlots = RecordStoreHelper.readIntRecord("XuanTian2", quickSlots, 2);
			wornGear = RecordStoreHelper.readIntRecord("XuanTian2", wornGear, 3);
			bonuses = RecordStoreHelper.readIntRecord("XuanTian2", bonuses, 4);
			// Runs after wornGear and bonuses have been read, so it sees the loaded values.
			EquipmentMenu.applyEquipmentStats();
			// These lengths size the reads of records 6 to 13; each record is read into an array
			// of exactly that length.
			int[] chunk = RecordStoreHelper.readIntRecord("XuanTian2", new int[8], 5);
			data = new int[chunk[0]];
			data = RecordStoreHelper.readIntRecord("XuanTian2", data, 6);
			for (int i = 0; i < data.length; i++) {
				if (i < skillRanks[0].length) skillRanks[0][i] = data[i];
				else skillRanks[1][i - skillRanks[0].length] = data[i];
			}
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[1]], 7);
			for (int i = 0; i < data.length; i++) {
				if (i < quests[0].length) quests[0][i] = (short) data[i];
				else quests[1][i - quests[0].length] = (short) data[i];
			}
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[2]], 8);
			// Rebuilds the pairs from the flat ints, two per pair, reversing the layout that save
			// uses.
			items.entries = new int[data.length / 2][2];
			for (int i = 0; i < data.length; i++) items.entries[i / 2][i % 2] = data[i];
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[3]], 9);
			gear.entries = new int[data.length / 2][2];
			for (int i = 0; i < data.length; i++) gear.entries[i / 2][i % 2] = data[i];
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[4]], 10);
			openedChests.entries = new int[data.length / 2][2];
			for (int i = 0; i < data.length; i++) openedChests.entries[i / 2][i % 2] = data[i];
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[5]], 11);
			npcStates.entries = new int[data.length / 2][2];
			for (int i = 0; i < data.length; i++) npcStates.entries[i / 2][i % 2] = data[i];
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[6]], 12);
			rings.entries = new int[data.length / 2][2];
			for (int i = 0; i < data.length; i++) rings.entries[i / 2][i % 2] = data[i];
			data = RecordStoreHelper.readIntRecord("XuanTian2", new int[chunk[7]], 13);
			talkedNpcs.entries = new int[data.length / 2][2];
			for (int i = 0; i < data.length; i++) talkedNpcs.entries[i / 2][i % 2] = data[i];
	}

	public static void reset() {
		GameState.reset();
		level = 1;
		hp = 200;
		int[] defaults = {1, 0, 1, 6, 10, 0, 0, 10};
		quickSlots = defaults;
		for (int i = 0; i < wornGear.length; i++) wornGear[i] = 0;
		for (int i = 0; i < skillRanks.length; i++) {
			// Only the first category-0 skill starts at rank 1; every other rank becomes 0.
			for (int j = 0; j < skillRanks[i].length; j++) if (i == 0 && j == 0) {
				skillRanks[i][j] = 1;
			} else {
				skillRanks[i][j] = 0;
			}
		}
		talentPoints = 0;
		attack = 20;
		defense = 10;
		speed = 5;
		money = 0;
		heroCol = 7;
		heroRow = 6;
		currentMap = 0;
		heroFacing = 3;
		for (int i = 0; i < bonuses.length; i++) bonuses[i] = 0;
		EquipmentMenu.applyEquipmentStats();
		selectedSlot = -1;
		paused = false;
		for (int i = 0; i < arrivalTalk.length; i++) arrivalTalk[i] = 0;
		for (int i = 0; i < quests.length; i++) for (int j = 0; j < quests[i].length; j++) quests[i][j] = 0;
		items = new ItemBag();
		gear = new ItemBag();
		openedChests = new ItemBag();
		npcStates = new ItemBag();
		rings = new ItemBag();
		talkedNpcs = new ItemBag();
		// At level 1 this gives (3 + 20 + 1) * 120 / 100 = 28 exp to the next level.
		exp = computeExpNeeded();
		// computeMaxHp refreshes maxHp before addHp runs, and addHp clamps to that value, so hp
		// ends at full.
		addHp(computeMaxHp());
		// New bags start with 3 of item 6, 3 of item 1 and one gear item 100.
		items.add(6, 3);
		items.add(1, 3);
		gear.add(100, 1);
	}

	public static int getMp() {
		return mp;
	}

	public static int getTalentPoints() {
		return talentPoints;
	}

	public static void addTalentPoints(int delta) {
		if ((talentPoints += delta) < 0) talentPoints = 0;
		if (talentPoints > 9999) talentPoints = 9999;
	}

	public static int computeMaxMp() {
		// At level 10 the base is 100 + 45 = 145, before bonuses and the category-1 slot-3 skill
		// value; the total is capped at 999.
		int v = 100 + 5 * (level - 1);
		maxMp = v + equipBonus[1] + bonuses[1] + getSkillValue(1, 3, 1);
		if (maxMp > 999) maxMp = 999;
		return maxMp;
	}

	public static int computeMaxHp() {
		// At level 10 the base is 200 + 5 + 315 = 520, before bonuses; the total is capped at
		// 9999.
		int v = 200 + 5 * (level / 10) + 35 * (level - 1);
		maxHp = v + equipBonus[0] + bonuses[0] + getSkillValue(1, 2, 0);
		if (maxHp > 9999) maxHp = 9999;
		return maxHp;
	}

	public static short computeAttack() {
		// The shift applies to level - 1, so level 10 gives 20 + 18 = 38.
		attack = (short) (20 + (level - 1 << 1));
		attack += equipBonus[2];
		attack += bonuses[2];
		attack += getSkillValue(1, 4, 3);
		if (attack > 255) attack = 255;
		return attack;
	}

	public static short computeDefense() {
		defense = (short) (10 + (level - 1));
		defense += equipBonus[3];
		defense += bonuses[3];
		defense += getSkillValue(1, 5, 4);
		if (defense > 255) defense = 255;
		return defense;
	}

	public static short computeSpeed() {
		// Unlike the other stats, speed has no level term and no cap, and the result is not
		// stored.
		return (short) (speed + equipBonus[4] + bonuses[4] + getSkillValue(1, 0, 5));
	}

	/**
	 * Returns the table value for a skill's current rank. It returns 0 for an unknown attr, for a
	 * pairing the switch doesn't handle, or when a category-1 rank is 0.
	 */
	public static int getSkillValue(int category, int slot, int attr) {
		int bonus = 0;
		switch (attr) {
		case 0:
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[2][skillRanks[category][slot] - 1];
		break;
	case 1:
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[3][skillRanks[category][slot] - 1];
		break;
	case 2:
		if (category == 0) bonus += swordSkillTable[slot * 5 + skillRanks[category][slot] - 1][0];
		else
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[1][skillRanks[category][slot] - 1];
		break;
	case 3:
		if (category == 0) {
			if (skillRanks[category][slot] != 0) bonus += swordSkillTable[slot * 5 + skillRanks[category][slot] - 1][1];
		} else
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[4][skillRanks[category][slot] - 1];
		break;
	case 4:
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[5][skillRanks[category][slot] - 1];
		break;
	case 5:
		if (category == 0) {
			if (skillRanks[category][slot] != 0) bonus += swordSkillTable[slot * 5 + skillRanks[category][slot] - 1][2];
		} else
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[0][skillRanks[category][slot] - 1];
		break;
	case 6:
		if (category == 1 && skillRanks[category][slot] != 0) bonus += innerArtTable[6][skillRanks[category][slot] - 1];
		break;
	default:
			break;
		}
		return bonus;
	}

	public static int getExp() {
		return exp;
	}

	public static short getLevel() {
		return (short) level;
	}

	public static void addBonus(int type, int delta) {
		bonuses[type] += delta;
	}

	public static void addHp(int delta) {
		// hp is first kept within 0 to 9999, then held to maxHp as last computed by computeMaxHp.
		if ((hp += delta) < 0) hp = 0; else
		if (hp > 9999) hp = 9999;
		if (hp > maxHp) hp = maxHp;
	}

	public static void addMp(int delta) {
		if ((mp += delta) < 0) mp = 0; else
		if (mp > 999) mp = 999;
		if (mp > maxMp) mp = maxMp;
		// This runs after the clamps, so the flag overrides any spend.
		if (flags[7] == 1) mp = maxMp;
	}

	public static int getHp() {
		return hp;
	}

	public static boolean setLevel(int newLevel) {
		level = newLevel;
		// A level above 99 is cut to 99 and false is returned, leaving exp unchanged.
		if (level > 99) {
			level = 99;
			return false;
		}
		computeExpNeeded();
		exp = expNeeded;
		return true;
	}

	private static int computeExpNeeded() {
		// At level 5 this gives 75 + 100 + 1 = 176, and 176 * 120 / 100 = 211.
		expNeeded = level * level * 3 + 20 * level + 1;
		expNeeded *= 120;
		expNeeded /= 100;
		return expNeeded;
	}

	// exp counts down to the next level; leftover below zero carries over
	public static boolean addExp(int amount) {
		// Gains are passed as negative amounts, since exp counts down. With exp 10 and amount -25,
		// exp becomes -15: the hero levels up, and the recursive call takes 15 off the new
		// countdown, so several levels can be gained in one call.
		if ((exp += amount) > 0) return false;
		int left = exp;
		if (level < 99) {
			level++;
			computeExpNeeded();
			exp = expNeeded;
			// A level-up refills hp and mp to the new maximums and grants 5 talent points.
			hp = computeMaxHp();
			mp = computeMaxMp();
			talentPoints += 5;
			addExp(left);
		} else {
			// At level 99 the countdown is held at 0.
			exp = 0;
		}
		return true;
	}

	public static int getMoney() {
		return money;
	}

	public static byte getItemCount(int itemId, int kind) {
		if (kind == 0) {
			if (items != null && items.entries != null && items.entries.length != 0) {
				// The byte cast keeps the full count because add caps amounts at 99.
				for (int i = 0; i < items.entries.length; i++) if (items.entries[i][0] == itemId) return (byte) items.entries[i][1];
				return 0;
			}
		} else
		if (kind == gearKind && gear.entries != null && gear.entries.length != 0) {
			for (int i = 0; i < gear.entries.length; i++) if (gear.entries[i][0] == itemId) return (byte) gear.entries[i][1];
			return 0;
		}
		return 0;
	}

	public static void addMoney(int delta) {
		if ((money += delta) < 0) money = 0;
		if (money > 99999) money = 99999;
	}

	public static int computeMpCharge() {
		// For example, level 45 gives 45 / 20 + 3 = 5.
		mpCharge = (short) (level / 20 + 3);
		return mpCharge;
	}

	public static void startSideQuest(short questId) {
		IndexTable table = new IndexTable();
		quests[1][0] = questId;
		int i;
		int value = 0;
		// Uses the first IndexTable row whose column 0 matches the id; if none matches, the value
		// stays 0.
		for (i = 0; i < table.table.length; i++) if (table.table[i][0] == questId) {
			value = table.table[i][1];
			break;
		}
		quests[1][1] = (short) value;
		value = 0;
		for (i = 0; i < table.table.length; i++) if (table.table[i][0] == questId) {
			value = table.table[i][2];
			break;
		}
		quests[1][2] = (short) value;
		quests[1][3] = 0;
	}

	public static void clearSideQuest() {
		quests[1][0] = 0;
		quests[1][1] = 0;
		quests[1][2] = 0;
		quests[1][3] = 0;
	}

}
