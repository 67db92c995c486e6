package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class WipeTransition extends Layer {
    private int columnWidth = 15;

    private CursorState[] columns;

    public WipeTransition() {
        columns = new CursorState[GameCanvas.screenWidth / columnWidth];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new CursorState();

            columns[i].startIndex = i * columnWidth;
            columns[i].position = 0;
            columns[i].length = columnWidth;
        }
    }

    public final void render(Graphics g) {
        UiDraw.resetClip(g);
        g.setColor(0);
        for (int i = columns.length - 1; i >= 0; i--) {

            if (!columns[i].reversed) {
                columns[i].reversed = true;
                break;
            }
        }
        for (int i = columns.length - 1; i >= 0; i--) {
            g.fillRect(columns[i].startIndex,
                    0,
                    columns[i].length,
                    GameCanvas.screenHeight);
            if (columns[i].reversed && !columns[i].looping) {
                columns[i].length -= columns[i].step;
                if (columns[i].length < 0) {
                    columns[i].length = 0;
                    columns[i].looping = true;
                }
            }
        }
        if (!PlayerData.sceneReady) {
            for (int i = 0; i < columns.length; i++) {
                // 所有列收缩完毕后切换场景
                if (columns[i].reversed && !columns[i].looping) {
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
