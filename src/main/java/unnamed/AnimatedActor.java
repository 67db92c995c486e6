package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class AnimatedActor {
    byte state;
    byte frameForState3 = 0;
    private byte frameForState2 = 3;
    private byte frameForState1 = 6;
    private byte frameForState0 = 6;
    byte frameIndex; //当前动作起始帧
    byte cycleIndex;
    byte frameTimer = 0;
    private byte[] frameOrder = new byte[4];
    boolean animating;
    int extra;
    int tick;
    int unitWidth;
    int velocityX;
    int velocityY;
    int offsetX;
    int offsetY;
    String[] framePaths;
    int posX;
    int posY;

    public AnimatedActor() {
        this.frameOrder[1] = 1;
        this.frameOrder[3] = 2;
        this.framePaths = new String[] { "/res/mapnpc/player/0.png", "/res/mapnpc/player/1.png", "/res/mapnpc/player/2.png", "/res/mapnpc/player/3.png", "/res/mapnpc/player/4.png", "/res/mapnpc/player/5.png", "/res/mapnpc/player/6.png", "/res/mapnpc/player/7.png", "/res/mapnpc/player/8.png" };
    }

    public final void setPosition(int n, int n2) {
        this.posX = n;
        this.posY = n2;
    }

    public final void draw(Graphics g) {
        int b = 0;
        if (this.state == 2) {
            this.frameIndex = this.frameForState2;
        }
        if (this.state == 3) {
            this.frameIndex = this.frameForState3;
        }
        if (this.state == 1) {
            this.frameIndex = this.frameForState1;
        }
        if (this.state == 0) {
            this.frameIndex = this.frameForState0;
        }
        if (this.state == 0) {
            b = 1;
        }
        ImageCache.drawFlipped(g, ImageCache.getImage(this.framePaths[this.frameIndex + this.frameOrder[this.cycleIndex]]), this.posX, this.posY, 0, 0, -ImageCache.getImage(this.framePaths[this.frameIndex + this.frameOrder[this.cycleIndex]]).getWidth() / 2, -ImageCache.getImage(this.framePaths[this.frameIndex + this.frameOrder[this.cycleIndex]]).getHeight(), ImageCache.getImage(this.framePaths[this.frameIndex + this.frameOrder[this.cycleIndex]]).getWidth(), ImageCache.getImage(this.framePaths[this.frameIndex + this.frameOrder[this.cycleIndex]]).getHeight(), 33, b);
        //每调用三次切换到下一帧
        if (this.animating) {
            if (this.frameTimer > 1) {
                ++this.cycleIndex;
                if (this.cycleIndex > this.frameOrder.length - 1) {
                    this.cycleIndex = 0;
                }
                this.frameTimer = 0;
            } else {
                ++this.frameTimer;
            }
        } else {
            this.cycleIndex = 0;
            this.frameTimer = 0;
        }
    }
}
