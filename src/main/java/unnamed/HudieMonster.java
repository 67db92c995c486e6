package unnamed;

import java.util.Vector;

public final class HudieMonster extends Actor {
  String[] frameImagePaths = new String[] {
      "/res/battle/monster/hudie/0.png", "/res/battle/monster/hudie/1.png",
      "/res/battle/monster/hudie/2.png", "/res/battle/monster/hudie/3.png",
      "/res/battle/monster/hudie/4.png"};
  private int[] standSequence = new int[] {0, 1, 1, 0};
  private int[] hitFrames = new int[] {0, 1, 1, 0};
  private int[] walkFrames2 = new int[] {0, 0, 2, 2, 2, 2,
                                         2, 2, 2, 2, 2, 2,
                                         2, 2, 2, 2, 2, 2,
                                         2, 2, 3, 3};
  private int[] dieFrames = new int[] {4};
  private byte attackFrame = 4;
  private Vector effectList;
  boolean effectActive;

  public HudieMonster(
      int statsId, int maxHp, Vector vector, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, (int[]) standSequence, hitFrames, walkFrames2, dieFrames, attackFrame);
    effectList = vector;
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
    if (actionTimer >= actionFrameDelay) {
      animIndex++;
      if (animIndex == 5) {
        int dx = 20;
        if (facing == 1)
          dx = -20;
        effectList.addElement(
            new Bomb(attack, getX() + dx, getY() - 20, (byte) 2, (byte) facing, 10, 5));
      }
      actionTimer = 0;
    } else {
      actionTimer++;
    }
    if (animIndex > walkFrames2.length - 1) {
      animIndex = (byte) (walkFrames2.length - 1);
      setState(4);
    }
    frameIndex = (short) walkFrames2[animIndex];
  }

  public final short getFrame() {
    return frameIndex;
  }
}
