/*
 * Shows a scene with a tiled background, a waiting player figure and a monster that can dissolve
 * into strips. enter clears the image cache, loads the scene's images, builds a screen-sized
 * offscreen buffer, one particle emitter and the strips, and flags the scene as loaded. Each
 * render tiles two background images into the buffer, copies it to the screen with the shake
 * offset, and draws the player. It then draws either the whole monster or, once the task is
 * completed, its shrinking strips, with the particles on top. update pushes the talk17 dialog once
 * after PlayerData.sceneReady turns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class CaveScene extends Layer {
    private Image buffer;
    private Image backgroundImage;
    private String[] backgroundNames = new String[]{"/res/battle/bg/cave/0.png", "/res/battle/bg/cave/1.png"};
    private String[] frameNames = new String[]{"/res/battle/monster/heilong/0.png", "/res/battle/player/wait/d1.png"};
    private ParticleLayer particles;
    private Strip[] strips;
    private Graphics bufferGraphics;
    private boolean talkShown = false;

    public CaveScene() {
        super(new LoadingScreen((byte)0));
    }

    public final void enter() {
        // Clearing first drops images from earlier scenes before this scene's four are loaded.
        ImageCache.clear();
        ImageCache.loadImages(backgroundNames);
        ImageCache.loadImages(frameNames);
        buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        bufferGraphics = buffer.getGraphics();
        particles = new ParticleLayer();
        // Mode 2 keeps this emitter respawning until particles.stopping is set, which happens when
        // the last strip vanishes.
        particles.addEmitter(GameCanvas.screenWidth - 50, GameCanvas.screenHeight / 2 + 80, 100, 80, 10, (byte)2);
        // One strip per five pixels of monster height; a 100-pixel image gives 20 strips of 5
        // pixels each.
        strips = new Strip[ImageCache.getImage(frameNames[0]).getHeight() / 5];

        for (int i = 0; i < strips.length; i++) {
            strips[i] = new Strip();
            strips[i].enabled = true;
            strips[i].cutHeight = (byte)UiDraw.randomRange(0, 1);
        }

        PlayerData.sceneLoaded = true;
    }

    public final void render(Graphics graphics) {
        bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.backgroundImage = ImageCache.getImage(this.backgroundNames[0]);
        // The loop tiles background 0 along the top of the buffer from i = -1 up to 2 *
        // screenWidth / tileWidth; a 240-wide screen with 60-wide tiles draws tiles -1 through 8.
        // On exit it tiles background 1 along the bottom and finishes the frame.
        int i = -1;

        while (true) {
            if (i >= 2 * GameCanvas.screenWidth / this.backgroundImage.getWidth() + 1) {
                this.backgroundImage = ImageCache.getImage(this.backgroundNames[1]);

                for (i = -1; i < 2 * GameCanvas.screenWidth / this.backgroundImage.getWidth() + 1; i++) {
                    this.bufferGraphics
                        .drawImage(
                            this.backgroundImage,
                            PlayerData.shakeX + i * this.backgroundImage.getWidth(),
                            GameCanvas.screenHeight - this.backgroundImage.getHeight() + PlayerData.shakeY,
                            Graphics.TOP | Graphics.LEFT
                        );
                }

                // Resets the clip so no clip set earlier on this Graphics narrows the buffer copy.
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                graphics.drawImage(this.buffer, PlayerData.shakeX, PlayerData.shakeY, Graphics.TOP | Graphics.LEFT);
                // Player figure sits 20 px left of centre, with its bottom on KeyActions.bottomY.
                graphics.drawImage(
                    ImageCache.getImage(this.frameNames[1]), GameCanvas.screenWidth / 2 - 20, KeyActions.bottomY, Graphics.BOTTOM | Graphics.HCENTER
                );
                if (!GameState.taskCompleted) {
                    graphics.drawImage(
                        ImageCache.getImage(this.frameNames[0]),
                        GameCanvas.screenWidth,
                        GameCanvas.screenHeight / 2,
                        Graphics.TOP | Graphics.RIGHT
                    );
                } else {
                    // the monster vanishes strip by strip; the last strip starts the particles
                    for (i = 0; i < this.strips.length; i++) {
                        Strip strip;
                        if ((strip = this.strips[i]).enabled) {
                            // Strip i clips a band that starts i band-heights below the monster's
                            // top and is shortened by cutHeight. The whole monster image is
                            // redrawn through each band.
                            graphics.setClip(
                                GameCanvas.screenWidth - 100,
                                GameCanvas.screenHeight / 2
                                    + i * (ImageCache.getImage(this.frameNames[0]).getHeight() / this.strips.length),
                                100,
                                ImageCache.getImage(this.frameNames[0]).getHeight() / this.strips.length - strip.cutHeight
                            );
                            graphics.drawImage(
                                ImageCache.getImage(this.frameNames[0]),
                                GameCanvas.screenWidth,
                                GameCanvas.screenHeight / 2,
                                Graphics.TOP | Graphics.RIGHT
                            );
                        }

                        // cutHeight grows every frame, even for disabled strips. A 5-pixel band
                        // starting at cutHeight 0 disappears on the fifth frame, when 5 - 5
                        // reaches zero, and the equality test fires only that once.
                        this.strips[i].cutHeight++;
                        if (ImageCache.getImage(this.frameNames[0]).getHeight() / this.strips.length - strip.cutHeight == 0) {
                            this.strips[i].enabled = false;
                            // Only the last strip's end stops the emitter, so strips that started
                            // with a larger cut can vanish earlier without affecting the
                            // particles.
                            if (i == this.strips.length - 1) {
                                this.particles.stopping = true;
                            }
                        }
                    }
                }

                this.particles.render(graphics);
                return;
            }

            this.bufferGraphics
                .drawImage(this.backgroundImage, PlayerData.shakeX + i * this.backgroundImage.getWidth(), PlayerData.shakeY, Graphics.TOP | Graphics.LEFT);
            i++;
        }
    }

    public final void update() {
        // talkShown keeps the dialog from being pushed again on later updates.
        if (PlayerData.sceneReady && !talkShown) {
            String[] lines = new ArrayStringParser().parseEntries("/talk/talk17");
            SceneStack.push(new TaskDialog(lines, false));
            talkShown = true;
        }
    }
}
