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
    private Flag[] drops;
    private Graphics bufferGraphics;
    private boolean talkShown = false;

    public CaveScene() {
        super(new LoadingScreen((byte)0));
    }

    public final void enter() {
        ImageCache.clear();
        ImageCache.loadImages(backgroundNames);
        ImageCache.loadImages(frameNames);
        buffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        bufferGraphics = buffer.getGraphics();
        particles = new ParticleLayer();
        particles.addEmitter(GameCanvas.screenWidth - 50, GameCanvas.screenHeight / 2 + 80, 100, 80, 10, (byte)2);
        drops = new Flag[ImageCache.getImage(frameNames[0]).getHeight() / 5];

        for (int i = 0; i < drops.length; i++) {
            drops[i] = new Flag();
            drops[i].enabled = true;
            drops[i].type = (byte)UiDraw.randomRange(0, 1);
        }

        PlayerData.autoBattle = true;
    }

    public final void render(Graphics graphics) {
        Graphics screen = graphics;
        CaveScene scene = this;
        bufferGraphics.setColor(0);
        scene.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        scene.backgroundImage = ImageCache.getImage(scene.backgroundNames[0]);
        int i = -1;

        while (true) {
            if (i >= 2 * GameCanvas.screenWidth / scene.backgroundImage.getWidth() + 1) {
                scene.backgroundImage = ImageCache.getImage(scene.backgroundNames[1]);

                for (i = -1; i < 2 * GameCanvas.screenWidth / scene.backgroundImage.getWidth() + 1; i++) {
                    scene.bufferGraphics
                        .drawImage(
                            scene.backgroundImage,
                            PlayerData.turn + i * scene.backgroundImage.getWidth(),
                            GameCanvas.screenHeight - scene.backgroundImage.getHeight() + PlayerData.enemyCount,
                            20
                        );
                }

                screen.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                screen.drawImage(scene.buffer, PlayerData.turn, PlayerData.enemyCount, 20);
                graphics.drawImage(
                    ImageCache.getImage(scene.frameNames[1]), GameCanvas.screenWidth / 2 - 20, KeyActions.bottomY, 33
                );
                if (!GameState.flagC) {
                    graphics.drawImage(
                        ImageCache.getImage(scene.frameNames[0]),
                        GameCanvas.screenWidth,
                        GameCanvas.screenHeight / 2,
                        24
                    );
                } else {
                    // the monster vanishes strip by strip; the last strip starts the particles
                    for (i = 0; i < scene.drops.length; i++) {
                        Flag drop;
                        if ((drop = scene.drops[i]).enabled) {
                            graphics.setClip(
                                GameCanvas.screenWidth - 100,
                                GameCanvas.screenHeight / 2
                                    + i * (ImageCache.getImage(scene.frameNames[0]).getHeight() / scene.drops.length),
                                100,
                                ImageCache.getImage(scene.frameNames[0]).getHeight() / scene.drops.length - drop.type
                            );
                            graphics.drawImage(
                                ImageCache.getImage(scene.frameNames[0]),
                                GameCanvas.screenWidth,
                                GameCanvas.screenHeight / 2,
                                24
                            );
                        }

                        scene.drops[i].type++;
                        if (ImageCache.getImage(scene.frameNames[0]).getHeight() / scene.drops.length - drop.type == 0) {
                            scene.drops[i].enabled = false;
                            if (i == scene.drops.length - 1) {
                                scene.particles.stopping = true;
                            }
                        }
                    }
                }

                scene.particles.render(graphics);
                return;
            }

            scene.bufferGraphics
                .drawImage(scene.backgroundImage, PlayerData.turn + i * scene.backgroundImage.getWidth(), PlayerData.enemyCount, 20);
            i++;
        }
    }

    public final void update() {
        if (PlayerData.inBattle && !talkShown) {
            String[] lines = new ArrayStringParser().parseEntries("/talk/talk17");
            SceneStack.push(new TaskDialog(lines, false));
            talkShown = true;
        }
    }
}
