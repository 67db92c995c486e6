/*
 * Draws a walking sprite in one of four facings from nine frame images and steps its walk cycle.
 * draw picks a base frame from state and adds the current walk-cycle offset to choose an image. It
 * draws that image with its bottom centre at the point given to setPosition, then advances or
 * resets the cycle depending on animating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AnimatedActor {
    byte state;
    byte downFrame = 0;
    private byte upFrame = 3;
    private byte leftFrame = 6;
    private byte rightFrame = 6;
    byte frameIndex; //当前动作起始帧
    byte cycleIndex;
    byte frameTimer = 0;
    /**
     * After the constructor this holds offsets 0,1,0,2, so a facing whose base frame is 3 plays
     * images 3,4,3,5; the largest index reached, 6+2=8, is the last of the nine paths.
     */
    private byte[] walkCycle = new byte[4];
    boolean animating;
    int walkedX;
    int walkedY;
    int tileX;
    int tileY;
    int velocityY;
    int baseSpeed;
    int speed;
    String[] framePaths;
    int posX;
    int posY;

    public AnimatedActor() {
        this.walkCycle[1] = 1;
        this.walkCycle[3] = 2;
        this.framePaths = new String[] { "/res/mapnpc/player/0.png", "/res/mapnpc/player/1.png", "/res/mapnpc/player/2.png", "/res/mapnpc/player/3.png", "/res/mapnpc/player/4.png", "/res/mapnpc/player/5.png", "/res/mapnpc/player/6.png", "/res/mapnpc/player/7.png", "/res/mapnpc/player/8.png" };
    }

    public final void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public final void draw(Graphics g) {
        int flip = 0;
        // Only states 0 to 3 select a base frame; any other state keeps whatever frameIndex the
        // previous call left.
        if (this.state == 2) {
            this.frameIndex = this.upFrame;
        }
        if (this.state == 3) {
            this.frameIndex = this.downFrame;
        }
        if (this.state == 1) {
            this.frameIndex = this.leftFrame;
        }
        if (this.state == 0) {
            this.frameIndex = this.rightFrame;
        }
        // State 0 shares the left-facing frames (base 6) and is drawn mirrored through flip.
        if (this.state == 0) {
            flip = 1;
        }
        // The offsets -width/2 and -height, with the BOTTOM|HCENTER anchor, place the frame's
        // bottom centre on (posX, posY).
        ImageCache.drawFlipped(g, ImageCache.getImage(this.framePaths[this.frameIndex + this.walkCycle[this.cycleIndex]]), this.posX, this.posY, 0, 0, -ImageCache.getImage(this.framePaths[this.frameIndex + this.walkCycle[this.cycleIndex]]).getWidth() / 2, -ImageCache.getImage(this.framePaths[this.frameIndex + this.walkCycle[this.cycleIndex]]).getHeight(), ImageCache.getImage(this.framePaths[this.frameIndex + this.walkCycle[this.cycleIndex]]).getWidth(), ImageCache.getImage(this.framePaths[this.frameIndex + this.walkCycle[this.cycleIndex]]).getHeight(), Graphics.BOTTOM | Graphics.HCENTER, flip);
        //每调用三次切换到下一帧
        if (this.animating) {
            if (this.frameTimer > 1) {
                ++this.cycleIndex;
                if (this.cycleIndex > this.walkCycle.length - 1) {
                    this.cycleIndex = 0;
                }
                this.frameTimer = 0;
            } else {
                ++this.frameTimer;
            }
        } else {
            // Stopping puts the sprite back on offset 0 and restarts the timer, so the next walk
            // begins on the base frame.
            this.cycleIndex = 0;
            this.frameTimer = 0;
        }
    }
}
