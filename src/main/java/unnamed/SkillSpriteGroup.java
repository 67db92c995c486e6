/*
 * Drives a group of SpriteState slots through one of two scripted motions, advancing one step per
 * update call. In mode 0 the slots are spawned one per call, in the order of a path row, on a
 * circle around the base point, then removed in that same order. In mode 1 a single sprite moves
 * along angle 270 until it passes groundY, then cycles its kind through a path row, then flies off
 * diagonally until it nears KeyActions.bottomY. The state field records the phase, and active goes
 * false when the sequence ends. Positions come from TrigTables and, in mode 1, are shifted by
 * PlayerData.cameraX.
 */
package unnamed;

final class SkillSpriteGroup {
    public byte state;
    SpriteState[] sprites;
    /**
     * Rows 0 and 1 are spawn and removal orders for mode 0, and their values index sprites
     * directly; rows 2 and 3 are kind sequences for mode 1, reached as pathRow + 2.
     */
    private int[][] paths;
    /**
     * 0 runs the ring and 1 drives a single sprite; any other value leaves update doing only the
     * tick counting.
     */
    private byte mode;
    private int step;
    /**
     * In mode 1 this must be 0 or 1 so that pathRow + 2 stays inside the table.
     */
    private int pathRow;
    private int pathIndex;
    private byte tickCounter;
    private int speed;
    private int baseX;
    private int baseY;
    private int groundY;
    boolean active;

    /**
     * In mode 0, count must be at least 8 because the path values 0..7 index sprites; reset fills
     * every slot before the first update.
     */
    public SkillSpriteGroup(byte count, byte mode, int pathType, int screenX, int screenY, int speed, int targetY) {
        this.paths = new int[][]{
                new int[]{1, 2, 3, 4, 5, 6, 7, 0},
                new int[]{3, 2, 1, 0, 7, 6, 5, 4},
                new int[]{2, 1, 0, 7, 6, 5, 4, 3, 2, 1, 0, 7},
                new int[]{2, 3, 4, 5, 6, 7, 0, 1, 2, 3, 4, 5}
        };
        this.step = 0;
        this.pathIndex = 0;
        this.sprites = new SpriteState[count];
        this.speed = speed;
        this.mode = mode;
        this.groundY = targetY;
        this.reset(pathType, screenX, screenY);
    }

    /**
     * 重置精灵状态
     */
    private void reset(int pathType, int screenX, int screenY) {
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = new SpriteState();
        }

