/*
 * This monster actor has a wide 100 by 60 body and seven frame images. It adds no behaviour beyond
 * configuring Actor through init and returning frameIndex from getFrame.
 */
package unnamed;

public final class ShenvMonster extends Actor {
  String[] frameImagePaths =
      new String[] {
          "/res/battle/monster/shenv/0.png", "/res/battle/monster/shenv/1.png",
          "/res/battle/monster/shenv/2.png", "/res/battle/monster/shenv/3.png",
          "/res/battle/monster/shenv/4.png", "/res/battle/monster/shenv/5.png",
          "/res/battle/monster/shenv/6.png"};
  /**
   * A one-element array holding zero, so standing shows only frame 0.
   */
  private int[] standSequence = new int[1];
  private int[] walkSequence = new int[] {0, 1, 2};
  /**
   * The attack holds frame 3 for eight steps before showing frames 4 and 5; frame 6 is the knock
   * pose.
   */
  private int[] attackSequence = new int[] {3, 3, 3, 3, 3, 3, 3, 3, 4, 5};
  private int[] knockSequence = new int[] {6};
  private byte attackFrame = 4;

  public ShenvMonster(
      int statsId, int maxHp, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);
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
