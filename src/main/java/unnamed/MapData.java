package unnamed;

/** 大地图数据：宝箱、NPC、地图文件与名称、传送点、遇敌表 */
final class MapData {

    /** 宝箱 {0, 地图, 列, 行, 物品, 数量...}，物品 0 为金钱 */
    int[][] chests = {
            {0, 0, 3, 3, 0, 100, 11, 5},
    };

    /** NPC {编号, 图片 1..9, 地图, 列, 行, 可见, talkmap 段, 剧情阶段, talk 文件} */
    int[][] npcTable = {
            {0, 1, 0, 3, 9, 1, 0, 0, 0},
            {1, 2, 0, 11, 9, 1, 1, 0, 5},
            {2, 3, 3, 3, 6, 1, 0, 0, 0},
            {3, 4, 3, 11, 6, 1, 1, 1, 6},
            {4, 5, 3, 7, 12, 1, 2, 2, 8},
    };

    /** 每张地图 {地图文件, -, 地图名} */
    String[][] mapRecords = {
            {"/res/map/map0", "", "青石村"},
            null,
            null,
            {"/res/map/map3", "", "落霞镇"},
    };

    /** 每张地图的传送点 {列, 行, 目标地图, 目标列, 目标行, 所需主线阶段} */
    int[][][] warpTables = {
            {{7, 19, 3, 7, 2, 0}, {14, 10, 3, 13, 10, 1}},
            null,
            null,
            {{7, 0, 0, 7, 17, 0}},
    };

    /** 每张地图使用的图块 /res/map/N.png */
    private int[] tilesetIndexes = {0, 0, 0, 1};

    /** 每张地图的遇敌表 {敌人, 几率%...} */
    private int[][] encounters = {
            {0, 50, 1, 100},
            null,
            null,
            null,
    };

    /**
     * mapId indexes a 4-entry table, so it must lie in 0..3.
     */
    public final int getTilesetIndex(int mapId) {
        return tilesetIndexes[mapId];
    }

    /**
     * Returns null for maps 1 to 3, which have no encounter table, so callers must check before
     * reading the pairs.
     */
    public final int[] getEncounters(int mapId) {
        return encounters[mapId];
    }
}
