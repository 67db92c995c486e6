/*
 * Shows a game-over title on black and, after the first eleven frames, a blinking exit prompt;
 * once that prompt is enabled, any key or touch resets the scene stack to a new MainMenuScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class GameOverScreen extends Layer {
    private int frameCounter;
    private boolean blinkOn = false;

    public final void enter() {
    }

    public final void render(Graphics g) {
        UiDraw.resetClip(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        UiDraw.drawShadowString(g, "游戏结束",
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                (byte) (Graphics.HCENTER | Graphics.BOTTOM), 0xFFFFFF, 0x972C10);

        // frameCounter is 0..10 here, so the prompt shows when it is 0, 1, 5, 6 or 10: five frames
        // out of eleven.
        if (blinkOn && frameCounter % 5 < 2) {
            UiDraw.drawShadowString(g, "按任意键退出",
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 20,
                    (byte) (Graphics.HCENTER | Graphics.TOP), 0xFFFFFF, 0x972C10);
        }

        frameCounter = frameCounter + 1;
        // The first wrap, on the eleventh render, also turns on blinkOn, which unlocks input as
        // well as the prompt.
        if (frameCounter > 10) {
            frameCounter = 0;
            blinkOn = true;
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (x < (GameCanvas.screenWidth >> 1)) {
            onKeyPressed(4096);
        } else {
            onKeyPressed(8192);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // A press during the first eleven frames does nothing.
        if (blinkOn) {
            SceneStack.resetTo(new MainMenuScreen());
        }
    }
}
