/*
 * Animates one battle projectile. The constructor fixes its frame range, flight angle, spawn point
 * and attack power in a SpriteState, and render both draws it and, while the scene runs, advances
 * it. Each frame the position is the spawn point plus TrigTables offsets for the angle and the
 * travelled distance phase, which grows by a rising step. Every third running frame the animation
 * segment advances. The flight ends after the fourth segment, below the ground line, on
 * hasReached, or when BattleScene.attackPlayer reports a hit, and the owner list then gets a boom
 * effect at the last position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArrowSprite {
    SpriteState state;
    private String[] frameNames = new String[]{
        "/res/battle/arrow/0.png", "/res/battle/arrow/1.png", "/res/battle/arrow/2.png",
        "/res/battle/arrow/3.png", "/res/battle/arrow/4.png", "/res/battle/arrow/5.png",
        "/res/battle/arrow/6.png", "/res/battle/arrow/7.png", "/res/battle/arrow/f8.png",
        "/res/battle/arrow/f9.png", "/res/battle/arrow/f10.png", "/res/battle/arrow/f11.png",
        "/res/battle/arrow/f12.png", "/res/battle/arrow/f13.png", "/res/battle/arrow/f14.png",
        "/res/battle/arrow/f15.png"
    };
    private byte style;
    /**
     * Receives the boom effect when the flight ends.
     */
    private BattleEffectList owner;

    public ArrowSprite(int attackPower, byte style, BattleEffectList owner, int x, int y, int direction) {
        this.owner = owner;
        // Loads all sixteen frame images up front so render can look them up by index alone.
        ImageCache.loadImages(frameNames);
        state = new SpriteState();
        this.style = style;
        state.kind = (short)direction;
        // First frame index: odd directions add 4 and style adds 8 per unit. For example,
        // direction 3 with style 1 starts at 12 (f12.png), and render shows frames 12 to 15 as
        // segment runs 0 to 3.
        state.speedX = (short)((state.kind % 2 << 2) + (style << 3));
        // flight angle in degrees for each direction
        short[] angles = new short[8];
        angles[1] = 315;
        angles[2] = 270;
        angles[3] = 225;
        angles[4] = 180;
        angles[5] = 135;
        angles[6] = 90;
        angles[7] = 45;
        // Direction 0 keeps the default angle of 0. kind must lie in 0 to 7 or this lookup throws.
        state.angle = angles[state.kind];
        state.segment = 0;
        state.phase = 0;
        state.frame = (short)UiDraw.randomRange(5, 3);
        // Stored in world coordinates by adding the camera offset. Render subtracts the current
        // offset again, so the arrow keeps its world place while the camera scrolls.
        state.worldX = (short)(x + PlayerData.cameraX);
        state.worldY = (short)y;
        // health is the tick threshold between segment steps, and timer carries the attack power
        // into attackPlayer.
        state.health = 1;
        state.alive = true;
        state.timer = attackPower;
    }

    public final void render(Graphics graphics, BattleScene scene) {
        UiDraw.resetClip(graphics);
        if (state.alive) {
            // layer is the index into frameNames: the start index from the constructor plus the
            // current segment.
            state.layer = (short)(state.speedX + state.segment);
            state.screenX = (short)(state.worldX - PlayerData.cameraX + TrigTables.cosScaled(state.angle, state.phase));
            state.screenY = (short)(state.worldY + TrigTables.sinScaled(state.angle, state.phase));
            int height = ImageCache.getImage(frameNames[state.layer]).getHeight();
            // Kinds 0 and 7 draw the frame upright through a clip. When the frame's bottom edge
            // would pass KeyActions.bottomY, the clip height is cut: screenY 100, height 20 and
            // bottomY 105 give a top of 90 and a visible height of 15.
            if (state.kind == 0 || state.kind == 7) {
                if (state.screenY - ImageCache.getImage(frameNames[state.layer]).getHeight() / 2 + height > KeyActions.bottomY) {
                    height = KeyActions.bottomY - (state.screenY - ImageCache.getImage(frameNames[state.layer]).getHeight() / 2);
                }

                graphics.setClip(
                    state.screenX - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2,
                    state.screenY - ImageCache.getImage(frameNames[state.layer]).getHeight() / 2,
                    ImageCache.getImage(frameNames[state.layer]).getWidth(), height
                );
                graphics.drawImage(ImageCache.getImage(frameNames[state.layer]), state.screenX, state.screenY, Graphics.HCENTER | Graphics.VCENTER);
            } else if (state.kind == 1) {
                height = ImageCache.getImage(frameNames[state.layer]).getWidth();
                if (state.screenY - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2 + height > KeyActions.bottomY) {
                    height = KeyActions.bottomY - (state.screenY - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2);
                }

                ImageCache.drawFlipped(
                    graphics,
                    ImageCache.getImage(frameNames[state.layer]),
                    state.screenX,
                    state.screenY,
                    0,
                    0,
                    -ImageCache.getImage(frameNames[state.layer]).getHeight() / 2,
                    -ImageCache.getImage(frameNames[state.layer]).getWidth() / 2,
                    ImageCache.getImage(frameNames[state.layer]).getHeight(),
                    height,
                    Graphics.HCENTER | Graphics.VCENTER,
                    4
                );
            } else if (state.kind == 2 || state.kind == 3) {
                height = ImageCache.getImage(frameNames[state.layer]).getWidth();
                if (state.screenY - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2 + height > KeyActions.bottomY) {
                    height = KeyActions.bottomY - (state.screenY - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2);
                }

                ImageCache.drawFlipped(
                    graphics,
                    ImageCache.getImage(frameNames[state.layer]),
                    state.screenX,
                    state.screenY,
                    0,
                    0,
                    -ImageCache.getImage(frameNames[state.layer]).getHeight() / 2,
                    -ImageCache.getImage(frameNames[state.layer]).getWidth() / 2,
                    ImageCache.getImage(frameNames[state.layer]).getHeight(),
                    height,
                    Graphics.HCENTER | Graphics.VCENTER,
                    5
                );
            } else if (state.kind == 4 || state.kind == 5) {
                // Kinds 4 and 5 measure the vertical extent with the frame height, the same way
                // kinds 0 and 7 do.
                height = ImageCache.getImage(frameNames[state.layer]).getHeight();
                if (state.screenY - ImageCache.getImage(frameNames[state.layer]).getHeight() / 2 + height > KeyActions.bottomY) {
                    height = KeyActions.bottomY - (state.screenY - ImageCache.getImage(frameNames[state.layer]).getHeight() / 2);
                }

                ImageCache.drawFlipped(
                    graphics,
                    ImageCache.getImage(frameNames[state.layer]),
                    state.screenX,
                    state.screenY,
                    0,
                    0,
                    -ImageCache.getImage(frameNames[state.layer]).getWidth() / 2,
                    -ImageCache.getImage(frameNames[state.layer]).getHeight() / 2,
                    ImageCache.getImage(frameNames[state.layer]).getWidth(),
                    height,
                    Graphics.HCENTER | Graphics.VCENTER,
                    1
                );
            } else if (state.kind == 6) {
                height = ImageCache.getImage(frameNames[state.layer]).getWidth();
                if (state.screenY - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2 + height > KeyActions.bottomY) {
                    height = KeyActions.bottomY - (state.screenY - ImageCache.getImage(frameNames[state.layer]).getWidth() / 2);
                }

                ImageCache.drawFlipped(
                    graphics,
                    ImageCache.getImage(frameNames[state.layer]),
                    state.screenX,
                    state.screenY,
                    0,
                    0,
                    -ImageCache.getImage(frameNames[state.layer]).getHeight() / 2,
                    -ImageCache.getImage(frameNames[state.layer]).getWidth() / 2,
                    ImageCache.getImage(frameNames[state.layer]).getHeight(),
                    height,
                    Graphics.HCENTER | Graphics.VCENTER,
                    7
                );
            }

            UiDraw.resetClip(graphics);
            graphics.setColor(16711680);
            // Hit box width switches to the frame height for kinds 2 and 6. The box height is the
            // possibly ground-cut value from above, so a frame clipped at the ground gets a
            // shorter box.
            int width = ImageCache.getImage(frameNames[state.layer]).getWidth();
            if (state.kind == 2 || state.kind == 6) {
                width = ImageCache.getImage(frameNames[state.layer]).getHeight();
            }

            // hit box around the visible part of the arrow
            state.frames[0][0] = (short)(state.screenX - width / 2);
            state.frames[0][1] = (short)(state.screenY - height / 2);
            state.frames[0][2] = (short)(state.screenX - width / 2 + width);
            state.frames[0][3] = (short)(state.screenY - height / 2 + height);
            // Movement only advances while the scene runs, so a paused battle still draws the
            // arrow, frozen in place.
            if (KeyActions.sceneRunning) {
                // The step itself rises by one each frame, so the arrow accelerates: steps 3, 4, 5
                // move phase from 0 to 3, 7, 12.
                state.phase += state.frame;
                state.frame++;
                // With health 1, startX counts 0, 1, 2, the segment advances on the third running
                // frame, and the count restarts.
                if (state.startX > state.health) {
                    state.startX = 0;
                    state.segment++;
                    // The tests run in order, and attackPlayer is only called if the earlier ones
                    // are false. Before death bossStage is false, so reaching segment 4 always
                    // ends the flight.
                    if (((!state.bossStage ? state.segment > 3 : false) || state.screenY > KeyActions.bottomY)
                        || state.hasReached
                        || scene.attackPlayer(
                            state.timer,
                            state.frames,
                            (short)(state.screenX - PlayerData.cameraX),
                            6,
                            0
                        )) {
                        // Clamps the position so the boom is placed on the ground line rather than
                        // below it.
                        if (state.screenY > KeyActions.bottomY) {
                            state.screenY = (short)KeyActions.bottomY;
                        }

                        // With alive false, later render calls skip both drawing and movement.
                        state.bossStage = true;
                        state.alive = false;
                        owner.addBoomEffect(style, state.screenX, state.screenY, 0, (byte)1, true);
                    }
                } else {
                    state.startX++;
                }
            }
        }
    }
}
