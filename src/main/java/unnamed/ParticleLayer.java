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
            ParticleEmitter bank;
            if ((bank = (ParticleEmitter)particles.elementAt(idx)).isActive) {
                for (int i = bank.particles.length - 1; i >= 0; i--) {
                    if (bank.particles[i].alive) {
                        graphics.fillArc(
                            bank.particles[i].screenX - PlayerData.cameraX, bank.particles[i].screenY, bank.particles[i].layer << 1, bank.particles[i].layer << 1, 0, 360
                        );
                    }
                }

                if (KeyActions.sceneRunning) {
                    boolean releaseAll = active;
                    ParticleEmitter mover = bank;
                    boolean countAll = releaseAll;
                    ParticleEmitter spawner = bank;

                    // spawn at most one new particle per frame
                    for (int i = 0; i < spawner.particles.length; i++) {
                        if (spawner.spawnedCount < spawner.maxCount && !spawner.particles[i].alive) {
                            spawner.particles[i].alive = true;
                            spawner.particles[i].worldX = (short)(
                                spawner.originX - spawner.spreadWidth / 2 + spawner.spreadWidth / spawner.particles.length * i + UiDraw.randomRange(0, 5) + PlayerData.cameraX
                            );
                            spawner.particles[i].worldY = (short)spawner.originY;
                            spawner.particles[i].tier = (byte)(i % 3);
                            spawner.particles[i].layer = (byte)UiDraw.randomRange(1, 2);
                            spawner.particles[i].startX = 0;
                            spawner.particles[i].health = (byte)UiDraw.randomRange(3, 3);
                            spawner.particles[i].frame = (byte)UiDraw.randomRange(2, 1);
                            spawner.particles[i].screenX = spawner.particles[i].worldX;
                            spawner.particles[i].screenY = spawner.particles[i].worldY;
                            if (spawner.mode != 2 || countAll) {
                                spawner.spawnedCount++;
                            }
                            break;
                        }
                    }

                    for (int j = 0; j < mover.particles.length; j++) {
                        if (mover.particles[j].alive) {
                            switch (mover.particles[j].tier) {
                                case 0:
                                    mover.particles[j].screenX = (short)(mover.particles[j].screenX - mover.particles[j].frame / 2);
                                    break;
                                case 2:
                                    mover.particles[j].screenX = (short)(mover.particles[j].screenX + mover.particles[j].frame / 2);
                            }

                            mover.particles[j].screenY = (short)(mover.particles[j].screenY - mover.particles[j].frame);
                            if (mover.mode == 0) {
                                mover.particles[j].frame++;
                            }

                            mover.particles[j].startX++;
                            if (mover.particles[j].startX > mover.particles[j].health) {
                                if (mover.particles[j].tier == 0) {
                                    mover.particles[j].tier = 2;
                                } else if (mover.particles[j].tier == 2) {
                                    mover.particles[j].tier = 0;
                                } else {
                                    mover.particles[j].tier = (byte)UiDraw.randomRange(0, 2);
                                }

                                mover.particles[j].health = (byte)UiDraw.randomRange(3, 3);
                                mover.particles[j].startX = 0;
                            }

                            if (mover.particles[j].screenY < mover.particles[j].worldY - mover.riseHeight) {
                                mover.particles[j].alive = false;

                                for (int k = 0; k < mover.particles.length; k++) {
                                    if (mover.particles[k].alive) {
                                        break;
                                    }

                                    if (k == mover.particles.length - 1) {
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
        particles.addElement(new ParticleEmitter(originX, originY, left, top, width, depth));
    }
}
