/*
 * Shows a notice that no saved record exists: a full-width bordered band across mid-screen with
 * centred text; any key calls SceneStack.push(null).
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class EmptyRecordScreen extends Layer {
    private String emptyText;  // "没有记录"
    private int menuIndex;     // 菜单索引
    private int boxY;          // 矩形Y坐标
    private int boxWidth;      // 矩形宽度
    private int boxHeight;     // 矩形高度

    public EmptyRecordScreen() {
        emptyText = "没有记录";
        menuIndex = 0;
        // The 80-pixel band starts 40 pixels above mid-screen, so it is centred vertically; a
        // 320-pixel screen gives 120 to 200.
        boxY = (GameCanvas.screenHeight >> 1) - 40;
        boxWidth = GameCanvas.screenWidth;
        boxHeight = 80;
    }

    public final void render(Graphics g) {
        // 重置裁剪区域
        UiDraw.resetClip(g);

        // 绘制带边框的背景矩形
        UiDraw.drawBorderedRect(g, 0, boxY, boxWidth, boxHeight, 0x310000, 0xE29F44);

        // 绘制"没有记录"文字（居中）
        g.setColor(0xFEC545);
        // Subtraction binds before the shift, so y is (screenHeight - fontHeight) / 2; 320 and 16
        // give 152.
        g.drawString(emptyText, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - GameCanvas.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
    }

    public final void onKeyPressed(int keyCode) {
        // 任意键均触发场景切换
        SceneStack.push(null);
    }
}
