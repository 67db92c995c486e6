/*
 * Asks on a black screen whether to turn music on and stores the answer in PlayerData.soundOn.
 * Confirming starts /mid/0.mid. Declining pauses MusicPlayer, which keeps later play calls silent
 * until resume. Either choice replaces the whole scene stack with the main menu screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class MusicPromptScreen extends Layer {
    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("是否开启音乐?", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("是", 10, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawString("否", GameCanvas.screenWidth - 10, GameCanvas.screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Left half of the screen means yes, right half means no.
     */
    public final void onPointerPressed(int x, int y) {
        if (x < GameCanvas.screenWidth >> 1) {
            onKeyPressed(4096);
        } else {
            onKeyPressed(8192);
        }
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            case 16:
            case 4096:
            case 32768:
                MusicPlayer.play("/mid/0.mid", -1);
                PlayerData.soundOn = true;
                returnToMenu();
                break;
            case 8192:
                PlayerData.soundOn = false;
                MusicPlayer.pause();
                returnToMenu();
        }
    }

    private static void returnToMenu() {
        SceneStack.resetTo(new MainMenuScreen());
    }
}
