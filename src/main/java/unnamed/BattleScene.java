package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene extends Layer {
    private String[] bgLayers;
    private String[] bgPaths;
    private Image bgImage;
    private Image backBuffer;
    private String[] hpPaths;
    private String[] hpIconPaths;
    private String smallNumPath;
    private Graphics bufferGraphics;
    private BattlePlayer battleController;
    private int scrollX;
    private int scrollY;
    private ParticleLayer statusBar;
    private DamageTextView floatText;
    private SkillEffect[] units;
    private Vector actors;
    private Vector effects;
    private BattleEffectList hitMarks;
    private SkillEffectTable skillAnim;
    private Vector projectiles;
    private Vector particles;
    private SmokeEffect overlay;
    private SkillEffectLayer effectLayer;
    private Vector results;
    private ArrowCursor rewardBadge;
    private MainMenu pauseMenu;
    private String[] labels;
    private String[] arrowPaths;
    private String[] comboPaths;
    private int baseDamage;
    private int defense;
    private int critRate;
    private boolean escaping;
    private int pendingTicks;
    private byte introPhase;
    private String[] pendingText;
    private int introTimer;
    private boolean escapeBlocked;
    private byte flashTimer;
    private ProgressBar escapeGauge;
    private int escapeTick;
    private int comboY;
    private String framePath;
    private int comboAnimOffset;
    private int comboAnimStep;
    private boolean attackPending;
    private boolean victory;
    private int comboCount;
    private short comboTimer;
    private int comboMax;
    private int[] slotLevels;
    private int[] itemCounts;
    private int moneyGained;
    private int expGained;
    private boolean hasBoss;
    private byte bonusDrops;

    public BattleScene() {
        super(new LoadingScreen((byte) 0));
        this.bgPaths = new String[]{"/res/battle/bg/tree/0.png", "/res/battle/bg/tree/1.png", "/res/battle/bg/cave/0.png", "/res/battle/bg/cave/1.png", "/res/battle/bg/bigtree/0.png", "/res/battle/bg/bigtree/1.png"};
        this.hpPaths = new String[]{"/res/battle/player/hpimg/slot0.png", "/res/battle/player/hpimg/slot1.png", "/res/battle/player/hpimg/player.png"};
        this.hpIconPaths = new String[]{"/res/battle/player/hpimg/icon/1.png", "/res/battle/player/hpimg/icon/2.png", "/res/battle/player/hpimg/icon/3.png", "/res/battle/player/hpimg/icon/4.png", "/res/battle/player/hpimg/icon/5.png", "/res/battle/player/hpimg/icon/6.png"};
        this.smallNumPath = "/res/alluse/smallnum.png";
        this.units = new SkillEffect[4 >> 1];
        this.labels = new String[]{"\u7cfb\u7edf"};
        this.arrowPaths = new String[]{"/res/battle/arrow/0.png", "/res/battle/arrow/1.png", "/res/battle/arrow/2.png", "/res/battle/arrow/3.png", "/res/battle/arrow/4.png", "/res/battle/arrow/5.png", "/res/battle/arrow/6.png", "/res/battle/arrow/7.png", "/res/battle/arrow/f8.png", "/res/battle/arrow/f9.png", "/res/battle/arrow/f10.png", "/res/battle/arrow/f11.png", "/res/battle/arrow/f12.png", "/res/battle/arrow/f13.png", "/res/battle/arrow/f14.png", "/res/battle/arrow/f15.png"};
        this.comboPaths = new String[]{"/res/battle/lianji.png", "/res/battle/num.png"};
        this.baseDamage = 0;
        this.defense = 0;
        this.critRate = 0;
        this.pendingTicks = 0;
        this.introPhase = -1;
        this.pendingText = new String[2];
        this.flashTimer = 0;
        this.escapeTick = 0;
        this.framePath = "/res/frame.png";
        this.slotLevels = new int[]{1, 3, 7, 9};
        this.itemCounts = new int[4 >> 1];
        this.moneyGained = 0;
        this.expGained = 0;
        this.bonusDrops = (byte) 0;
    }

    public final void enter() {
        GameState.ready = true;
        ImageCache.clear();
        BattleScene self = this;

        if (PlayerData.chapter == 12 || PlayerData.chapter == 14 || PlayerData.chapter == 26) {
            self.bgLayers = new String[]{self.bgPaths[0], self.bgPaths[1]};
        } else if (PlayerData.chapter == 9 || PlayerData.chapter == 11 || PlayerData.chapter == 27 || PlayerData.chapter == 28) {
            self.bgLayers = new String[]{self.bgPaths[2], self.bgPaths[3]};
        } else {
            self.bgLayers = new String[]{self.bgPaths[4], self.bgPaths[5]};
        }

        ImageCache.loadImages(self.bgLayers);
        self.backBuffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        self.bufferGraphics = self.backBuffer.getGraphics();
        GameState.flagA = true;
        KeyActions.musicEnabled = false;
        self.introPhase = 0;
        self.scrollX = PlayerData.cameraX;
        self.scrollY = 0;
        self.drawBackground();
        self.pauseMenu = new MainMenu(self.labels);
        self.statusBar = new ParticleLayer();
        self.floatText = new DamageTextView();
        self.hitMarks = new BattleEffectList();
        self.overlay = new SmokeEffect();

        if (PlayerData.itemCounts[0] == 1 || PlayerData.itemCounts[1] == 1) {
            self.effects = new Vector();
            self.skillAnim = new SkillEffectTable();
            ImageCache.loadImages(self.skillAnim.skillFrames);
        }

        if (PlayerData.itemCounts[0] == 2 || PlayerData.itemCounts[1] == 2) {
            self.effectLayer = new SkillEffectLayer();
        }

        self.battleController = new BattlePlayer(self.overlay, self.statusBar, self.floatText, self.hitMarks, self.effects, self.units, self.skillAnim, self.effectLayer);
        ImageCache.loadImages(self.hpPaths);
        ImageCache.loadImages(self.hpIconPaths);
        ImageCache.loadImage(self.smallNumPath);
        ImageCache.loadImages(self.arrowPaths);
        self.baseDamage = PlayerData.computeAttack();
        self.defense = PlayerData.computeDefense();
        self.critRate = PlayerData.computeSpeed();
        self.projectiles = new Vector();
        self.particles = new Vector();
        self.actors = new Vector();
        GameState.score = 0;
        StatTable statTable = new StatTable();

        for (int i = 0; i < GameState.counts.length; i++) {
            if (GameState.counts[i] == 25) {
                self.hasBoss = true;
            }

            self.actors.addElement(new ActorSlot(GameState.counts[i], 0, self.particles, self.projectiles, self.hitMarks, self.overlay, statTable.lookupStat(GameState.counts[i], (byte) 2), (short) (2 * GameCanvas.screenWidth - 90 + i * 30), (short) KeyActions.bottomY, statTable.lookupStat(GameState.counts[i], (byte) 1)));
            GameState.score++;
        }

        ImageCache.loadImages(self.comboPaths);
        ImageCache.loadImage(self.framePath);
        self.results = new Vector();
        self.rewardBadge = new ArrowCursor(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 60);
        self.loadItemCounts();
        MusicPlayer.play("/mid/1.mid", -1);
        PlayerData.autoBattle = true;
    }

    private void loadItemCounts() {
        for (int i = 0; i < 4 >> 1; i++) {
            if (PlayerData.itemCounts[i + 2] != 0) {
                if (PlayerData.skills != null && PlayerData.skills.entries != null && PlayerData.skills.entries.length != 0) {
                    this.itemCounts[i] = PlayerData.skills.getAmount(PlayerData.itemCounts[i + 2]);
                } else {
                    this.itemCounts[i] = 0;
                }

                if (this.itemCounts[i] == 0) {
                    PlayerData.itemCounts[i + 2] = 0;
                }
            } else {
                this.itemCounts[i] = 0;
            }
        }

    }

    private void drawBackground() {
        this.scrollX = -PlayerData.cameraX;
        this.scrollY = 0;
        if (this.scrollX > 0) {
            this.scrollX = 0;
        }

        if (this.scrollX < -GameCanvas.screenWidth) {
            this.scrollX = -GameCanvas.screenWidth;
        }

        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.bgImage = ImageCache.getImage(this.bgLayers[0]);

        int i;
        for (i = -(1); i < 2 * GameCanvas.screenWidth / this.bgImage.getWidth() + 1; ++i) {
            if (this.scrollX + i * this.bgImage.getWidth() >= -this.bgImage.getWidth() && this.scrollX + i * this.bgImage.getWidth() <= GameCanvas.screenWidth) {
                this.bufferGraphics.drawImage(this.bgImage, this.scrollX + PlayerData.turn + i * this.bgImage.getWidth(), this.scrollY + PlayerData.enemyCount, 20);
            }
        }

        this.bgImage = ImageCache.getImage(this.bgLayers[1]);

        for (i = -(1); i < 2 * GameCanvas.screenWidth / this.bgImage.getWidth() + 1; ++i) {
            if (this.scrollX + i * this.bgImage.getWidth() >= -this.bgImage.getWidth() && this.scrollX + i * this.bgImage.getWidth() <= GameCanvas.screenWidth) {
                this.bufferGraphics.drawImage(this.bgImage, this.scrollX + PlayerData.turn + i * this.bgImage.getWidth(), this.scrollY + GameCanvas.screenHeight - this.bgImage.getHeight() + PlayerData.enemyCount, 20);
            }
        }

    }

    public final void update() {
        if (PlayerData.inBattle) {
            if (this.pauseMenu.visible) {
                KeyActions.musicEnabled = false;
            }

            if (GameState.flagA) {
                if (this.introPhase == 0) {
                    PlayerData.cameraX += 10;
                    if (PlayerData.cameraX >= GameCanvas.screenWidth) {
                        PlayerData.cameraX = GameCanvas.screenWidth;
                        this.introPhase = -1;
                    }
                } else if (this.introPhase == -1) {
                    ++this.introTimer;
                    if (this.introTimer > 10) {
                        this.introTimer = 0;
                        this.introPhase = 1;
                    }
                } else if (this.introPhase == 1) {
                    PlayerData.cameraX -= 10;
                    if (PlayerData.cameraX <= 0) {
                        PlayerData.cameraX = 0;
                        this.introPhase = -1;
                        GameState.flagA = false;
                        KeyActions.musicEnabled = true;
                    }
                }
            }

            if (this.battleController != null) {
                this.battleController.update();
                if (this.battleController.itemUsed) {
                    this.loadItemCounts();
                    this.battleController.itemUsed = false;
                }

                if (!this.escaping && this.battleController.getPosX() == this.battleController.halfWidth && this.battleController.animState == 4) {
                    this.escaping = true;
                    if (this.escapeGauge == null) {
                        this.escapeGauge = new ProgressBar(null);
                        this.escapeGauge.instant = true;
                    }

                    this.escapeGauge.setValue(100);
                    this.escapeTick = 0;
                } else if (this.escaping && (this.battleController.getPosX() != this.battleController.halfWidth || this.battleController.animState != 4)) {
                    this.escaping = false;
                }
            }

            BattleScene self = this;
            if (!this.victory && GameState.score == 0) {
                this.victory = true;
                this.results.addElement(new RewardMessage(0, this.expGained));
                this.results.addElement(new RewardMessage(9998, this.moneyGained));
                short lv = PlayerData.getLevel();
                if (PlayerData.addExp(-this.moneyGained)) {
                    this.results.addElement(new RewardMessage(9999, lv));
                }
            } else if (self.victory) {
                Enumeration enumRewards;
                RewardMessage rw;
                if ((enumRewards = self.results.elements()).hasMoreElements()) {
                    rw = (RewardMessage) enumRewards.nextElement();
                    if (self.attackPending) {
                        if (rw.kind == 0) {
                            PlayerData.addScore(rw.value);
                        }

                        if (rw.kind > 0 && rw.kind < 9998) {
                            if (rw.kind < 100) {
                                PlayerData.skills.add(rw.kind, 1);
                            } else if (rw.kind < 600) {
                                PlayerData.pets.add(rw.kind, 1);
                            } else if (rw.kind >= 600) {
                                ++PlayerData.skillLevels[1][3];
                                if (PlayerData.skillLevels[1][3] > PlayerData.skillLevels[1][2]) {
                                    PlayerData.skillLevels[1][3] = PlayerData.skillLevels[1][2];
                                }
                            }
                        }

                        self.results.removeElementAt(self.results.indexOf(rw));
                        self.attackPending = false;
                        if (self.results.size() == 0) {
                            GameState.difficulty = 0;
                            GameState.paused = false;
                            GameState.ready = false;
                            if (!self.escapeBlocked) {
                                if (self.hasBoss) {
                                    SceneStack.resetTo(new CaveScene());
                                } else {
                                    SceneStack.resetTo(new MapScene());
                                }
                            }
                        }
                    }
                }

                if (KeyActions.musicEnabled) {
                    self.comboAnimOffset += self.comboAnimStep % 2;
                    if (self.comboAnimOffset > 3) {
                        self.comboAnimOffset = 0;
                    }

                    ++self.comboAnimStep;
                    if (self.comboAnimStep > 5) {
                        self.comboAnimStep = 0;
                    }
                }
            }

            if (!KeyActions.musicEnabled) {
                this.battleController.leftHeld = false;
                this.battleController.rightHeld = false;
            }

            if (this.escaping && !GameState.paused && !this.escapeBlocked && KeyActions.musicEnabled) {
                if (this.escapeTick > 0) {
                    int delta = -(2);
                    if (PlayerData.flags[5] == 1) {
                        delta = -(10);
                    }

                    this.escapeGauge.adjust(delta);
                    if (this.escapeGauge.targetValue <= 0) {
                        this.escapeGauge.targetValue = 0;
                        GameState.difficulty = 0;
                        GameState.ready = false;
                        SceneStack.resetTo(new MapScene());
                    }

                    this.escapeTick = 0;
                    return;
                }

                ++this.escapeTick;
            }
        }

    }

    public final void render(Graphics gfx) {
        BattleScene self = this;
        if (this.scrollX != PlayerData.cameraX || self.scrollY != 0) {
            this.drawBackground();
        }

        gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        gfx.drawImage(self.backBuffer, PlayerData.turn, PlayerData.enemyCount, 20);
        short x = GameCanvas.screenWidth;
        if (self.comboCount >= 1) {
            gfx.drawImage(ImageCache.getImage(self.comboPaths[0]), x, 30, 24);
            UiDraw.drawNumberImage(gfx, ImageCache.getImage(self.comboPaths[1]), x - ImageCache.getImage(self.comboPaths[0]).getWidth() - String.valueOf(self.comboCount).length() * ImageCache.getImage(self.comboPaths[1]).getWidth() / 10, 31 + self.comboY, ImageCache.getImage(self.comboPaths[1]).getWidth() / 10, ImageCache.getImage(self.comboPaths[1]).getHeight(), 0, String.valueOf(self.comboCount));
        }

        if (KeyActions.musicEnabled) {
            if (self.comboCount < self.comboMax - 1) {
                --self.comboY;
                if (self.comboY < -2) {
                    self.comboY = 0;
                    ++self.comboCount;
                    if (self.comboCount > self.comboMax - 1) {
                        self.comboCount = self.comboMax - 1;
                    }
                }
            } else if (self.comboMax - 1 > 0) {
                if (self.comboTimer > 30) {
                    self.resetCombo();
                } else {
                    ++self.comboTimer;
                }
            }
        }

        for (int idx = 0; idx < this.actors.size(); idx++) {
            ActorSlot slot = (ActorSlot) this.actors.elementAt(idx);
            if (slot.isActive()) {
                short playerX = (short) this.battleController.getPosX();
                short playerY = (short) this.battleController.getScreenY();
                switch (slot.type) {
                    case 0: {
                        WolfMonster wolf = slot.wolf;
                        if (wolf.x - PlayerData.cameraX >= -wolf.groundY / 2 && wolf.x - PlayerData.cameraX <= GameCanvas.screenWidth + wolf.groundY / 2 && wolf.y + wolf.velocityY >= 0) {
                            wolf.draw(gfx, wolf.wolfFrames[wolf.frameIndex], 0, 0);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            wolf.update(playerX, playerY);
                        }

                        wolf.hitboxes[0][0] = (short) (wolf.getX() - wolf.groundY / 2);
                        wolf.hitboxes[0][1] = (short) (wolf.getY() - wolf.hitHeight);
                        wolf.hitboxes[0][2] = (short) (wolf.getX() + wolf.groundY / 2);
                        wolf.hitboxes[0][3] = (short) wolf.getY();
                        if (wolf.state == 5 && wolf.frameIndex >= 4) {
                            if (wolf.facing == 0) {
                                wolf.hurtboxes[0][0] = (short) wolf.getX();
                                wolf.hurtboxes[0][1] = (short) (wolf.getY() - wolf.hitHeight);
                                wolf.hurtboxes[0][2] = (short) (wolf.getX() + wolf.groundY / 2);
                                wolf.hurtboxes[0][3] = (short) wolf.getY();
                            } else {
                                wolf.hurtboxes[0][0] = (short) (wolf.getX() - wolf.groundY / 2);
                                wolf.hurtboxes[0][1] = (short) (wolf.getY() - wolf.hitHeight);
                                wolf.hurtboxes[0][2] = (short) wolf.getX();
                                wolf.hurtboxes[0][3] = (short) wolf.getY();
                            }
                        } else {
                            wolf.hurtboxes[0][0] = 0;
                            wolf.hurtboxes[0][1] = 0;
                            wolf.hurtboxes[0][2] = 0;
                            wolf.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    case 1: {
                        ManMonster hawk = slot.hawk;
                        if (hawk.x - PlayerData.cameraX >= -hawk.groundY / 2 && hawk.x - PlayerData.cameraX <= GameCanvas.screenWidth + hawk.groundY / 2 && hawk.y + hawk.velocityY >= 0) {
                            hawk.draw(gfx, hawk.frameImagePaths[hawk.frameIndex], 0, 0);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            hawk.update(playerX, playerY);
                        }

                        hawk.hitboxes[0][0] = (short) (hawk.getX() - hawk.groundY / 2);
                        hawk.hitboxes[0][1] = (short) (hawk.getY() - hawk.hitHeight);
                        hawk.hitboxes[0][2] = (short) (hawk.getX() + hawk.groundY / 2);
                        hawk.hitboxes[0][3] = (short) hawk.getY();
                        if (hawk.state == 5 && hawk.frameIndex >= hawk.attackFrame) {
                            if (hawk.facing == 0) {
                                hawk.hurtboxes[0][0] = (short) hawk.getX();
                                hawk.hurtboxes[0][1] = (short) (hawk.getY() - hawk.hitHeight);
                                hawk.hurtboxes[0][2] = (short) (hawk.getX() + hawk.groundY / 2);
                                hawk.hurtboxes[0][3] = (short) hawk.getY();
                            } else {
                                hawk.hurtboxes[0][0] = (short) (hawk.getX() - hawk.groundY / 2);
                                hawk.hurtboxes[0][1] = (short) (hawk.getY() - hawk.hitHeight);
                                hawk.hurtboxes[0][2] = (short) hawk.getX();
                                hawk.hurtboxes[0][3] = (short) hawk.getY();
                            }
                        } else {
                            hawk.hurtboxes[0][0] = 0;
                            hawk.hurtboxes[0][1] = 0;
                            hawk.hurtboxes[0][2] = 0;
                            hawk.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    case 2: {
                        LionMonster bear = slot.bear;
                        int offY = 0;
                        if (bear.state == 9 || bear.state == 10) {
                            offY = 10;
                        }

                        if (bear.x - PlayerData.cameraX >= -bear.groundY / 2 && bear.x - PlayerData.cameraX <= GameCanvas.screenWidth + bear.groundY / 2 && bear.y + bear.velocityY >= 0) {
                            bear.draw(gfx, bear.frameImagePaths[bear.getFrame()], 0, offY);
                        }

                        bear.hitboxes[0][0] = (short) (bear.getX() - bear.groundY / 2);
                        bear.hitboxes[0][1] = (short) (bear.getY() - bear.hitHeight);
                        bear.hitboxes[0][2] = (short) (bear.getX() + bear.groundY / 2);
                        bear.hitboxes[0][3] = (short) bear.getY();
                        if (bear.state == 5 && bear.getFrame() >= bear.attackFrame) {
                            if (bear.facing == 0) {
                                bear.hurtboxes[0][0] = (short) bear.getX();
                                bear.hurtboxes[0][1] = (short) (bear.getY() - bear.hitHeight);
                                bear.hurtboxes[0][2] = (short) (bear.getX() + bear.groundY / 2);
                                bear.hurtboxes[0][3] = (short) bear.getY();
                            } else {
                                bear.hurtboxes[0][0] = (short) (bear.getX() - bear.groundY / 2);
                                bear.hurtboxes[0][1] = (short) (bear.getY() - bear.hitHeight);
                                bear.hurtboxes[0][2] = (short) bear.getX();
                                bear.hurtboxes[0][3] = (short) bear.getY();
                            }
                        } else {
                            bear.hurtboxes[0][0] = 0;
                            bear.hurtboxes[0][1] = 0;
                            bear.hurtboxes[0][2] = 0;
                            bear.hurtboxes[0][3] = 0;
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            bear.update(playerX, playerY);
                        }
                        break;
                    }
                    case 3: {
                        ShenvMonster tiger = slot.tiger;
                        int offY = 0;
                        if (tiger.x - PlayerData.cameraX >= -tiger.groundY / 2 && tiger.x - PlayerData.cameraX <= GameCanvas.screenWidth + tiger.groundY / 2 && tiger.y + tiger.velocityY >= 0) {
                            if (tiger.state == 9 || tiger.state == 10) {
                                offY = 10;
                            }

                            tiger.draw(gfx, tiger.frameImagePaths[tiger.frameIndex], 0, offY);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            tiger.update(playerX, playerY);
                        }

                        tiger.hitboxes[0][0] = (short) (tiger.getX() - tiger.groundY / 2);
                        tiger.hitboxes[0][1] = (short) (tiger.getY() - tiger.hitHeight);
                        tiger.hitboxes[0][2] = (short) (tiger.getX() + tiger.groundY / 2);
                        tiger.hitboxes[0][3] = (short) tiger.getY();
                        if (tiger.state == 5 && tiger.frameIndex >= 4) {
                            if (tiger.facing == 0) {
                                tiger.hurtboxes[0][0] = (short) tiger.getX();
                                tiger.hurtboxes[0][1] = (short) (tiger.getY() - tiger.hitHeight);
                                tiger.hurtboxes[0][2] = (short) (tiger.getX() + tiger.groundY / 2);
                                tiger.hurtboxes[0][3] = (short) tiger.getY();
                            } else {
                                tiger.hurtboxes[0][0] = (short) (tiger.getX() - tiger.groundY / 2);
                                tiger.hurtboxes[0][1] = (short) (tiger.getY() - tiger.hitHeight);
                                tiger.hurtboxes[0][2] = (short) tiger.getX();
                                tiger.hurtboxes[0][3] = (short) tiger.getY();
                            }
                        } else {
                            tiger.hurtboxes[0][0] = 0;
                            tiger.hurtboxes[0][1] = 0;
                            tiger.hurtboxes[0][2] = 0;
                            tiger.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    case 4: {
                        LiumangMonster deer = slot.deer;
                        if (deer.x - PlayerData.cameraX >= -deer.groundY / 2 && deer.x - PlayerData.cameraX <= GameCanvas.screenWidth + deer.groundY / 2 && deer.y + deer.velocityY >= 0) {
                            deer.draw(gfx, deer.frameImages[deer.frameIndex], 0, 0);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            deer.update(playerX, playerY);
                        }

                        deer.hitboxes[0][0] = (short) (deer.getX() - deer.groundY / 2);
                        deer.hitboxes[0][1] = (short) (deer.getY() - deer.hitHeight);
                        deer.hitboxes[0][2] = (short) (deer.getX() + deer.groundY / 2);
                        deer.hitboxes[0][3] = (short) deer.getY();
                        if (deer.state == 5 && deer.frameIndex >= 4) {
                            if (deer.facing == 0) {
                                deer.hurtboxes[0][0] = (short) deer.getX();
                                deer.hurtboxes[0][1] = (short) (deer.getY() - deer.hitHeight);
                                deer.hurtboxes[0][2] = (short) (deer.getX() + deer.groundY / 2);
                                deer.hurtboxes[0][3] = (short) deer.getY();
                            } else {
                                deer.hurtboxes[0][0] = (short) (deer.getX() - deer.groundY / 2);
                                deer.hurtboxes[0][1] = (short) (deer.getY() - deer.hitHeight);
                                deer.hurtboxes[0][2] = (short) deer.getX();
                                deer.hurtboxes[0][3] = (short) deer.getY();
                            }
                        } else {
                            deer.hurtboxes[0][0] = 0;
                            deer.hurtboxes[0][1] = 0;
                            deer.hurtboxes[0][2] = 0;
                            deer.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    case 5: {
                        ShelongMonster snake = slot.snake;
                        int offY = 0;
                        int offX = 0;
                        snake.centerX = playerX;
                        // idle bobbing while not attacking or hurt
                        if (snake.state != 9 && snake.state != 5 && snake.state != 10) {
                            if (!snake.finished) {
                                snake.offsetY -= snake.stepIndex % 2;
                                if (snake.offsetY < -10) {
                                    snake.offsetY = -10;
                                    snake.finished = true;
                                }
                            } else {
                                snake.offsetY += snake.stepIndex % 2;
                                if (snake.offsetY > 0) {
                                    snake.offsetY = 0;
                                    snake.finished = false;
                                }
                            }
                        }

                        if (snake.x - PlayerData.cameraX >= -snake.groundY / 2 && snake.x - PlayerData.cameraX <= GameCanvas.screenWidth + snake.groundY / 2 && snake.y + snake.velocityY >= 0) {
                            if (snake.getFrame() == 1) {
                                offY = 4;
                            }

                            if (snake.getFrame() == 7) {
                                if (snake.facing == 1) {
                                    offX = -15;
                                } else {
                                    offX = 15;
                                }
                            }

                            snake.draw(gfx, snake.imagePaths[snake.getFrame()], offX, offY);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            snake.update(playerX, playerY);
                        }

                        snake.hitboxes[0][0] = (short) (snake.getX() - snake.groundY / 2);
                        snake.hitboxes[0][1] = (short) (snake.getY() - snake.hitHeight);
                        snake.hitboxes[0][2] = (short) (snake.getX() + snake.groundY / 2);
                        snake.hitboxes[0][3] = (short) snake.getY();
                        if (snake.state == 5 && snake.getFrame() >= 4) {
                            if (snake.facing == 0) {
                                snake.hurtboxes[0][0] = (short) (snake.getX() + 20);
                                snake.hurtboxes[0][1] = (short) (snake.getY() - snake.hitHeight);
                                snake.hurtboxes[0][2] = (short) (snake.getX() + 20 + snake.groundY / 2);
                                snake.hurtboxes[0][3] = (short) snake.getY();
                            } else {
                                snake.hurtboxes[0][0] = (short) (snake.getX() - snake.groundY / 2 - 20);
                                snake.hurtboxes[0][1] = (short) (snake.getY() - snake.hitHeight);
                                snake.hurtboxes[0][2] = (short) (snake.getX() - 20);
                                snake.hurtboxes[0][3] = (short) snake.getY();
                            }
                        } else {
                            snake.hurtboxes[0][0] = 0;
                            snake.hurtboxes[0][1] = 0;
                            snake.hurtboxes[0][2] = 0;
                            snake.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    case 6: {
                        ShuyaoMonster fox = slot.fox;
                        if (fox.x - PlayerData.cameraX >= -fox.groundY / 2 && fox.x - PlayerData.cameraX <= GameCanvas.screenWidth + fox.groundY / 2 && fox.y + fox.velocityY >= 0) {
                            fox.draw(gfx, fox.frameImages[fox.frameIndex], 0, 0);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            fox.update(playerX, playerY);
                        }

                        fox.hitboxes[0][0] = (short) (fox.getX() - fox.groundY / 2);
                        fox.hitboxes[0][1] = (short) (fox.getY() - fox.hitHeight);
                        fox.hitboxes[0][2] = (short) (fox.getX() + fox.groundY / 2);
                        fox.hitboxes[0][3] = (short) fox.getY();
                        break;
                    }
                    case 7: {
                        HudieMonster spirit = slot.spirit;
                        if (spirit.x - PlayerData.cameraX >= -spirit.groundY / 2 && spirit.x - PlayerData.cameraX <= GameCanvas.screenWidth + spirit.groundY / 2 && spirit.y + spirit.velocityY >= 0) {
                            if (spirit.state != 9 && spirit.state != 5 && spirit.state != 10) {
                                if (!spirit.effectActive) {
                                    spirit.offsetY -= spirit.stepIndex % 2;
                                    if (spirit.offsetY < -10) {
                                        spirit.offsetY = -10;
                                        spirit.effectActive = true;
                                    }
                                } else {
                                    spirit.offsetY += spirit.stepIndex % 2;
                                    if (spirit.offsetY > 0) {
                                        spirit.offsetY = 0;
                                        spirit.effectActive = false;
                                    }
                                }
                            }

                            spirit.draw(gfx, spirit.frameImagePaths[spirit.frameIndex], 0, 0);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            spirit.update(playerX, playerY);
                        }

                        spirit.hitboxes[0][0] = (short) (spirit.getX() - spirit.groundY / 2);
                        spirit.hitboxes[0][1] = (short) (spirit.getY() - spirit.hitHeight);
                        spirit.hitboxes[0][2] = (short) (spirit.getX() + spirit.groundY / 2);
                        spirit.hitboxes[0][3] = (short) spirit.getY();
                        break;
                    }
                    case 8: {
                        MonsterSprite ghost = slot.ghost;
                        int offY = 0;
                        int dx = 0;
                        ghost.x2 = playerX;
                        if (ghost.x - PlayerData.cameraX >= -ghost.groundY / 2 && ghost.x - PlayerData.cameraX <= GameCanvas.screenWidth + ghost.groundY / 2 && ghost.y + ghost.velocityY >= 0) {
                            if (ghost.state == 13 || ghost.state == 5) {
                                offY = 2;
                            }

                            if (ghost.state != 9 && ghost.state != 13 && ghost.state != 5 && ghost.state != 10) {
                                if (ghost.frameIndex == 1) {
                                    offY = -(1);
                                }

                                if (ghost.frameIndex == 2) {
                                    offY = -(2);
                                    if (ghost.frameIndex == 2) {
                                        if (ghost.facing == 1) {
                                            dx = -(1);
                                        } else {
                                            dx = 1;
                                        }
                                    }
                                }

                                if (!ghost.attacking) {
                                    ghost.offsetY -= ghost.stepIndex % 2;
                                    if (ghost.offsetY < -10) {
                                        ghost.offsetY = -10;
                                        ghost.attacking = true;
                                    }
                                } else {
                                    ghost.offsetY += ghost.stepIndex % 2;
                                    if (ghost.offsetY > 0) {
                                        ghost.offsetY = 0;
                                        ghost.attacking = false;
                                    }
                                }
                            }

                            ghost.draw(gfx, ghost.imagePaths[ghost.frameIndex], dx, offY);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            ghost.update(playerX, playerY);
                        }

                        ghost.hitboxes[0][0] = (short) (ghost.getX() - ghost.groundY / 2);
                        ghost.hitboxes[0][1] = (short) (ghost.getY() + offY - ghost.hitHeight);
                        ghost.hitboxes[0][2] = (short) (ghost.getX() + ghost.groundY / 2);
                        ghost.hitboxes[0][3] = (short) (ghost.getY() + offY);
                        if (ghost.state == 5 && ghost.frameIndex >= 6) {
                            if (ghost.facing == 0) {
                                ghost.hurtboxes[0][0] = (short) ghost.getX();
                                ghost.hurtboxes[0][1] = (short) (ghost.getY() + offY - ghost.hitHeight);
                                ghost.hurtboxes[0][2] = (short) (ghost.getX() + ghost.groundY / 2);
                                ghost.hurtboxes[0][3] = (short) (ghost.getY() + offY);
                            } else {
                                ghost.hurtboxes[0][0] = (short) (ghost.getX() - ghost.groundY / 2);
                                ghost.hurtboxes[0][1] = (short) (ghost.getY() + offY - ghost.hitHeight);
                                ghost.hurtboxes[0][2] = (short) ghost.getX();
                                ghost.hurtboxes[0][3] = (short) (ghost.getY() + offY);
                            }
                        } else {
                            ghost.hurtboxes[0][0] = 0;
                            ghost.hurtboxes[0][1] = 0;
                            ghost.hurtboxes[0][2] = 0;
                            ghost.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    case 9: {
                        HuoyaojingMonster crane = slot.crane;
                        int offY = 0;
                        int dx = 0;
                        crane.spawnX = playerX;
                        if (crane.x - PlayerData.cameraX >= -crane.groundY / 2 && crane.x - PlayerData.cameraX <= GameCanvas.screenWidth + crane.groundY / 2 && crane.y + crane.velocityY >= 0) {
                            if (crane.state == 13 || crane.state == 5) {
                                offY = 2;
                            }

                            if (crane.state != 9 && crane.state != 13 && crane.state != 5 && crane.state != 10) {
                                if (crane.frameIndex == 1) {
                                    offY = -(1);
                                }

                                if (crane.frameIndex == 2) {
                                    offY = -(2);
                                    if (crane.frameIndex == 2) {
                                        if (crane.facing == 1) {
                                            dx = -(1);
                                        } else {
                                            dx = 1;
                                        }
                                    }
                                }

                                if (!crane.effectActive) {
                                    crane.offsetY -= crane.stepIndex % 2;
                                    if (crane.offsetY < -10) {
                                        crane.offsetY = -10;
                                        crane.effectActive = true;
                                    }
                                } else {
                                    crane.offsetY += crane.stepIndex % 2;
                                    if (crane.offsetY > 0) {
                                        crane.offsetY = 0;
                                        crane.effectActive = false;
                                    }
                                }
                            }

                            crane.draw(gfx, crane.frameImagePaths[crane.frameIndex], dx, offY);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            crane.update(playerX, playerY);
                        }

                        crane.hitboxes[0][0] = (short) (crane.getX() - crane.groundY / 2);
                        crane.hitboxes[0][1] = (short) (crane.getY() + offY - crane.hitHeight);
                        crane.hitboxes[0][2] = (short) (crane.getX() + crane.groundY / 2);
                        crane.hitboxes[0][3] = (short) (crane.getY() + offY);
                        break;
                    }
                    case 10: {
                        BlackDragon ogre = slot.ogre;
                        int offY = 0;
                        if (!ogre.blinking && ogre.x - PlayerData.cameraX >= -ogre.groundY / 2 && ogre.x - PlayerData.cameraX <= GameCanvas.screenWidth + ogre.groundY / 2 && ogre.y + ogre.velocityY >= 0) {
                            ogre.hpBar.draw(gfx, ogre.x + ogre.offsetX - PlayerData.cameraX - 25, ogre.y + ogre.offsetY + ogre.velocityY - ogre.hitHeight - 15);
                            ImageCache.drawFlipped(gfx, ImageCache.getImage(ogre.monsterSprites[ogre.frameIndex]), ogre.x - PlayerData.cameraX + ogre.offsetX, ogre.y + ogre.offsetY + ogre.velocityY, 0, 0, -ImageCache.getImage(ogre.monsterSprites[ogre.frameIndex]).getWidth() / 2, -ImageCache.getImage(ogre.monsterSprites[ogre.frameIndex]).getHeight(), ImageCache.getImage(ogre.monsterSprites[ogre.frameIndex]).getWidth(), ImageCache.getImage(ogre.monsterSprites[ogre.frameIndex]).getHeight(), 33, 0);
                            if (ogre.flagged && ogre.subTimer % 4 < 2) {
                                UiDraw.resetClip(gfx);
                                gfx.drawImage(ImageCache.getImage(ogre.monsterSprites[8]), GameCanvas.screenWidth - 4, ogre.y + ogre.offsetY + ogre.velocityY - ogre.hitHeight / 2 + 8, 40);
                            }

                            if (ogre.frameIndex == 3) {
                                offY = -5;
                            } else if (ogre.frameIndex >= 4 && ogre.frameIndex <= 6) {
                                offY = 4;
                            } else {
                                offY = 0;
                            }

                            // body segments trailing behind the head across the screen
                            for (int i = 0; i < GameCanvas.screenWidth / ogre.spriteWidth + 1; ++i) {
                                ImageCache.drawFlipped(gfx, ImageCache.getImage(ogre.monsterSprites[7]), ogre.x - PlayerData.cameraX + ogre.offsetX + ImageCache.getImage(ogre.monsterSprites[ogre.frameIndex]).getWidth() / 2 + ogre.spriteWidth / 2 + ogre.spriteWidth * i, ogre.y + ogre.offsetY + offY + ogre.velocityY, 0, 0, -ImageCache.getImage(ogre.monsterSprites[7]).getWidth() / 2, -ImageCache.getImage(ogre.monsterSprites[7]).getHeight(), ImageCache.getImage(ogre.monsterSprites[7]).getWidth(), ImageCache.getImage(ogre.monsterSprites[7]).getHeight(), 33, 0);
                            }

                            ogre.particleLayer.render(gfx);
                        }

                        if (KeyActions.musicEnabled && PlayerData.inBattle) {
                            ogre.update(playerX, playerY);
                        }

                        ogre.hitboxes[0][0] = (short) (ogre.getX() + ogre.offsetX - ogre.groundY / 2);
                        ogre.hitboxes[0][1] = (short) (ogre.getY() + offY - ogre.hitHeight);
                        ogre.hitboxes[0][2] = (short) (ogre.getX() + ogre.offsetX + ogre.groundY / 2 + 100);
                        ogre.hitboxes[0][3] = (short) (ogre.getY() + offY);
                        if (ogre.state == 5 && ogre.frameIndex == 3) {
                            ogre.hurtboxes[0][0] = (short) (ogre.getX() + ogre.offsetX - ogre.groundY / 2);
                            ogre.hurtboxes[0][1] = (short) (ogre.getY() - ogre.hitHeight);
                            ogre.hurtboxes[0][2] = (short) (ogre.getX() + ogre.offsetX + ogre.groundY / 2);
                            ogre.hurtboxes[0][3] = (short) ogre.getY();
                        } else {
                            ogre.hurtboxes[0][0] = 0;
                            ogre.hurtboxes[0][1] = 0;
                            ogre.hurtboxes[0][2] = 0;
                            ogre.hurtboxes[0][3] = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (slot.getKind() == 5) {
                    boolean alreadyHit;
                    switch (slot.type) {
                        case 0:
                            alreadyHit = slot.wolf.visible;
                            break;
                        case 1:
                            alreadyHit = slot.hawk.visible;
                            break;
                        case 2:
                            alreadyHit = slot.bear.visible;
                            break;
                        case 3:
                            alreadyHit = slot.tiger.visible;
                            break;
                        case 4:
                            alreadyHit = slot.deer.visible;
                            break;
                        case 5:
                            alreadyHit = slot.snake.visible;
                            break;
                        case 6:
                            alreadyHit = slot.fox.visible;
                            break;
                        case 7:
                            alreadyHit = slot.spirit.visible;
                            break;
                        case 8:
                            alreadyHit = slot.ghost.visible;
                            break;
                        case 9:
                            alreadyHit = slot.crane.visible;
                            break;
                        case 10:
                            alreadyHit = slot.ogre.visible;
                            break;
                        default:
                            alreadyHit = false;
                            break;
                    }

                    if (!alreadyHit) {
                        int hitFlag = 5;
                        int level = 0;
                        if (slot.type != 1 && slot.type != 10) {
                            if (slot.type == 2) {
                                hitFlag = 6;
                                level = 6;
                            } else if (slot.type == 3) {
                                hitFlag = 6;
                                level = 3;
                            }
                        } else {
                            hitFlag = 6;
                            level = 8;
                        }

                        int attackPower;
                        switch (slot.type) {
                            case 0:
                                attackPower = slot.wolf.attack;
                                break;
                            case 1:
                                attackPower = slot.hawk.attack;
                                break;
                            case 2:
                                attackPower = slot.bear.attack;
                                break;
                            case 3:
                                attackPower = slot.tiger.attack;
                                break;
                            case 4:
                                attackPower = slot.deer.attack;
                                break;
                            case 5:
                                attackPower = slot.snake.attack;
                                break;
                            case 6:
                                attackPower = slot.fox.attack;
                                break;
                            case 7:
                                attackPower = slot.spirit.attack;
                                break;
                            case 8:
                                attackPower = slot.ghost.attack;
                                break;
                            case 9:
                                attackPower = slot.crane.attack;
                                break;
                            case 10:
                                attackPower = slot.ogre.attack;
                                break;
                            default:
                                attackPower = 0;
                                break;
                        }

                        short[][] targetRect;
                        switch (slot.type) {
                            case 0:
                                targetRect = slot.wolf.hurtboxes;
                                break;
                            case 1:
                                targetRect = slot.hawk.hurtboxes;
                                break;
                            case 2:
                                targetRect = slot.bear.hurtboxes;
                                break;
                            case 3:
                                targetRect = slot.tiger.hurtboxes;
                                break;
                            case 4:
                                targetRect = slot.deer.hurtboxes;
                                break;
                            case 5:
                                targetRect = slot.snake.hurtboxes;
                                break;
                            case 6:
                                targetRect = slot.fox.hurtboxes;
                                break;
                            case 7:
                                targetRect = slot.spirit.hurtboxes;
                                break;
                            case 8:
                                targetRect = slot.ghost.hurtboxes;
                                break;
                            case 9:
                                targetRect = slot.crane.hurtboxes;
                                break;
                            case 10:
                                targetRect = slot.ogre.hurtboxes;
                                break;
                            default:
                                System.out.println("null\u6570\u7ec41");
                                targetRect = null;
                                break;
                        }

                        if (this.attackTargets(attackPower, targetRect, slot.getDamage(), hitFlag, level)) {
                            switch (slot.type) {
                                case 0:
                                    slot.wolf.visible = true;
                                    continue;
                                case 1:
                                    slot.hawk.visible = true;
                                    continue;
                                case 2:
                                    slot.bear.visible = true;
                                    continue;
                                case 3:
                                    slot.tiger.visible = true;
                                    continue;
                                case 4:
                                    slot.deer.visible = true;
                                    continue;
                                case 5:
                                    slot.snake.visible = true;
                                    continue;
                                case 6:
                                    slot.fox.visible = true;
                                    continue;
                                case 7:
                                    slot.spirit.visible = true;
                                    continue;
                                case 8:
                                    slot.ghost.visible = true;
                                    continue;
                                case 9:
                                    slot.crane.visible = true;
                                    continue;
                                case 10:
                                    slot.ogre.visible = true;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    }
                }
                continue;
            }

            // defeated actor: collect its drops and gold, then remove it
            int[] drops;
            switch (slot.type) {
                case 0:
                    drops = slot.wolf.drops;
                    break;
                case 1:
                    drops = slot.hawk.drops;
                    break;
                case 2:
                    drops = slot.bear.drops;
                    break;
                case 3:
                    drops = slot.tiger.drops;
                    break;
                case 4:
                    drops = slot.deer.drops;
                    break;
                case 5:
                    drops = slot.snake.drops;
                    break;
                case 6:
                    drops = slot.fox.drops;
                    break;
                case 7:
                    drops = slot.spirit.drops;
                    break;
                case 8:
                    drops = slot.ghost.drops;
                    break;
                case 9:
                    drops = slot.crane.drops;
                    break;
                case 10:
                    drops = slot.ogre.drops;
                    break;
                default:
                    drops = null;
                    break;
            }

            // drops are (id, amount-or-chance) pairs; id 0 is experience
            for (int i = 0; i < drops.length; i += 2) {
                if (drops[i] == 0) {
                    int multiplier = 1;
                    if (PlayerData.flags[1] == 1) {
                        multiplier = 3;
                    }

                    this.expGained += drops[i + 1] * multiplier;
                } else if (drops[i] > 0) {
                    int roll = UiDraw.randomRange(0, 100);
                    if (PlayerData.flags[4] == 1) {
                        roll = 0;
                    }

                    if (roll < drops[i + 1]) {
                        if (drops[i] < 600) {
                            byte grade = 0;
                            if (drops[i] > 100) {
                                grade = PlayerData.itemKind;
                            }

                            if (PlayerData.getItemCount(drops[i], grade) == 99) {
                                this.results.addElement(new RewardMessage(-1, drops[i]));
                            } else {
                                this.results.addElement(new RewardMessage((short) drops[i], 1));
                            }
                        } else if (drops[i] == 600) {
                            IndexTable questTable = new IndexTable();
                            short questId = PlayerData.skillLevels[1][0];
                            int owningQuest = 0;
                            // find the quest this item belongs to
                            for (int k = 0; k < questTable.table.length; k++) {
                                if (questTable.table[k][1] == drops[i]) {
                                    owningQuest = questTable.table[k][0];
                                    break;
                                }
                            }

                            if (questId == owningQuest && PlayerData.skillLevels[1][3] + this.bonusDrops < PlayerData.skillLevels[1][2]) {
                                this.results.addElement(new RewardMessage((short) drops[i], 1));
                                ++this.bonusDrops;
                            }
                        }
                    }
                }
            }

            if (PlayerData.chapter >= 26 && PlayerData.chapter <= 28 && PlayerData.skillLevels[1][0] == 3 && PlayerData.skillLevels[1][3] < PlayerData.skillLevels[1][2]) {
                ++PlayerData.skillLevels[1][3];
            }

            int gold;
            switch (slot.type) {
                case 0:
                    gold = slot.wolf.gold;
                    break;
                case 1:
                    gold = slot.hawk.gold;
                    break;
                case 2:
                    gold = slot.bear.gold;
                    break;
                case 3:
                    gold = slot.tiger.gold;
                    break;
                case 4:
                    gold = slot.deer.gold;
                    break;
                case 5:
                    gold = slot.snake.gold;
                    break;
                case 6:
                    gold = slot.fox.gold;
                    break;
                case 7:
                    gold = slot.spirit.gold;
                    break;
                case 8:
                    gold = slot.ghost.gold;
                    break;
                case 9:
                    gold = slot.crane.gold;
                    break;
                case 10:
                    gold = slot.ogre.gold;
                    break;
                default:
                    gold = 0;
                    break;
            }

            this.moneyGained += gold;
            --GameState.score;
            this.actors.removeElementAt(idx--);
        }

        Enumeration bombEnum = this.particles.elements();

        Bomb bomb;
        while (bombEnum.hasMoreElements()) {
            bomb = (Bomb) bombEnum.nextElement();
            bomb.drawAndUpdate(gfx, this.hitMarks, this.projectiles, this.battleController.getPosX(), this.battleController.getScreenY(), this);
        }

        for (int idx = this.particles.size() - 1; idx >= 0; idx--) {
            bomb = (Bomb) this.particles.elementAt(idx);
            if (!bomb.active) {
                this.particles.removeElementAt(idx);
            }
        }

        Enumeration arrowEnum = this.projectiles.elements();

        ArrowSprite arrow;
        while (arrowEnum.hasMoreElements()) {
            arrow = (ArrowSprite) arrowEnum.nextElement();
            arrow.render(gfx, this);
        }

        for (int idx = this.projectiles.size() - 1; idx >= 0; idx--) {
            arrow = (ArrowSprite) this.projectiles.elementAt(idx);
            if (!arrow.state.alive) {
                this.projectiles.removeElementAt(idx);
            }
        }

        this.battleController.render(gfx, this);
        if (this.escaping) {
            String escapeText = "\u9003\u8dd1\u4e2d...";
            UiDraw.resetClip(gfx);
            if (GameState.paused || this.escapeBlocked) {
                escapeText = "\u9003\u8dd1\u4e0d\u80fd...";
            }

            UiDraw.drawShadowString(gfx, escapeText, this.battleController.getPosX() + 20, this.battleController.getScreenY() - this.battleController.hitHeight, (byte) 33, 16777215, 12485724);
            this.escapeGauge.draw(gfx, this.battleController.getPosX() - 5, this.battleController.getScreenY() - this.battleController.hitHeight - 30);
        }

        if (this.battleController.revived) {
            String brokenText = "\u4e5d\u5929\u7389\u4f69\u635f\u574f1\u4e2a";
            UiDraw.resetClip(gfx);
            UiDraw.drawShadowString(gfx, brokenText, this.battleController.getPosX() + 20, this.battleController.getScreenY() - this.battleController.hitHeight, (byte) 33, 16777215, 12485724);
            ++this.flashTimer;
            if (this.flashTimer > 10) {
                this.flashTimer = 0;
                this.battleController.revived = false;
            }
        }

        if (this.effects != null) {
            for (int idx = 0; idx < this.effects.size(); idx++) {
                SlotQueue part = (SlotQueue) this.effects.elementAt(idx);
                if (part.active) {
                    for (int i = 0; i < part.items.length; i++) {
                        if (part.items[i].alive) {
                            for (int j = 0; j < this.skillAnim.skillOffsets[0][0][part.items[i].segment].length; j += 3) {
                                String path = this.skillAnim.skillFrames[this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][part.items[i].segment][j]][0]];
                                short offX = this.skillAnim.skillOffsets[0][0][part.items[i].segment][j + 1];
                                short offY = this.skillAnim.skillOffsets[0][0][part.items[i].segment][j + 2];
                                int drawX = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][part.items[i].segment][j]][1] - ImageCache.getImage(path).getWidth() / 2;
                                int drawY = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][part.items[i].segment][j]][2] - ImageCache.getImage(path).getHeight() / 2;
                                short w = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][part.items[i].segment][j]][3];
                                short h = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][part.items[i].segment][j]][4];
                                int flipMode = 0;
                                part.items[i].frames[0][0] = (short) (part.items[i].screenX + offX - w / 2);
                                part.items[i].frames[0][1] = (short) (part.items[i].screenY + offY - h / 2);
                                part.items[i].frames[0][2] = (short) (part.items[i].screenX + offX + w / 2);
                                part.items[i].frames[0][3] = (short) (part.items[i].screenY + offY + h / 2);
                                if (this.battleController.facing == 1) {
                                    flipMode = 1;
                                    part.items[i].frames[0][0] = (short) (part.items[i].screenX - offX - w / 2);
                                    part.items[i].frames[0][2] = (short) (part.items[i].screenX - offX + w / 2);
                                }

                                BattlePlayer.drawSprite(gfx, path, part.items[i].screenX, part.items[i].screenY, offX, offY, drawX, drawY, w, h, 3, flipMode);
                                if (!part.items[i].hidden && this.damageUnits(PlayerData.getEquipBonus(0, 0, 3), PlayerData.getEquipBonus(0, 0, 5), part.items[i].frames, 3, 0, false)) {
                                    part.items[i].hidden = true;
                                }
                            }
                        }
                    }

                    part.update();
                    continue;
                }

                this.effects.removeElementAt(idx--);
            }
        }

        if (this.units != null) {
            for (int i = 0; i < this.units.length; ++i) {
                if (this.units[i] != null) {
                    this.units[i].draw(gfx, this);
                }
            }
        }

        if (this.effectLayer != null) {
            this.effectLayer.renderEffects(gfx, this);
        }

        this.statusBar.render(gfx);
        this.floatText.render(gfx);
        this.hitMarks.render(gfx, this);
        this.overlay.render(gfx);
        UiDraw.resetClip(gfx);
        gfx.drawImage(ImageCache.getImage(this.hpPaths[2]), 0, 0, 20);

        int i;
        for (i = 0; i < 4; ++i) {
            int icon;
            if ((icon = PlayerData.itemCounts[i]) != 0) {
                icon = icon - 1;
                if (i > 1) {
                    icon = i + 2;
                }

                gfx.drawImage(ImageCache.getImage(this.hpIconPaths[icon]), 43 + i * 20, 3, 20);
            }

            UiDraw.drawNumberImage(gfx, ImageCache.getImage(this.smallNumPath), 43 + i * 20, 13, ImageCache.getImage(this.smallNumPath).getWidth() / 10, ImageCache.getImage(this.smallNumPath).getHeight(), 0, String.valueOf(this.slotLevels[i]));
            if (i > 1 && this.itemCounts[i - 2] != 0) {
                UiDraw.drawNumberImage(gfx, ImageCache.getImage(this.smallNumPath), 43 + i * 20 + 16 - String.valueOf(this.itemCounts[i - 2]).length() * ImageCache.getImage(this.smallNumPath).getWidth() / 10, 3, ImageCache.getImage(this.smallNumPath).getWidth() / 10, ImageCache.getImage(this.smallNumPath).getHeight(), 0, String.valueOf(this.itemCounts[i - 2]));
            }
        }

        for (i = 0; i < 2; ++i) {
            int ww;
            if (i == 0) {
                ww = UiDraw.scaleProportion(PlayerData.getHp(), PlayerData.computeMaxHp(), ImageCache.getImage(this.hpPaths[0]).getWidth());
            } else {
                ww = UiDraw.scaleProportion(PlayerData.getMp(), PlayerData.computeMaxMp(), ImageCache.getImage(this.hpPaths[1]).getWidth());
            }

            gfx.setClip(41, 21 + (i << 3), ww, ImageCache.getImage(this.hpPaths[i]).getHeight());
            gfx.drawImage(ImageCache.getImage(this.hpPaths[i]), 41, 21 + (i << 3), 20);
        }

        UiDraw.resetClip(gfx);
        this.pauseMenu.render(gfx);
        if (this.victory) {
            if (ImageCache.getImage(this.framePath) == null) {
                ImageCache.loadImage(this.framePath);
            }

            UiDraw.resetClip(gfx);
            UiDraw.drawNinePatch(gfx, ImageCache.getImage(this.framePath), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 128, 128, 3);
            gfx.setColor(16777215);
            gfx.drawString("\u6218\u6597\u80dc\u5229", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 40, 33);
            Enumeration rewardEnum = this.results.elements();
            if (rewardEnum.hasMoreElements()) {
                RewardMessage message = (RewardMessage) rewardEnum.nextElement();
                int lineY = GameCanvas.screenHeight / 2 - 20;
                int lineX = GameCanvas.screenWidth / 2;
                gfx.setColor(16777215);

                for (int k = 0; k < message.messageLines.length; ++k) {
                    gfx.drawString(message.messageLines[k], lineX, lineY + k * 20, 17);
                }

                if (this.results.size() != 1) {
                    this.rewardBadge.setPosition(GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 + 40 + this.comboAnimOffset);
                    this.rewardBadge.draw(gfx, 1);
                }

                return;
            }
        }
    }

    private void resetCombo() {
        this.comboCount = 0;
        this.comboMax = 0;
        this.comboTimer = 0;
        this.comboY = 0;
    }

    public final boolean attackTargets(int atk, short[][] rect, short x, int flag, int kind) {
        boolean hit = false;
        if (!this.battleController.flashing && !this.victory) {
            for (int i = 0; i < rect.length; ++i) {
                for (int j = 0; j < this.battleController.getHitBoxes().length; ++j) {
                    if (!this.battleController.flashing && this.battleController.animState != 10 && UiDraw.rectIntersects(rect[i], this.battleController.getHitBoxes()[j])) {
                        this.battleController.hurt((byte) flag, (short) kind);
                        int ex = -20;
                        this.battleController.facing = 0;
                        if (this.battleController.getPosX() > x) {
                            this.battleController.facing = 1;
                            ex = 20;
                        }

                        int flip = 0;
                        if (this.battleController.facing == 0) {
                            flip = 1;
                        }

                        int dmg = atk - this.defense;
                        if (dmg <= 0) {
                            dmg = UiDraw.randomRange(1, 9);
                        }

                        PlayerData.addHp(-dmg);
                        this.hitMarks.addHitEffect(this.battleController.getPosX() + ex + UiDraw.randomRange(-(10), 20), this.battleController.getScreenY() - 40 + UiDraw.randomRange(-(10), 20), flip, (byte) 0, false);
                        this.floatText.addDamage(String.valueOf(dmg), this.battleController.getPosX() + UiDraw.randomRange(-(10), 10), this.battleController.getScreenY() - this.battleController.hitHeight + UiDraw.randomRange(0, 10), UiDraw.randomRange(0, 2), -UiDraw.randomRange(15, 5));
                        this.resetCombo();
                        hit = true;
                    }
                }
            }
        }

        return hit;
    }

    public final boolean damageUnits(int dmg, int crit, short[][] hitRects, int dir, int kind, boolean guard) {
        boolean hit = false;
        Enumeration elements = this.actors.elements();

        while (true) {
            while (true) {
                ActorSlot slot;
                boolean skipInvincible;
                do {
                    do {
                        if (!elements.hasMoreElements()) {
                            return hit;
                        }

                        slot = (ActorSlot) elements.nextElement();
                        skipInvincible = false;
                        switch (slot.type) {
                            case 0:
                                if (slot.wolf.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 1:
                                if (slot.hawk.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 2:
                                if (slot.bear.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 3:
                                if (slot.tiger.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 4:
                                if (slot.deer.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 5:
                                if (slot.snake.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 6:
                                if (slot.fox.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 7:
                                if (slot.spirit.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 8:
                                if (slot.ghost.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 9:
                                if (slot.crane.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 10:
                                if (slot.ogre.invincible) {
                                    skipInvincible = true;
                                }
                        }
                    } while (skipInvincible);
                } while (!slot.isActive());

                int hp = 0;
                switch (slot.type) {
                    case 0:
                        hp = slot.wolf.hp;
                        break;
                    case 1:
                        hp = slot.hawk.hp;
                        break;
                    case 2:
                        hp = slot.bear.hp;
                        break;
                    case 3:
                        hp = slot.tiger.hp;
                        break;
                    case 4:
                        hp = slot.deer.hp;
                        break;
                    case 5:
                        hp = slot.snake.hp;
                        break;
                    case 6:
                        hp = slot.fox.hp;
                        break;
                    case 7:
                        hp = slot.spirit.hp;
                        break;
                    case 8:
                        hp = slot.ghost.hp;
                        break;
                    case 9:
                        hp = slot.crane.hp;
                        break;
                    case 10:
                        hp = slot.ogre.hp;
                }

                if (hp > 0) {
                    for (int i = 0; i < hitRects.length; ++i) {
                        for (int j = 0; j < slot.getPoints().length; ++j) {
                            if (UiDraw.rectIntersects(hitRects[i], slot.getPoints()[j])) {
                                int orientationResult = 0;
                                boolean isCritical = guard;
                                short facing = (short) kind;
                                short direction = (short) dir;
                                switch (slot.type) {
                                    case 0:
                                        slot.wolf.reset(direction, facing, isCritical);
                                        break;
                                    case 1:
                                        slot.hawk.reset(direction, facing, isCritical);
                                        break;
                                    case 2:
                                        slot.bear.reset(direction, facing, isCritical);
                                        break;
                                    case 3:
                                        slot.tiger.reset(direction, facing, isCritical);
                                        break;
                                    case 4:
                                        slot.deer.reset(direction, facing, isCritical);
                                        break;
                                    case 5:
                                        slot.snake.reset(direction, facing, isCritical);
                                        break;
                                    case 6:
                                        slot.fox.reset(direction, facing, isCritical);
                                        break;
                                    case 7:
                                        slot.spirit.reset(direction, facing, isCritical);
                                        break;
                                    case 8:
                                        slot.ghost.reset(direction, facing, isCritical);
                                        break;
                                    case 9:
                                        slot.crane.reset(direction, facing, isCritical);
                                        break;
                                    case 10:
                                        slot.ogre.reset(direction, facing, isCritical);
                                        break;
                                    default:
                                        System.out.println("no initinjure");
                                }

                                if (!slot.isReady() || slot.getKind() != 5 && slot.getKind() != 13 && slot.isReady()) {
                                    if (this.battleController.getPosX() < slot.getDamage()) {
                                        slot.setState((byte) 1);
                                    } else if (this.battleController.getPosX() > slot.getDamage()) {
                                        slot.setState((byte) 0);
                                        orientationResult = 1;
                                    }
                                }

                                int offsetCoeff = UiDraw.randomRange(0, 20);
                                byte showIcon = 1;
                                switch (slot.type) {
                                    case 0:
                                        showIcon = (byte) slot.wolf.facing;
                                        break;
                                    case 1:
                                        showIcon = (byte) slot.hawk.facing;
                                        break;
                                    case 2:
                                        showIcon = (byte) slot.bear.facing;
                                        break;
                                    case 3:
                                        showIcon = (byte) slot.tiger.facing;
                                        break;
                                    case 4:
                                        showIcon = (byte) slot.deer.facing;
                                        break;
                                    case 5:
                                        showIcon = (byte) slot.snake.facing;
                                        break;
                                    case 6:
                                        showIcon = (byte) slot.fox.facing;
                                        break;
                                    case 7:
                                        showIcon = (byte) slot.spirit.facing;
                                        break;
                                    case 8:
                                        showIcon = (byte) slot.ghost.facing;
                                        break;
                                    case 9:
                                        showIcon = (byte) slot.crane.facing;
                                        break;
                                    case 10:
                                        showIcon = (byte) slot.ogre.facing;
                                }

                                if (showIcon == 0) {
                                    offsetCoeff = -offsetCoeff;
                                }

                                int offsetConst = 0;
                                if (slot.type == 10) {
                                    offsetConst = -(40);
                                }

                                this.hitMarks.addHitEffect((slot.getPoints()[j][0] + slot.getPoints()[j][2]) / 2 + offsetCoeff + offsetConst, (slot.getPoints()[j][1] + slot.getPoints()[j][3]) / 2 - 30 + UiDraw.randomRange(-(3), 6), orientationResult, (byte) 0, false);
                                int rand = UiDraw.randomRange(0, 100);
                                int damageValue = this.baseDamage + dmg;
                                if (rand < this.critRate + crit) {
                                    int baseCritical = 100;
                                    int extraPercent = PlayerData.getEquipBonus(1, 6, 6);
                                    damageValue = UiDraw.scaleProportion(damageValue, baseCritical, 150 + extraPercent);
                                }

                                int defValue = 0;
                                switch (slot.type) {
                                    case 0:
                                        defValue = slot.wolf.defense;
                                        break;
                                    case 1:
                                        defValue = slot.hawk.defense;
                                        break;
                                    case 2:
                                        defValue = slot.bear.defense;
                                        break;
                                    case 3:
                                        defValue = slot.tiger.defense;
                                        break;
                                    case 4:
                                        defValue = slot.deer.defense;
                                        break;
                                    case 5:
                                        defValue = slot.snake.defense;
                                        break;
                                    case 6:
                                        defValue = slot.fox.defense;
                                        break;
                                    case 7:
                                        defValue = slot.spirit.defense;
                                        break;
                                    case 8:
                                        defValue = slot.ghost.defense;
                                        break;
                                    case 9:
                                        defValue = slot.crane.defense;
                                        break;
                                    case 10:
                                        defValue = slot.ogre.defense;
                                }

                                int finalDamage = damageValue - defValue;
                                if (finalDamage <= 0) {
                                    finalDamage = UiDraw.randomRange(1, 9);
                                }

                                int hitDamage = finalDamage;
                                byte color = (byte) UiDraw.randomRange(0, 2);
                                if (slot.type == 10) {
                                    color = 0;
                                }

                                int negFinal = -hitDamage;
                                switch (slot.type) {
                                    case 0:
                                        slot.wolf.hurt(negFinal);
                                        break;
                                    case 1:
                                        slot.hawk.hurt(negFinal);
                                        break;
                                    case 2:
                                        slot.bear.hurt(negFinal);
                                        break;
                                    case 3:
                                        slot.tiger.hurt(negFinal);
                                        break;
                                    case 4:
                                        slot.deer.hurt(negFinal);
                                        break;
                                    case 5:
                                        slot.snake.hurt(negFinal);
                                        break;
                                    case 6:
                                        slot.fox.hurt(negFinal);
                                        break;
                                    case 7:
                                        slot.spirit.hurt(negFinal);
                                        break;
                                    case 8:
                                        slot.ghost.hurt(negFinal);
                                        break;
                                    case 9:
                                        slot.crane.hurt(negFinal);
                                        break;
                                    case 10:
                                        slot.ogre.hurt(negFinal);
                                }

                                this.floatText.addDamage(String.valueOf(hitDamage), (slot.getPoints()[j][0] + slot.getPoints()[j][2]) / 2 + UiDraw.randomRange(-(10), 10) + offsetConst, (slot.getPoints()[j][1] + slot.getPoints()[j][3]) / 2 + UiDraw.randomRange(0, 10), color, -UiDraw.randomRange(15, 5));
                                ++this.comboMax;
                                this.comboTimer = 0;
                                hit = true;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void onPointerPressed(int px, int py) {
        if (px < GameCanvas.screenWidth >> 1) {
            this.onKeyPressed(4096);
        } else {
            this.onKeyPressed(8192);
        }

    }

    public final void onKeyPressed(int key) {
        if (PlayerData.inBattle) {
            if (this.pauseMenu.visible) {
                this.pauseMenu.onKeyPressed(key);
                if (!this.pauseMenu.visible) {
                    KeyActions.musicEnabled = true;
                    this.loadItemCounts();
                }

            } else {
                if (!this.victory && !this.pauseMenu.visible && KeyActions.keyToAction(key) == 4) {
                    this.pauseMenu.visible = true;
                    KeyActions.musicEnabled = false;
                } else if (KeyActions.musicEnabled) {
                    if (!this.victory) {
                        this.battleController.handleKey(key);
                    } else if (!this.attackPending) {
                        this.attackPending = true;
                    }
                }

            }
        }
    }

    public final void onKeyReleased(int key) {
        if (PlayerData.inBattle) {
            BattlePlayer player = this.battleController;
            switch (key) {
                case 8:
                case 262144:
                    player.leftHeld = false;
                    return;
                case 32:
                case 524288:
                    player.rightHeld = false;
                    break;
                case 128:
                case 131072:
                    if (player.animState == 11) {
                        player.animState = 0;
                        player.frameIndex = 0;
                        return;
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
