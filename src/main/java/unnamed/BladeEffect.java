/*
 * Animates a row of blade sprites in one of three looks chosen by type, each with its own image
 * from imagePaths. The constructor preloads that image, and launch or reset arms the effect and
 * rewinds every blade. render is then called each frame: it both draws live blades and advances
 * them. In stage 0 blades appear one per call in index order and move out to resting offsets, in
 * stage 1 they move back and die, and the death of the last blade ends the effect; type 2 instead
 * moves blades along a TrigTables path anchored at the launch point and raises finished once its
 * last blade is out.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BladeEffect
{
    /**
     * Indexed by type in both the constructor and render, so the type chooses the image that is
     * loaded and the image that is drawn.
     */
    private String[] imagePaths = {"/res/battle/player/skilleffect/skill2/c3.png", "/res/battle/player/shenglong/c1.png", "/res/battle/player/shenglong/c2.png"};
    /**
     * One state per blade; index order is also spawn order, and each blade's resting offset and
     * clamp grow with its index.
     */
    SpriteState[] blades;
    /**
     * Gates all drawing and updating in render; reset and launch set it, and stage 1 clears it
     * when the highest-index blade dies.
     */
    boolean active;
    /**
     * Set only by type 2, once its last blade has spawned and moved; launch clears it, reset
     * leaves it as it was.
     */
    boolean finished;
    private byte type;
    /**
     * Largest screenY a type-2 blade may take, measured from its launch point; launch sets it to
     * -offsetY.
     */
    private int groundY;
    /**
     * 1 flips the image horizontally; it also chooses left or right spreading for type 0 and the
     * path angle for type 2.
     */
    private byte direction;
    
    /**
     * Allocates count fresh blade states and preloads only this type's image; a type outside 0..2
     * loads nothing.
     */
    public BladeEffect(int count, byte type) {
        this.type = type;
        this.blades = new SpriteState[count];
        for (int i = 0; i < this.blades.length; ++i) {
            this.blades[i] = new SpriteState();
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
    
    /**
     * Re-arms the effect without touching finished or the blades' world positions; every blade
     * goes dead with zero offset and speed, so the next stage-0 render spawns blade 0 first.
     */
    public final void reset(byte direction) {
        this.active = true;
        this.direction = direction;
        for (int i = 0; i < this.blades.length; ++i) {
            this.blades[i].alive = false;
            this.blades[i].screenX = 0;
            this.blades[i].screenY = 0;
            this.blades[i].frame = 0;
        }
    }
    
    /**
     * worldX stores x plus the current camera scroll so a type-2 blade keeps its world position
     * when the camera moves later; types 0 and 1 overwrite worldX when a blade spawns.
     */
    public final void launch(byte direction, short x, short y, int offsetY) {
        this.active = true;
        this.finished = false;
        this.direction = direction;
        for (int i = 0; i < this.blades.length; ++i) {
            this.blades[i].alive = false;
            this.blades[i].worldX = (short)(x + PlayerData.cameraX);
            this.blades[i].worldY = y;
            this.blades[i].frame = 0;
        }
        this.groundY = -offsetY;
    }
    
    // stage 0: blades spawn and spread out; stage 1: blades retract and disappear
    public final void render(final Graphics graphics, final int x, final int baseY, final int offsetY, final int deltaX, final int deltaY, final int stage) {
        if (this.active) {
            // Runs from the last blade to the first, so when blade i looks at blade i-1 it sees
            // i-1's state from the previous call; this makes the spawn chain advance by exactly
            // one blade per call.
            for (int i = this.blades.length - 1; i >= 0; --i) {
                if (this.blades[i].alive) {
                    int flip = 0;
                    if (this.direction == 1) {
                        flip = 1;
                    }
                    // Negative half sizes together with HCENTER | VCENTER center the image on the
                    // computed point.
                    final int clipX = -ImageCache.getImage(this.imagePaths[this.type]).getWidth() / 2;
                    final int clipY = -ImageCache.getImage(this.imagePaths[this.type]).getHeight() / 2;
                    final int width = ImageCache.getImage(this.imagePaths[this.type]).getWidth();
                    final int height = ImageCache.getImage(this.imagePaths[this.type]).getHeight();
                    int drawX = x;
                    // Types 0 and 1 follow the caller's anchor every frame; type 2 replaces it
                    // with its launch position.
                    int drawY = baseY + offsetY;
                    if (this.type == 2) {
                        drawX = this.blades[i].worldX;
                        drawY = this.blades[i].worldY;
                    }
                    // Subtracting cameraX turns screenX, which carries the camera value from spawn
                    // time, back into an offset: a resting type-0 blade with screenX = cameraX - 8
                    // draws 8 px left of x.
                    ImageCache.drawFlipped(graphics, ImageCache.getImage(this.imagePaths[this.type]), this.blades[i].screenX + drawX - PlayerData.cameraX, drawY + this.blades[i].screenY, deltaX, deltaY, clipX, clipY, width, height, Graphics.HCENTER | Graphics.VCENTER, flip);
                }
                // Blade 0 spawns on the first stage-0 call; blade i spawns once blade i-1 spawned
                // on an earlier call and its speed has moved past the spawn value, since launch
                // and reset leave frame at 0.
                if (stage == 0 && !this.blades[i].alive && (i == 0 || (i > 0 && this.blades[i - 1].frame != 5 && this.blades[i - 1].frame > 0))) {
                    // frame doubles as the speed in pixels (or phase steps) per call: it starts at
                    // 5, or 8 for type 2, and grows by one on each update.
                    this.blades[i].frame = 5;
                    this.blades[i].alive = true;
                    if (this.type == 0) {
                        this.blades[i].worldX = (short)PlayerData.cameraX;
                        this.blades[i].worldY = 0;
                    }
                    else if (this.type == 1) {
                        this.blades[i].worldX = (short)PlayerData.cameraX;
                        // Type 1 blades stack downward 8 px apart: blade 0 at 8, blade 2 at 24.
                        this.blades[i].worldY = (short)(8 * (i + 1));
                    }
                    else if (this.type == 2) {
                        this.blades[i].frame = 8;
                        this.blades[i].phase = 0;
                        if (this.direction == 0) {
                            this.blades[i].angle = 60;
                        }
                        else {
                            this.blades[i].angle = 120;
                        }
                    }
                    if (this.type != 2) {
                        this.blades[i].screenX = this.blades[i].worldX;
                        this.blades[i].screenY = this.blades[i].worldY;
                    }
                    else {
                        this.blades[i].screenX = 0;
                        this.blades[i].screenY = 0;
                    }
                }
                if (stage == 0 && this.blades[i].alive) {
                    if (this.type == 0) {
                        if (this.direction == 0) {
                            // The resting target lies 8 px per index past the camera value: blade
                            // 0 at 8 and blade 2 at 24, to the left for direction 0 and to the
                            // right otherwise.
                            this.blades[i].worldX = (short)(-8 * (i + 1) + PlayerData.cameraX);
                        }
                        else {
                            this.blades[i].worldX = (short)(8 * (i + 1) + PlayerData.cameraX);
                        }
                        if (this.direction == 0) {
                            this.blades[i].screenX -= this.blades[i].frame;
                            // The clamp adds a further i*i + 2i, so for direction 0 blade 1 stops
                            // at cameraX - 19 and blade 2 at cameraX - 24 - 8 = cameraX - 32.
                            if (this.blades[i].screenX < this.blades[i].worldX - i * i - i * 2) {
                                this.blades[i].screenX = (short)(this.blades[i].worldX - i * i - i * 2);
                            }
                        }
                        else {
                            this.blades[i].screenX += this.blades[i].frame;
                            if (this.blades[i].screenX > this.blades[i].worldX + i * i + i * 2) {
                                this.blades[i].screenX = (short)(this.blades[i].worldX + i * i + i * 2);
                            }
                        }
                    }
                    else if (this.type == 1) {
                        this.blades[i].screenY += this.blades[i].frame;
                        // A type-1 blade stops at worldY + (i+1)^2 + 2i: blade 0 at 9, blade 1 at
                        // 22, blade 2 at 37.
                        if (this.blades[i].screenY > this.blades[i].worldY + (i + 1) * (i + 1) + i * 2) {
                            this.blades[i].screenY = (short)(this.blades[i].worldY + (i + 1) * (i + 1) + i * 2);
                        }
                    }
                    else if (this.type == 2) {
                        // The position is recomputed from angle and phase on every call, and phase
                        // then grows by the current speed, so the blade speeds up along its path.
                        this.blades[i].screenX = (short)TrigTables.cosScaled(this.blades[i].angle, this.blades[i].phase);
                        this.blades[i].screenY = (short)TrigTables.sinScaled(this.blades[i].angle, this.blades[i].phase);
                        this.blades[i].phase += this.blades[i].frame;
                        // Keeps each blade at most (i+1)^2 + 5i above blade i-1's previous
                        // position (9 px for blade 1), so the trail cannot spread apart upward.
                        if (i > 0 && this.blades[i].screenY < this.blades[i - 1].screenY - (i + 1) * (i + 1) - i * 5) {
                            this.blades[i].screenY = (short)(this.blades[i - 1].screenY - (i + 1) * (i + 1) - i * 5);
                        }
                        if (this.blades[i].screenY > this.groundY) {
                            this.blades[i].screenY = (short)this.groundY;
                        }
                        // phase is already nonzero after the last blade's first update, so
                        // finished is set on the same call that spawns it.
                        if (this.blades[i].phase != 0 && i == this.blades.length - 1) {
                            this.finished = true;
                        }
                    }
                    ++this.blades[i].frame;
                    // Stage-0 speed is capped at 20 per call; stage 1 lets it keep growing.
                    if (this.blades[i].frame > 20) {
                        this.blades[i].frame = 20;
                    }
                }
                // Stage 1 spawns nothing; only blades that are still alive move back.
                if (stage == 1 && this.blades[i].alive) {
                    if (this.type == 0) {
                        if (this.direction == 0) {
                            this.blades[i].screenX += this.blades[i].frame;
                            // Retracts toward the current cameraX; on reaching it the blade dies,
                            // and since screenX is pinned there it last drew at the anchor x.
                            if (this.blades[i].screenX > PlayerData.cameraX) {
                                this.blades[i].screenX = (short)PlayerData.cameraX;
                            }
                        }
                        else {
                            this.blades[i].screenX -= this.blades[i].frame;
                            if (this.blades[i].screenX < PlayerData.cameraX) {
                                this.blades[i].screenX = (short)PlayerData.cameraX;
                            }
                        }
                        if (this.blades[i].screenX == PlayerData.cameraX) {
                            this.blades[i].alive = false;
                            // Only the highest-index blade's death clears active, and that stops
                            // every remaining blade from being drawn or moved.
                            if (i == this.blades.length - 1) {
                                this.active = false;
                            }
                        }
                    }
                    else if (this.type == 1) {
                        this.blades[i].screenY -= this.blades[i].frame;
                        // A type-1 blade dies once it has climbed back to offset 0.
                        if (this.blades[i].screenY < 0) {
                            this.blades[i].screenY = 0;
                            this.blades[i].alive = false;
                            if (i == this.blades.length - 1) {
                                this.active = false;
                            }
                        }
                    }
                    else if (this.type == 2) {
                        this.blades[i].screenX = (short)TrigTables.cosScaled(this.blades[i].angle, this.blades[i].phase);
                        this.blades[i].screenY = (short)TrigTables.sinScaled(this.blades[i].angle, this.blades[i].phase);
                        this.blades[i].phase += this.blades[i].frame;
                        // A type-2 blade keeps moving outward and dies on passing groundY.
                        if (this.blades[i].screenY > this.groundY) {
                            this.blades[i].screenY = (short)this.groundY;
                            this.blades[i].alive = false;
                            if (i == this.blades.length - 1) {
                                this.active = false;
                            }
                        }
                    }
                    ++this.blades[i].frame;
                }
            }
        }
    }
}
