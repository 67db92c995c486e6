/*
 * Covers the screen with black vertical columns that shrink one after another, starting one more
 * column per render call from the right; once every started column has shrunk it sets
 * PlayerData.sceneReady and calls SceneStack.push(null).
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class WipeTransition extends Layer {
    private int columnWidth = 15;

    private WipeColumn[] columns;

    public WipeTransition() {
        // Column count is screenWidth / 15 rounded down: a 240 px screen gets 16 columns at x = 0,
        // 15, ..., 225.
        columns = new WipeColumn[GameCanvas.screenWidth / columnWidth];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new WipeColumn();

            columns[i].x = i * columnWidth;
            columns[i].position = 0;
            columns[i].width = columnWidth;
        }
    }

    public final void render(Graphics g) {
        UiDraw.resetClip(g);
        g.setColor(0);
        // Starts only the rightmost column that has not started yet, so the wipe advances one
        // column per frame from right to left.
        for (int i = columns.length - 1; i >= 0; i--) {

            if (!columns[i].started) {
                columns[i].started = true;
                break;
            }
        }
        for (int i = columns.length - 1; i >= 0; i--) {
            g.fillRect(columns[i].x,
                    0,
                    columns[i].width,
                    GameCanvas.screenHeight);
            if (columns[i].started && !columns[i].done) {
                columns[i].width -= columns[i].step;
                if (columns[i].width < 0) {
                    columns[i].width = 0;
                    columns[i].done = true;
                }
            }
        }
        if (!PlayerData.sceneReady) {
            // Scans left to right and stops at the first column still shrinking, while unstarted
            // columns do not hold it back; reaching the last index switches the scene, and the
            // sceneReady check then skips this block while it stays true.
            for (int i = 0; i < columns.length; i++) {
                // 所有列收缩完毕后切换场景
                if (columns[i].started && !columns[i].done) {
                    break;
                }
                if (i == columns.length - 1) {
                    PlayerData.sceneReady = true;
                    SceneStack.push(null);
                }

            }

        }
    }

}
