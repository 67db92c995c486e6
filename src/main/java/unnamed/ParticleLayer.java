/*
 * Animates a list of particle emitters as white dots rising from a base line. render draws every
 * live particle. While the scene runs, it also spawns at most one particle per emitter per frame,
 * moves each one upward with sideways drift, and kills those that rise beyond riseHeight. An
 * emitter left with no live particle is marked inactive and removed on the next render. The
 * stopping flag makes mode 2 emitters start counting spawns, so they can run out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

public final class ParticleLayer extends Layer {
    boolean stopping;
    private Vector particles = new Vector();

    public final void render(Graphics graphics) {
        UiDraw.resetClip(graphics);
        graphics.setColor(16777215);

        // idx steps back after a removal so the element shifted into the freed slot is not
        // skipped.
        for (int idx = 0; idx < particles.size(); idx++) {
            ParticleEmitter bank;
            if ((bank = (ParticleEmitter)particles.elementAt(idx)).isActive) {
                for (int i = bank.particles.length - 1; i >= 0; i--) {
                    if (bank.particles[i].alive) {
                        // Positions are in world space, so subtracting cameraX scrolls the dots
                        // with the view. The dot is drawn layer * 2 pixels wide.
                        graphics.fillArc(
                            bank.particles[i].screenX - PlayerData.cameraX, bank.particles[i].screenY, bank.particles[i].layer << 1, bank.particles[i].layer << 1, 0, 360
                        );
                    }
                }

                if (KeyActions.sceneRunning) {

                    // spawn at most one new particle per frame
                    for (int i = 0; i < bank.particles.length; i++) {
                        if (bank.spawnedCount < bank.maxCount && !bank.particles[i].alive) {
                            bank.particles[i].alive = true;
                            // Spawn slots spread evenly across spreadWidth centred on originX. For
                            // example, spreadWidth 100 with 10 slots puts slot 3 at originX - 50 +
                            // 30 plus random jitter, and cameraX converts the result to world
                            // space.
                            bank.particles[i].worldX = (short)(
                                bank.originX - bank.spreadWidth / 2 + bank.spreadWidth / bank.particles.length * i + UiDraw.randomRange(0, 5) + PlayerData.cameraX
                            );
                            bank.particles[i].worldY = (short)bank.originY;
                            // tier picks the drift by slot index mod 3: 0 drifts left, 2 drifts
                            // right, 1 rises straight.
                            bank.particles[i].tier = (byte)(i % 3);
                            bank.particles[i].layer = (byte)UiDraw.randomRange(1, 2);
                            bank.particles[i].startX = 0;
                            bank.particles[i].health = (byte)UiDraw.randomRange(3, 3);
                            bank.particles[i].frame = (byte)UiDraw.randomRange(2, 1);
                            bank.particles[i].screenX = bank.particles[i].worldX;
                            bank.particles[i].screenY = bank.particles[i].worldY;
                            // Mode 2 counts spawns only after stopping is set, so until then it
                            // keeps refilling dead slots without limit.
                            if (bank.mode != 2 || stopping) {
                                bank.spawnedCount++;
                            }
                            break;
                        }
                    }

                    for (int j = 0; j < bank.particles.length; j++) {
                        if (bank.particles[j].alive) {
                            switch (bank.particles[j].tier) {
                                case 0:
                                    // Sideways drift is half the rising speed.
                                    bank.particles[j].screenX = (short)(bank.particles[j].screenX - bank.particles[j].frame / 2);
                                    break;
                                case 2:
                                    bank.particles[j].screenX = (short)(bank.particles[j].screenX + bank.particles[j].frame / 2);
                            }

                            bank.particles[j].screenY = (short)(bank.particles[j].screenY - bank.particles[j].frame);
                            // Mode 0 particles speed up by one each frame; other modes keep their
                            // initial speed.
                            if (bank.mode == 0) {
                                bank.particles[j].frame++;
                            }

                            // After health + 1 frames a drifting particle swaps sides and a
                            // straight one rerolls its tier, then a new interval is drawn.
                            bank.particles[j].startX++;
                            if (bank.particles[j].startX > bank.particles[j].health) {
                                if (bank.particles[j].tier == 0) {
                                    bank.particles[j].tier = 2;
                                } else if (bank.particles[j].tier == 2) {
                                    bank.particles[j].tier = 0;
                                } else {
                                    bank.particles[j].tier = (byte)UiDraw.randomRange(0, 2);
                                }

                                bank.particles[j].health = (byte)UiDraw.randomRange(3, 3);
                                bank.particles[j].startX = 0;
                            }

                            // A particle dies once it is more than riseHeight above its spawn
                            // line.
                            if (bank.particles[j].screenY < bank.particles[j].worldY - bank.riseHeight) {
                                bank.particles[j].alive = false;

                                // Scans from slot 0 and stops at the first live slot. Only
                                // reaching the last slot with none alive marks the emitter
                                // inactive.
                                for (int k = 0; k < bank.particles.length; k++) {
                                    if (bank.particles[k].alive) {
                                        break;
                                    }

                                    if (k == bank.particles.length - 1) {
                                        bank.isActive = false;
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

    public final void addEmitter(int originX, int originY, int spreadWidth, int riseHeight, int count, byte mode) {
        particles.addElement(new ParticleEmitter(originX, originY, spreadWidth, riseHeight, count, mode));
    }
}
