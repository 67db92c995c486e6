package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillEffect2
{
    private String[] imagePaths = {"/res/battle/player/skilleffect/skill2/c3.png", "/res/battle/player/shenglong/c1.png", "/res/battle/player/shenglong/c2.png"};
    SpriteState[] particles;
    boolean active;
    boolean finished;
    private byte type;
    private int limit;
    private byte direction;
    
    public SkillEffect2(int n, byte b) {
        this.type = b;
        this.particles = new SpriteState[n];
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i] = new SpriteState();
        }
        switch (this.type) {
            case 0: {
                ImageCache.loadImage(this.imagePaths[0]);
                break;
            }
            case 1: {
                ImageCache.loadImage(this.imagePaths[1]);
                break;
            }
            case 2: {
                ImageCache.loadImage(this.imagePaths[2]);
                break;
            }
        }
    }
    
    public final void reset(byte direction) {
        this.active = true;
        this.direction = direction;
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i].alive = false;
            this.particles[i].screenX = 0;
            this.particles[i].screenY = 0;
            this.particles[i].frame = 0;
        }
    }
    
    public final void launch(byte direction, short n, short n2, int n3) {
        this.active = true;
        this.finished = false;
        this.direction = direction;
        for (int i = 0; i < this.particles.length; ++i) {
            this.particles[i].alive = false;
            this.particles[i].worldX = (short)(n + PlayerData.cameraX);
            this.particles[i].worldY = n2;
            this.particles[i].frame = 0;
        }
        this.limit = -n3;
    }
    
    // stage 0: particles spawn and spread out; stage 1: particles retract and disappear
    public final void render(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int stage) {
        if (this.active) {
            for (int i = this.particles.length - 1; i >= 0; --i) {
                if (this.particles[i].alive) {
                    int b = 0;
                    if (this.direction == 1) {
                        b = 1;
                    }
                    final int n7 = -ImageCache.getImage(this.imagePaths[this.type]).getWidth() / 2;
                    final int n8 = -ImageCache.getImage(this.imagePaths[this.type]).getHeight() / 2;
                    final int width = ImageCache.getImage(this.imagePaths[this.type]).getWidth();
                    final int height = ImageCache.getImage(this.imagePaths[this.type]).getHeight();
                    int n9 = n;
                    int n10 = n2 + n3;
                    if (this.type == 2) {
                        n9 = this.particles[i].worldX;
                        n10 = this.particles[i].worldY;
                    }
                    ImageCache.drawFlipped(graphics, ImageCache.getImage(this.imagePaths[this.type]), this.particles[i].screenX + n9 - PlayerData.cameraX, n10 + this.particles[i].screenY, n4, n5, n7, n8, width, height, 3, b);
                }
                if (stage == 0 && !this.particles[i].alive && (i == 0 || (i > 0 && this.particles[i - 1].frame != 5 && this.particles[i - 1].frame > 0))) {
                    this.particles[i].frame = 5;
                    this.particles[i].alive = true;
                    if (this.type == 0) {
                        this.particles[i].worldX = (short)PlayerData.cameraX;
                        this.particles[i].worldY = 0;
                    }
                    else if (this.type == 1) {
                        this.particles[i].worldX = (short)PlayerData.cameraX;
                        this.particles[i].worldY = (short)(8 * (i + 1));
                    }
                    else if (this.type == 2) {
                        this.particles[i].frame = 8;
                        this.particles[i].phase = 0;
                        if (this.direction == 0) {
                            this.particles[i].angle = 60;
                        }
                        else {
                            this.particles[i].angle = 120;
                        }
                    }
                    if (this.type != 2) {
                        this.particles[i].screenX = this.particles[i].worldX;
                        this.particles[i].screenY = this.particles[i].worldY;
                    }
                    else {
                        this.particles[i].screenX = 0;
                        this.particles[i].screenY = 0;
                    }
                }
                if (stage == 0 && this.particles[i].alive) {
                    if (this.type == 0) {
                        if (this.direction == 0) {
                            this.particles[i].worldX = (short)(-8 * (i + 1) + PlayerData.cameraX);
                        }
                        else {
                            this.particles[i].worldX = (short)(8 * (i + 1) + PlayerData.cameraX);
                        }
                        if (this.direction == 0) {
                            this.particles[i].screenX -= this.particles[i].frame;
                            if (this.particles[i].screenX < this.particles[i].worldX - i * i - i * 2) {
                                this.particles[i].screenX = (short)(this.particles[i].worldX - i * i - i * 2);
                            }
                        }
                        else {
                            this.particles[i].screenX += this.particles[i].frame;
                            if (this.particles[i].screenX > this.particles[i].worldX + i * i + i * 2) {
                                this.particles[i].screenX = (short)(this.particles[i].worldX + i * i + i * 2);
                            }
                        }
                    }
                    else if (this.type == 1) {
                        this.particles[i].screenY += this.particles[i].frame;
                        if (this.particles[i].screenY > this.particles[i].worldY + (i + 1) * (i + 1) + i * 2) {
                            this.particles[i].screenY = (short)(this.particles[i].worldY + (i + 1) * (i + 1) + i * 2);
                        }
                    }
                    else if (this.type == 2) {
                        this.particles[i].screenX = (short)TrigTables.cosScaled(this.particles[i].angle, this.particles[i].phase);
                        this.particles[i].screenY = (short)TrigTables.sinScaled(this.particles[i].angle, this.particles[i].phase);
                        this.particles[i].phase += this.particles[i].frame;
                        if (i > 0 && this.particles[i].screenY < this.particles[i - 1].screenY - (i + 1) * (i + 1) - i * 5) {
                            this.particles[i].screenY = (short)(this.particles[i - 1].screenY - (i + 1) * (i + 1) - i * 5);
                        }
                        if (this.particles[i].screenY > this.limit) {
                            this.particles[i].screenY = (short)this.limit;
                        }
                        if (this.particles[i].phase != 0 && i == this.particles.length - 1) {
                            this.finished = true;
                        }
                    }
                    ++this.particles[i].frame;
                    if (this.particles[i].frame > 20) {
                        this.particles[i].frame = 20;
                    }
                }
                if (stage == 1 && this.particles[i].alive) {
                    if (this.type == 0) {
                        if (this.direction == 0) {
                            this.particles[i].screenX += this.particles[i].frame;
                            if (this.particles[i].screenX > PlayerData.cameraX) {
                                this.particles[i].screenX = (short)PlayerData.cameraX;
                            }
                        }
                        else {
                            this.particles[i].screenX -= this.particles[i].frame;
                            if (this.particles[i].screenX < PlayerData.cameraX) {
                                this.particles[i].screenX = (short)PlayerData.cameraX;
                            }
                        }
                        if (this.particles[i].screenX == PlayerData.cameraX) {
                            this.particles[i].alive = false;
                            if (i == this.particles.length - 1) {
                                this.active = false;
                            }
                        }
                    }
                    else if (this.type == 1) {
                        this.particles[i].screenY -= this.particles[i].frame;
                        if (this.particles[i].screenY < 0) {
                            this.particles[i].screenY = 0;
                            this.particles[i].alive = false;
                            if (i == this.particles.length - 1) {
                                this.active = false;
                            }
                        }
                    }
                    else if (this.type == 2) {
                        this.particles[i].screenX = (short)TrigTables.cosScaled(this.particles[i].angle, this.particles[i].phase);
                        this.particles[i].screenY = (short)TrigTables.sinScaled(this.particles[i].angle, this.particles[i].phase);
                        this.particles[i].phase += this.particles[i].frame;
                        if (this.particles[i].screenY > this.limit) {
                            this.particles[i].screenY = (short)this.limit;
                            this.particles[i].alive = false;
                            if (i == this.particles.length - 1) {
                                this.active = false;
                            }
                        }
                    }
                    ++this.particles[i].frame;
                }
            }
        }
    }
}
