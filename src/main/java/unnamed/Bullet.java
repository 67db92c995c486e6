package unnamed;

final class Bullet {
    SpriteState sprite;
    int delay;
    boolean visible;

    public Bullet(short x, short y, byte direction) {
        this.visible = true;
        this.sprite = new SpriteState();
        this.sprite.screenX = (short) (x + PlayerData.cameraX);
        this.sprite.screenY = y;
        this.sprite.layer = (short) direction;
        this.sprite.alive = true;
    }
}
