/*
 * Holds one map tile animation's position, type and frame counters, all starting at zero; the
 * constructor decides whether the tile animates at all.
 */
package unnamed;

final class TileSprite {
  int x;
  int y;
  byte tick;
  byte frameOffset;
  byte lastFrameOffset;
  byte timer;
  short frame;
  byte type;
  boolean active = false;
  boolean special = false;

  public TileSprite(int type, int x, int y, int frame, int lastFrameOffset) {
    this.type = (byte) type;
    tick = 0;
    this.lastFrameOffset = (byte) lastFrameOffset;
    timer = 0;
    this.frame = (short) frame;
    this.x = x;
    this.y = y;
    frameOffset = 0;
    // A nonzero lastFrameOffset is what makes a tile active.
    if (this.lastFrameOffset != 0) {
      active = true;
    }
    // A type-3 tile at frame 2 is forced special and active with lastFrameOffset 3, whatever was
    // passed.
    if (type == 3 && frame == 2) {
      special = true;
      active = true;
      this.lastFrameOffset = 3;
    }
  }
}
