/*
 * This monster actor has a normal attack and a skill, and both drop Bombs into a projectile Vector
 * shared with the caller. It overrides the stand, walk, attack and skill updates. While standing
 * it faces the target and switches to state 4 after standTimeLimit calls. While walking it moves
 * and switches to state 5 when near the target. The attack and the skill both finish with
 * setState(-1).
 */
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
  private int[] standSequence = new int[] {2, 1, 0};
  private int[] walkSequence = new int[] {0, 1, 2};
  private int[] attackSequence =
      new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 5, 6, 7};
  private int[] skillSequence =
      new int[] {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 5, 6, 7};
  private int[] knockSequence = new int[] {8};
  private byte attackFrame = 4;
  int bombX;
  private Vector projectiles;
  boolean sinking;

  public HuoyaojingMonster(
      int statsId, int maxHp, Vector projectileList, SmokeEffect smokeEffect, int x, int y) {
    init(smokeEffect, standSequence, walkSequence, attackSequence,
            knockSequence, attackFrame);
    projectiles = projectileList;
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
    // The spawn point is raised 40 px above the given y.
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
      // The skill's windup is twenty steps on frame 3, and the bombs spawn on step 7, still inside
      // the windup.
      if (animIndex == 7) {
        // pick one of three bomb patterns at random
        int pattern = UiDraw.randomRange(0, 2);
        if (pattern == 0) {
          for (int i = 0; i < 3; i++) {
            projectiles.addElement(new Bomb(
                    attack, bombX + i * 60, 100, (byte) 3, (byte) facing, 10, 5));
          }
        } else if (pattern == 1) {
          projectiles.addElement(new Bomb(attack, bombX, 100, (byte) 1, (byte) 0, 1, 5));
          projectiles.addElement(
              new Bomb(attack,
                      bombX + UiDraw.randomRange(58, 30), 100, (byte) 1, (byte) 1, 1, 5));
        } else if (pattern == 2) {
          for (int i = 0; i < 3; i++) {
            projectiles.addElement(new Bomb(attack, bombX + i * 30, 100 + i % 2 * 30,
                        (byte) 2, (byte) facing, 10, 5));
          }
        }
      }
      actionTimer = 0;
    } else {
      actionTimer++;
    }
    // Past the end of the sequence, the index is held on the last entry and setState(-1) is
    // called.
    if (animIndex > skillSequence.length - 1) {
      animIndex = (byte) (skillSequence.length - 1);
      setState(-1);
    }
    frameIndex = (short) skillSequence[animIndex];
  }

  public final void attackUpdate() {
    if (actionTimer >= actionFrameDelay) {
      animIndex++;
      // The attack bomb appears on step 3, 60 px above the actor. It is offset 10 px left when
      // facing is 0 and 10 px right when facing is 1. Its sixth constructor argument is 5 plus
      // randomRange(0, 5).
      if (animIndex == 3) {
        int dx = -10;
        if (facing == 1)
          dx = 10;
        projectiles.addElement(new Bomb(attack, getX() + dx, getY() - 60, (byte) 1, (byte) facing,
                        5 + UiDraw.randomRange(0, 5), 5));
      }
      actionTimer = 0;
    } else {
      actionTimer++;
    }
    if (animIndex > attackSequence.length - 1) {
      animIndex = (byte) (attackSequence.length - 1);
      setState(-1);
    }
    frameIndex = (short) attackSequence[animIndex];
  }

  public final void standUpdate(int targetX) {
    standTime++;
    // The check is strictly greater-than, so each stand step lasts standFrameDelay + 2 calls;
    // afterwards the index stays on the last entry of {2, 1, 0}.
    if (standFrameTimer > standFrameDelay) {
      animIndex++;
      standFrameTimer = 0;
    } else {
      standFrameTimer++;
    }
    if (animIndex > standSequence.length - 1)
      animIndex = (short) (standSequence.length - 1);
    // facing becomes 0 when the target is to the right, and 1 otherwise, including when the x
    // values are equal.
    if (getX() < targetX) {
      facing = 0;
    } else {
      facing = 1;
    }
    frameIndex = (short) standSequence[animIndex];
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
    // The actor moves only once the walk animation reaches its last entry. From then on each call
    // moves it speed px, positive for facing 0 and negative otherwise.
    if (animIndex >= walkSequence.length - 1) {
      animIndex = (short) (walkSequence.length - 1);
      if (facing == 0) {
        move(speed);
      } else {
        move(-speed);
      }
    }
    frameIndex = (short) walkSequence[animIndex];
    // The distance check runs once every ten calls, at walkTime 5, 15 and 25. With bodyWidth 24, a
    // target closer than 24 px switches the actor to state 5.
    if (walkTime % 10 == 5) {
      if (Math.abs(getX() - targetX) < bodyWidth) {
        setState(5);
      }
    }
    // With walkTimeLimit 30, the walk ends at walkTime 31 with setState(-1), and the counter is
    // reset.
    if (walkTime > walkTimeLimit) {
      setState(-1);
      walkTime = 0;
    }
  }

  public final short getFrame() {
    return frameIndex;
  }
}
