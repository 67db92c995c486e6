/*
 * Holds one visible, alive SpriteState at the given point, with x converted to world space by
 * adding PlayerData.cameraX and the direction stored in layer.
 */
package unnamed;

final class SmokePuff {
    SpriteState sprite;
    int delay;
    boolean visible;

    public SmokePuff(short x, short y, byte direction) {
        this.visible = true;
        this.sprite = new SpriteState();
        this.sprite.screenX = (short) (x + PlayerData.cameraX);
        this.sprite.screenY = y;
        this.sprite.layer = (short) direction;
        this.sprite.alive = true;
    }
}
