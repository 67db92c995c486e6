/*
 * MIDlet entry point: the first startApp builds the canvas with a splash scene. Later starts and
 * pauses go to the canvas's show and hide handling, which starts and stops the frame timer.
 */
package engineModule;

import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {
	
	/** 游戏画布 */
	private GameCanvas canvas;

	
	protected final void destroyApp(boolean unconditional) {
	}

	
	protected final void pauseApp() {
		canvas.hideNotify();
	}

	
	protected final void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this, new SplashScreen(this));
		} else {
			canvas.showNotify();
		}
	}
}
