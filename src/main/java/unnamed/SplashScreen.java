/*
 * Root scene stack that starts on a MusicPromptScreen, fixes the canvas size to 240 by 320, and
 * navigates to a new PauseScreen whenever hide is called.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.SceneStack;

public final class SplashScreen extends SceneStack {
    private boolean started = true;

    public SplashScreen() {
        super(new MusicPromptScreen());
        GameCanvas.screenWidth = 240;
        GameCanvas.screenHeight = 320;
    }

    public final void hide() {
        SceneStack.navigate(new PauseScreen());
    }

    public final void show() {
        if (started) {
            started = false;
        }
    }
}
