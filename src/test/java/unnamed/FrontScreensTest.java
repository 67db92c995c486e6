package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engineModule.Layer;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** J2-J9 and J30: the front screens, driven through keys and taps as the phone delivers them. */
public class FrontScreensTest {

    /** J2: 是 starts the title music with sound on, 否 leaves it stopped with sound off; both open the title. */
    @Test
    public void musicPromptYesPlaysMusicNoSilencesItBothOpenTitle() throws Exception {
        startGame();
        assertTrue(shown().contains("是否开启音乐?"));
        key(Phone.LEFT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
        assertTrue(PlayerData.soundOn);
        assertEquals(Player.STARTED, musicState());

        startGame();
        key(Phone.RIGHT_SOFT);
        Phone.waitFor(MainMenuScreen.class);
        assertFalse(PlayerData.soundOn);
        assertNotEquals(Player.STARTED, musicState());
    }

    /** J3: input is taken once loading is done; the first key ends the prompt; up/down wrap over 6 entries. */
    @Test
    public void titleTakesKeysAfterLoadingAndWrapsThroughSixEntries() throws Exception {
        startGame();
        key(Phone.RIGHT_SOFT);
        MainMenuScreen title = (MainMenuScreen) Phone.waitFor(MainMenuScreen.class);
        key(down());
        assertEquals(0, selected(title));
        int[] expected = {1, 2, 3, 4, 5, 0};
        for (int i = 0; i < expected.length; i++) {
            key(i % 2 == 0 ? down() : '8');
            assertEquals(expected[i], selected(title));
        }
        key(up());
        assertEquals(5, selected(title));
        key('2');
        key('2');
        key('2');
        assertEquals(2, selected(title));
        key(Phone.LEFT_SOFT);
        assertTrue(Phone.topLayer() instanceof OptionsScreen);
    }

    /** J4: 初入江湖 resets the player and loads map 0 at the start tile. */
    @Test
    public void newGameStartsAtLevelOneWithStarterItemsOnFirstMap() throws Exception {
        title(Phone.RIGHT_SOFT);
        PlayerData.chapter = 3;
        PlayerData.addScore(500);
        key(fire());
        Phone.waitFor(MapScene.class);
        assertEquals(1, PlayerData.getLevel());
        assertEquals(200, PlayerData.getHp());
        assertEquals(0, PlayerData.getScore());
        assertEquals(3, PlayerData.skills.getAmount(1));
        assertEquals(3, PlayerData.skills.getAmount(6));
        assertEquals(1, PlayerData.pets.getAmount(100));
        assertEquals(0, PlayerData.chapter);
        assertEquals(7, PlayerData.stageId);
        assertEquals(6, PlayerData.mapId);
    }

    /** J5: without a save 前尘旧梦 says 没有记录 and any key returns; with one it restores it on its map. */
    @Test
    public void continueSaysNoRecordWithoutSaveAndRestoresSaveWithOne() throws Exception {
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        key(down());
        key(fire());
        assertTrue(Phone.topLayer() instanceof EmptyRecordScreen);
        assertTrue(shown().contains("没有记录"));
        key('9');
        assertSame(title, Phone.topLayer());

        key(up());
        key(fire());
        Phone.waitFor(MapScene.class);
        PlayerData.chapter = 3;
        PlayerData.stageId = 7;
        PlayerData.mapId = 2;
        PlayerData.addScore(321);
        PlayerData.skills.add(11, 5);
        PlayerData.save();
        PlayerData.chapter = 0;
        PlayerData.addScore(1000);
        PlayerData.skills.add(11, 10);

        title(Phone.RIGHT_SOFT);
        key(down());
        key(fire());
        Phone.waitFor(MapScene.class);
        assertEquals(3, PlayerData.chapter);
        assertEquals(7, PlayerData.stageId);
        assertEquals(2, PlayerData.mapId);
        assertEquals(321, PlayerData.getScore());
        assertEquals(5, PlayerData.skills.getAmount(11));
    }

    /** J6: 游戏设置 关 stops the music, 开 starts it again; the right soft key closes without a change. */
    @Test
    public void optionsTurnMusicOffAndOnAndRightSoftKeyKeepsIt() throws Exception {
        MainMenuScreen title = title(Phone.LEFT_SOFT);
        key(down());
        key(down());
        key(fire());
        key(down());
        key(fire());
        assertFalse(PlayerData.soundOn);
        assertNotEquals(Player.STARTED, musicState());
        assertSame(title, Phone.topLayer());

        key(fire());
        key(up());
        key(Phone.RIGHT_SOFT);
        assertFalse(PlayerData.soundOn);
        assertSame(title, Phone.topLayer());

        key(fire());
        key(up());
        key(Phone.LEFT_SOFT);
        assertTrue(PlayerData.soundOn);
        assertEquals(Player.STARTED, musicState());
        assertSame(title, Phone.topLayer());
    }

    /** J6 from the system menu: a tap on MainMenu2 reaches its handler (left half = confirm 音乐). */
    @Test
    public void tapInSystemMenuOpensMusicOptions() throws Exception {
        title(Phone.RIGHT_SOFT);
        key(fire());
        Phone.waitFor(MapScene.class);
        Phone.waitUntil(() -> GameState.loaded);
        key(Phone.LEFT_SOFT);
        key(up());
        key(fire());
        Layer system = Phone.topLayer();
        assertTrue(system instanceof MainMenu2);
        key(down());
        tap(20, 300);
        assertTrue(Phone.topLayer() instanceof OptionsScreen);
        key(up());
        key(fire());
        assertTrue(PlayerData.soundOn);
        assertSame(system, Phone.topLayer());
    }

    /** J7: 游戏帮助 shows /talk/help over more than one page, paged with down/up; right soft key returns. */
    @Test
    public void helpShowsHelpTextPagedAndReturns() throws Exception {
        String[] lines = new ArrayStringParser().joinEntryValues("/talk/help").split("\n");
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        key(down());
        key(down());
        key(down());
        key(fire());
        String first = shown();
        assertTrue(first.contains(lines[0]));
        assertFalse(first.contains(lines[lines.length - 1]));
        key(down());
        String last = shown();
        assertTrue(last.contains(lines[lines.length - 1]));
        assertFalse(last.contains(lines[0]));
        key('8');
        assertEquals(last, shown());
        key('2');
        assertEquals(first, shown());
        key(Phone.RIGHT_SOFT);
        assertSame(title, Phone.topLayer());
    }

    /** J8: 游戏关于 shows all of /talk/about on one page; right soft key returns. */
    @Test
    public void aboutShowsAboutTextAndReturns() throws Exception {
        String[] lines = new ArrayStringParser().joinEntryValues("/talk/about").split("\n");
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        key(up());
        key(up());
        key(fire());
        key(down());
        String text = shown();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], text.contains(lines[i]));
        }
        key(Phone.RIGHT_SOFT);
        assertSame(title, Phone.topLayer());
    }

    /** J9: 归隐山林 stops the frames and destroys the MIDlet. */
    @Test
    public void exitFromTitleStopsFramesAndDestroysMidlet() throws Exception {
        title(Phone.RIGHT_SOFT);
        key(up());
        display().keyPressed(Phone.canvas.getKeyCode(Canvas.FIRE));
        Phone.waitUntil(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
        Thread.sleep(200);
        int painted = Phone.paints;
        Thread.sleep(300);
        assertEquals(painted, Phone.paints);
    }

    /** J30: hiding the game shows 暂停中...; any key returns to the same screen as it was. */
    @Test
    public void hidingGamePausesItAndAnyKeyReturns() throws Exception {
        MainMenuScreen title = title(Phone.RIGHT_SOFT);
        key(down());
        key(down());
        int[] resumeKeys = {'1', fire()};
        for (int i = 0; i < resumeKeys.length; i++) {
            Display.getDisplay(Phone.midlet).setCurrent(new Form(""));
            Phone.waitUntil(() -> !Phone.canvas.isShown());
            assertTrue(Phone.topLayer() instanceof PauseScreen);
            assertTrue(shown().contains("暂停中..."));
            Display.getDisplay(Phone.midlet).setCurrent(Phone.canvas);
            Phone.waitUntil(() -> Phone.canvas.isShown());
            Phone.frames(2);
            key(resumeKeys[i]);
            assertSame(title, Phone.topLayer());
            assertEquals(2, selected(title));
        }
    }

    /**
     * A fresh game process. The old one is first hidden the phone's way (on its event thread), so that
     * Phone.startGame's own hideNotify() does not change the scene while frames are still running; the
     * music player's pause flag is cleared as a new process would have it.
     */
    private static void startGame() throws Exception {
        if (Phone.canvas != null && MIDletBridge.getMIDletContext(Phone.midlet) != null && Phone.canvas.isShown()) {
            Display.getDisplay(Phone.midlet).setCurrent(new Form(""));
            Phone.waitUntil(() -> !Phone.canvas.isShown());
            Thread.sleep(100);
        }
        Field paused = MusicPlayer.class.getDeclaredField("paused");
        paused.setAccessible(true);
        paused.setBoolean(null, false);
        Phone.startGame();
    }

    /** A fresh game: the music prompt answered with the given key, then the title's prompt passed. */
    private static MainMenuScreen title(int musicKey) throws Exception {
        startGame();
        key(musicKey);
        MainMenuScreen title = (MainMenuScreen) Phone.waitFor(MainMenuScreen.class);
        key(fire());
        return title;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess();
    }

    /**
     * A key press and release queued on the display's event thread, as the phone delivers them.
     * (Phone.press calls the canvas from the test thread, racing the frame timer's update: a resetTo
     * there left SceneStack.layers null under update() and killed the event thread.)
     */
    private static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        Phone.frames(2);
        display().keyReleased(keyCode);
        Phone.frames(2);
    }

    private static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        Phone.frames(2);
        display().pointerReleased(x, y);
        Phone.frames(2);
    }

    private static int fire() {
        return Phone.canvas.getKeyCode(Canvas.FIRE);
    }

    private static int up() {
        return Phone.canvas.getKeyCode(Canvas.UP);
    }

    private static int down() {
        return Phone.canvas.getKeyCode(Canvas.DOWN);
    }

    private static int selected(MainMenuScreen title) throws Exception {
        Field f = MainMenuScreen.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        return f.getInt(title);
    }

    private static int musicState() throws Exception {
        Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((Player) f.get(null)).getState();
    }

    /**
     * The strings the top layer draws, run together so that wrapped lines read whole; rendered on the
     * event thread into a Graphics that keeps the strings.
     */
    private static String shown() throws Exception {
        final Layer top = Phone.topLayer();
        final StringBuffer text = new StringBuffer();
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Phone.midlet).callSerially(() -> {
            top.render(new Graphics() {
                public void drawString(String s, int x, int y, int anchor) {
                    text.append(s);
                }

                public void setClip(int x, int y, int w, int h) {}

                public void clipRect(int x, int y, int w, int h) {}

                public void setColor(int rgb) {}

                public void fillRect(int x, int y, int w, int h) {}

                public void drawRect(int x, int y, int w, int h) {}

                public void drawImage(Image img, int x, int y, int anchor) {}

                public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) {}
            });
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return text.toString();
    }
}
