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

                if (KeyActions.musicEnabled) {

                    // spawn at most one new particle per frame
                    for (int i = 0; i < bank.slots.length; i++) {
                        if (bank.baseW < bank.width && !bank.slots[i].alive) {
                            bank.slots[i].alive = true;
                            bank.slots[i].worldX = (short)(
                                bank.originX - bank.baseX / 2 + bank.baseX / bank.slots.length * i + UiDraw.randomRange(0, 5) + PlayerData.cameraX
                            );
                            bank.slots[i].worldY = (short)bank.originY;
                            bank.slots[i].tier = (byte)(i % 3);
                            bank.slots[i].layer = (byte)UiDraw.randomRange(1, 2);
                            bank.slots[i].startX = 0;
                            bank.slots[i].health = (byte)UiDraw.randomRange(3, 3);
                            bank.slots[i].frame = (byte)UiDraw.randomRange(2, 1);
                            bank.slots[i].screenX = bank.slots[i].worldX;
                            bank.slots[i].screenY = bank.slots[i].worldY;
                            if (bank.horizontalAnchor != 2 || stopping) {
                                bank.baseW++;
                            }
                            break;
                        }
                    }

                    for (int j = 0; j < bank.slots.length; j++) {
                        if (bank.slots[j].alive) {
                            switch (bank.slots[j].tier) {
                                case 0:
                                    bank.slots[j].screenX = (short)(bank.slots[j].screenX - bank.slots[j].frame / 2);
                                    break;
                                case 2:
                                    bank.slots[j].screenX = (short)(bank.slots[j].screenX + bank.slots[j].frame / 2);
                            }

                            bank.slots[j].screenY = (short)(bank.slots[j].screenY - bank.slots[j].frame);
                            if (bank.horizontalAnchor == 0) {
                                bank.slots[j].frame++;
                            }

                            bank.slots[j].startX++;
                            if (bank.slots[j].startX > bank.slots[j].health) {
                                if (bank.slots[j].tier == 0) {
                                    bank.slots[j].tier = 2;
                                } else if (bank.slots[j].tier == 2) {
                                    bank.slots[j].tier = 0;
                                } else {
                                    bank.slots[j].tier = (byte)UiDraw.randomRange(0, 2);
                                }

                                bank.slots[j].health = (byte)UiDraw.randomRange(3, 3);
                                bank.slots[j].startX = 0;
                            }

                            if (bank.slots[j].screenY < bank.slots[j].worldY - bank.baseY) {
                                bank.slots[j].alive = false;

                                for (int k = 0; k < bank.slots.length; k++) {
                                    if (bank.slots[k].alive) {
                                        break;
                                    }

                                    if (k == bank.slots.length - 1) {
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
        particles.addElement(new SlotBank(originX, originY, spreadWidth, riseHeight, count, mode));
    }
}
