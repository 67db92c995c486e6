/*
 * Scrolls a list of credit strings upward over a black screen, one pixel per rendered frame while
 * no dialog is open, then shows an end message with a blinking prompt. Rendering also advances the
 * scroll and blink state, so the animation speed follows the frame rate. Once the last line has
 * left the top of the screen, any key or touch replaces the scene through SceneStack.resetTo with
 * a new MainMenuScreen.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends Layer {
    private String[] credits;
    /**
     * Y of the first entry; it starts at the screen height so the list begins just below the
     * visible area.
     */
    private int scrollY;
    private int lineHeight;
    /**
     * Latched true once the list has scrolled off; nothing in this class clears it again.
     */
    private boolean finished;
    private byte blinkCounter;

    public CreditsScreen() {
        this.credits = new String[]{
                "游戏策划", "A.B",
                "游戏美工", "李四",
                "游戏程序", "devuser"
        };
        this.scrollY = GameCanvas.screenHeight;
        this.lineHeight = 20;

        this.finished = false;
    }

    public final void render(Graphics g) {
        UiDraw.resetClip(g);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        g.setColor(0xFFFFFF);
        // 绘制
        for (int i = 0; i < credits.length; i++) {
            int yPos = scrollY + i * lineHeight;
            g.drawString(credits[i], GameCanvas.screenWidth / 2, yPos, Graphics.HCENTER | Graphics.TOP);
        }

        if (!KeyActions.dialogOpen) {
            scrollY--;
        }

        // The bottom edge of the last entry is scrollY + 6 * 20 = scrollY + 120 for the six
        // entries, so this fires when scrollY reaches -120, that is after screenHeight + 120
        // scrolling frames.
        if (scrollY + (credits.length - 1) * lineHeight + lineHeight <= 0) {
            finished = true;
        }

        if (finished) {
            // 绘制
            g.drawString("游戏结束", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - lineHeight, Graphics.HCENTER | Graphics.TOP);
            g.drawString("感谢使用", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);

            blinkCounter++;
            // The reset below keeps the counter at 1..10 when checked, so the prompt shows on
            // values 1 to 5 and 10, six frames out of every ten.
            if (blinkCounter % 10 < 6) {
                g.drawString("按任意键返回", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + lineHeight, Graphics.HCENTER | Graphics.TOP);
            }

            if (blinkCounter > 9) {
                blinkCounter = 0;
            }
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (x < (GameCanvas.screenWidth >> 1)) {
            // Touches are turned into key presses by screen half; onKeyPressed ignores the code,
            // so either half returns once finished.
            onKeyPressed(4096);
        } else {
            onKeyPressed(8192);
        }
    }

    public final void onKeyPressed(int keyCode) {
        if (finished) {
            // 在按下任意键时重置场景
            SceneStack.resetTo(new MainMenuScreen());
        }
    }
}