        this.active = true;
        this.pathRow = pathType;
        this.baseX = screenX;
        this.baseY = screenY;
    }

    /**
     * 更新精灵
     */
    public final void update() {
        // 定时
        int delay = 0;

        // In mode 0, once state reaches 1, removal runs only every other call while spawning
        // continues every call; in mode 1, delay stays 0 and the tick branch runs on every call.
        if (this.mode == 0 && this.state == 1) {
            delay = 1;
        }

        int centerX = this.baseX;
        int centerY = this.baseY;

        switch (this.mode) {
            case 0:
                // 正步
                if (step < this.paths[pathRow].length && !sprites[this.paths[pathRow][step]].alive) {
                    sprites[this.paths[pathRow][step]].alive = true;
                    sprites[this.paths[pathRow][step]].worldX = (short) centerX;
                    sprites[this.paths[pathRow][step]].worldY = (short) centerY;
                    // Every slot gets the same speed as its scale for the TrigTables lookups.
                    sprites[this.paths[pathRow][step]].phase = (short) speed;
                    sprites[this.paths[pathRow][step]].layer = (short) (this.paths[pathRow][step] % 2);
                    // Integer division spreads the slots evenly: with 8 slots, slot k gets -45 * k
                    // degrees, so slot 2 sits at -90.
                    sprites[this.paths[pathRow][step]].angle = (short) (-360 / sprites.length * this.paths[pathRow][step]);
                    sprites[this.paths[pathRow][step]].screenX = (short) (sprites[this.paths[pathRow][step]].worldX + TrigTables.cosScaled(sprites[this.paths[pathRow][step]].angle, sprites[this.paths[pathRow][step]].phase));
                    sprites[this.paths[pathRow][step]].screenY = (short) (sprites[this.paths[pathRow][step]].worldY + TrigTables.sinScaled(sprites[this.paths[pathRow][step]].angle, sprites[this.paths[pathRow][step]].phase));

                    // After the fifth spawn (step 4) state becomes 1, which enables removal below,
                    // so removal overlaps the remaining spawns.
                    if (step == 4) {
                        this.state = 1;
                    }

                    step++;
                }
                break;
            case 1:
                // 侧飞
                if (this.state == 0) {
                    if (!sprites[0].alive) {
                        sprites[0].alive = true;
                        // worldX adds cameraX and screenX subtracts it again each call, so the
                        // sprite keeps its world position while the camera moves.
                        sprites[0].worldX = (short) (centerX + PlayerData.cameraX);
                        sprites[0].worldY = (short) centerY;
                        sprites[0].phase = (short) speed;
                        sprites[0].kind = 2;
                        sprites[0].layer = (short) (sprites[0].kind % 2);
                        sprites[0].angle = 270;
                        // frameDelay keeps the starting per-call increment so that state 2 can
                        // restore it after the kind cycle.
                        sprites[0].frameDelay = (byte) (10 + UiDraw.randomRange(0, 5));
                        sprites[0].frame = sprites[0].frameDelay;
                        sprites[0].hasReached = false;
                    }

                    if (sprites[0].alive) {
                        sprites[0].screenX = (short) (sprites[0].worldX - PlayerData.cameraX + TrigTables.cosScaled(sprites[0].angle, sprites[0].phase));
                        sprites[0].screenY = (short) (sprites[0].worldY + TrigTables.sinScaled(sprites[0].angle, sprites[0].phase));
                        // frame is added to phase and then grows by one each call, so the distance
                        // along the angle accelerates.
                        sprites[0].phase += sprites[0].frame;

                        if (sprites[0].screenY < KeyActions.bottomY + 104 && !sprites[0].hasReached) {
                            sprites[0].hasReached = true;
                        }

                        sprites[0].frame++;
                        // Passing groundY clamps screenY to it, resets frame and segment and sets
                        // state 1; the tick branch later in this same call then shows the first
                        // kind.
                        if (sprites[0].screenY < groundY) {
                            sprites[0].screenY = (short) groundY;
                            sprites[0].frame = 0;
                            sprites[0].segment = 0;
                            this.state = 1;
                        }
                    }
                }
                break;
        }

        if (this.tickCounter >= delay) {
            if (this.mode == 0) {
                // 正步
                if (this.state >= 1 && this.sprites[this.paths[this.pathRow][this.pathIndex]].alive) {
                    this.sprites[this.paths[this.pathRow][this.pathIndex]].alive = false;
                    // With 8 slots, removing the entry at index 6 sets state 2 and removing the
                    // one at index 7 clears active.
                    if (this.pathIndex == this.sprites.length - 2) {
                        this.state = 2;
                    } else if (this.pathIndex == this.sprites.length - 1) {
                        this.active = false;
                    }
                    this.pathIndex++;
                }
            } else if (this.mode == 1) {
                // 侧飞
                if (this.state == 1) {
                    // Each call shows the next kind from row pathRow + 2. When the segment passes
                    // the last of the 12 entries, it is clamped, the screen position is converted
                    // back to world space, and state 2 starts along 45 degrees for row 0 or 135
                    // for row 1, with phase 0 and the original frameDelay increment.
                    sprites[0].kind = (byte) paths[pathRow + 2][sprites[0].segment];
                    sprites[0].layer = (byte) (sprites[0].kind % 2);
                    sprites[0].segment++;
                    if (sprites[0].segment > paths[pathRow + 2].length - 1) {
                        sprites[0].segment = (short) (paths[pathRow + 2].length - 1);
                        sprites[0].worldX = (short) (sprites[0].screenX + PlayerData.cameraX);
                        sprites[0].worldY = sprites[0].screenY;
                        if (pathRow == 0) {
                            sprites[0].angle = 45;
                        } else {
                            sprites[0].angle = 135;
                        }
                        sprites[0].phase = 0;
                        sprites[0].frame = sprites[0].frameDelay;
                        state = 2;
                    }
                } else if (this.state == 2) {
                    sprites[0].screenX = (short) (sprites[0].worldX - PlayerData.cameraX + TrigTables.cosScaled(sprites[0].angle, sprites[0].phase));
                    sprites[0].screenY = (short) (sprites[0].worldY + TrigTables.sinScaled(sprites[0].angle, sprites[0].phase));
                    sprites[0].phase += sprites[0].frame;
                    sprites[0].frame++;
                    // The flight ends once screenY passes bottomY - 40, which kills the sprite,
                    // clears active and sets state 3.
                    if (sprites[0].screenY + 40 > KeyActions.bottomY) {
                        sprites[0].alive = false;
                        active = false;
                        state = 3;
                    }
                }
            }

            // Reset after each tick that runs, so with delay 1 every second call runs the tick
            // branch.
            this.tickCounter = 0;
        } else {
            this.tickCounter++;
        }
    }
}
