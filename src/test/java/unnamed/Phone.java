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
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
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
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static String startOutput;
    static MainMIDlet midlet;
    static GameCanvas canvas;
    static volatile int paints;
    static volatile MutableImage screen;

    /** Runs the real start, engineModule.MainMIDlet, in MicroEmulator headless; keeps what it printed. */
    static synchronized void boot() throws Exception {
        if (startOutput != null) {
            return;
        }
        Headless headless = new Headless();
        Field f = Headless.class.getDeclaredField("emulator");
        f.setAccessible(true);
        Common emulator = (Common) f.get(headless);
        f = Headless.class.getDeclaredField("context");
        f.setAccessible(true);
        ((EmulatorContext) f.get(headless)).getDisplayComponent().addDisplayRepaintListener(
                new DisplayRepaintListener() {
                    public void repaintInvoked(MutableImage image) {
                        screen = image;
                        paints++;
                    }
                });
        List<String> args = new ArrayList<String>();
        args.add("--usesystemclassloader");
        args.add("--rms");
        args.add("memory");
        args.add("engineModule.MainMIDlet");
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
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
        Field paused = MusicPlayer.class.getDeclaredField("paused");
        paused.setAccessible(true);
        paused.setBoolean(null, false);
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        midlet = new MainMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        canvas = new GameCanvas(midlet, new SplashScreen());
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

    static void waitUntil(Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + state());
            }
            Thread.sleep(20);
        }
    }

    static String state() {
        try {
            Layer top = topLayer();
            return top + " loading=" + (parentOf(top) != null) + " ready=" + PlayerData.inBattle + " paints=" + paints;
        } catch (Exception e) {
            return e.toString();
        }
    }

    /** Waits until the frame timer has painted n more frames. */
    static void frames(int n) throws InterruptedException {
        final int target = paints + n;
        waitUntil(new Condition() {
            public boolean holds() {
                return paints >= target;
            }
        });
    }

    /** The layer that takes the keys now. */
    static Layer topLayer() throws Exception {
        Field f = SceneStack.class.getDeclaredField("current");
        f.setAccessible(true);
        return (Layer) f.get(null);
    }

    /** The display's input, which queues keys and taps on the event thread as the phone delivers them. */
    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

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

    static void pressAction(int gameAction) throws InterruptedException {
        press(canvas.getKeyCode(gameAction));
    }

    static void fire() throws InterruptedException {
        pressAction(Canvas.FIRE);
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
        display().keyPressed(keyCode);
        frames(n);
        display().keyReleased(keyCode);
        frames(2);
    }

    /** Waits until the top layer is of the given class, done loading, and the screen takes input. */
    static Layer waitFor(final Class type) throws InterruptedException {
        waitUntil(new Condition() {
            public boolean holds() {
                try {
                    Layer top = topLayer();
                    return type.isInstance(top) && parentOf(top) == null && PlayerData.inBattle;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        frames(2);
        try {
            return topLayer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Layer parentOf(Layer layer) throws Exception {
        Field f = Layer.class.getDeclaredField("parent");
        f.setAccessible(true);
        return (Layer) f.get(layer);
    }

    /** From the music prompt (music off) to the title screen, past its blinking prompt. */
    static MainMenuScreen title() throws Exception {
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
        startGame();
        title();
        fire();
        return (MapScene) waitFor(MapScene.class);
    }
}
