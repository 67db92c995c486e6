/*
 * Mutable record that the sprite classes read and write directly; the constructor only allocates
 * one four-entry frames row and clears hidden.
 */
package unnamed;

final class SpriteState {
    short[][] frames;
    boolean alive;
    boolean hasReached;
    short worldX;
    short worldY;
    short screenX;
    short screenY;
    short angle;
    short phase;
    short hunger;
    short startX;
    short segment;
    short speedX;
    short frame;
    short frameDelay;
    short layer;
    boolean hidden;
    short kind;
    short rank;
    short health;
    short score;
    short velocity;
    int timer;
    short tier;
    boolean bossStage;

    public SpriteState() {
        this.frames = new short[1][4];
        this.hidden = false;
    }
}
