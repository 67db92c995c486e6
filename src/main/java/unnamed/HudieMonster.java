/*
 * This monster actor stands, walks and fires one Bomb per attack. Its animation tables map each
 * step to one of five frame images, which are preloaded into ImageCache. Bombs are added to the
 * projectile Vector passed in by the caller, so that list is shared with the caller.
 */
package unnamed;

import java.util.Vector;

public final class HudieMonster extends Actor {
  String[] frameImagePaths = new String[] {
      "/res/battle/monster/hudie/0.png", "/res/battle/monster/hudie/1.png",
      "/res/battle/monster/hudie/2.png", "/res/battle/monster/hudie/3.png",
      "/res/battle/monster/hudie/4.png"};
  private int[] standSequence = new int[] {0, 1, 1, 0};
  private int[] walkSequence = new int[] {0, 1, 1, 0};
  private int[] attackSequence = new int[] {0, 0, 2, 2, 2, 2,
                                         2, 2, 2, 2, 2, 2,
                                         2, 2, 2, 2, 2, 2,
                                         2, 2, 3, 3};
  private int[] knockSequence = new int[] {4};
  private byte attackFrame = 4;
  private Vector projectiles;
  boolean sinking;

  public HudieMonster(
      int statsId, int maxHp, Vector projectileList, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);
    projectiles = projectileList;
    state = 4;
    speed = 1;
    stateList = new short[] {0, 4, 5};
    hpBar = new ProgressBar(null);
    ImageCache.loadImages(frameImagePaths);
    fadeLimit = 20;
    active = true;
    blinking = false;
    this.x = (short) x;
    this.y = (short) y;
    bodyWidth = 36;
    bodyHeight = 40;
    loadStats(statsId);
    setMaxHp(maxHp);
  }

  public final void attackUpdate() {
    // animIndex advances once every actionFrameDelay + 1 calls. The timer counts up on each call
    // and resets when it reaches the delay.
    if (actionTimer >= actionFrameDelay) {
      animIndex++;
      // On step 5 the bomb spawns 20 px above the actor and 20 px to one side: to the left when
      // facing is 1, to the right otherwise.
      if (animIndex == 5) {
        int dx = 20;
        if (facing == 1)
          dx = -20;
        projectiles.addElement(
            new Bomb(attack, getX() + dx, getY() - 20, (byte) 2, (byte) facing, 10, 5));
      }
      actionTimer = 0;
    } else {
      actionTimer++;
    }
    // After the 22-step sequence ends, the index is held on its last entry so the array read below
    // stays in range, and the actor returns to state 4.
    if (animIndex > attackSequence.length - 1) {
      animIndex = (byte) (attackSequence.length - 1);
      setState(4);
    }
    frameIndex = (short) attackSequence[animIndex];
  }

  public final short getFrame() {
    return frameIndex;
  }
}
