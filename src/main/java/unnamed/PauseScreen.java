/*
 * Shows a pause overlay: the same full-width band as the empty-record notice, with a title and a
 * hint line below it. The hint blinks from a counter advanced by update(), which render() reads
 * through hintVisible. Any key calls SceneStack.navigate(null).
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class PauseScreen extends Layer {
    private String pauseText;   // "暂停中..."
    private String hintText;    // "请按任意键继续"
    private int menuIndex;      // 菜单索引
    private int boxY;           // 矩形Y坐标
    private int boxWidth;       // 矩形宽度
    private int boxHeight;      // 矩形高度
    private boolean hintVisible;// 提示文字是否显示
    private int frameCount;     // 帧计数器

    public PauseScreen() {
        pauseText = "暂停中...";
        hintText = "请按任意键继续";
        menuIndex = 0;
        boxY = (GameCanvas.screenHeight >> 1) - 40;
        boxWidth = GameCanvas.screenWidth;
        boxHeight = 80;
        hintVisible = false;
        frameCount = 0;
    }

    public final void render(Graphics g) {
        // 重置裁剪区域
        UiDraw.resetClip(g);

        // 绘制带边框的背景矩形
        UiDraw.drawBorderedRect(g, 0, boxY, boxWidth, boxHeight, 0x310000, 0xE29F44);

        // 绘制"暂停中..."文字
        int centerX = GameCanvas.screenWidth >> 1;
        // This is the centred text y raised by 5: 320 and 16 give 147. The hint then goes at 147 +
        // 18 = 165.
        int textY = (GameCanvas.screenHeight - GameCanvas.fontHeight >> 1) - 5;

        g.setColor(0xFEC545);
        g.drawString(pauseText, centerX, textY, Graphics.TOP | Graphics.HCENTER);

        // 绘制闪烁的提示文字
        if (hintVisible) {
            int hintY = textY + (GameCanvas.fontHeight + 2);
            g.drawString(hintText, centerX, hintY, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // 任意键均触发场景切换
        SceneStack.navigate(null);
    }

    public final void update() {
        // 30帧的整数倍时显示提示，其余15帧的整数倍时隐藏
        if (frameCount % 30 == 0) {
            hintVisible = true;
        } else if (frameCount % 15 == 0) {
            hintVisible = false;
        }
        frameCount++;
    }
}
