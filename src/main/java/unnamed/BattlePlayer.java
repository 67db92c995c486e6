package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattlePlayer {
    private String[] attackImagePaths = {"/res/battle/player/attack/g9.png", "/res/battle/player/attack/g1.png", "/res/battle/player/attack/g2.png", "/res/battle/player/attack/g3.png", "/res/battle/player/attack/g4.png", "/res/battle/player/attack/g5.png",
        "/res/battle/player/attack/g6.png", "/res/battle/player/attack/g7.png", "/res/battle/player/attack/g8.png", "/res/battle/player/attack/g10.png", "/res/battle/player/attack/g11.png", "/res/battle/player/attack/g12.png",
        "/res/battle/player/attack/g13.png", "/res/battle/player/attack/g14.png", "/res/battle/player/attack/g15.png", "/res/battle/player/run/p5.png", "/res/battle/player/run/p1.png", "/res/battle/player/run/p2.png",
        "/res/battle/player/run/p3.png", "/res/battle/player/run/p4.png", "/res/battle/player/attack/t5.png", "/res/battle/player/attack/t1.png", "/res/battle/player/attack/t2.png", "/res/battle/player/attack/t3.png", "/res/battle/player/attack/t4.png",
        "/res/battle/player/attack/g17.png", "/res/battle/player/attack/g16.png", "/res/battle/player/wait/d1.png", "/res/battle/player/jump/j2.png", "/res/battle/player/jump/j1.png", "/res/battle/player/die/s2.png", "/res/battle/player/die/s1.png",
        "/res/battle/player/juqi/a10.png", "/res/battle/player/juqi/a8.png", "/res/battle/player/juqi/a9.png"};

    private String[] jumpImagePaths = {"/res/battle/player/jump/j3.png", "/res/battle/player/jump/j4.png"};
    private String[] juqiImagePaths = {"/res/battle/player/juqi/e1.png", "/res/battle/player/juqi/e2.png", "/res/battle/player/juqi/e3.png", "/res/battle/player/juqi/e4.png", "/res/battle/player/juqi/e5.png"};
    private short[][] juqiFrameInfo = {{0, 0, 0, 14, 10}, {1, 0, 0, 28, 12}, {2, 0, 0, 36, 28}, {3, 0, 0, 36, 36}, {4, 0, 0, 32, 10}};
    private short[][][][] juqiSequences = {{{{0, 0, -5}, {1, 0, -6}, {2, 0, -14}, {3, 0, -18}, {4, 3, -30}}}};
    private int[][] jumpFrameInfo = {{0, -14, -21}, {1, 15, -28}, {1, -15, -3}, {1, 15, -5}, {1, 15, -31}};
    private int[] jumpSequence = {0, 0, 1, 2, 3, 4, 1, 2, 3, 4};
    private short[][] attackFrameInfo = {{27, 0, 0, 59, 46}, {29, 0, 0, 27, 48}, {28, 0, 1, 55, 55}, {16, 0, 0, 56, 38}, {17, 0, 0, 58, 40}, {18, 0, 0, 59, 40}, {19, 0, 0, 58, 38}, {15, 0, 0, 57, 39}, {1, 0, 0, 36, 50}, {2, 0, 0, 58, 54}, {3, 0, 0, 57, 40}, {4, 0, 0, 54, 38}, {5, 0, 0, 49, 36}, {6, 0, 0, 39, 50}, {7, 0, 0, 60, 44}, {8, 0, 0, 67, 44}, {0, 0, 0, 76, 54}, {9, 0, 0, 50, 54}, {10, 0, 0, 67, 54}, {11, 0, 0, 60, 40}, {12, 0, 0, 55, 40}, {13, 0, 0, 40, 40}, {14, 0, 0, 40, 38}, {26, 0, 0, 64, 56}, {25, 0, 0, 68, 50}, {21, 0, 0, 46, 42}, {22, 0, 0, 72, 40}, {23, 0, 0, 79, 38}, {24, 0, 0, 79, 38}, {20, 0, 0, 79, 38}, {31, 0, 0, 36, 40}, {30, 0, 0, 36, 30}, {33, 0, 0, 34, 64}, {34, 0, 1, 28, 67}, {32, 0, 1, 28, 65}};
    private short[][][][] attackSequences = {{{{0, -14, -21}}, {{1, -4, -19}}, {{2, -10, -28}}, {{2, -10, -28}}, {{3, -10, -19}, {4, -9, -20}, {5, -10, -20}, {6, -11, -19}, {7, -10, -20}, {5, -10, -20}}, {{8, 4, -23}, {8, 4, -23}, {9, -9, -27}, {10, 1, -20}, {11, 11, -19}, {12, 8, -18}}, {{13, -8, -25}, {14, 20, -22}, {15, 14, -21}, {16, 3, -27}, {17, -7, -27}}, {{18, -15, -27}, {19, -13, -20}, {20, 3, -20}, {21, 9, -20}, {22, 9, -19}}, {{23, -15, -28}, {24, -13, -25}, {25, -2, -21}, {25, -2, -21}, {25, -2, -21}, {25, -2, -21}, {25, -2, -21}, {27, 12, -19}, {27, 12, -19}, {27, 12, -19}}, {{30, 2, -20}}, {{31, 2, -13}}, {{32, -2, -32}, {33, 0, -34}, {34, 0, -33}}}};
    private String[] skillImagePaths = {"/res/battle/player/skill1/a3.png", "/res/battle/player/skill1/a1.png",
        "/res/battle/player/skill1/a2.png", "/res/battle/player/attack/t5.png", "/res/battle/player/attack/t1.png",
        "/res/battle/player/attack/t3.png", "/res/battle/player/attack/t4.png", "/res/battle/player/attack/g17.png",
        "/res/battle/player/attack/g16.png", "/res/battle/player/shenglong/a6.png", "/res/battle/player/shenglong/a4.png",
        "/res/battle/player/shenglong/effect2.png", "/res/battle/player/shenglong/a7.png"};
    private short[][] skillFrameInfo = {{1, 0, 1, 33, 47}, {2, 0, 1, 30, 57}, {0, 0, 0, 45, 42}, {8, 0, 0, 64, 56}, {7, 0, 0, 68, 50}, {4, 0, 1, 46, 41}, {5, 0, 0, 79, 38}, {6, 0, 0, 79, 38}, {3, 0, 0, 79, 38}, {10, 0, 0, 61, 60}, {9, 0, 0, 46, 60}, {11, 0, 0, 19, 40}, {12, 0, 1, 52, 65}};
    private short[][][][] skillSequences = {{{{0, 2, -24}, {0, 2, -24}, {0, 2, -24}, {1, -2, -11}, {2, 5, -21}, {2, 5, -21}}, {{3, -10, -28}, {4, -10, -25}, {5, 1, -21}, {6, 14, -19}, {7, 14, -19}, {8, 14, -19}, {7, 14, -19}}, {{9, -6, -30}, {1, 1, -11}, {10, -2, -30, 11, 19, -32}, {10, -2, -30}}, {{9, -6, -30}, {1, 1, -11}, {10, -2, -30, 11, 19, -32}, {10, -2, -30}, {12, 9, -22}, {5, 4, -21}}}};
    private int posX = 20;
    private int baseY = KeyActions.bottomY;
    private int offsetY;
    int frameIndex;
    public byte animState = 0;
    public byte facing = 0;
    public boolean leftHeld;
    public boolean rightHeld;
    private byte moveSpeed = 4;
    public short halfWidth = 18;
    public short hitHeight = 40;
    private short velocityY = 0;
    private byte state = 0;
    private byte comboState = 0;
    private byte waitCounter;
    private boolean comboQueued;
    private int frameTimer;
    private byte attackType;
    private byte recoil;
    private SkillEffectLayer battleField;
    private Vector bullets;
    private boolean active;
    private int tickCounter;
    private byte chargeFlag;
    private short attackTimer;
    private BladeEffect[] bladeEffects = new BladeEffect[3];
    private byte phase;
    private byte subPhase;
    private byte idleCounter;
    private byte jumpVelocity = -12;
    private SmokeEffect effectManager;
    private ParticleLayer hudManager;
    private short[][] hitBoxes = {{0, 0, 0, 0}};
    private short[][] attackBoxes = {{0, 0, 0, 0}};
    private SkillEffect[] partners;
    private int tickCount;
    private int tickLimit;
    private int juqiFrame;
    private int juqiTick = 0;
    private int savedState = PlayerData.computeLevelUpMark();
    private int exitTick = 0;
    private int exitLimit = 30;
    private int flashTimer = 0;
    private int flashDuration = 5;
    private int jumpBaseY = 0;
    private int arcX = 60;
    private int arcT = 0;
    private int animDelay;
    private byte knockback;
    private int knockbackVel;
    private boolean canPlaySound;
    private short msgTimer;
    private short msgDuration = 20;
    private boolean showMsg;
    boolean flashing;
    boolean skillUsed = false;
    boolean dead;

    public BattlePlayer(SmokeEffect effectManager, ParticleLayer hudManager, DamageTextView damageView, BattleEffectList effectList, Vector bullets, SkillEffect[] partners, SkillEffectTable skillEffectTable, SkillEffectLayer battleField) {
        posX = 30;
        PlayerData.cameraX = 0;
        PlayerData.stage = 0;

        moveHorizontal((short) posX);
        this.effectManager = effectManager;
        this.hudManager = hudManager;

        ImageCache.loadImages(attackImagePaths);
        ImageCache.loadImages(skillImagePaths);
        ImageCache.loadImages(jumpImagePaths);
        ImageCache.loadImages(juqiImagePaths);
        this.partners = partners;

        if (PlayerData.itemCounts[0] == 1 || PlayerData.itemCounts[1] == 1) {
            this.bullets = bullets;

        }
        if (PlayerData.itemCounts[0] == 2 || PlayerData.itemCounts[1] == 2) {

            if (this.partners[0] == null) {
                this.partners[0] = new SkillEffect((byte) 0);
            }
            if (bladeEffects[0] == null) {
                bladeEffects[0] = new BladeEffect(2, (byte) 0);
            }
            this.battleField = battleField;

        }
        if (PlayerData.itemCounts[0] == 3 || PlayerData.itemCounts[1] == 3) {

            if (bladeEffects[1] == null) {
                bladeEffects[1] = new BladeEffect(2, (byte) 1);
            }

        }
        if (PlayerData.itemCounts[0] == 4 || PlayerData.itemCounts[1] == 4) {

            if (bladeEffects[1] == null) {
                bladeEffects[1] = new BladeEffect(2, (byte) 1);
            }
            if (bladeEffects[2] == null) {
                bladeEffects[2] = new BladeEffect(5, (byte) 2);
            }
            if (this.partners[1] == null) {
                this.partners[1] = new SkillEffect((byte) 1);
            }

        }
        PlayerData.addMp(PlayerData.computeMaxMp());
    }

    public final void render(Graphics graphics, BattleScene scene) {
        if (state == 12) {
            Graphics graphics1 = graphics;
            BattlePlayer battlePlayer = this;
            int x = jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][1];
            int y = battlePlayer.jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][2];
            int anchorX = -ImageCache.getImage(battlePlayer.jumpImagePaths[battlePlayer.jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][0]]).getWidth()
                    / 2;
            int anchorY = -ImageCache.getImage(battlePlayer.jumpImagePaths[battlePlayer.jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][0]]).getHeight()
                    / 2;
            int w = ImageCache.getImage(battlePlayer.jumpImagePaths[battlePlayer.jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][0]]).getWidth();
            int h = ImageCache.getImage(battlePlayer.jumpImagePaths[battlePlayer.jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][0]]).getHeight();
            int flip = 0;
            if (battlePlayer.facing == 0) {
                flip = 0;
                switch (battlePlayer.jumpSequence[battlePlayer.frameIndex]) {
                    default:
                        break;
                    case 2:
                        flip = 2;
                        break;
                    case 3:
                        flip = 3;
                        break;
                    case 4:
                        flip = 4;
                        break;
                }
            } else {
                flip = 1;
                switch (battlePlayer.jumpSequence[battlePlayer.frameIndex]) {
                    default:
                        break;
                    case 2:
                        flip = 7;
                        break;
                    case 3:
                        flip = 6;
                        break;
                    case 4:
                        flip = 5;
                        break;
                }
                if (flip != 1) {
                    x = -x;
                }
            }
            ImageCache.drawFlipped(
                    graphics1,
                    ImageCache.getImage(battlePlayer.jumpImagePaths[battlePlayer.jumpFrameInfo[battlePlayer.jumpSequence[battlePlayer.frameIndex]][0]]),
                    battlePlayer.posX,
                    battlePlayer.baseY + battlePlayer.offsetY,
                    x,
                    y,
                    anchorX,
                    anchorY,
                    w,
                    h,
                    3,
                    flip);
            short[] boxBounds = new short[4];
            int drawX = x;
            if (battlePlayer.facing != 0) {
                drawX = -x;
            }
            boxBounds[0] = (short) (battlePlayer.posX + drawX - w / 2);
            boxBounds[1] = (short) (battlePlayer.baseY + y + battlePlayer.offsetY - h / 2);
            boxBounds[2] = (short) (battlePlayer.posX + drawX + w / 2);
            boxBounds[3] = (short) (battlePlayer.baseY + battlePlayer.offsetY + y + h / 2);
            short[] newBounds = boxBounds;
            int i = 0;
            BattlePlayer battlePlayer12 = battlePlayer;
            battlePlayer12.attackBoxes[i] = newBounds;
        } else {
            // player draw frame
            if (attackType == 0) {
                Graphics graphics1 = graphics;
                BattlePlayer battlePlayer1 = this;
                SkillEffect skillEffect = null;

                for (int i = 0; i < battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex].length; i += 3) {
                    String imagePath = battlePlayer1.attackImagePaths[battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]][0]];
                    short top = battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i + 1];
                    short bottom = battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i + 2];
                    int left = battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]][1]
                        - ImageCache.getImage(imagePath).getWidth() / 2;
                    int top1 = battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]][2]
                        - ImageCache.getImage(imagePath).getHeight() / 2;
                    short right = battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]][3];
                    short bottom1 = battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]][4];
                    int flip = 0;
                    if (battlePlayer1.facing != 0) {
                        flip = 1;
                    }
                    if (battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]].length == 6) {
                        switch (battlePlayer1.attackFrameInfo[battlePlayer1.attackSequences[0][battlePlayer1.animState][battlePlayer1.frameIndex][i]][5]) {
                            default:
                                break;
                            case 2:
                                flip = 2;
                                break;
                            case 3:
                                flip = 3;
                                break;
                            case 4:
                                flip = 4;
                                break;
                        }
                    }
                    int cameraOffset = 0;
                    if (GameState.flagA) {
                        cameraOffset = PlayerData.cameraX;
                    }
                    drawSprite(graphics1, imagePath, battlePlayer1.posX - cameraOffset, battlePlayer1.baseY + battlePlayer1.offsetY, top, bottom, left, top1, right, bottom1, 3, flip);
                    short[] boxBounds = new short[4];
                    if (battlePlayer1.comboState != 0) {
                        int offsetX = 0;
                        int offsetY = 0;
                        int offsetW = 0;
                        int offsetH = 0;
                        int triggerFrame = 0;
                        switch (battlePlayer1.animState) {
                            case 5:
                                offsetX = 20;
                                offsetY = 0;
                                offsetW = 20;
                                offsetH = 10;
                                triggerFrame = 4;
                                break;
                            case 6:
                                offsetX = 0;
                                offsetY = 5;
                                offsetW = 0;
                                offsetH = 0;
                                triggerFrame = 1;
                                break;
                            case 7:
                                offsetX = 0;
                                offsetY = 5;
                                offsetW = 10;
                                offsetH = 0;
                                triggerFrame = 1;
                                break;
                            case 8:
                                offsetX = 20;
                                offsetY = 5;
                                offsetW = 20;
                                offsetH = 25;
                                triggerFrame = 7;
                                break;
                        }
                        if (battlePlayer1.frameIndex >= triggerFrame && i == 0 && battlePlayer1.animState != 6 || battlePlayer1.animState == 6 && battlePlayer1.frameIndex >= triggerFrame && battlePlayer1.frameIndex < 4 && i == 0) {
                            int drawX = top;
                            if (battlePlayer1.facing != 0) {
                                offsetX = 0;
                                drawX = -top;
                            }
                            boxBounds[0] = (short) (battlePlayer1.posX + offsetX + drawX - right / 2);
                            boxBounds[1] = (short) (battlePlayer1.baseY + offsetY + bottom + battlePlayer1.offsetY - bottom1 / 2);
                            boxBounds[2] = (short) (battlePlayer1.posX + offsetX + drawX + right / 2 - offsetW);
                            boxBounds[3] = (short) (battlePlayer1.baseY + offsetY + battlePlayer1.offsetY + bottom + bottom1 / 2 - offsetH);
                        } else {
                            battlePlayer1.clearAttackBoxes();
                        }
                    } else {
                        battlePlayer1.clearAttackBoxes();
                    }
                    battlePlayer1.attackBoxes[0] = boxBounds;
                }
                if (animState == 11) {
                    Graphics graphics2 = graphics;
                    BattlePlayer battlePlayer2 = this;
                    SkillEffect skillEffect2 = null;

                    for (int j = 0; j < battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame].length; j += 3) {
                        String imagePath1 = battlePlayer2.juqiImagePaths[battlePlayer2.juqiFrameInfo[battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j]][0]];
                        short top2 = battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j + 1];
                        short bottom2 = battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j + 2];
                        int left2 = battlePlayer2.juqiFrameInfo[battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j]][1]
                            - ImageCache.getImage(imagePath1).getWidth() / 2;
                        int top3 = battlePlayer2.juqiFrameInfo[battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j]][2]
                            - ImageCache.getImage(imagePath1).getHeight() / 2;
                        short right2 = battlePlayer2.juqiFrameInfo[battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j]][3];
                        short bottom3 = battlePlayer2.juqiFrameInfo[battlePlayer2.juqiSequences[0][0][battlePlayer2.juqiFrame][j]][4];
                        int flip1 = 0;
                        if (battlePlayer2.facing == 1) {
                            flip1 = 1;
                        }
                        drawSprite(graphics2, imagePath1, battlePlayer2.posX, battlePlayer2.baseY + battlePlayer2.offsetY, top2, bottom2, left2, top3, right2, bottom3, 3, flip1);
                    }
                }
            }
        }

        if (attackType != 0 && attackType != 4 || attackType == 4 && state != 12) {
            Graphics graphics1 = graphics;
            BattlePlayer battlePlayer3 = this;
            SkillEffect skillEffect = null;

            for (int k = 0; k < battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex].length; k += 3) {
                String imagePath2 = battlePlayer3.skillImagePaths[battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]][0]];
                short top4 = battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k + 1];
                short bottom4 = battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k + 2];
                int left3 = battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]][1]
                    - ImageCache.getImage(imagePath2).getWidth() / 2;
                int top5 = battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]][2]
                    - ImageCache.getImage(imagePath2).getHeight() / 2;
                short right3 = battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]][3];
                short bottom5 = battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]][4];
                if (battlePlayer3.attackType == 4 && battlePlayer3.subPhase == 3 || (battlePlayer3.attackType == 3 || battlePlayer3.attackType == 4) && battlePlayer3.frameIndex >= 3 || battlePlayer3.attackType == 2 && battlePlayer3.chargeFlag == 1 && battlePlayer3.frameIndex > 3) {
                    for (int l = 0; l < battlePlayer3.bladeEffects.length; l++) {
                        if (battlePlayer3.bladeEffects[l] != null && (l == 0 && battlePlayer3.attackType == 2 || l != 0)) {
                            battlePlayer3.bladeEffects[l].render(graphics1, battlePlayer3.posX, battlePlayer3.baseY, battlePlayer3.offsetY, top4, bottom4, battlePlayer3.phase);
                        }
                    }
                }
                int flip2 = 0;
                if (battlePlayer3.facing == 1) {
                    flip2 = 1;
                }
                if (battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]].length == 6) {
                    int mirror = 0;
                    switch (battlePlayer3.skillFrameInfo[battlePlayer3.skillSequences[0][battlePlayer3.attackType - 1][battlePlayer3.frameIndex][k]][5]) {
                        default:
                            break;
                        case 3:
                            if (battlePlayer3.facing == 0) {
                                mirror = 2;
                            } else {
                                mirror = 7;
                            }
                            break;
                    }
                    flip2 = mirror;
                }
                drawSprite(graphics1, imagePath2, battlePlayer3.posX, battlePlayer3.baseY + battlePlayer3.offsetY, top4, bottom4, left3, top5, right3, bottom5, 3, flip2);
                int offsetX = 0;
                int offsetY = 0;
                int offsetW = 0;
                int offsetH = 0;
                short[] boxBounds2 = new short[4];
                int triggerFrame = 0;
                switch (battlePlayer3.attackType) {
                    case 1:
                        offsetX = 20;
                        offsetY = 0;
                        offsetW = 20;
                        offsetH = 20;
                        triggerFrame = 4;
                        break;
                    case 2:
                        offsetX = 20;
                        offsetY = 5;
                        offsetW = 20;
                        offsetH = 45;
                        triggerFrame = 4;
                        break;
                    case 3:
                    case 4:
                        offsetX = 20;
                        offsetY = 5;
                        offsetW = 20;
                        offsetH = 0;
                        triggerFrame = 1;
                        break;
                }
                if (battlePlayer3.frameIndex >= triggerFrame && k == 0) {
                    int drawX = top4;
                    if (battlePlayer3.facing != 0) {
                        offsetX = 0;
                        drawX = -top4;
                    }
                    boxBounds2[0] = (short) (battlePlayer3.posX + offsetX + drawX - right3 / 2);
                    boxBounds2[1] = (short) (battlePlayer3.baseY + offsetY + bottom4 + battlePlayer3.offsetY - bottom5 / 2);
                    boxBounds2[2] = (short) (battlePlayer3.posX + offsetX + drawX + right3 / 2 - offsetW);
                    boxBounds2[3] = (short) (battlePlayer3.baseY + offsetY + battlePlayer3.offsetY + bottom4 + bottom5 / 2 - offsetH);
                    short[] newBounds2 = boxBounds2;
                    int i1 = 0;
                    BattlePlayer battlePlayer13 = battlePlayer3;
                    battlePlayer13.attackBoxes[i1] = newBounds2;
                }
            }
        }

        if (showMsg) {
            if (msgTimer % 10 < 6) {
                UiDraw.resetClip(graphics);
                UiDraw.drawShadowString(graphics, "\u6c14\u529b\u4e0d\u8db3", posX, baseY - 10 + offsetY - hitHeight,
                    (byte) 33, 16777215, 0);

            }
            if (msgTimer > msgDuration) {
                msgTimer = 0;
                showMsg = false;
            } else {
                msgTimer++;
            }
        }
        UiDraw.resetClip(graphics);
        if (KeyActions.musicEnabled) {

            BattleScene battleScene = scene;
            BattlePlayer battlePlayer5 = this;
            if (battlePlayer5.tickCount < battlePlayer5.tickLimit) {
                return;
            }
            for (int i = 0; i < battlePlayer5.attackBoxes.length; i++) {
                if (battlePlayer5.attackBoxes[i][0] == 0 && battlePlayer5.attackBoxes[i][1] == 0
                    && battlePlayer5.attackBoxes[i][2] == 0 && battlePlayer5.attackBoxes[i][3] == 0) {
                    continue;
                }
                int dmgBoost = 0;
                int dmgAdd = 3;
                int ignoreArmor = 0;
                int mpCost = 0;
                boolean isGhostHit = false;
                if (battlePlayer5.attackType == 3 || battlePlayer5.attackType == 4 && battlePlayer5.frameIndex < 4) {
                    if (battlePlayer5.subPhase == 0 && battlePlayer5.frameIndex == 1) {
                        dmgAdd = 6;
                    } else {
                        dmgBoost = 10;
                        dmgAdd = 0;
                    }
                    ignoreArmor = PlayerData.getEquipBonus(0, 2, 3);
                    mpCost = PlayerData.getEquipBonus(0, 2, 5);
                }
                if (battlePlayer5.animState == 7 && battlePlayer5.frameIndex >= 3) {
                    dmgBoost = 5;
                    dmgAdd = 0;
                }
                if (battlePlayer5.animState == 8 && battlePlayer5.frameIndex > 1) {
                    dmgAdd = 6;
                    dmgBoost = 3;
                    isGhostHit = true;
                }

                BattlePlayer battlePlayer6 = battlePlayer5;
                if (battleScene.damageUnits(ignoreArmor, mpCost, battlePlayer6.attackBoxes, dmgAdd, dmgBoost, isGhostHit)) {
                    battlePlayer5.tickCount = 0;
                    battlePlayer5.tickLimit = 1;
                }
            }
        }
    }

    private void clearAttackBoxes() {
        for (int i = 0; i < attackBoxes.length; i++) {
            attackBoxes[i][0] = 0;
            attackBoxes[i][1] = 0;
            attackBoxes[i][2] = 0;
            attackBoxes[i][3] = 0;
        }
    }

    public final void update() {
        if (KeyActions.musicEnabled) {
            if (comboState == 0) {
                if (leftHeld) {
                    facing = 1;
                    moveHorizontal((byte) -moveSpeed);
                }
                if (rightHeld) {
                    facing = 0;
                    moveHorizontal(moveSpeed);
                }
            }

            if (comboState != 0) {
                if (tickCount >= tickLimit) {
                    BattlePlayer battlePlayer = this;
                    if (tickCount >= battlePlayer.tickLimit) {
                        int count = 0;
                        if (battlePlayer.frameIndex == battlePlayer.attackSequences[0][battlePlayer.animState].length - 1) {
                            count = 1;
                        }
                        if (battlePlayer.frameIndex > 2) {
                            if (battlePlayer.facing == 1) {
                                battlePlayer.moveHorizontal((byte) -battlePlayer.recoil);
                            } else {
                                battlePlayer.moveHorizontal(battlePlayer.recoil);
                            }
                            byte b = battlePlayer.recoil;
                            --b;
                            battlePlayer.recoil = b;
                            if (battlePlayer.frameIndex != battlePlayer.attackSequences[0][battlePlayer.animState].length - 1) {
                                if (battlePlayer.recoil < 1) {
                                    battlePlayer.recoil = 1;
                                }
                            } else if (battlePlayer.recoil < 0) {
                                battlePlayer.recoil = 0;
                            }
                        }
                        if (battlePlayer.frameTimer >= count) {
                            battlePlayer.frameIndex++;
                            if (battlePlayer.frameIndex == 2) {
                                battlePlayer.recoil = 2;
                            }
                            if (battlePlayer.frameIndex > battlePlayer.attackSequences[0][battlePlayer.animState].length - 1) {
                                if (battlePlayer.comboState != 0) {
                                    if (battlePlayer.comboQueued) {
                                        battlePlayer.comboState++;
                                        battlePlayer.animState = (byte) (battlePlayer.comboState + 4);
                                    }
                                    if (battlePlayer.animState > 8 || !battlePlayer.comboQueued) {
                                        battlePlayer.animState = 0;
                                        battlePlayer.comboState = 0;
                                    }
                                }
                                battlePlayer.frameIndex = 0;
                                battlePlayer.comboQueued = false;
                            }
                            battlePlayer.frameTimer = 0;
                        } else {
                            battlePlayer.frameTimer++;
                        }
                        battlePlayer.tickCount = 0;
                        battlePlayer.tickLimit = 0;
                    } else {
                        battlePlayer.tickCount++;
                    }
                    tickCount = 0;
                    tickLimit = 0;
                } else {
                    tickCount++;
                }
            }
            if (attackType != 0) {
                BattlePlayer battlePlayer = this;
                switch (attackType) {
                    case 1:
                        BattlePlayer battlePlayer1 = battlePlayer;
                        if (battlePlayer1.tickCounter > 1) {
                            battlePlayer1.frameIndex++;
                            if (battlePlayer1.frameIndex == 2) {
                                int bulletSize = 3 + PlayerData.equipped[0][0] / 3 + PlayerData.equipped[0][0] / 5;
                                battlePlayer1.bullets.addElement(new SlotQueue(battlePlayer1.posX, battlePlayer1.baseY, bulletSize, battlePlayer1.facing));
                            }
                            if (battlePlayer1.frameIndex > battlePlayer1.skillSequences[0][battlePlayer1.attackType - 1].length - 1) {
                                battlePlayer1.animState = 0;
                                battlePlayer1.attackType = 0;
                                battlePlayer1.frameIndex = 0;
                            }
                            battlePlayer1.tickCounter = 0;
                        } else {
                            battlePlayer1.tickCounter++;
                        }
                        break;
                    case 2:
                        BattlePlayer battlePlayer2 = battlePlayer;
                        if (battlePlayer2.chargeFlag == 1) {
                            if (battlePlayer2.facing == 0) {
                                battlePlayer2.moveHorizontal(battlePlayer2.attackTimer);
                            } else {
                                battlePlayer2.moveHorizontal((byte) -battlePlayer2.attackTimer);
                            }
                            battlePlayer2.attackTimer--;
                            if (battlePlayer2.phase == 0 && battlePlayer2.attackTimer < 2) {
                                battlePlayer2.phase = 1;
                            }
                            if (battlePlayer2.attackTimer < 0) {
                                battlePlayer2.attackTimer = 0;
                            }
                        }
                        if (battlePlayer2.tickCounter > 0) {
                            if (battlePlayer2.chargeFlag == 0 && battlePlayer2.frameIndex == 2) {
                                if (battlePlayer2.partners[0] != null && battlePlayer2.partners[0].done && !battlePlayer2.battleField.started) {
                                    int effectSize = 3 + PlayerData.equipped[0][1] / 3 + PlayerData.equipped[0][1] / 5;
                                    SkillEffectLayer battleField1 = battlePlayer2.battleField;
                                    int x = battlePlayer2.posX;
                                    int y = battlePlayer2.baseY;
                                    byte facing = battlePlayer2.facing;
                                    int y1 = y;
                                    int x1 = x;
                                    int size = effectSize;
                                    SkillEffectLayer skillEffectLayer = battleField1;
                                    battleField1.effects.addElement(new SlideEffect(size, x1, y1, facing));
                                    battlePlayer2.chargeFlag = 1;
                                    battlePlayer2.attackTimer = 12;
                                }
                            } else {
                                battlePlayer2.frameIndex++;
                            }
                            if (battlePlayer2.frameIndex > battlePlayer2.skillSequences[0][battlePlayer2.attackType - 1].length - 1) {
                                if (battlePlayer2.attackTimer > 0) {
                                    battlePlayer2.frameIndex = 4;
                                    battlePlayer2.effectManager.addEffect(battlePlayer2.posX, battlePlayer2.baseY, battlePlayer2.facing);
                                } else {
                                    battlePlayer2.animState = 0;
                                    battlePlayer2.attackType = 0;
                                    battlePlayer2.frameIndex = 0;
                                }
                            }
                            battlePlayer2.tickCounter = 0;
                        } else {
                            battlePlayer2.tickCounter++;
                        }
                        break;
                    case 3:
                        BattlePlayer battlePlayer3 = battlePlayer;
                        battlePlayer3.updateJump();
                        break;
                    case 4:
                        BattlePlayer battlePlayer4 = battlePlayer;
                        if (battlePlayer4.subPhase == 3) {
                            battlePlayer4.frameIndex = 4;
                            if (battlePlayer4.bladeEffects[2].finished) {
                                battlePlayer4.phase = 1;
                                battlePlayer4.moveHorizontal((short) (TrigTables.cosScaled(battlePlayer4.arcX, battlePlayer4.arcT) - TrigTables.cosScaled(battlePlayer4.arcX, battlePlayer4.arcT - (battlePlayer4.attackTimer - 1))));
                                battlePlayer4.offsetY = (short) (battlePlayer4.jumpBaseY + TrigTables.sinScaled(battlePlayer4.arcX, battlePlayer4.arcT));
                                battlePlayer4.arcT += battlePlayer4.attackTimer;
                                battlePlayer4.attackTimer++;
                                if (battlePlayer4.offsetY > 0) {
                                    battlePlayer4.offsetY = 0;
                                    battlePlayer4.frameIndex = 5;
                                    battlePlayer4.attackTimer = 10;
                                    battlePlayer4.subPhase = (byte) 4;
                                    PlayerData.mode = 2;
                                }
                            }
                        } else if (battlePlayer4.subPhase == 4) {
                            if (battlePlayer4.facing == 0) {
                                battlePlayer4.moveHorizontal(battlePlayer4.attackTimer);
                            } else {
                                battlePlayer4.moveHorizontal((short) (-battlePlayer4.attackTimer));
                            }
                            battlePlayer4.attackTimer--;
                            if (battlePlayer4.attackTimer % 2 == 0) {
                                int effectOffset = 0;
                                if (battlePlayer4.facing == 0) {
                                    effectOffset = 10;
                                } else {
                                    effectOffset = -10;
                                }
                                battlePlayer4.effectManager.addEffect(battlePlayer4.posX + effectOffset, battlePlayer4.baseY, battlePlayer4.facing);
                            }
                            if (battlePlayer4.attackTimer < 0) {
                                battlePlayer4.attackTimer = 0;
                                battlePlayer4.attackType = 0;
                                battlePlayer4.animState = 0;
                            }
                        } else if (battlePlayer4.subPhase == 2 && battlePlayer4.state == 2) {
                            battlePlayer4.state = 12;
                            battlePlayer4.frameIndex = 0;
                        } else {
                            battlePlayer4.updateJump();
                        }
                        break;
                }
            }
            if (state != 0) {
                if (tickCount >= tickLimit) {
                    BattlePlayer battlePlayer8 = this;
                    if (attackType != 4) {
                        battlePlayer8.offsetY += battlePlayer8.velocityY;
                    }
                    if (battlePlayer8.state != 3 && battlePlayer8.state != 12) {
                        if (battlePlayer8.velocityY < 0) {
                            battlePlayer8.state = 1;
                        } else if (battlePlayer8.velocityY >= 0) {
                            battlePlayer8.state = 2;
                        }
                    }
                    battlePlayer8.velocityY++;
                    if (battlePlayer8.state == 12 && battlePlayer8.state != 3 && battlePlayer8.state != 0) {
                        if (battlePlayer8.frameTimer >= 0) {
                            battlePlayer8.frameIndex++;
                            if (battlePlayer8.frameIndex > battlePlayer8.jumpSequence.length - 1) {
                                if (battlePlayer8.subPhase == 2 && battlePlayer8.attackType == 4) {
                                    if (battlePlayer8.bladeEffects[2] != null) {
                                        battlePlayer8.bladeEffects[2].launch(battlePlayer8.facing, (short) battlePlayer8.posX, (short) (battlePlayer8.baseY + battlePlayer8.offsetY), battlePlayer8.offsetY);
                                        battlePlayer8.phase = 0;
                                        battlePlayer8.frameIndex = 4;
                                        battlePlayer8.jumpBaseY = battlePlayer8.offsetY;
                                        battlePlayer8.attackTimer = 20;
                                    }
                                    battlePlayer8.subPhase = 3;
                                    battlePlayer8.state = 0;
                                } else {
                                    battlePlayer8.state = 2;
                                    battlePlayer8.frameIndex = 0;
                                }
                            }
                            battlePlayer8.frameTimer = 0;
                        } else {
                            battlePlayer8.frameTimer++;
                        }
                    }
                    if (battlePlayer8.offsetY >= 0) {
                        battlePlayer8.offsetY = 0;
                        battlePlayer8.frameIndex = 0;
                        battlePlayer8.effectManager.addEffect(battlePlayer8.posX - 10, battlePlayer8.baseY, (byte) 1);
                        battlePlayer8.effectManager.addEffect(battlePlayer8.posX + 10, battlePlayer8.baseY, (byte) 0);
                        if (battlePlayer8.leftHeld || battlePlayer8.rightHeld) {
                            battlePlayer8.state = 0;
                        } else {
                            battlePlayer8.state = 3;
                        }
                        battlePlayer8.velocityY = 0;
                    }
                    if (battlePlayer8.state == 3) {
                        battlePlayer8.waitCounter += 1;
                        if (battlePlayer8.waitCounter > 1) {
                            battlePlayer8.waitCounter = 0;
                            battlePlayer8.state = 0;
                        }
                    }
                    battlePlayer8.animState = battlePlayer8.state;
                    tickCount = 0;
                    tickLimit = 0;
                } else {
                    tickCount++;
                }
            }
            if (animState == 4) {
                BattlePlayer battlePlayer9 = this;
                if (battlePlayer9.state == 0 && battlePlayer9.attackType == 0) {
                    if (battlePlayer9.idleCounter > 1) {
                        battlePlayer9.frameIndex++;
                        if (battlePlayer9.frameIndex > battlePlayer9.attackSequences[0][battlePlayer9.animState].length - 1) {
                            battlePlayer9.frameIndex = 0;
                        }
                        battlePlayer9.idleCounter = 0;
                    } else {
                        battlePlayer9.idleCounter++;
                    }
                }
            }
            if (animState == 9) {
                BattlePlayer battlePlayer10 = this;
                if (battlePlayer10.offsetY < 0) {
                    battlePlayer10.offsetY += battlePlayer10.knockbackVel;
                    battlePlayer10.knockbackVel++;
                    if (battlePlayer10.offsetY > 0) {
                        battlePlayer10.offsetY = 0;
                    }
                }
                if (battlePlayer10.flashing) {
                    battlePlayer10.flashTimer++;
                    if (battlePlayer10.flashTimer > battlePlayer10.flashDuration) {
                        battlePlayer10.flashTimer = 0;
                        battlePlayer10.flashing = false;
                    }
                }
                if (battlePlayer10.facing == 0) {
                    battlePlayer10.moveHorizontal((short) (-battlePlayer10.knockback));
                } else {
                    battlePlayer10.moveHorizontal(battlePlayer10.knockback);
                }
                if (battlePlayer10.offsetY < 0) {
                    battlePlayer10.knockback++;
                } else {
                    battlePlayer10.knockback--;
                }
                if (battlePlayer10.knockback > 10) {
                    battlePlayer10.knockback = 10;
                }
                if (battlePlayer10.knockback < 0) {
                    battlePlayer10.knockback = 0;
                }
                if (battlePlayer10.animDelay > 1) {
                    if (battlePlayer10.canPlaySound && battlePlayer10.knockback != 0 && battlePlayer10.offsetY == 0) {
                        int direction = 0;
                        if (battlePlayer10.facing == 0) {
                            direction = 1;
                        }
                        battlePlayer10.effectManager.addEffect(battlePlayer10.posX, battlePlayer10.baseY, (byte) direction);
                    }
                    battlePlayer10.frameIndex++;
                    if (battlePlayer10.frameIndex > battlePlayer10.attackSequences[0][battlePlayer10.animState].length - 1) {
                        battlePlayer10.frameIndex = battlePlayer10.attackSequences[0][battlePlayer10.animState].length - 1;
                        if (battlePlayer10.offsetY == 0 && battlePlayer10.knockback == 0) {
                            battlePlayer10.canPlaySound = false;
                            battlePlayer10.flashing = false;
                            if (PlayerData.getHp() > 0) {
                                battlePlayer10.animState = 0;
                            } else {
                                battlePlayer10.animState = 10;
                                battlePlayer10.hudManager.addEmitter(battlePlayer10.posX, battlePlayer10.baseY, battlePlayer10.halfWidth, battlePlayer10.hitHeight, 8, (byte) 1);
                            }
                        }
                    }
                    battlePlayer10.animDelay = 0;
                } else {
                    battlePlayer10.animDelay++;
                }
            }
            if (animState == 10) {
                BattlePlayer battlePlayer11 = this;
                if (battlePlayer11.exitTick == battlePlayer11.exitLimit - 3) {
                    if (PlayerData.skills != null && PlayerData.skills.getAmount(15) > 0) {
                        battlePlayer11.dead = true;
                        PlayerData.addHp(PlayerData.computeMaxHp());
                        PlayerData.addMp(PlayerData.computeMaxMp());
                        PlayerData.skills.consume(PlayerData.skills.indexOf(15), 1);
                        battlePlayer11.hudManager.addEmitter(battlePlayer11.posX, battlePlayer11.baseY, battlePlayer11.halfWidth, battlePlayer11.hitHeight, 8, (byte) 0);
                        battlePlayer11.animState = 0;
                        battlePlayer11.exitTick = 0;
                    }
                } else if (battlePlayer11.exitTick != battlePlayer11.exitLimit - 2) {
                    if (battlePlayer11.exitTick > battlePlayer11.exitLimit) {
                        battlePlayer11.exitTick = 0;
                        engineModule.SceneStack.resetTo(new GameOverScreen());
                    }
                }

                battlePlayer11.exitTick = battlePlayer11.exitTick + 1;
            }
            if (animState == 11) {
                BattlePlayer battlePlayer12 = this;
                if (battlePlayer12.idleCounter > 1) {
                    battlePlayer12.frameIndex++;
                    PlayerData.addMp(battlePlayer12.savedState);
                    if (battlePlayer12.frameIndex > battlePlayer12.attackSequences[0][battlePlayer12.animState].length - 1) {
                        battlePlayer12.frameIndex = 0;
                    }
                    battlePlayer12.idleCounter = 0;
                } else {
                    battlePlayer12.idleCounter++;
                }
                if (battlePlayer12.juqiTick > 0) {
                    battlePlayer12.juqiFrame++;
                    if (battlePlayer12.juqiFrame > battlePlayer12.juqiSequences[0][0].length - 1) {
                        battlePlayer12.juqiFrame = 0;
                    }
                    battlePlayer12.juqiTick = 0;
                } else {
                    battlePlayer12.juqiTick++;
                }
                if (PlayerData.getMp() >= PlayerData.computeMaxMp()) {
                    battlePlayer12.animState = 0;
                    battlePlayer12.frameIndex = 0;
                }
            }
            if (animState != 10) {
                if (!leftHeld && !rightHeld && state == 0 && animState != 9 && comboState == 0 && attackType == 0 && animState != 11) {
                    animState = 0;
                    frameIndex = 0;
                } else if ((leftHeld || rightHeld) && comboState == 0 && state == 0) {
                    animState = 4;
                }
            }
            if (PlayerData.difficulty != 0 || PlayerData.mode != 0) {
                if (PlayerData.mode != 0) {
                    updateCooldown(0);
                } else {
                    updateCooldown(1);
                }
            }
        }
        BattlePlayer battlePlayer13 = this;
        battlePlayer13.hitBoxes[0][0] = (short) (battlePlayer13.posX - battlePlayer13.halfWidth / 2);
        battlePlayer13.hitBoxes[0][1] = (short) (battlePlayer13.getScreenY() - battlePlayer13.hitHeight);
        battlePlayer13.hitBoxes[0][2] = (short) (battlePlayer13.posX + battlePlayer13.halfWidth / 2);
        battlePlayer13.hitBoxes[0][3] = (short) battlePlayer13.getScreenY();
        for (int i = 0; i < 2; i++) {
            int itemId = 0;
            itemId = PlayerData.itemCounts[i + 2];
            if (itemId != 0 && !skillUsed && animState != 10 && PlayerData.getHp() > 0 && (UiDraw.scaleProportion(PlayerData.getHp(), PlayerData.computeMaxHp(), 100) < PlayerData.itemCounts[4 + (i << 1)] || UiDraw.scaleProportion(PlayerData.getMp(), PlayerData.computeMaxMp(), 100) < PlayerData.itemCounts[5 + (i << 1)])) {
                useSkill(itemId);
                return;
            }
        }
    }

    public final int getPosX() {
        return posX;
    }

    public final int getScreenY() {
        return baseY + offsetY;
    }

    public final short[][] getHitBoxes() {
        return hitBoxes;
    }

    private void updateJump() {
        if (tickCount >= tickLimit) {
            if (attackTimer > 0 && subPhase == 0) {
                if (facing == 0) {
                    moveHorizontal(attackTimer);
                } else {
                    moveHorizontal((short) (-attackTimer));
                }
                attackTimer--;
                if (attackTimer <= 0) {
                    subPhase = 1;
                    attackTimer = -12;
                    phase = 0;
                }
            }
            if (subPhase == 1) {
                offsetY += attackTimer;
                if (baseY + offsetY - hitHeight < 0) {
                    offsetY = hitHeight - baseY;
                }
                attackTimer++;
                if (attackTimer > 10) {
                    attackTimer = 10;
                }
                if (attackTimer >= -2) {
                    phase = 1;
                }
                if (!bladeEffects[1].active) {
                    attackTimer = 0;
                    subPhase = 2;
                    if (attackType != 4) {
                        attackType = 0;
                    }
                    state = 2;
                    frameIndex = 0;
                }
                if (offsetY > 0) {
                    offsetY = 0;
                }
            }
            if (tickCounter > 0 && attackType != 0) {
                if (subPhase != 2) {
                    frameIndex++;
                    if (subPhase == 0 && frameIndex > 1) {
                        frameIndex = 1;
                    }
                    if (frameIndex > skillSequences[0][attackType - 1].length - 1) {
                        frameIndex = skillSequences[0][attackType - 1].length - 1;
                    }
                }
                tickCounter = 0;
            } else {
                tickCounter++;
            }
            tickCount = 0;
            tickLimit = 0;
            return;
        }
        tickCount++;
    }

    private static void updateCooldown(int i) {
        if (i == 0) {
            int enemyCount = --PlayerData.enemyCount;
            if (enemyCount < -1) {
                PlayerData.enemyCount = 0;
                if (--PlayerData.mode < 0) {
                    PlayerData.mode = 0;
                }
            }
        }
        if (i == 1) {
            int turn = ++PlayerData.turn;
            if (turn > 1) {
                PlayerData.turn = 0;
                if (--PlayerData.difficulty < 0) {
                    PlayerData.difficulty = 0;
                }
            }
        }
        if (PlayerData.mode == 0 && PlayerData.difficulty == 0) {
            PlayerData.difficulty = 0;
            PlayerData.mode = 0;
        }
    }

    private void moveHorizontal(short d) {
        posX += d;
        if (posX < halfWidth) {
            posX = halfWidth;
        }
        if (posX > engineModule.GameCanvas.screenWidth - halfWidth) {
            posX = engineModule.GameCanvas.screenWidth - halfWidth;
        }
        short edge = engineModule.GameCanvas.screenWidth;
        if (posX > engineModule.GameCanvas.screenWidth / 2 && PlayerData.cameraX < edge) {
            PlayerData.cameraX += d;
            if (PlayerData.cameraX >= edge) {
                PlayerData.cameraX = edge;
            } else {
                posX = engineModule.GameCanvas.screenWidth / 2;
            }
        }
        if (posX < engineModule.GameCanvas.screenWidth / 2 - 20 && PlayerData.cameraX > 0) {
            PlayerData.cameraX += d;
            if (PlayerData.cameraX <= 0) {
                PlayerData.cameraX = 0;
            } else {
                posX = engineModule.GameCanvas.screenWidth / 2 - 20;
            }
        }
        if (animState == 9 && offsetY != 0 && PlayerData.difficulty == 0 && (posX == halfWidth || posX == engineModule.GameCanvas.screenWidth - halfWidth)) {
            PlayerData.difficulty = 1;
        }
    }

    public static void drawSprite(Graphics graphics, String imagePath, int x, int y, int anchorX, int anchorY, int offsetX, int offsetY, int width, int height, int anchor, int flip) {
        ImageCache.drawFlipped(graphics, ImageCache.getImage(imagePath), x, y, anchorX, anchorY, offsetX, offsetY, width, height, 3, flip);
    }

    public final void handleKey(int key) {
        int notEnough = 0;
        if (animState != 10 && animState != 9 && PlayerData.inBattle) {
            switch (key) {
                default:
                    break;
                case 1:
                case 4:
                    if (attackType == 0) {
                        if (key == 1) {
                            attackType = (byte) PlayerData.itemCounts[0];
                        }
                        if (key == 4) {
                            attackType = (byte) PlayerData.itemCounts[1];
                        }
                        if (attackType != 0) {
                            if (offsetY != 0 && (attackType == 1 || attackType == 2)) {
                                attackType = 0;
                            }
                            if (attackType != 0) {
                                if (PlayerData.equipped[0][attackType - 1] != 0 && PlayerData.getMp() >= PlayerData.getEquipBonus(0, attackType - 1, 2)) {
                                    PlayerData.addMp(-PlayerData.getEquipBonus(0, attackType - 1, 2));
                                } else {
                                    if (PlayerData.getMp() < PlayerData.getEquipBonus(0, attackType - 1, 2)) {
                                        notEnough = 1;
                                    }
                                    attackType = 0;
                                }
                            }
                        } else {
                            attackType = 0;
                        }
                        if (attackType == 2) {
                            phase = 0;
                            chargeFlag = 0;
                            partners[0].done = false;
                            partners[0].addEffect(facing, posX, baseY - 26, 30, 0);
                            if (bladeEffects[0] != null) {
                                bladeEffects[0].reset(facing);
                            }
                        } else if (attackType == 3 || attackType == 4) {
                            subPhase = 0;
                            phase = 0;
                            state = 0;
                            if (offsetY == 0) {
                                attackTimer = (short) (8 + PlayerData.equipped[0][3]);
                            } else {
                                attackTimer = 5;
                            }
                            velocityY = 0;
                            if (bladeEffects[1] != null) {
                                bladeEffects[1].reset(facing);
                            }
                            if (attackType == 4) {
                                if (facing == 0) {
                                    for (int i = 0; i < 3; i++) {
                                        partners[1].addEffect(facing, posX + (i + 1) * 30, baseY + 104 + UiDraw.randomRange(-40, 40), 0, offsetY + 120 + UiDraw.randomRange(-20, 20));
                                    }
                                } else {
                                    for (int i2 = 0; i2 < 3; i2++) {
                                        partners[1].addEffect(facing, posX - (i2 + 1) * 30, baseY + 104 + UiDraw.randomRange(-40, 40), 0, offsetY + 120 + UiDraw.randomRange(-20, 20));
                                    }
                                }
                                if (facing == 0) {
                                    arcX = 60;
                                } else {
                                    arcX = 120;
                                }
                                arcT = 0;
                            }
                        }
                        if (notEnough == 0) {
                            BattlePlayer battlePlayer = this;
                            battlePlayer.tickCounter = 0;
                            battlePlayer.frameIndex = 0;
                            battlePlayer.active = true;
                            battlePlayer.leftHeld = false;
                            battlePlayer.rightHeld = false;
                            battlePlayer.comboState = 0;
                            return;
                        }
                    }
                    break;
                case 2:
                case 65536:
                    if (state == 0) {
                        state = 1;
                        velocityY = jumpVelocity;
                        frameIndex = 0;
                        waitCounter = 0;
                        comboState = 0;
                    }
                    break;
                case 8:
                case 262144:
                    if (comboState == 0 && attackType == 0) {
                        leftHeld = true;
                        rightHeld = false;
                        frameIndex = 0;
                        if (offsetY == 0) {
                            effectManager.addEffect(posX, baseY, facing);
                        }
                    }
                    break;
                case 16:
                case 32768:
                    if (attackType == 0) {
                        if (state != 0 && state != 12 && offsetY < -50) {
                            if (PlayerData.getMp() >= 10) {
                                state = 12;
                                frameIndex = 0;
                                PlayerData.addMp(-10);
                            } else {
                                notEnough = 1;
                            }
                        } else if (comboState == 0 && state == 0 && PlayerData.getMp() >= 5) {
                            comboState = 1;
                            frameIndex = 0;
                            comboQueued = false;
                            frameTimer = 0;
                            animState = (byte) (comboState + 4);
                            PlayerData.addMp(-5);
                            return;
                        } else if (PlayerData.getMp() < 5) {
                            notEnough = 1;
                        } else if (comboState != 0) {
                            int mpCost = 6;
                            if (comboState == 2) {
                                mpCost = 7;
                            } else if (comboState == 3) {
                                mpCost = 8;
                            }
                            if (!comboQueued && PlayerData.getMp() >= mpCost) {
                                comboQueued = true;
                                PlayerData.addMp(-mpCost);
                            } else if (PlayerData.getMp() < mpCost) {
                                notEnough = 1;
                            }
                        }
                    }
                    break;
                case 32:
                case 524288:
                    if (comboState == 0 && attackType == 0) {
                        leftHeld = false;
                        rightHeld = true;
                        frameIndex = 0;
                        if (offsetY == 0) {
                            effectManager.addEffect(posX, baseY, facing);
                        }
                    }
                    break;
                case 64:
                case 256:
                    int skillId = 0;
                    skillId = PlayerData.itemCounts[2];
                    if (key == 256) {
                        skillId = PlayerData.itemCounts[3];
                    }
                    useSkill(skillId);
                    break;
                case 128:
                case 131072:
                    if (state == 0 && attackType == 0 && comboState == 0) {
                        animState = 11;
                        frameIndex = 0;
                    }
                    break;
            }
        }
        if (notEnough != 0) {
            showMsg = true;
        }
    }

    private void useSkill(int itemId) {
        if (!KeyActions.musicEnabled || itemId == 0 || PlayerData.skills == null || PlayerData.skills.entries == null || PlayerData.skills.entries.length == 0 || PlayerData.skills.getAmount(itemId) == 0) {
            return;
        }
        ItemTable table = new ItemTable();
        PlayerData.addHp(table.getItemCost(itemId));
        int number = 0;
        ItemTable table2 = table;
        if (itemId != 0) {
            int idx = 1;
            while (true) {
                if (idx < table2.items.length) {
                    if (table2.items[idx][0].equals(String.valueOf(itemId))) {
                        number = Integer.parseInt(table2.items[idx][5]);
                        break;
                    } else if (idx == table2.items.length - 1) {
                        break;
                    } else {
                        idx++;
                    }
                } else {
                    break;
                }
            }
        }
        PlayerData.addMp(number);
        int index = PlayerData.skills.indexOf(itemId);
        PlayerData.skills.consume(index, 1);
        if (PlayerData.skills.getAmount(itemId) == 0) {
            PlayerData.itemCounts[PlayerData.itemCounts[2] == itemId ? 2 : 3] = 0;
        }
        skillUsed = true;
        hudManager.addEmitter(posX, baseY + offsetY, halfWidth, hitHeight, 8, (byte) 0);
    }

    public final void hurt(byte direction, short distance) {
        animState = 9;
        flashing = true;
        int i = 0;
        flashTimer = i;
        exitTick = i;
        knockbackVel = -distance;
        knockback = direction;
        offsetY += knockbackVel;
        frameIndex = i;
        leftHeld = false;
        rightHeld = false;
        comboState = (byte) i;
        state = (byte) i;
        attackType = (byte) i;
        frameTimer = i;
        idleCounter = (byte) i;
        if (offsetY != 0) {
            canPlaySound = true;
        }
        for (int j = 0; j < bladeEffects.length; j++) {
            if (bladeEffects[j] != null && bladeEffects[j].active) {
                BladeEffect bladeEffect = bladeEffects[j];
                for (int k = 0; k < bladeEffect.blades.length; k++) {
                    bladeEffect.blades[k].alive = false;
                }
                bladeEffect.active = false;
            }
        }
    }
}
