/*
 * Runs the game inside a headless MicroEmulator for tests. boot starts the emulator once and keeps
 * what the real MIDlet start printed; startGame then builds a fresh MainMIDlet and GameCanvas on a
 * SplashScreen. Key and tap helpers post input through the display's event queue and pace each
 * step on the paint counter that the repaint listener raises. Reflection reads private engine
 * state, SceneStack.current and Layer.parent, to tell when a scene has loaded. Recorder replays a
 * layer's render into a fake Graphics so tests can read back the texts and images it draws.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.MainMIDlet;
import engineModule.SceneStack;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: MicroEmulator headless, the game run behind the licence check as after a good key. */
final class Phone {
    /**
     * Raw key codes for keyPressed; title uses RIGHT_SOFT at the music prompt.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Stays null until boot has finished, so a non-null value is what makes boot run only once.
     */
    static String startOutput;
    static MainMIDlet midlet;
    static GameCanvas canvas;
    /**
     * Raised by the repaint listener on the emulator side and polled by test threads, hence
     * volatile.
     */
    static volatile int paints;
    static volatile MutableImage screen;

    /** Runs the real start, engineModule.MainMIDlet, in MicroEmulator headless; keeps what it printed. */
    static synchronized void boot() throws Exception {
        if (startOutput != null) {
            return;
        }
        // Headless keeps its emulator and context in private fields, so they are read by
        // reflection to add the listener and start the MIDlet here.
        Headless headless = new Headless();
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common emulator = (Common) f.get(headless);
        f = Headless.class.getDeclaredField("context");
        f.setAccessible(true);
        ((EmulatorContext) f.get(headless)).getDisplayComponent().addDisplayRepaintListener(
                new DisplayRepaintListener() {
                    // Each repaint stores the image and raises the counter that frames() waits on.
                    public void repaintInvoked(MutableImage image) {
                        screen = image;
                        paints++;
                    }
                });
        // The system class loader lets the MIDlet share the test's classes, so static fields such
        // as PlayerData.sceneReady are the ones the test reads.
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
        args.add("--rms");
        args.add("memory");
        args.add("engineModule.MainMIDlet");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // System.out is swapped only around initMIDlet and restored in finally even if the start
        // throws, so startOutput holds only what the start printed.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            emulator.initMIDlet(true);
        } finally {
            System.setOut(out);
        }
        startOutput = printed.toString("UTF-8");
    }

    /** A new game process: what engineModule.SplashScreen does after a good key, on a fresh MIDlet. */
    static void startGame() throws Exception {
        boot();
        // Only an old canvas that is still shown, with a MIDlet that still has a context, has to
        // be hidden first.
        if (canvas != null && MIDletBridge.getMIDletContext(midlet) != null && canvas.isShown()) {
            // the old game is hidden the phone's way, on its event thread
            Display.getDisplay(midlet).setCurrent(new Form(""));
            waitUntil(new Condition() {
                public boolean holds() {
                    return !canvas.isShown();
                }
            });
            Thread.sleep(100);
        }
        // MusicPlayer.paused is static and outlives a game in the same JVM, so it is cleared
        // before the next one starts.
        Field paused = MusicPlayer.class.getDeclaredField("paused");
        paused.setAccessible(true);
        paused.setBoolean(null, false);
        // The new MIDlet is created under a fresh context and made current, so Display.getDisplay
        // and getMIDletAccess resolve to it.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new MainMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        canvas = new GameCanvas(midlet, new SplashScreen());
        // Returns only once the new canvas is both current and shown.
        waitUntil(new Condition() {
            public boolean holds() {
                return Display.getDisplay(midlet).getCurrent() == canvas && canvas.isShown();
            }
        });
        frames(3);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Polls every 20 ms for up to 20 s; the timeout message carries state() so a failure shows the
     * top layer, loading, ready flag and paint count.
     */
    static void waitUntil(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + state());
            }
            Thread.sleep(20);
        }
    }

    /**
     * Reflection failures come back as text, so building the timeout message never throws.
     */
    static String state() {
        try {
            Layer top = topLayer();
            // loading is true while the top layer still has a parent, the same test waitFor uses.
            return top + " loading=" + (parentOf(top) != null) + " ready=" + PlayerData.sceneReady + " paints=" + paints;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Waits until the frame timer has painted n more frames. */
    static void frames(int n) throws InterruptedException {
        // The target is fixed from the count at the call: with paints at 40 and n at 2 it waits
        // for 42; a repaint from any cause counts.
        final int target = paints + n;
        waitUntil(new Condition() {
            public boolean holds() {
                return paints >= target;
            }
        });
    }

    /** The layer that takes the keys now. */
    static Layer topLayer() throws Exception {
        // current is static, hence get(null).
        Field f = SceneStack.class.getDeclaredField("current");
        f.setAccessible(true);
        return (Layer) f.get(null);
    }

    /** The display's input, which queues keys and taps on the event thread as the phone delivers them. */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Each edge is followed by two painted frames so the press and the release each reach the game
     * before the next step.
     */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        frames(2);
        display().keyReleased(keyCode);
        frames(2);
    }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        frames(2);
        display().pointerReleased(x, y);
        frames(2);
    }

    /**
     * The device's game-action mapping picks the key code.
     */
    static void pressAction(int gameAction) throws InterruptedException {
        press(canvas.getKeyCode(gameAction));
    }

    static void fire() throws InterruptedException {
        pressAction(Canvas.FIRE);
    }

    /** Fire on a quit entry: the MIDlet is destroyed and no frame is painted after that. */
    static void fireQuits() throws InterruptedException {
        // Only the press is sent: after the exit no frame is painted, so frames() would time out.
        display().keyPressed(canvas.getKeyCode(Canvas.FIRE));
        waitUntil(new Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
        // 200 ms lets paints already under way land; any paint in the next 300 ms fails the test.
        Thread.sleep(200);
        int painted = paints;
        Thread.sleep(300);
        if (paints != painted) {
            throw new AssertionError("frames still painted after the exit");
        }
    }

    static void up() throws InterruptedException {
        pressAction(Canvas.UP);
    }

    static void down() throws InterruptedException {
        pressAction(Canvas.DOWN);
    }

    static void left() throws InterruptedException {
        pressAction(Canvas.LEFT);
    }

    static void right() throws InterruptedException {
        pressAction(Canvas.RIGHT);
    }

    /** Holds a key for n frames. */
    static void hold(int keyCode, int n) throws InterruptedException {
        // Like press, but the key stays down for n frames instead of two.
        display().keyPressed(keyCode);
        frames(n);
        display().keyReleased(keyCode);
        frames(2);
    }

    /** Waits until the top layer is of the given class, done loading, and the screen takes input. */
    static Layer waitFor(final Class type) throws InterruptedException {
        // Exceptions are wrapped because Condition.holds declares none.
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    Layer top = topLayer();
                    return type.isInstance(top) && parentOf(top) == null && PlayerData.sceneReady;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The top layer is read again after two more frames and may differ from the one that
        // matched.
        frames(2);
        try {
            return topLayer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null means the layer is done loading, as waitFor and state() read it.
     */
    static Layer parentOf(Layer layer) throws Exception {
        Field f = Layer.class.getDeclaredField("parent");
        f.setAccessible(true);
        return (Layer) f.get(layer);
    }

    /** From the music prompt (music off) to the title screen, past its blinking prompt. */
    static MainMenuScreen title() throws Exception {
        // From anywhere but the music prompt a fresh game is started first.
        if (!(topLayer() instanceof MusicPromptScreen)) {
            startGame();
        }
        press(RIGHT_SOFT);
        MainMenuScreen menu = (MainMenuScreen) waitFor(MainMenuScreen.class);
        fire();
        return menu;
    }

    /** 初入江湖 from a fresh game process: the new game's first map, ready for input. */
    static MapScene newGame() throws Exception {
        // Always a fresh process; after title this fire selects the menu's current entry.
        startGame();
        title();
        fire();
        return (MapScene) waitFor(MapScene.class);
    }

    /** A field of the object, declared by its class or a superclass. */
    static Object field(Object owner, String name) throws Exception {
        // The loop has no exit test: it ends by returning the value or by rethrowing
        // NoSuchFieldException once the class with no superclass also lacks the field.
        for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** Renders a layer on the event thread and returns the texts it draws, digit images read back as strings. */
    static List<String> shown(final Layer layer) throws InterruptedException {
        return record(layer).texts;
    }

    static boolean drawn(Layer layer, String path) throws InterruptedException {
        // contains compares with equals, so this relies on ImageCache returning the same instance
        // the layer drew.
        return record(layer).images.contains(ImageCache.getImage(path));
    }

    /**
     * render runs through callSerially on the event thread so it does not race the game's own
     * painting; the latch waits up to 5 s.
     */
    private static Recorder record(final Layer layer) throws InterruptedException {
        final Recorder g = new Recorder();
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                layer.render(g);
                // Adds a digit run still open after the last draw.
                g.flush();
                done.countDown();
            }
        });
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("not rendered: " + state());
        }
        // Lists are read only after the latch, which makes the event thread's writes visible here.
        return g;
    }

    /** A Graphics that keeps the strings and images drawn; a glyph cut from a digit strip is read as a digit. */
    private static final class Recorder extends Graphics {
        final List<String> texts = new ArrayList<String>();
        final List<Image> images = new ArrayList<Image>();
        /**
         * clipW starts at 1000 and clipH at 0, so before any setClip no image of real height
         * passes the glyph test; lastY and nextX mark where the next glyph of the same run must be
         * drawn.
         */
        private int clipX, clipW = 1000, clipH, lastY, nextX;
        private StringBuilder digits;

        public void setClip(int x, int y, int w, int h) {
            clipX = x;
            clipW = w;
            clipH = h;
        }

        /**
         * Calls that draw no text or image are ignored, and clipRect leaves the recorded clip
         * alone, so only setClip drives glyph detection.
         */
        public void clipRect(int x, int y, int w, int h) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            if (clipW > 0 && clipH == img.getHeight() && img.getWidth() / clipW >= 10) { // a glyph of UiDraw.drawNumberImage
                // A new run starts when y changes or the clip does not begin right after the
                // previous glyph.
                if (digits == null || y != lastY || clipX != nextX) {
                    flush();
                    digits = new StringBuilder();
                }
                // Glyph index is (clipX − x) / clipW: a strip drawn at x 50 with a 10-wide clip at
                // 80 gives 3, so "3"; indexes 10 and 11 read as "/" and "?".
                digits.append("0123456789/?".charAt((clipX - x) / clipW));
                lastY = y;
                nextX = clipX + clipW;
            } else {
                // Any other image closes the open run first, so texts and images keep draw order.
                flush();
                images.add(img);
            }
        }

        public void drawString(String s, int x, int y, int anchor) {
            flush();
            texts.add(s);
        }

        public void setColor(int rgb) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        /**
         * Draws nothing to the lists, so images drawn through DirectGraphics.drawImage, which uses
         * drawRegion, never reach images.
         */
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
        }

        /**
         * Runs at each non-glyph draw and once after render.
         */
        void flush() {
            if (digits != null) {
                texts.add(digits.toString());
            }
            digits = null;
        }
    }
}
