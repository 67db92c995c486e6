/*
 * Shows a black wipe across the screen made of 15-pixel columns, then a wavy caption once the wipe
 * counts as covering the full width. Each render call raises progress by 10, capped at 100, and
 * starts every column whose index is below progress scaled to the column count. Started columns
 * then widen by their step until they reach full width. Construction clears both PlayerData scene
 * flags; exit drops the columns and text and pushes a WipeTransition only if sceneLoaded has been
 * set in the meantime.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Layer {

    private WipeColumn[] progressCells;
    private WaveText loadingText;
    private int cellWidth = 15;
    private int filledWidth = 0;
    private int progress = 0;
    private int loaded = 0;

    public LoadingScreen(final byte b) {
        this.loaded = 0;
        if (this.loaded == 0) {
            // Integer division drops any leftover width; a 240-pixel screen gets 16 columns at x =
            // 0, 15, ..., 225.
            this.progressCells = new WipeColumn[GameCanvas.screenWidth / this.cellWidth];
            for (int i = 0; i < this.progressCells.length; ++i) {
                this.progressCells[i] = new WipeColumn();
                this.progressCells[i].x = i * this.cellWidth;
                this.progressCells[i].position = 0;
                this.progressCells[i].width = 0;
            }
        }
        this.filledWidth = 0;
        PlayerData.sceneReady = false;
        PlayerData.sceneLoaded = false;
        this.loadingText = new WaveText("\u8bfb\u53d6\u4e2d...", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
    }

    @Override
    public final void render(final Graphics graphics) {
        if (this.loaded == 0) {
            graphics.setColor(0);
            for (int i = 0; i < this.progressCells.length; ++i) {
                graphics.fillRect(this.progressCells[i].x, 0, this.progressCells[i].width, GameCanvas.screenHeight);
                if (!this.progressCells[i].started && i < UiDraw.scaleProportion(this.progress, 100, this.progressCells.length)) {
                    this.progressCells[i].started = true;
                    // filledWidth grows by one column width as each column starts, so it equals
                    // started columns times 15, not the width actually drawn.
                    this.filledWidth += this.cellWidth;
                }
                if (this.progressCells[i].started && !this.progressCells[i].done) {
                    this.progressCells[i].width += this.progressCells[i].step;
                    // Width is clamped to the column width so a step that overshoots cannot spill
                    // over the next column.
                    if (this.progressCells[i].width > this.cellWidth) {
                        this.progressCells[i].width = this.cellWidth;
                        this.progressCells[i].done = true;
                    }
                }
            }
            this.progress += 10;
            if (this.progress > 100) {
                this.progress = 100;
            }
        }
        else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            this.filledWidth = GameCanvas.screenWidth;
        }
        graphics.setColor(16777215);
        if (this.filledWidth >= GameCanvas.screenWidth) {
            this.loadingText.drawText(graphics, 16777215);
        }
    }

    @Override
    public final void exit() {
        this.progressCells = null;
        this.loadingText = null;
        if (PlayerData.sceneLoaded) {
            SceneStack.push(new WipeTransition());
        }
    }
}
