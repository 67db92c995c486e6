package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

public final class ParticleLayer extends Layer {
    boolean active;
    private Vector particles = new Vector();

    public final void render(Graphics graphics) {
        UiDraw.resetClip(graphics);
        graphics.setColor(16777215);

        for (int idx = 0; idx < particles.size(); idx++) {
            SlotBank bank;
            if ((bank = (SlotBank)particles.elementAt(idx)).isActive) {
                for (int i = bank.slots.length - 1; i >= 0; i--) {
                    if (bank.slots[i].alive) {
                        graphics.fillArc(
                            bank.slots[i].screenX - PlayerData.cameraX, bank.slots[i].screenY, bank.slots[i].layer << 1, bank.slots[i].layer << 1, 0, 360
                        );
                    }
                }

                if (KeyActions.sceneRunning) {
                    boolean releaseAll = active;
                    SlotBank mover = bank;
                    boolean countAll = releaseAll;
                    SlotBank spawner = bank;

                    // spawn at most one new particle per frame
                    for (int i = 0; i < spawner.slots.length; i++) {
                        if (spawner.baseW < spawner.width && !spawner.slots[i].alive) {
                            spawner.slots[i].alive = true;
                            spawner.slots[i].worldX = (short)(
                                spawner.originX - spawner.baseX / 2 + spawner.baseX / spawner.slots.length * i + UiDraw.randomRange(0, 5) + PlayerData.cameraX
                            );
                            spawner.slots[i].worldY = (short)spawner.originY;
                            spawner.slots[i].tier = (byte)(i % 3);
                            spawner.slots[i].layer = (byte)UiDraw.randomRange(1, 2);
                            spawner.slots[i].startX = 0;
                            spawner.slots[i].health = (byte)UiDraw.randomRange(3, 3);
                            spawner.slots[i].frame = (byte)UiDraw.randomRange(2, 1);
                            spawner.slots[i].screenX = spawner.slots[i].worldX;
                            spawner.slots[i].screenY = spawner.slots[i].worldY;
                            if (spawner.horizontalAnchor != 2 || countAll) {
                                spawner.baseW++;
                            }
                            break;
                        }
                    }

                    for (int j = 0; j < mover.slots.length; j++) {
                        if (mover.slots[j].alive) {
                            switch (mover.slots[j].tier) {
                                case 0:
                                    mover.slots[j].screenX = (short)(mover.slots[j].screenX - mover.slots[j].frame / 2);
                                    break;
                                case 2:
                                    mover.slots[j].screenX = (short)(mover.slots[j].screenX + mover.slots[j].frame / 2);
                            }

                            mover.slots[j].screenY = (short)(mover.slots[j].screenY - mover.slots[j].frame);
                            if (mover.horizontalAnchor == 0) {
                                mover.slots[j].frame++;
                            }

                            mover.slots[j].startX++;
                            if (mover.slots[j].startX > mover.slots[j].health) {
                                if (mover.slots[j].tier == 0) {
                                    mover.slots[j].tier = 2;
                                } else if (mover.slots[j].tier == 2) {
                                    mover.slots[j].tier = 0;
                                } else {
                                    mover.slots[j].tier = (byte)UiDraw.randomRange(0, 2);
                                }

                                mover.slots[j].health = (byte)UiDraw.randomRange(3, 3);
                                mover.slots[j].startX = 0;
                            }

                            if (mover.slots[j].screenY < mover.slots[j].worldY - mover.baseY) {
                                mover.slots[j].alive = false;

                                for (int k = 0; k < mover.slots.length; k++) {
                                    if (mover.slots[k].alive) {
                                        break;
                                    }

                                    if (k == mover.slots.length - 1) {
                                        mover.isActive = false;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                particles.removeElementAt(idx--);
            }
        }
    }

    public final void addEmitter(int originX, int originY, int left, int top, int width, byte depth) {
        particles.addElement(new SlotBank(originX, originY, left, top, width, depth));
    }
}
