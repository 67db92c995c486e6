/*
 * Draws an image through Nokia DirectGraphics with one of eight orientation codes: 1 mirrors, 2 to
 * 4 rotate, and 5 to 7 mirror and rotate together. An index outside 0..7 is passed through
 * unchanged as the DirectGraphics manipulation value.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatedDraw {
    public static void drawRotated(Graphics g, Image image, int x, int y, int anchor, int transformIndex) {
        int direct = transformIndex;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

        // Case 0 returns before drawing, so index 0 draws nothing at all rather than drawing the
        // image unrotated.
        switch (transformIndex) {
            case 0:
                return;
            case 1:
                direct = DirectGraphics.FLIP_HORIZONTAL;
                break;
            case 2:
                direct = DirectGraphics.ROTATE_270;
                break;
            case 3:
                direct = DirectGraphics.ROTATE_180;
                break;
            case 4:
                direct = DirectGraphics.ROTATE_90;
                break;
            case 5:
                direct = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
                break;
            case 6:
                direct = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180;
                break;
            case 7:
                direct = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270;
                break;
        }

        // 锚点固定为左上角，不使用 anchor 参数
        directGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT, direct);
    }
}
