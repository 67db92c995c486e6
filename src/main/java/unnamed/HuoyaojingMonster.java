package unnamed;

import java.util.Vector;

public final class HuoyaojingMonster extends Actor {
  String[] frameImagePaths =
      new String[] {
          "/res/battle/monster/huoyaojing/0.png", "/res/battle/monster/huoyaojing/1.png",
          "/res/battle/monster/huoyaojing/2.png", "/res/battle/monster/huoyaojing/3.png",
          "/res/battle/monster/huoyaojing/4.png", "/res/battle/monster/huoyaojing/5.png",
          "/res/battle/monster/huoyaojing/6.png", "/res/battle/monster/huoyaojing/7.png",
          "/res/battle/monster/huoyaojing/8.png"};
  private int[] walkFrames5 = new int[] {2, 1, 0};
  private int[] idleFrames3 = new int[] {0, 1, 2};
  private int[] attackFrames4 =
      new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 5, 6, 7};
  private int[] skillFrames =
      new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 5, 6, 7};
  private int[] dieFrames = new int[] {8};
  private byte deathFrame = 4;
  int spawnX;
  private Vector effectList;
  boolean effectActive;

  public HuoyaojingMonster(
      int statsId, int maxHp, Vector vector, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, (int[]) walkFrames5, idleFrames3, attackFrames4,
            dieFrames, deathFrame);
    effectList = vector;
    state = 4;
    speed = 2;
    walkTimeLimit = 30;
    stateList = new short[] {0, 4, 5};
    hpBar = new ProgressBar(null);
    ImageCache.loadImages(frameImagePaths);
    fadeLimit = 20;
    active = true;
    blinking = false;
    this.x = (short) x;
    this.y =
        (short) (y - 40);
    hasSkill = true;
    bodyWidth = 24;
    bodyHeight = 48;
    loadStats(statsId);
    setMaxHp(maxHp);
  }

  public final void skillUpdate() {
    if (actionTimer >= actionFrameDelay) {
      animIndex++;
      if (animIndex == 7) {
        // pick one of three bomb patterns at random
        int pattern = UiDraw.randomRange(0, 2);
        if (pattern == 0) {
          for (int i = 0; i < 3; i++) {
            effectList.addElement(new Bomb(
                    attack, spawnX + i * 60, 100, (byte) 3, (byte) facing, 10, 5));
          }
        } else if (pattern == 1) {
          effectList.addElement(new Bomb(attack, spawnX, 100, (byte) 1, (byte) 0, 1, 5));
          effectList.addElement(
              new Bomb(attack,
                      spawnX + UiDraw.randomRange(58, 30), 100, (byte) 1, (byte) 1, 1, 5));
        } else if (pattern == 2) {
          for (int i = 0; i < 3; i++) {
            effectList.addElement(new Bomb(attack, spawnX + i * 30, 100 + i % 2 * 30,
                        (byte) 2, (byte) facing, 10, 5));
          }
        }
      }
      actionTimer = 0;
    } else {
      actionTimer++;
    }
    if (animIndex > skillFrames.length - 1) {
      animIndex = (byte) (skillFrames.length - 1);
      setState(-1);
    }
    frameIndex = (short) skillFrames[animIndex];
  }

  public final void attackUpdate() {
    if (actionTimer >= actionFrameDelay) {
      animIndex++;
      if (animIndex == 3) {
        int dx = -10;
        if (facing == 1)
          dx = 10;
        effectList.addElement(new Bomb(attack, getX() + dx, getY() - 60, (byte) 1, (byte) facing,
                        5 + UiDraw.randomRange(0, 5), 5));
      }
      actionTimer = 0;
    } else {
      actionTimer++;
    }
    if (animIndex > attackFrames4.length - 1) {
      animIndex = (byte) (attackFrames4.length - 1);
      setState(-1);
    }
    frameIndex = (short) attackFrames4[animIndex];
  }

  public final void standUpdate(int targetX) {
    standTime++;
    if (standFrameTimer > standFrameDelay) {
      animIndex++;
      standFrameTimer = 0;
    } else {
      standFrameTimer++;
    }
    if (animIndex > walkFrames5.length - 1)
      animIndex = (short) (walkFrames5.length - 1);
    if (getX() < targetX) {
      facing = 0;
    } else {
      facing = 1;
    }
    frameIndex = (short) walkFrames5[animIndex];
    if (standTime > standTimeLimit) {
      standTime = 0;
      animIndex = 0;
      setState(4);
    }
  }

  public final void walkUpdate(int targetX) {
    if (walkFrameTimer > walkFrameDelay) {
      animIndex++;
      walkFrameTimer = 0;
    } else {
      walkFrameTimer++;
    }
    walkTime++;
    if (animIndex >= idleFrames3.length - 1) {
      animIndex = (short) (idleFrames3.length - 1);
      if (facing == 0) {
        move(speed);
      } else {
        move(-speed);
      }
    }
    frameIndex = (short) idleFrames3[animIndex];
    if (walkTime % 10 == 5) {
      if (Math.abs(getX() - targetX) < bodyWidth) {
        setState(5);
      }
    }
    if (walkTime > walkTimeLimit) {
      setState(-1);
      walkTime = 0;
    }
  }

  public final short getFrame() {
    return frameIndex;
  }
}
