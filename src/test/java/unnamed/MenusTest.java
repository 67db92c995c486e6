package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engineModule.Layer;
import java.util.Arrays;
import java.util.List;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The in-map menus (状态 装备 道具 剑法 心法) and the shop, run from the map as a player does. */
public class MenusTest {

    @Test
    public void statusShowsStatsOfTheLevel() throws Exception {
        Phone.newGame();
        // Two rewards from level 1 give level 3: HP 200 + 35 * 2 = 270 and 天赋 5 * 2 = 10.
        rewardLevels(2);
        Layer status = openMenu(0, StatusScreen.class);
        // Lv, exp to next level, 天赋, HP cur/max, MP, attack, defence, crit
        assertEquals(Arrays.asList("3", "105", "10", "270/270", "110", "24", "12", "5"), Phone.shown(status));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.topLayer() instanceof MapScene);
    }

    @Test
    public void equipThenSwapAccessories() throws Exception {
        Phone.newGame(); // the bag holds 发钗
        PlayerData.gear.add(101, 1); // 银钗 and 手镯, as a chest or reward (code 1001) adds them
        PlayerData.gear.add(400, 1);
        EquipmentMenu menu = (EquipmentMenu) openMenu(1, EquipmentMenu.class);
        assertEquals(Arrays.asList("200", "100", "20", "10", "5", "无", "无", "无", "无"), Phone.shown(menu));
        Phone.fire(); // 头饰
        assertEquals(Arrays.asList("发钗", "1", "银钗", "1", "气力+5 会心+3"), Phone.shown(menu));
        Phone.fire();
        assertTrue(Phone.shown(menu).contains("装备发钗"));
        Phone.press(Phone.RIGHT_SOFT); // closes the message
        Phone.fire(); // 银钗, the only 头饰 left in the bag
        assertTrue(Phone.shown(menu).contains("装备银钗"));
        // As asserted, the equipped item leaves the bag and the replaced 发钗 comes back at the end.
        assertArrayEquals(new int[][] {{400, 1}, {100, 1}}, PlayerData.gear.entries);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        // 发钗 (MP+5 crit+3) -> 银钗 (HP+10 MP+5 DEF+4 crit+5)
        assertEquals(Arrays.asList("210", "105", "20", "14", "10", "银钗", "无", "无", "无"), Phone.shown(menu));
        Phone.right(); // 鞋
        Phone.down(); // 镯
        Phone.fire();
        Phone.fire();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        // 手镯 adds MP 10, defence 3 and crit 1: 105 to 115, 14 to 17, 10 to 11.
        assertEquals(Arrays.asList("210", "115", "20", "17", "11", "银钗", "无", "无", "手镯"), Phone.shown(menu));
        // Slot 0 holds the 头饰 and slot 3 the 镯; 0 marks an empty slot.
        assertArrayEquals(new int[] {101, 0, 0, 400}, PlayerData.wornGear);
        assertArrayEquals(new int[][] {{100, 1}}, PlayerData.gear.entries);
    }

    @Test
    public void useItemsAndSetAutoRecovery() throws Exception {
        Phone.newGame(); // 枸杞x3, 草药x3, HP 200/200
        PlayerData.items.add(23, 1); // 易经 and 麒麟角, as a reward (code 1001) adds them
        PlayerData.items.add(19, 1);
        openMenu(2, ItemMenuScreen.class);
        Phone.down();
        assertEquals("生命全满", use()); // 草药 at full HP, kept
        assertEquals(3, PlayerData.items.getAmount(1));
        Phone.down();
        assertEquals("习得易经", use());
        assertEquals(1, PlayerData.skillRanks[1][2]);
        assertEquals(250, PlayerData.computeMaxHp());
        assertEquals("防御+5", use()); // 麒麟角, now on the cursor row
        assertEquals(15, PlayerData.computeDefense());
        // 200 + 50 reaches the new maximum of 250 exactly.
        assertEquals("回复生命50", use()); // 草药
        assertEquals(250, PlayerData.getHp());
        // Both books are used up and leave the bag; 草药 is down to 2.
        assertArrayEquals(new int[][] {{6, 3}, {1, 2}}, PlayerData.items.entries);
        ItemMenuScreen menu = (ItemMenuScreen) Phone.topLayer();
        Phone.fire();
        Phone.down();
        Phone.fire(); // 设置
        Phone.down();
        Phone.fire(); // 草药 to the key-9 slot
        Phone.right(); // its HP% threshold up from 0
        assertEquals(1, PlayerData.quickSlots[3]);
        // The threshold only has to have moved up from 0.
        assertTrue(PlayerData.quickSlots[6] > 0);
        List<String> shown = Phone.shown(menu);
        assertEquals("草药", shown.get(shown.indexOf("9") + 1));
        assertTrue(shown.contains("生命<" + PlayerData.quickSlots[6] + "%"));
    }

    @Test
    public void raiseLearnAndEquipSkills() throws Exception {
        Phone.newGame();
        rewardLevels(15); // level 16, 75 天赋 points
        PlayerData.items.add(23, 1); // 易经, the book of the inner art 生命上限
        openMenu(2, ItemMenuScreen.class);
        Phone.down();
        Phone.down();
        assertEquals("习得易经", use());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.down();
        Phone.fire(); // 剑法
        SkillUpgradeMenu swords = (SkillUpgradeMenu) Phone.waitFor(SkillUpgradeMenu.class);
        Phone.fire(); // 学习/装备
        Phone.fire(); // 学习: level 1, cost 25, needs level 6
        assertEquals(Arrays.asList("75", "1", "25", "6"), Phone.shown(swords).subList(0, 4));
        Phone.fire();
        Phone.fire(); // 修炼? 是
        // The first sword skill starts at rank 1; learning costs 25, so 75 drops to 50.
        assertArrayEquals(new int[] {2, 0, 0, 0}, PlayerData.skillRanks[0]);
        assertEquals(50, PlayerData.getTalentPoints());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.down(); // the second sword skill, not learned yet
        for (int i = 0; i < 4; i++) {
            Phone.fire();
        }
        assertArrayEquals(new int[] {2, 1, 0, 0}, PlayerData.skillRanks[0]);
        // The second skill took 35: 50 down to 15.
        assertEquals(15, PlayerData.getTalentPoints());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.down(); // 装备
        Phone.fire();
        Phone.down(); // key 3
        Phone.fire();
        assertEquals(2, PlayerData.quickSlots[1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.up(); // the first skill again: level 2 -> 3 costs 25
        Phone.fire();
        Phone.up(); // 学习
        Phone.fire();
        Phone.fire();
        // 15 points are short of the 25 needed, so the nogift image is drawn and nothing changes.
        assertTrue(Phone.drawn(swords, "/res/drawskill/nogift.png"));
        assertArrayEquals(new int[] {2, 1, 0, 0}, PlayerData.skillRanks[0]);
        assertEquals(15, PlayerData.getTalentPoints());
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.down();
        Phone.fire(); // 心法
        Phone.waitFor(SkillUpgradeMenu.class);
        Phone.down();
        Phone.down();
        Phone.fire(); // 生命上限, learned from the book
        Phone.fire();
        Phone.fire(); // 修炼? 是
        assertEquals(2, PlayerData.skillRanks[1][2]);
        // Rank 1 to 2 of 生命上限 took the last 15 points.
        assertEquals(0, PlayerData.getTalentPoints());
        // 35 HP for each of the 15 levels gained, 125 from 生命上限 at rank 2.
        assertEquals(200 + 5 + 35 * 15 + 125, PlayerData.computeMaxHp());
    }

    @Test
    public void learnPopupTakesUpAndDown() throws Exception {
        Phone.newGame();
        rewardLevels(15); // level 16, 75 天赋 points
        openMenu(3, SkillUpgradeMenu.class); // 剑法
        Phone.fire(); // 学习/装备
        Phone.fire(); // 学习
        Phone.fire(); // 修炼? on 是
        Phone.down(); // 否
        Phone.fire();
        assertArrayEquals(new int[] {1, 0, 0, 0}, PlayerData.skillRanks[0]);
        // 否 must neither raise the rank nor spend points.
        assertEquals(75, PlayerData.getTalentPoints());
    }

    @Test
    public void buyAndSellAtTheShop() throws Exception {
        Phone.newGame();
        PlayerData.addMoney(1000); // money, as chests and rewards add it
        PlayerData.currentMap = 3; // in front of the shop NPC (3,6) of map 3, facing up
        PlayerData.heroCol = 3;
        PlayerData.heroRow = 7;
        PlayerData.heroFacing = 2;
        // The position reaches the map through a save and 前尘旧梦.
        PlayerData.save();
        Phone.startGame();
        Phone.title();
        Phone.down();
        Phone.fire(); // 前尘旧梦
        Phone.waitFor(MapScene.class);
        waitMapNameGone();
        Phone.fire();
        assertEquals(Arrays.asList("要买点什么吗？"), Phone.shown(Phone.waitFor(TaskDialog.class)));
        Phone.fire();
        ShopPanel shop = (ShopPanel) Phone.waitFor(ShopPanel.class);
        Phone.fire(); // 购买, 道具: 草药 first
        Phone.fire();
        Phone.right();
        Phone.right();
        // 3 草药 at 50 each: 150 of the 1000.
        assertEquals(Arrays.asList("3", "1000", "购买", "3", "合计:", "150"), Phone.shown(shop).subList(0, 6));
        Phone.fire();
        assertTrue(Phone.shown(shop).contains("草药3个"));
        assertEquals(850, PlayerData.getMoney());
        assertEquals(6, PlayerData.items.getAmount(1));
        Phone.fire(); // closes the message
        Phone.right(); // 装备
        Phone.down(); // 银钗 500
        Phone.fire();
        Phone.fire();
        assertTrue(Phone.shown(shop).contains("银钗1个"));
        assertEquals(350, PlayerData.getMoney());
        Phone.fire();
        Phone.fire(); // another 银钗
        // 350 left is less than the 500 a 银钗 costs, so money and bag stay unchanged.
        assertTrue(Phone.shown(shop).contains("金钱不够"));
        assertEquals(350, PlayerData.getMoney());
        assertArrayEquals(new int[][] {{100, 1}, {101, 1}}, PlayerData.gear.entries);
        Phone.fire();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.down();
        Phone.fire(); // 出售
        Phone.right(); // 装备: 发钗 15
        assertTrue(Phone.shown(shop).contains("气力+5 会心+3"));
        Phone.fire();
        Phone.fire();
        assertTrue(Phone.shown(shop).contains("发钗1个"));
        // Selling 发钗 for 15: 350 to 365.
        assertEquals(365, PlayerData.getMoney());
        assertArrayEquals(new int[][] {{101, 1}}, PlayerData.gear.entries);
        Phone.fire();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.topLayer() instanceof MapScene);
    }

    @Test
    public void equipmentStatsFollowNewGameAndContinue() throws Exception {
        Phone.newGame();
        PlayerData.gear.add(101, 1);
        openMenu(1, EquipmentMenu.class);
        Phone.fire();
        Phone.down();
        Phone.fire(); // 装备银钗: HP+10
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        PlayerData.save();
        Phone.newGame();
        // A new game must drop the worn 银钗: max HP back to 200.
        assertEquals("200/200", Phone.shown(openMenu(0, StatusScreen.class)).get(3));
        Phone.startGame();
        Phone.title();
        Phone.down();
        Phone.fire(); // 前尘旧梦
        Phone.waitFor(MapScene.class);
        // Continuing restores the worn 银钗, so max HP is 210 while current HP stays at the saved
        // 200.
        assertEquals("200/210", Phone.shown(openMenu(0, StatusScreen.class)).get(3));
    }

    @Test
    public void bagReportsAnItemAddedToAnEmptySlot() {
        ItemBag bag = new ItemBag();
        // Adding to an empty bag must report true and fill the first entry.
        assertTrue(bag.add(101, 1));
        assertArrayEquals(new int[][] {{101, 1}}, bag.entries);
    }

    @Test
    public void pagedTextTakesNoContentThenDrawsTheNext() throws Exception {
        Phone.startGame(); // the music prompt, which draws no paged text
        Graphics g = Image.createImage(240, 320).getGraphics();
        UiDraw.drawPagedText(g, 0, 0, 200, 50, 0, 0, null);
        assertEquals(0, UiDraw.pageCount);
        // pageCount is static; null content must set it to 0 and the next call to 1, not keep the
        // old value.
        UiDraw.drawPagedText(g, 0, 0, 200, 50, 0, 0, "回复生命50");
        assertEquals(1, UiDraw.pageCount);
    }

    private static void waitMapNameGone() throws InterruptedException {
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                return GameState.mapBannerDone;
            }
        });
    }

    /** Opens the in-map menu of a newly entered map (left soft key) and confirms its row-th entry. */
    private static Layer openMenu(int row, Class type) throws Exception {
        // A key pressed while the banner shows only ends the banner, so the menu key waits for it.
        waitMapNameGone();
        Phone.press(Phone.LEFT_SOFT);
        for (int i = 0; i < row; i++) {
            Phone.down();
        }
        Phone.fire();
        return Phone.waitFor(type);
    }

    /** In the item menu: 使用 on the cursor row; returns the message and closes it. */
    private static String use() throws Exception {
        Phone.fire();
        Phone.fire();
        List<String> shown = Phone.shown(Phone.waitFor(TaskDialog.class));
        Phone.fire();
        Phone.waitFor(ItemMenuScreen.class);
        // The message is read before fire closes it.
        return shown.get(0);
    }

    /** Levels up n times the way battle rewards do: experience down to zero. */
    private static void rewardLevels(int n) {
        for (int i = 0; i < n; i++) {
            // Each call levels up once: 15 calls from level 1 give level 16 and, at 5 天赋 a level,
            // 75 points.
            PlayerData.addExp(-PlayerData.getExp());
        }
    }
}
