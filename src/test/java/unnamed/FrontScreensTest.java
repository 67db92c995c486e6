package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engineModule.Layer;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import org.junit.Test;

/** J2-J9 and J30: the front screens, driven through keys and taps as the phone delivers them. */
public class FrontScreensTest {

    /** J2: 是 starts the title music with sound on, 否 leaves it stopped with sound off; both open the title. */
    @Test
    public void musicPromptYesPlaysMusicNoSilencesItBothOpenTitle() throws Exception {
        // The first prompt after start is the music question; only the soft keys answer it here.
        Phone.startGame();
        assertTrue(shown().contains("是否开启音乐?"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
        assertTrue(PlayerData.soundOn);
        // Only 是 must leave the music player STARTED.
        assertEquals(Player.STARTED, musicState());

        // A second start in the same test checks 否 from the same prompt.
        Phone.startGame();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
        assertFalse(PlayerData.soundOn);
        // 否 only has to leave the player not started; any other state passes.
        assertNotEquals(Player.STARTED, musicState());
    }

    /** J3: input is taken once loading is done; the first key ends the prompt; up/down wrap over 6 entries. */
    @Test
    public void titleTakesKeysAfterLoadingAndWrapsThroughSixEntries() throws Exception {
        Phone.startGame();
        Phone.press(Phone.RIGHT_SOFT);
        MainMenuScreen title = (MainMenuScreen) Phone.waitFor(MainMenuScreen.class);
        // This first key only ends the title's prompt, so the selection must still be 0.
        Phone.down();
        assertEquals(0, selected(title));
        // Six steps down from 0 over 6 entries: the last step wraps 5 back to 0.
        int[] expected = {1, 2, 3, 4, 5, 0};
        for (int i = 0; i < expected.length; i++) {
            // Steps alternate between the key code mapped to DOWN and the digit 8, so both must
            // move the cursor.
            Phone.press(i % 2 == 0 ? down() : '8');
            assertEquals(expected[i], selected(title));
        }
        // Up from entry 0 wraps to the last entry, 5.
        Phone.up();
        assertEquals(5, selected(title));
        // The digit 2 moves up: 5, 4, 3, then 2.
        Phone.press('2');
        Phone.press('2');
        Phone.press('2');
        assertEquals(2, selected(title));
        // The left soft key confirms like fire; entry 2 opens the options.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.topLayer() instanceof OptionsScreen);
    }

    /** J4: 初入江湖 resets the player and loads map 0 at the start tile. */
    @Test
    public void newGameStartsAtLevelOneWithStarterItemsOnFirstMap() throws Exception {
        title(Phone.RIGHT_SOFT);
        // State set before 初入江湖 so that the reset is visible: map 3 and 500 money must both be
        // cleared.
        PlayerData.currentMap = 3;
        PlayerData.addMoney(500);
        Phone.fire();
        Phone.waitFor(MapScene.class);
        assertEquals(1, PlayerData.getLevel());
        assertEquals(200, PlayerData.getHp());
        assertEquals(0, PlayerData.getMoney());
        assertEquals(3, PlayerData.items.getAmount(1));
        assertEquals(3, PlayerData.items.getAmount(6));
        assertEquals(1, PlayerData.gear.getAmount(100));
        assertEquals(0, PlayerData.currentMap);
        assertEquals(7, PlayerData.heroCol);
        assertEquals(6, PlayerData.heroRow);
    }

    /** J5: without a save 前尘旧梦 says 没有记录 and any key returns; with one it restores it on its map. */
    @Test
    public void continueSaysNoRecordWithoutSaveAndRestoresSaveWithOne() throws Exception {
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        Phone.down();
        Phone.fire();
        assertTrue(Phone.topLayer() instanceof EmptyRecordScreen);
        assertTrue(shown().contains("没有记录"));
        // Any key, here a digit, closes the message and returns to the same title object.
        Phone.press('9');
        assertSame(title, Phone.topLayer());

        // Entry 0 starts a game so that there is something to save.
        Phone.up();
        Phone.fire();
        Phone.waitFor(MapScene.class);
        PlayerData.currentMap = 3;
        PlayerData.heroCol = 7;
        PlayerData.heroRow = 2;
        PlayerData.addMoney(321);
        PlayerData.items.add(11, 5);
        PlayerData.save();
        // Changed after the save: restoring must give back 321 money and 5 of item 11, not 1321
        // and 15.
        PlayerData.currentMap = 0;
        PlayerData.addMoney(1000);
        PlayerData.items.add(11, 10);

        title(Phone.RIGHT_SOFT);
        Phone.down();
        Phone.fire();
        Phone.waitFor(MapScene.class);
        assertEquals(3, PlayerData.currentMap);
        assertEquals(7, PlayerData.heroCol);
        assertEquals(2, PlayerData.heroRow);
        assertEquals(321, PlayerData.getMoney());
        assertEquals(5, PlayerData.items.getAmount(11));
    }

    /** J6: 游戏设置 关 stops the music, 开 starts it again; the right soft key closes without a change. */
    @Test
    public void optionsTurnMusicOffAndOnAndRightSoftKeyKeepsIt() throws Exception {
        MainMenuScreen title = title(Phone.LEFT_SOFT);
        Phone.down();
        Phone.down();
        Phone.fire();
        // The second option is 关.
        Phone.down();
        Phone.fire();
        assertFalse(PlayerData.soundOn);
        assertNotEquals(Player.STARTED, musicState());
        assertSame(title, Phone.topLayer());

        Phone.fire();
        // Up moves to 开, but the right soft key closes without applying it, so sound stays off.
        Phone.up();
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(PlayerData.soundOn);
        assertSame(title, Phone.topLayer());

        Phone.fire();
        Phone.up();
        // The left soft key applies 开 just as fire does.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(PlayerData.soundOn);
        assertEquals(Player.STARTED, musicState());
        assertSame(title, Phone.topLayer());
    }

    /** J6 from the system menu: a tap on SystemMenu reaches its handler (left half = confirm 音乐). */
    @Test
    public void tapInSystemMenuOpensMusicOptions() throws Exception {
        title(Phone.RIGHT_SOFT);
        Phone.fire();
        Phone.waitFor(MapScene.class);
        // Keys are pressed only after the map name banner is done.
        Phone.waitUntil(() -> GameState.mapBannerDone);
        Phone.press(Phone.LEFT_SOFT);
        // Up from the first entry wraps to 系统, the last one.
        Phone.up();
        Phone.fire();
        Layer system = Phone.topLayer();
        assertTrue(system instanceof SystemMenu);
        Phone.down();
        // x 20 is in the left half, which confirms the row the cursor is on.
        Phone.tap(20, 300);
        assertTrue(Phone.topLayer() instanceof OptionsScreen);
        Phone.up();
        Phone.fire();
        assertTrue(PlayerData.soundOn);
        assertSame(system, Phone.topLayer());
    }

    /** J7: 游戏帮助 shows /talk/help over more than one page, paged with down/up; right soft key returns. */
    @Test
    public void helpShowsHelpTextPagedAndReturns() throws Exception {
        String[] lines = new ArrayStringParser().joinEntryValues("/talk/help").split("\n");
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        Phone.down();
        Phone.down();
        Phone.down();
        Phone.fire();
        String first = shown();
        assertTrue(first.contains(lines[0]));
        // The first page must not hold the last line, so the text takes more than one page.
        assertFalse(first.contains(lines[lines.length - 1]));
        Phone.down();
        String last = shown();
        assertTrue(last.contains(lines[lines.length - 1]));
        assertFalse(last.contains(lines[0]));
        // One down reached the last line and one 2 returns to the first page, so there are exactly
        // two pages; 8 on the last page changes nothing.
        Phone.press('8');
        assertEquals(last, shown());
        Phone.press('2');
        assertEquals(first, shown());
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(title, Phone.topLayer());
    }

    /** J8: 游戏关于 shows all of /talk/about on one page; right soft key returns. */
    @Test
    public void aboutShowsAboutTextAndReturns() throws Exception {
        String[] lines = new ArrayStringParser().joinEntryValues("/talk/about").split("\n");
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        // Two steps up from 0 wrap to entry 4.
        Phone.up();
        Phone.up();
        Phone.fire();
        // With one page, down must not scroll any line out of view.
        Phone.down();
        String text = shown();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], text.contains(lines[i]));
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertSame(title, Phone.topLayer());
    }

