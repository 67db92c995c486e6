package unnamed;

/** 地图绘制列表的一项：kind 1 主角 / 2 NPC / 3 怪物，按 sortKey（格子行）排序 */
final class DrawEntry {
    int kind;
    int sortKey;
    /**
     * Position in the hero, NPC or monster list chosen by kind.
     */
    int index;
}
