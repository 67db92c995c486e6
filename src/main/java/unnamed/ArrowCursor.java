/*
 * Draws one arrow image at a stored position in one of four orientations. All instances share the
 * image through a static field, and the first constructor call loads it into ImageCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ArrowCursor {
    private static Image arrowImage;
    private int y;
    private int x;

    public ArrowCursor(int x, int y) {
        setPosition(x, y);
        if (arrowImage == null) {
            ImageCache.loadImage("/res/arrow.png");
            arrowImage = ImageCache.getImage("/res/arrow.png");
        }
    }

    /**
     * Direction 3 draws the image unrotated. Directions 2, 0 and 1 go through RotatedDraw with
     * codes 3, 4 and 2. Any other value draws nothing but still resets the clip.
     */
    public final void draw(Graphics graphics, int direction) {
        UiDraw.resetClip(graphics);
        if (direction == 3) {
            graphics.drawImage(arrowImage, x, y, Graphics.TOP | Graphics.LEFT);
        }

        if (direction == 2) {
            RotatedDraw.drawRotated(graphics, arrowImage, x, y, Graphics.TOP | Graphics.LEFT, 3);
        }

        if (direction == 0) {
            RotatedDraw.drawRotated(graphics, arrowImage, x, y, Graphics.TOP | Graphics.LEFT, 4);
        }

        if (direction == 1) {
            RotatedDraw.drawRotated(graphics, arrowImage, x, y, Graphics.TOP | Graphics.LEFT, 2);
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