    /** J9: 归隐山林 stops the frames and destroys the MIDlet. */
    @Test
    public void exitFromTitleStopsFramesAndDestroysMidlet() throws Exception {
        title(Phone.RIGHT_SOFT);
        // Up from 0 wraps to entry 5, 归隐山林.
        Phone.up();
        Phone.fireQuits();
    }

    /** J30: hiding the game shows 暂停中...; any key returns to the same screen as it was. */
    @Test
    public void hidingGamePausesItAndAnyKeyReturns() throws Exception {
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        Phone.down();
        Phone.down();
        // A digit and fire must both resume.
        int[] resumeKeys = {'1', fire()};
        for (int i = 0; i < resumeKeys.length; i++) {
            // Showing another Displayable hides the canvas, which the game must take as a pause.
            Display.getDisplay(Phone.midlet).setCurrent(new Form(""));
            Phone.waitUntil(() -> !Phone.canvas.isShown());
            assertTrue(Phone.topLayer() instanceof PauseScreen);
            assertTrue(shown().contains("暂停中..."));
            Display.getDisplay(Phone.midlet).setCurrent(Phone.canvas);
            Phone.waitUntil(() -> Phone.canvas.isShown());
            Phone.frames(2);
            Phone.press(resumeKeys[i]);
            assertSame(title, Phone.topLayer());
            // Resuming must keep the cursor where it was before the pause.
            assertEquals(2, selected(title));
        }
    }

    /** A fresh game: the music prompt answered with the given key, then the title's prompt passed. */
    private static MainMenuScreen title(int musicKey) throws Exception {
        Phone.startGame();
        Phone.press(musicKey);
        MainMenuScreen title = (MainMenuScreen) Phone.waitFor(MainMenuScreen.class);
        // Fire ends the title's prompt, so callers start with the cursor on entry 0.
        Phone.fire();
        return title;
    }

    private static int fire() {
        // Key codes come from the canvas's own mapping rather than fixed numbers.
        return Phone.canvas.getKeyCode(Canvas.FIRE);
    }

    private static int up() {
        return Phone.canvas.getKeyCode(Canvas.UP);
    }

    private static int down() {
        return Phone.canvas.getKeyCode(Canvas.DOWN);
    }

    private static int selected(MainMenuScreen title) throws Exception {
        // The private field is read by name; renaming it fails only at run time.
        Field f = MainMenuScreen.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        return f.getInt(title);
    }

    private static int musicState() throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        // The player is a static field, hence get(null).
        return ((Player) f.get(null)).getState();
    }

    /** The strings the top layer draws, run together so that wrapped lines read whole. */
    private static String shown() throws Exception {
        StringBuffer text = new StringBuffer();
        for (String s : Phone.shown(Phone.topLayer())) {
            // No separator, so a line wrapped over several strings still matches whole.
            text.append(s);
        }
        return text.toString();
    }
}
