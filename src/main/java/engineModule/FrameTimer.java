/*
 * Runs the game loop on its own thread until stopRunning clears the flag. Each pass waits out
 * whatever is left of GameCanvas.frameInterval since the previous tick, then queues the canvas on
 * the display's event thread.
 */
package engineModule;

import javax.microedition.lcdui.Display;

public final class FrameTimer extends Thread {
	
	/** 显示对象 */
	private Display display;
	
	/** 画布 */
	private GameCanvas canvas;
	
	/** 运行标志 */
	private boolean running;
	
	/** 上一帧时刻 */
	private long lastTick;
	
	/** 本帧时刻 */
	private long now;
	
	public FrameTimer(Display display, GameCanvas canvas) {
		this.display = display;
		this.canvas = canvas;
		running = true;
	}

	
	public final void run() {
		while (running) {
			now = System.currentTimeMillis();
			// The wait is skipped on the first pass, because lastTick is still 0 and the
			// difference then equals now.
			if (now - lastTick < now) {
				try {
					// When a tick has taken longer than the interval the argument is negative, so
					// sleep throws and the empty catch lets the loop go on at once.
					sleep(GameCanvas.frameInterval -
								(now - lastTick));
				} catch (Exception e) { }
			}
			lastTick = System.currentTimeMillis();
			// callSerially runs GameCanvas.run on the event thread, so scene updates are
			// serialized with key and paint events.
			display.callSerially(canvas);
		}
	}

	public final void stopRunning() {
		running = false;
	}
}
