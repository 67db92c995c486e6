/*
 * This monster actor has no projectile list and overrides no update methods. It only hands Actor
 * its eight frame images, its animation tables and a 58 by 50 body, and returns frameIndex from
 * getFrame.
 */
package unnamed;

public final class ManMonster extends Actor {
  String[] frameImagePaths =
      new String[] {
          "/res/battle/monster/man/0.png", "/res/battle/monster/man/1.png",
          "/res/battle/monster/man/2.png", "/res/battle/monster/man/3.png",
          "/res/battle/monster/man/4.png", "/res/battle/monster/man/5.png",
          "/res/battle/monster/man/6.png", "/res/battle/monster/man/7.png"};
  /**
   * Standing holds frame 1. The attack holds frame 4 for four steps, then shows frames 5 and 6.
   */
  private int[] standSequence = new int[] {1};
  private int[] walkSequence = new int[] {0, 1, 2, 3};
  private int[] attackSequence = new int[] {4, 4, 4, 4, 5, 6};
  private int[] knockSequence = new int[] {7};
  byte attackFrame = 5;

  public ManMonster(
      int statsId, int maxHp, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);
    hpBar = new ProgressBar(null);
    ImageCache.loadImages(frameImagePaths);
    fadeLimit = 20;
    active = true;
    blinking = false;
    bodyWidth = 58;
    bodyHeight = 50;
    loadStats(statsId);
    setMaxHp(maxHp);
    // Position is set after loadStats and setMaxHp, whereas the other monsters set it before those
    // calls.
    this.x = (short) x;
    this.y = (short) y;
  }

  public final short getFrame() {
    return frameIndex;
  }
}
