package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatedDraw {
    public static void drawRotated(Graphics g, Image image, int x, int y, int anchor, int transformIndex) {
        int direct = transformIndex;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);

        switch (transformIndex) {
            case 0:
                return;
            case 1:
                direct = 8192;
                break;
            case 2:
                direct = 270;
                break;
            case 3:
                direct = 180;
                break;
            case 4:
                direct = 90;
                break;
            case 5:
                direct = 8282;
                break;
            case 6:
                direct = 8372;
                break;
            case 7:
                direct = 8462;
                break;
        }

        // 锚点固定为左上角，不使用 anchor 参数
        directGraphics.drawImage(image, x, y, 20, direct);
    }
}
