/*
 * Drives the map through the shared Phone harness as a player would: each test starts a new game
 * on map 0, walks the hero with held direction keys, confirms dialogues with fire, and checks the
 * outcome in PlayerData, GameState and private fields of the top layer. The helpers view, hero,
 * assertAt and shown all read whatever layer is on top when called, so they only make sense while
 * the map or a dialogue is showing. Positions are checked against both the TileMapView and
 * PlayerData, so a move that updates only one of them fails. Every route is counted in tiles from
 * the start tile (7,6).
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import engineModule.Layer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The map jobs (J10-J15, J21, J22, J27 teleport) played from a new game on map 0 "青石村". */
public class MapTest {

    @Test
    public void heroWalksAllFourWaysAndStopsAtWalls() throws Exception {
        newGame();
        // Two tiles up from (7,6) gives (7,4) facing 2; the later 20-tile walks stop early at
        // column 1 and row 1 because walk gives up once the hero stalls against a wall.
        walk(Canvas.UP, 2);
        assertAt(7, 4, 2);
        walk(Canvas.RIGHT, 2);
        assertAt(9, 4, 0);
        walk(Canvas.DOWN, 2);
        assertAt(9, 6, 3);
        walk(Canvas.LEFT, 20);
        assertAt(1, 6, 1);
        walk(Canvas.UP, 20);
        assertAt(1, 1, 2);
        // Holding right at (1,1) must run the walking animation and turn the hero to facing 0;
        // releasing the key must stop the animation but keep the facing.
        MapHero hero = hero();
        Phone.display().keyPressed(Phone.canvas.getKeyCode(Canvas.RIGHT));
        Phone.frames(3);
        assertTrue(hero.animating);
        assertEquals(0, hero.state);
        Phone.display().keyReleased(Phone.canvas.getKeyCode(Canvas.RIGHT));
        Phone.frames(2);
        assertFalse(hero.animating);
        assertEquals(0, hero.state);
    }

    @Test
    public void openWarpLeadsToMap3AndBack() throws Exception {
        newGame();
        // Thirteen tiles is more than the warp needs, so the walk ends when the top layer changes;
        // waitFor then waits for the next map, whose banner is still up.
        walk(Canvas.DOWN, 13);
        Phone.waitFor(MapScene.class);
        assertEquals(3, PlayerData.currentMap);
        assertEquals("落霞镇", GameState.mapName);
        assertFalse(GameState.mapBannerDone);
        skipBanner();
        assertAt(7, 2, 3);
        walk(Canvas.UP, 2);
        Phone.waitFor(MapScene.class);
        assertEquals(0, PlayerData.currentMap);
        assertEquals("青石村", GameState.mapName);
        skipBanner();
        // Walking back up two tiles from map 3's arrival tile (7,2) must land on map 0 at (7,17),
        // facing up.
        assertAt(7, 17, 2);
    }

