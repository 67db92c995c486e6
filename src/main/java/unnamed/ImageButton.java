/*
 * Draws one of a fixed set of button images chosen by index and tests touches against its bounds.
 * The image is loaded into ImageCache on construction and fetched again on each draw or hit test,
 * so an index outside 0..4 fails in the constructor, and setPosition sets where both draw and
 * contains act.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageButton {
    int index;
    private String[] imagePaths = {
            "/res/alluse/yes.png",
            "/res/alluse/queren.png",
            "/res/alluse/no.png",
            "/res/alluse/return.png",
            "/res/alluse/exit.png"
    };
    private int x;
    private int y;

    public ImageButton(int index) {
        this.index = index;
        ImageCache.loadImage(imagePaths[index]);
    }

    public final void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public final void draw(Graphics g) {
        g.drawImage(ImageCache.getImage(imagePaths[index]), x, y, Graphics.TOP | Graphics.LEFT);
    }


    public final boolean contains(int touchX, int touchY) {
        // Bounds are inclusive on all four edges, so a touch exactly at x + width still counts as
        // a hit.
        if (touchX >= x && touchX <= x + ImageCache.getImage(imagePaths[index]).getWidth() &&
                touchY >= y && touchY <= y + ImageCache.getImage(imagePaths[index]).getHeight()) {
            return true;
        }
        return false;
    }
}
