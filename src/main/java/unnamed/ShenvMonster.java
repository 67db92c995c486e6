package unnamed;

public final class ShenvMonster extends Actor {
  String[] frameImagePaths =
      new String[] {
          "/res/battle/monster/shenv/0.png", "/res/battle/monster/shenv/1.png",
          "/res/battle/monster/shenv/2.png", "/res/battle/monster/shenv/3.png",
          "/res/battle/monster/shenv/4.png", "/res/battle/monster/shenv/5.png",
          "/res/battle/monster/shenv/6.png"};
  private int[] idleFrames2 = new int[1];
  private int[] walkFrames4 = new int[] {0, 1, 2};
  private int[] attackFrames3 = new int[] {3, 3, 3, 3, 3, 3, 3, 3, 4, 5};
  private int[] dieFrames = new int[] {6};
  private byte attackFrame = 4;

  public ShenvMonster(
      int statsId, int maxHp, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, (int[]) idleFrames2, walkFrames4, attackFrames3, dieFrames, attackFrame);
    hpBar = new ProgressBar(null);

    ImageCache.loadImages(frameImagePaths);
    fadeLimit = 20;
    active = true;
    blinking = false;
    this.x = (short) x;
    this.y = (short) y;
    bodyWidth = 100;
    bodyHeight = 60;
    loadStats(statsId);
    setMaxHp(maxHp);
  }

  public final short getFrame() {
    return frameIndex;
  }
}