    @Test
    public void gatedWarpRefusesWithTaskTextBeforeMainStage1() throws Exception {
        newGame();
        walk(Canvas.DOWN, 4);
        walk(Canvas.RIGHT, 7);
        // Down 4 then right 7 leads onto a warp that refuses until the main quest moves on; the
        // message is the main quest's task text.
        assertEquals("去落霞镇找人问问。", shown());
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof MapScene);
        assertEquals(0, PlayerData.currentMap);
        // The hero stays in column 13 on map 0, one tile short of the 7 asked for, so the refused
        // warp does not move him.
        assertEquals(13, view().getCol());
    }

    @Test
    public void chestGivesMoneyAndLycheesOnce() throws Exception {
        newGame();
        walk(Canvas.UP, 2);
        walk(Canvas.LEFT, 4);
        // The chest blocks the tile above (3,4), so this press only turns the hero to face up.
        Phone.pressAction(Canvas.UP);
        assertAt(3, 4, 2);
        Phone.fire();
        assertEquals("获得金钱+100\n荔枝5个", shown());
        assertEquals(100, PlayerData.getMoney());
        assertEquals(5, PlayerData.items.getAmount(11));
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof MapScene);
        // A second fire on the same chest must open no dialogue and add nothing; openedChests
        // remembers chest 1 once.
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof MapScene);
        assertEquals(100, PlayerData.getMoney());
        assertEquals(5, PlayerData.items.getAmount(11));
        assertEquals(1, PlayerData.openedChests.getAmount(1));
    }

    @Test
    public void bothNpcsTalkAndTheQuestOfferCanBeDeclined() throws Exception {
        newGame();
        walk(Canvas.DOWN, 2);
        walk(Canvas.LEFT, 4);
        Phone.pressAction(Canvas.DOWN);
        Phone.fire();
        assertEquals("你好，少侠。", shown());
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof MapScene);
        // Eight tiles right from (3,8) reaches (11,8), above the quest giver in column 11, row 9.
        walk(Canvas.RIGHT, 8);
        Phone.pressAction(Canvas.DOWN);
        Phone.fire();
        assertEquals("帮我采五个荔枝吧。", shown());
        Phone.fire();
        // The first fire leads to the yes/no offer; the right soft key declines it, so the quest
        // row stays at 0.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("那算了。", shown());
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof MapScene);
        assertEquals(0, PlayerData.quests[1][0]);
    }

    @Test
    public void sideQuestIsAcceptedProgressedAndCompleted() throws Exception {
        newGame();
        acceptLycheeQuest();
        assertArrayEquals(new short[] {2, 11, 5, 0, 0}, PlayerData.quests[1]);
        Phone.fire();
        assertEquals("荔枝采到了吗？", shown());
        Phone.fire();
        // Up 4 and left 8 from (11,8) returns to (3,4) under the chest; the two fires take its 100
        // money and 5 lychees, and the reverse walk goes back to the giver.
        walk(Canvas.UP, 4);
        walk(Canvas.LEFT, 8);
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        Phone.fire();
        walk(Canvas.RIGHT, 8);
        walk(Canvas.DOWN, 4);
        Phone.pressAction(Canvas.DOWN);
        Phone.fire();
        assertEquals("太好了！", shown());
        assertEquals(5, PlayerData.quests[1][3]);
        Phone.fire();
        // Money goes from the chest's 100 to 600 when the reward is paid; the lychees are then
        // taken and the quest row's first value returns to 0.
        assertEquals(600, PlayerData.getMoney());
        Phone.fire();
        assertEquals("任务完成", shown());
        assertEquals(0, PlayerData.items.getAmount(11));
        assertEquals(0, PlayerData.quests[1][0]);
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof MapScene);
    }

    @Test
    public void taskListShowsMainAndSideQuestWithCount() throws Exception {
        newGame();
        acceptLycheeQuest();
        Phone.press(Phone.LEFT_SOFT);
        // Two presses up from the first entry wrap past the last entry, 系统, onto index 5, the task
        // list.
        Phone.pressAction(Canvas.UP);
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        Layer list = Phone.topLayer();
        assertTrue(list instanceof TaskListScreen);
        assertArrayEquals(new String[] {"初入江湖", "采荔枝"}, (String[]) Phone.field(list, "taskNames"));
        assertEquals("去落霞镇找人问问。", Phone.field(list, "description"));
        Phone.pressAction(Canvas.DOWN);
        // Moving down selects the side quest, whose description counts 0/5 because no lychee has
        // been picked up yet.
        assertEquals("采五个荔枝交给村姑。荔枝0/5", Phone.field(list, "description"));
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(Phone.topLayer() instanceof MapScene);
    }

    @Test
    public void inMapMenuOpensAndClosesEachEntry() throws Exception {
        newGame();
        MainMenu menu = (MainMenu) Phone.field(Phone.topLayer(), "gameMenu");
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(menu.visible);
        Class[] screens = {StatusScreen.class, EquipmentMenu.class, ItemMenuScreen.class, SkillUpgradeMenu.class,
                SkillUpgradeMenu.class, TaskListScreen.class, SystemMenu.class};
        for (int i = 0; i < screens.length; i++) {
            // Entries 3 and 4 both open SkillUpgradeMenu; closing each screen returns to the map
            // with the menu still open, so the next down press moves the cursor and not the hero.
            Phone.fire();
            assertEquals(screens[i], Phone.topLayer().getClass());
            Phone.press(Phone.RIGHT_SOFT);
            assertTrue(Phone.topLayer() instanceof MapScene);
            Phone.pressAction(Canvas.DOWN);
        }
        // The hero is still on the start tile facing down, which proves that no key reached him
        // while the menu was open.
        assertAt(7, 6, 3);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(menu.visible);
    }

    @Test
    public void savedGameContinuesWhereItWasSaved() throws Exception {
        newGame();
        walk(Canvas.UP, 2);
        walk(Canvas.LEFT, 4);
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        Phone.fire();
        walk(Canvas.DOWN, 2);
        walk(Canvas.RIGHT, 8);
        walk(Canvas.DOWN, 2);
        Phone.pressAction(Canvas.DOWN);
        Phone.fire();
        Phone.fire();
        Phone.fire();
        Phone.fire();
        openSystemMenu();
        Phone.fire();
        // Saving finishes asynchronously, so the test polls until the dialogue shows 保存完毕 before
        // reading the store.
        Phone.waitUntil(new Phone.Condition() {
            public boolean holds() {
                try {
                    return "保存完毕".equals(shown());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        RecordStore store = RecordStore.openRecordStore("XuanTian2", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        int[] record1 = new int[9];
        for (int i = 0; i < record1.length; i++) {
            record1[i] = saved.readInt();
        }
        // Pins the first nine ints of record 1, written after the chest was opened and the quest
        // accepted with the hero at (11,8).
        assertArrayEquals(new int[] {1, 200, 0, 100, 11, 8, 0, 3, 28}, record1);
        Phone.fire();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.fire();
        Phone.fire();
        Phone.fire();
        Phone.fire();
        // After the save the quest is handed in, raising money to 600, so the continue below must
        // bring back the saved 100.
        assertEquals(600, PlayerData.getMoney());
        openSystemMenu();
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        Phone.fire();
        Phone.waitFor(MainMenuScreen.class);
        Phone.fire();
        Phone.pressAction(Canvas.DOWN);
        Phone.fire();
        Phone.waitFor(MapScene.class);
        assertAt(11, 8, 3);
        assertEquals(100, PlayerData.getMoney());
        assertEquals(1, PlayerData.getLevel());
        assertEquals(5, PlayerData.items.getAmount(11));
        assertEquals(1, PlayerData.gear.getAmount(100));
        assertArrayEquals(new short[] {2, 11, 5, 0, 0}, PlayerData.quests[1]);
        // After loading a save, the map's chest table is null.
        assertNull(GameState.mapChests);
    }

    @Test
    public void systemMenuReturnsToTitleAndQuits() throws Exception {
        newGame();
        openSystemMenu();
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        Phone.press(Phone.RIGHT_SOFT);
        // Leaving the confirm submenu with the right soft key keeps the system menu open with
        // inSubMenu false.
        assertFalse((Boolean) Phone.field(Phone.topLayer(), "inSubMenu"));
        Phone.fire();
        Phone.fire();
        Phone.waitFor(MainMenuScreen.class);
        Phone.fire();
        // Two fires pass the title prompt and start a new game, showing that returning to the
        // title keeps the game usable.
        Phone.fire();
        Phone.waitFor(MapScene.class);
        skipBanner();
        openSystemMenu();
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        Phone.pressAction(Canvas.DOWN);
        Phone.fireQuits();
    }

    @Test
    public void storyNpcTeleportsHomeAndItsTalkAdvancesTheMainQuest() throws Exception {
        newGame();
        walk(Canvas.DOWN, 13);
        Phone.waitFor(MapScene.class);
        skipBanner();
        walk(Canvas.DOWN, 5);
        walk(Canvas.RIGHT, 4);
        Phone.pressAction(Canvas.UP);
        Phone.fire();
        assertEquals("少侠，村长有事找你。", shown());
        Phone.fire();
        // The NPC's reward raises money from 0 to 200 and adds one item 2.
        assertEquals(200, PlayerData.getMoney());
        assertEquals(1, PlayerData.items.getAmount(2));
        Phone.fire();
        Phone.waitFor(TaskDialog.class);
        assertEquals("村长：你回来了，去落霞镇看看黑龙吧。", shown());
        // The next fire moves the hero home to map 0, where the village head's dialogue opens on
        // its own.
        assertEquals(0, PlayerData.currentMap);
        assertEquals(0, GameState.mapChests[0][1]);
        Phone.fire();
        assertEquals(1, PlayerData.quests[0][0]);
        assertAt(7, 6, 3);
        walk(Canvas.DOWN, 4);
        walk(Canvas.RIGHT, 7);
        Phone.waitFor(MapScene.class);
        assertEquals(3, PlayerData.currentMap);
        // After the main quest moves to 1, the same route that was refused now warps to map 3 at
        // (13,10) facing right.
        assertAt(13, 10, 0);
    }

    @Test
    public void systemMenuHidesSaveInBattleOnly() throws Exception {
        newGame();
        openSystemMenu();
        // On the map the system menu offers entries 1 to 4; in battle entry 1 is left out.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, (byte[]) Phone.field(Phone.topLayer(), "menuItems"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        walk(Canvas.DOWN, 8);
        walk(Canvas.RIGHT, 3);
        // This route ends on a tile that starts a battle; walk returns as soon as BattleScene
        // replaces the map.
        Phone.waitFor(BattleScene.class);
        Phone.press(Phone.LEFT_SOFT);
        Phone.fire();
        assertArrayEquals(new byte[] {2, 3, 4}, (byte[]) Phone.field(Phone.topLayer(), "menuItems"));
    }

    /** A new game's first map, past its name banner (a key once it has shown for a few frames). */
    private static void newGame() throws Exception {
        Phone.newGame();
        skipBanner();
    }

    private static void skipBanner() throws Exception {
        // The banner takes a key only after a few frames; if six frames are too few the assert
        // below fails.
        Phone.frames(6);
        Phone.press('5');
        assertTrue(GameState.mapBannerDone);
    }

    /** From the start tile, talks to the quest giver (NPC 1 at col 11 row 9) and 是 to its offer. */
    private static void acceptLycheeQuest() throws Exception {
        // Right 4 and down 2 reach (11,8) facing the giver; the third fire answers the offer with
        // its default, 是.
        walk(Canvas.RIGHT, 4);
        walk(Canvas.DOWN, 2);
        Phone.pressAction(Canvas.DOWN);
        Phone.fire();
        Phone.fire();
        Phone.fire();
        assertEquals("多谢！", shown());
        Phone.fire();
    }

    /** Left soft key, the cursor up to 系统 (the last of the 7 entries), confirm. */
    private static void openSystemMenu() throws Exception {
        // The menu object is read before it opens so the loop polls the same instance; up wraps
        // from index 0, and the loop never ends if index 6 is never reached.
        Object menu = Phone.field(Phone.topLayer(), "gameMenu");
        Phone.press(Phone.LEFT_SOFT);
        while ((Integer) Phone.field(menu, "selectedIndex") != 6) {
            Phone.pressAction(Canvas.UP);
        }
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof SystemMenu);
    }

    /** Holds a direction key until the hero has gone that many tiles, is stopped, or the screen changes. */
    private static void walk(int gameAction, int tiles) throws Exception {
        Layer map = Phone.topLayer();
        TileMapView view = view();
        // Each tile is 16 pixels, so walking 3 tiles right targets getPixelX() + 48 with y
        // unchanged.
        int x = view.getPixelX() + 16 * tiles * (gameAction == Canvas.RIGHT ? 1 : gameAction == Canvas.LEFT ? -1 : 0);
        int y = view.getPixelY() + 16 * tiles * (gameAction == Canvas.DOWN ? 1 : gameAction == Canvas.UP ? -1 : 0);
        int key = Phone.canvas.getKeyCode(gameAction);
        Phone.display().keyPressed(key);
        int last = -1;
        long moved = System.currentTimeMillis();
        // The walk stops at the target, when another layer comes on top, or after 300 ms without
        // movement, which is how walls end it.
        while ((view.getPixelX() != x || view.getPixelY() != y) && Phone.topLayer() == map
                && System.currentTimeMillis() - moved < 300) {
            // x and y are packed as x*1000+y to spot any movement in one compare; for example x
            // 112, y 96 gives 112096.
            if (view.getPixelX() * 1000 + view.getPixelY() != last) {
                last = view.getPixelX() * 1000 + view.getPixelY();
                moved = System.currentTimeMillis();
            }
            Thread.sleep(1);
        }
        Phone.display().keyReleased(key);
        // Four frames after release let the last step finish before callers read the position.
        Phone.frames(4);
    }

    private static void assertAt(int col, int row, int facing) throws Exception {
        // Checks the view and PlayerData so a move that updates only one of them fails.
        assertEquals("col", col, view().getCol());
        assertEquals("row", row, view().getRow());
        assertEquals("col", col, PlayerData.heroCol);
        assertEquals("row", row, PlayerData.heroRow);
        assertEquals("facing", facing, hero().state);
    }

    /** The line the dialogue box shows now. */
    private static String shown() throws Exception {
        Layer top = Phone.topLayer();
        // Layers other than TaskDialog give their string form, so map-text comparisons depend on
        // that layer's toString.
        if (!(top instanceof TaskDialog)) {
            return String.valueOf(top);
        }
        String[] script = (String[]) Phone.field(top, "script");
        int index = (Integer) Phone.field(top, "scriptIndex");
        // The script holds two entries per line with the text at odd positions: scriptIndex 2
        // reads entry 5; past the end it returns null.
        return (index << 1) + 1 < script.length ? script[(index << 1) + 1] : null;
    }

    private static TileMapView view() throws Exception {
        // Read from the top layer, so it only works while the map is on top.
        return (TileMapView) Phone.field(Phone.topLayer(), "mapView");
    }

    private static MapHero hero() throws Exception {
        return (MapHero) Phone.field(Phone.topLayer(), "hero");
    }
}
