/*
 * Draws and drives a charging energy ball in battle. Particles spiral into a centre, each absorbed
 * one grows the ball, and once all are absorbed it bursts with an expanding ring and then acts by
 * mode. Depending on mode it releases a timed volley of ArrowSprite objects into the shared arrows
 * vector, falls in an arc, flies along an angle until it meets the player or the ground, or
 * releases a fixed burst at once. drawAndUpdate is called once per frame: it draws first, then
 * advances state only while KeyActions.sceneRunning is true, and clears active when the bomb is
 * done.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;

public final class Bomb extends engineModule.Layer {
        /**
         * Six reusable slots; particles are recycled through them until particleTotal have been
         * spawned, and the array is dropped after the burst.
         */
        private SpriteState[] particles = new SpriteState[6];
        private int centerX;
        private int centerY;
        private int attackPower;
        /**
         * Selects post-burst behaviour: 0 timed volley, 1 arcing fall, 2 aimed flight, 3 flight at
         * fixed angle 90, 4 instant triple release; other values do nothing after the burst.
         */
        private byte mode;
        /**
         * In mode 1, 0 moves the ball toward larger x and any other value toward smaller x.
         */
        private byte direction;
        /**
         * Vertical displacement built up only in mode 1, added to every drawn y, to the hitbox and
         * to each released arrow.
         */
        private int offsetY;
        private int velocityY;
        private int velocityX;
        private int innerColor = 0xFF9700;
        private int outerColor = 0xFF5700;
        /**
         * Count of particles spawned and also of particles that must be absorbed before the burst;
         * with radius starting at 0 this makes peakRadius 20.
         */
        private int particleTotal = 20;
        private int spawnCount = 0;
        private int maxShots = 8;
        private int shotsFired = 0;
        private int absorbedCount = 0;
        private int angle;
        boolean active;
        private byte arrowStyle;
        /**
         * Counts updates between volley shots in mode 0.
         */
        private int fireTimer = 0;
        /**
         * The timer must exceed this, so with 1 a shot fires on every third update (timer 0, 1,
         * then 2 fires and resets).
         */
        private int fireInterval = 1;
        /**
         * Passed as the last argument to each mode 0 ArrowSprite, cycling 0 to 7.
         */
        private int shellIndex;
        private int targetX;
        private int targetY;
        private int startX;
        private int startY;
        /**
         * Distance travelled along angle in mode 2 or 3 flight, growing by 5 per update, so flight
         * lasts at most 42 updates before reaching 210.
         */
        private int progress;
        private boolean finishedGrowing;
        /**
         * Alternates 0 and 1 each update so the ball flickers by one pixel.
         */
        private int pulse;
        private int radius;
        private int ringRadius;
        /**
         * Added to ringRadius each update and itself grown by 10, so the ring accelerates.
         */
        private int ringGrowth;
        private boolean exploded;
        /**
         * Radius at the moment of the burst, used as the full size when mode 0 shrinks the ball
         * per shot.
         */
        private int peakRadius;
        /**
         * One box as left, top, right, bottom in screen pixels around the outer circle, refreshed
         * every draw and handed to the player hit test.
         */
        private short[][] hitBox = new short[1][4];

        /**
         * Stores x plus the camera offset as a world x, so later camera scrolling moves the bomb
         * on screen; y is kept as given.
         */
        private void initialize(int attackPower, int x, int y) {
                this.attackPower = attackPower;
                this.centerX = x + PlayerData.cameraX;
                this.centerY = y;

                for(int index = 0; index < this.particles.length; ++index) {
                        this.particles[index] = new SpriteState();
                }

                this.active = true;
        }

        /**
         * Keeps the default orange colours and arrow style 0; launchSpeed is negated so a mode 1
         * bomb first rises before falling.
         */
        public Bomb(int attackPower, int x, int y, byte mode, byte direction, int launchSpeed, int spare) {
                this.mode = mode;
                this.direction = direction;
                this.velocityY = -launchSpeed;
                this.velocityX = 5;
                this.initialize(attackPower, x, y);
        }

        /**
         * Uses the caller's colour for the inner fill with a fixed outer colour, and arrow style 1
         * for every arrow it releases.
         */
        public Bomb(int attackPower, byte variant, int x, int y, int color, int spareColor, byte mode, byte direction, int launchSpeed, int spare) {
                this.innerColor = color;
                this.outerColor = 0x7BEC;
                this.arrowStyle = 1;
                this.mode = mode;
                this.direction = direction;
                this.velocityY = -launchSpeed;
                this.velocityX = 5;
                this.initialize(attackPower, x, y);
        }

        /**
         * aimX and aimY are read only in mode 2 at the moment of the burst, and scene only during
         * mode 2 or 3 flight.
         */
        public final void drawAndUpdate(Graphics g, BattleEffectList effects, Vector arrows, int aimX, int aimY, BattleScene scene) {
                UiDraw.resetClip(g);
                g.setColor(this.outerColor);
                // The outer circle is 2 pixels wider than the inner fill, giving a one-pixel rim;
                // both are centred by subtracting half of radius plus pulse.
                g.fillArc(this.centerX - PlayerData.cameraX - 1 - this.radius / 2 - this.pulse / 2, this.centerY - 1 - this.radius / 2 - this.pulse / 2 + this.offsetY, 2 + this.radius + this.pulse, 2 + this.radius + this.pulse, 0, 360);
                g.setColor(this.innerColor);
                g.fillArc(this.centerX - PlayerData.cameraX - this.radius / 2 - this.pulse / 2, this.centerY - this.radius / 2 - this.pulse / 2 + this.offsetY, 0 + this.radius + this.pulse, 0 + this.radius + this.pulse, 0, 360);
                // Matches the outer circle's bounds exactly, converting its x and width into left
                // and right edges.
                this.hitBox[0][0] = (short)(this.centerX - PlayerData.cameraX - 1 - this.radius / 2 - this.pulse / 2);
                this.hitBox[0][1] = (short)(this.centerY - 1 - this.radius / 2 - this.pulse / 2 + this.offsetY);
                this.hitBox[0][2] = (short)(this.centerX - PlayerData.cameraX - 1 - this.radius / 2 - this.pulse / 2 + (2 + this.radius + this.pulse));
                this.hitBox[0][3] = (short)(this.centerY - 1 - this.radius / 2 - this.pulse / 2 + this.offsetY + (2 + this.radius + this.pulse));
                int index;
                if (!this.exploded) {
                        for(index = 0; index < this.particles.length; ++index) {
                                if (this.particles[index].alive) {
                                        g.setColor(this.outerColor);
                                        // Particles are drawn the same way as the ball, with layer
                                        // as the inner diameter.
                                        g.fillArc(this.particles[index].screenX - PlayerData.cameraX - 1, this.particles[index].screenY - 1, this.particles[index].layer + 2, this.particles[index].layer + 2, 0, 360);
                                        g.setColor(this.innerColor);
                                        g.fillArc(this.particles[index].screenX - PlayerData.cameraX, this.particles[index].screenY, this.particles[index].layer, this.particles[index].layer, 0, 360);
                                }
                        }
                } else if (!this.finishedGrowing) {
                        // After the burst the ring is drawn only until it has grown to screen
                        // width.
                        g.setColor(0x411BB1);
                        g.drawArc(this.centerX - PlayerData.cameraX - 1 - this.radius / 2 - this.ringRadius / 2, this.centerY - 1 - this.radius / 2 - this.ringRadius / 2, 2 + this.radius + this.ringRadius, 2 + this.radius + this.ringRadius, 0, 360);
                        g.setColor(0xF0EBFE);
                        g.drawArc(this.centerX - PlayerData.cameraX - this.radius / 2 - this.ringRadius / 2, this.centerY - this.radius / 2 - this.ringRadius / 2, 0 + this.radius + this.ringRadius, 0 + this.radius + this.ringRadius, 0, 360);
                }

                // While the scene is paused the ball is still drawn but nothing moves or spawns.
                if (!KeyActions.sceneRunning) {
                        return;
                }

                ++this.pulse;
                if (this.pulse > 1) {
                        this.pulse = 0;
                }

                if (!this.exploded) {
                        // At most one particle is spawned per update, into the first free slot.
                        if (this.spawnCount < this.particleTotal) {
                                for(index = 0; index < this.particles.length; ++index) {
                                        if (!this.particles[index].alive) {
                                                this.particles[index].alive = true;
                                                // Slots are spread 60 degrees apart (360 / 6 times
                                                // slot number plus one) with a random jitter added.
                                                this.particles[index].angle = (short)(360 / this.particles.length * (index + 1) + UiDraw.randomRange(-5, 10));
                                                this.particles[index].phase = (short)UiDraw.randomRange(20, 20);
                                                // Entry 0 stays zero while entries 1 to 5 hold 2 to
                                                // 6; the pick indexes 0 through length - 1.
                                                int[] sizes = new int[6];
                                                sizes[1] = 2;
                                                sizes[2] = 3;
                                                sizes[3] = 4;
                                                sizes[4] = 5;
                                                sizes[5] = 6;
                                                this.particles[index].layer = (short)sizes[UiDraw.randomRange(0, sizes.length - 1)];
                                                // frame is how much phase shrinks per update,
                                                // setting how fast this particle falls inward.
                                                this.particles[index].frame = (short)UiDraw.randomRange(3, 2);
                                                ++this.spawnCount;
                                                break;
                                        }
                                }
                        }

                        for(index = 0; index < this.particles.length; ++index) {
                                if (this.particles[index].alive) {
                                        // Adding and then subtracting cameraX cancels, so screenX
                                        // ends up as centerX plus the cosine offset, in the same
                                        // world x space that drawing converts back.
                                        this.particles[index].worldX = (short)(this.centerX + PlayerData.cameraX);
                                        this.particles[index].worldY = (short)this.centerY;
                                        this.particles[index].screenX = (short)(this.particles[index].worldX - PlayerData.cameraX + TrigTables.cosScaled(this.particles[index].angle, this.particles[index].phase));
                                        // The vertical offset uses half the phase, so each orbit
                                        // is flattened to half its width.
                                        this.particles[index].screenY = (short)(this.particles[index].worldY + TrigTables.sinScaled(this.particles[index].angle, this.particles[index].phase / 2));
                                        this.particles[index].phase -= this.particles[index].frame;
                                        if (this.particles[index].phase <= 0) {
                                                this.particles[index].phase = 0;
                                                this.particles[index].alive = false;
                                                ++this.absorbedCount;
                                                // Each absorbed particle widens the ball by one
                                                // pixel, so the burst happens at radius 20.
                                                ++this.radius;
                                                if (this.absorbedCount >= this.particleTotal) {
                                                        this.exploded = true;
                                                        this.peakRadius = this.radius;
                                                        if (this.mode == 2 || this.mode == 3) {
                                                                if (this.mode == 2) {
                                                                        // The aim is taken once, at the burst, from the
                                                                        // ball's screen position toward a point 40 pixels
                                                                        // above the given aim point.
                                                                        this.angle = TrigTables.angleBetween(this.centerX - PlayerData.cameraX, this.currentY(), aimX, aimY - 40);
                                                                } else if (this.mode == 3) {
                                                                        this.angle = 90;
                                                                }

                                                                // The flight origin is fixed here, and later updates
                                                                // place the ball from it rather than accumulating
                                                                // steps.
                                                                this.startX = this.centerX;
                                                                this.startY = this.currentY();
                                                                this.progress = 0;
                                                        }
                                                }
                                        }
                                }
                        }
                } else {
                        // The particles are not read after the burst, so the array is released.
                        if (this.particles != null) {
                                this.particles = null;
                        }

                        if (!this.finishedGrowing) {
                                // Example: growth 0, 10, 20, 30 gives ringRadius 0, 10, 30, 60;
                                // growth stops once the ring's diameter reaches screen width.
                                if (2 + this.radius + this.ringRadius < GameCanvas.screenWidth) {
                                        this.ringRadius += this.ringGrowth;
                                        this.ringGrowth += 10;
                                } else {
                                        this.finishedGrowing = true;
                                }
                        }

                        if (this.mode == 0) {
                                if (this.shotsFired < this.maxShots) {
                                        if (this.fireTimer > this.fireInterval) {
                                                arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, this.shellIndex++));
                                                ++this.shotsFired;
                                                // After each shot the size is recomputed from shots
                                                // left, total shots and peakRadius, so the ball
                                                // shrinks as the volley empties it.
                                                this.radius = UiDraw.scaleProportion(this.maxShots - this.shotsFired, this.maxShots, this.peakRadius);
                                                if (this.shellIndex > 7) {
                                                        this.shellIndex = 0;
                                                }

                                                this.fireTimer = 0;
                                        } else {
                                                ++this.fireTimer;
                                        }
                                } else {
                                        // Once all eight shots are out the bomb ends.
                                        this.active = false;
                                }
                        } else if (this.mode == 1) {
                                // Example with launchSpeed 6: offsetY moves by -6, -5, ... so it
                                // rises six updates and then falls, while x steps 2 pixels at
                                // first and up to 7 once velocityX caps at 15.
                                if (this.direction == 0) {
                                        this.centerX += this.velocityX / 2;
                                } else {
                                        this.centerX -= this.velocityX / 2;
                                }

                                this.offsetY += this.velocityY;
                                ++this.velocityY;
                                ++this.velocityX;
                                if (this.velocityX > 15) {
                                        this.velocityX = 15;
                                }

                                if (this.centerY + this.offsetY >= KeyActions.bottomY) {
                                        // Pinning centerY against offsetY puts the drawn ball
                                        // exactly on bottomY before two arrows are released.
                                        this.centerY = KeyActions.bottomY - this.offsetY;
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 1));
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 3));
                                        this.active = false;
                                }
                        } else if (this.mode != 2 && this.mode != 3) {
                                if (this.mode == 4) {
                                        // Mode 4 releases three arrows in the first update after
                                        // the burst and ends at once.
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 7));
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 6));
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 5));
                                        this.active = false;
                                }
                        } else {
                                // Position is recomputed from the fixed origin each update:
                                // centerX becomes startX plus the cosine term and centerY startY
                                // plus the sine term, both at distance progress.
                                this.targetX = (short)(this.startX + PlayerData.cameraX);
                                this.targetY = (short)this.startY;
                                this.centerX = (short)(this.targetX - PlayerData.cameraX + TrigTables.cosScaled(this.angle, this.progress));
                                this.centerY = (short)(this.targetY + TrigTables.sinScaled(this.angle, this.progress));
                                this.progress += 5;
                                // the hit test only runs while the bomb is still in flight
                                if (this.centerY >= KeyActions.bottomY || this.progress >= 210 || scene.attackPlayer(this.attackPower, this.hitBox, (short)(this.centerX - PlayerData.cameraX), 6, 0)) {
                                        if (this.centerY >= KeyActions.bottomY) {
                                                this.centerY = KeyActions.bottomY;
                                        }

                                        if (this.progress > 210) {
                                                this.progress = 210;
                                        }

                                        this.active = false;
                                        // Every mode 2 or 3 ending releases two arrows, and mode 2
                                        // adds two more.
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 1));
                                        arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 3));
                                        if (this.mode == 2) {
                                                arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 5));
                                                arrows.addElement(new ArrowSprite(this.attackPower, this.arrowStyle, effects, this.centerX - PlayerData.cameraX, this.centerY + this.offsetY, 7));
                                        }
                                }
                        }
                }

        }

        /**
         * Drawn y of the ball, including the mode 1 vertical displacement.
         */
        private int currentY() {
                return this.centerY + this.offsetY;
        }
}
