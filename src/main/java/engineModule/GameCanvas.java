/*
 * Full-screen canvas that owns the current Scene and feeds it. showNotify starts a FrameTimer
 * whose ticks call run, which replays held keys, updates the scene and requests a repaint; paint
 * then renders the scene. Key codes become single-bit action flags before they reach the scene.
 * Key input is ignored from each show or hide until the next paint. The scene, display, timer and
 * input state are static, so every instance shares them.
 */
package engineModule;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {
	
	/** 当前场景 */
	private static Scene scene;
	
	/** 显示对象 */
	private static Display display;
	
	/** 与绘制垂直同调线程 */
	private static FrameTimer frameTimer;
	
	/** 默认字体 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	static {
		// 度量一个汉字宽度，结果不使用
		font.charWidth('\u4e00');
	}
	
	/** 默认字体高度 */
	public static byte fontHeight = (byte) font.getHeight();
	
	/** 帧间隔(毫秒) */
	public static short frameInterval = 40;
	
	/** 屏幕高度 */
	public static short screenHeight = 320;
	
	/** 键盘状态 */
	private int keyState;
	
	/** 是否忽略输入 */
	private static boolean ignoreInput = true;
	
	/** 键盘驻留态 */
	private static int heldKeys;
	
	/** 按住时重复转发的间隔 */
	private static short repeatDelay = 40;
	
	/** 最后输入时刻 */
	private long lastInputTime;
	
	/**
	 * Used by exitGame to end the application.
	 */
	private static MainMIDlet midlet;
	
	private static int[] pointerState;

	/** 默认左右软键键码 */
	public static byte softKeyLeft = -6;
	/**
	 * Key code of the right soft key, which is mapped to action 8192; SplashScreen may overwrite
	 * both soft key codes from its resource.
	 */
	public static byte softKeyRight = -7;
	
	/** 屏幕宽度 */
	public static short screenWidth = 240;
	
	
	/**
	 * Registers the scene and shows this canvas; the frame timer starts later, from showNotify,
	 * when the display makes the canvas visible.
	 */
	public GameCanvas(MainMIDlet midlet, Scene scene) {
		GameCanvas.scene = scene;
		GameCanvas.midlet = midlet;
		(display = Display.getDisplay(midlet))
				.setCurrent(this);
		setFullScreenMode(true);
	}

	/** 游戏进程终止 */
	public static void exitGame() {
		frameTimer.stopRunning();
		midlet.notifyDestroyed();
	}

	
	/** 转发为键盘事件 */
	public final void commandAction(Command c, Displayable d) {
		// A null command is forwarded as a left soft key press, so the scene receives action 4096.
		if (c == null) {
			keyPressed(softKeyLeft);
			return;
		}
		if (c == null) {
			keyPressed(softKeyRight);
		}
	}

	
	/** 重置输入 */
	private final void resetInput() {
		// Blocks key input until paint runs again, so keys pressed during a transition never reach
		// a scene that has not drawn since the reset.
		ignoreInput = true;
		pointerState = null;
		heldKeys = 0;
		keyState = 0;
	}
	
	
	/**
	 * Maps a key code to one bit: soft keys first, then # and *, then the digits (KEY_NUM1 gives 1
	 * up to KEY_NUM9 giving 256, KEY_NUM0 gives 512), then game actions from 32768 up. Anything
	 * else gives 16384; for example KEY_NUM5 returns 16.
	 */
	private final int keyToAction(int keyCode) {
		if (keyCode == softKeyLeft) {
			return 4096;
		}
		if (keyCode == softKeyRight) {
			return 8192;
		}
		switch (keyCode) {
		case Canvas.KEY_POUND:
			return 2048;
		case Canvas.KEY_STAR:
			return 1024;
		case Canvas.KEY_NUM0:
			return 512;
		case Canvas.KEY_NUM1:
			return 1;
		case Canvas.KEY_NUM2:
			return 2;
		case Canvas.KEY_NUM3:
			return 4;
		case Canvas.KEY_NUM4:
			return 8;
		case Canvas.KEY_NUM5:
			return 16;
		case Canvas.KEY_NUM6:
			return 32;
		case Canvas.KEY_NUM7:
			return 64;
		case Canvas.KEY_NUM8:
			return 128;
		case Canvas.KEY_NUM9:
			return 256;
		default:
			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				return 65536;
			case Canvas.LEFT:
				return 262144;
			case Canvas.RIGHT:
				return 524288;
			case Canvas.DOWN:
				return 131072;
			case Canvas.FIRE:
				return 32768;
			default:
				return 16384;
			}
		}
	}

	
	/** 进入隐藏状态 */
	public final void hideNotify() {
		// Stopping and dropping the timer lets showNotify start a fresh thread when the canvas
		// comes back.
		if (frameTimer != null) {
			frameTimer.stopRunning();
			frameTimer = null;
		}
		resetInput();		
		if (scene != null) { scene.hide(); }
	}
	
	
	/** 触发按键 */
	public final void keyPressed(int keyCode) {
		if (ignoreInput) {
			return;
		} else {
			int action = keyToAction(keyCode);
			// keyState collects the bits of the keys that are down, but the scene receives only
			// this key's bit.
			keyState = keyState | action;
			scene.keyPressed(action);
			lastInputTime = System.currentTimeMillis();
		}
	}

	
	public final void keyReleased(int keyCode) {
		if (ignoreInput) {
			return;
		} else {
			int action = keyToAction(keyCode);
			// XOR flips this key's bit in keyState, which clears the bit that keyPressed set.
			keyState ^= action;
			if ((heldKeys & action) != 0) {
				heldKeys ^= action;
			} scene.keyReleased(action);
		}
	}

	
	/** 回调函数 */
	public final void paint(Graphics g) {
		g.setFont(font);
		scene.render(g);
		// The first paint after showNotify or hideNotify re-enables key input.
		ignoreInput = false;
	}
	
	public final void pointerDragged(int x, int y) { }
	
	/** 触发点击 */
	public final void pointerPressed(int x, int y) {
		// Unlike key presses, pointer presses are not gated by ignoreInput.
		scene.pointerPressed(x, y);
		lastInputTime = System.currentTimeMillis();
	}
	
	public final void pointerReleased(int x, int y) {
		pointerState = null;
	}
	
	
	/** 线程逻辑 */
	public final void run() {
		// Key repeat resends the held mask at most once per repeatDelay; with lastInputTime 1000
		// and repeatDelay 40, the resend happens on the first tick after 1040.
		if (!ignoreInput && heldKeys != 0) {
			long newTime = System.currentTimeMillis();
			if (lastInputTime + repeatDelay < newTime) {
				scene.keyPressed(heldKeys);
				lastInputTime = System.currentTimeMillis();
			}
		}
		// The update runs before repaint, so each frame shows the state left by this tick's logic.
		scene.update();
		repaint();
	}
	
	/** 加载场景 */
	public static final void setScene(Scene scene) {
		// Only the reference is swapped; the new scene gets no show call here and is first driven
		// by the next run tick.
		GameCanvas.scene = scene;
	}
	
	/** 进入显示画面 */
	public final void showNotify() {
		// The guard keeps a single timer thread when showNotify repeats without a hide in between.
		if (frameTimer == null) {
			(frameTimer = new FrameTimer(display, this)).start();
		}
		resetInput();
		if (scene != null) { scene.show();
		}
	}
}
