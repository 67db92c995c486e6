/*
 * Drives the player character in a side-scrolling battle. update() runs one tick of a state
 * machine for walking, jumping, combo attacks, four quick-slot skills, charging, being hit and
 * dying. render() draws the pose that state selects, derives the current attack box and reports
 * hits to the scene, and handleKey() turns key codes into state changes and pays their MP costs.
 * Animation is table-driven: a sequence frame is a flat list of {frameInfo row, dx, dy} triples,
 * and a frameInfo row gives an image index, clip offsets and a size. Position, height, facing and
 * frame counters are shared by all three entry points, while HP, MP, camera scroll, shake counters
 * and quick-slot settings live in static PlayerData fields; a hit found in render() sets a short
 * pause that the combo, jump and skill steps of the next update() wait out.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattlePlayer {
    /**
     * Image table for the ground, jump, hurt, death and charge poses. Column 0 of attackFrameInfo
     * indexes it, so row 0 of attackFrameInfo ({27, ...}) picks entry 27, the wait/d1 image. The
     * constructor loads every path into ImageCache before any frame is drawn.
     */
    private String[] attackImagePaths = {"/res/battle/player/attack/g9.png", "/res/battle/player/attack/g1.png", "/res/battle/player/attack/g2.png", "/res/battle/player/attack/g3.png", "/res/battle/player/attack/g4.png", "/res/battle/player/attack/g5.png",
        "/res/battle/player/attack/g6.png", "/res/battle/player/attack/g7.png", "/res/battle/player/attack/g8.png", "/res/battle/player/attack/g10.png", "/res/battle/player/attack/g11.png", "/res/battle/player/attack/g12.png",
        "/res/battle/player/attack/g13.png", "/res/battle/player/attack/g14.png", "/res/battle/player/attack/g15.png", "/res/battle/player/run/p5.png", "/res/battle/player/run/p1.png", "/res/battle/player/run/p2.png",
        "/res/battle/player/run/p3.png", "/res/battle/player/run/p4.png", "/res/battle/player/attack/t5.png", "/res/battle/player/attack/t1.png", "/res/battle/player/attack/t2.png", "/res/battle/player/attack/t3.png", "/res/battle/player/attack/t4.png",
        "/res/battle/player/attack/g17.png", "/res/battle/player/attack/g16.png", "/res/battle/player/wait/d1.png", "/res/battle/player/jump/j2.png", "/res/battle/player/jump/j1.png", "/res/battle/player/die/s2.png", "/res/battle/player/die/s1.png",
        "/res/battle/player/juqi/a10.png", "/res/battle/player/juqi/a8.png", "/res/battle/player/juqi/a9.png"};

    /**
     * Two images for the airborne slash pose, indexed by column 0 of jumpFrameInfo.
     */
    private String[] jumpImagePaths = {"/res/battle/player/jump/j3.png", "/res/battle/player/jump/j4.png"};
    /**
     * Overlay images for the charge state, indexed by column 0 of juqiFrameInfo.
     */
    private String[] juqiImagePaths = {"/res/battle/player/juqi/e1.png", "/res/battle/player/juqi/e2.png", "/res/battle/player/juqi/e3.png", "/res/battle/player/juqi/e4.png", "/res/battle/player/juqi/e5.png"};
    /**
     * Rows of {image index, clip x offset, clip y offset, width, height}. render() adds the
     * offsets to minus half the image size to find the clip origin, then draws width by height
     * pixels from there.
     */
    private short[][] juqiFrameInfo = {{0, 0, 0, 14, 10}, {1, 0, 0, 28, 12}, {2, 0, 0, 36, 28}, {3, 0, 0, 36, 36}, {4, 0, 0, 32, 10}};
    /**
     * One charge overlay sequence of five frames, each a single {juqiFrameInfo row, dx, dy}
     * triple. juqiFrame steps through it while animState is 11.
     */
    private short[][][][] juqiSequences = {{{{0, 0, -5}, {1, 0, -6}, {2, 0, -14}, {3, 0, -18}, {4, 3, -30}}}};
    /**
     * Rows of {jumpImagePaths index, dx, dy} for the airborne slash. Rows 2 to 4 also select their
     * own flip codes in render(), so the two images give five poses.
     */
    private int[][] jumpFrameInfo = {{0, -14, -21}, {1, 15, -28}, {1, -15, -3}, {1, 15, -5}, {1, 15, -31}};
    /**
     * Playback order of jumpFrameInfo rows while jumpState is 12. update() advances it one entry
     * per tick, so the pose lasts ten ticks before the fall or the skill 4 dive resumes.
     */
    private int[] jumpSequence = {0, 0, 1, 2, 3, 4, 1, 2, 3, 4};
    /**
     * Same five-column layout as juqiFrameInfo, with image indices into attackImagePaths. render()
     * also honours a sixth flip column when a row has one.
     */
    private short[][] attackFrameInfo = {{27, 0, 0, 59, 46}, {29, 0, 0, 27, 48}, {28, 0, 1, 55, 55}, {16, 0, 0, 56, 38}, {17, 0, 0, 58, 40}, {18, 0, 0, 59, 40}, {19, 0, 0, 58, 38}, {15, 0, 0, 57, 39}, {1, 0, 0, 36, 50}, {2, 0, 0, 58, 54}, {3, 0, 0, 57, 40}, {4, 0, 0, 54, 38}, {5, 0, 0, 49, 36}, {6, 0, 0, 39, 50}, {7, 0, 0, 60, 44}, {8, 0, 0, 67, 44}, {0, 0, 0, 76, 54}, {9, 0, 0, 50, 54}, {10, 0, 0, 67, 54}, {11, 0, 0, 60, 40}, {12, 0, 0, 55, 40}, {13, 0, 0, 40, 40}, {14, 0, 0, 40, 38}, {26, 0, 0, 64, 56}, {25, 0, 0, 68, 50}, {21, 0, 0, 46, 42}, {22, 0, 0, 72, 40}, {23, 0, 0, 79, 38}, {24, 0, 0, 79, 38}, {20, 0, 0, 79, 38}, {31, 0, 0, 36, 40}, {30, 0, 0, 36, 30}, {33, 0, 0, 34, 64}, {34, 0, 1, 28, 67}, {32, 0, 1, 28, 65}};
    /**
     * attackSequences[0][animState] is the frame list for each body state: 0 is rest, 1 to 3
     * follow jumpState, 4 is walking, 5 to 8 are the four combo stages (comboState + 4), 9 is the
     * hit reaction, 10 is death and 11 is charging. A frame holding several triples draws several
     * sprites, three values per sprite.
     */
    private short[][][][] attackSequences = {{{{0, -14, -21}}, {{1, -4, -19}}, {{2, -10, -28}}, {{2, -10, -28}}, {{3, -10, -19}, {4, -9, -20}, {5, -10, -20}, {6, -11, -19}, {7, -10, -20}, {5, -10, -20}}, {{8, 4, -23}, {8, 4, -23}, {9, -9, -27}, {10, 1, -20}, {11, 11, -19}, {12, 8, -18}}, {{13, -8, -25}, {14, 20, -22}, {15, 14, -21}, {16, 3, -27}, {17, -7, -27}}, {{18, -15, -27}, {19, -13, -20}, {20, 3, -20}, {21, 9, -20}, {22, 9, -19}}, {{23, -15, -28}, {24, -13, -25}, {25, -2, -21}, {25, -2, -21}, {25, -2, -21}, {25, -2, -21}, {25, -2, -21}, {27, 12, -19}, {27, 12, -19}, {27, 12, -19}}, {{30, 2, -20}}, {{31, 2, -13}}, {{32, -2, -32}, {33, 0, -34}, {34, 0, -33}}}};
    /**
     * Images for the four skill sequences, indexed by column 0 of skillFrameInfo. Some entries
     * repeat attack images.
     */
    private String[] skillImagePaths = {"/res/battle/player/skill1/a3.png", "/res/battle/player/skill1/a1.png",
        "/res/battle/player/skill1/a2.png", "/res/battle/player/attack/t5.png", "/res/battle/player/attack/t1.png",
        "/res/battle/player/attack/t3.png", "/res/battle/player/attack/t4.png", "/res/battle/player/attack/g17.png",
        "/res/battle/player/attack/g16.png", "/res/battle/player/shenglong/a6.png", "/res/battle/player/shenglong/a4.png",
        "/res/battle/player/shenglong/effect2.png", "/res/battle/player/shenglong/a7.png"};
    /**
     * Five-column rows laid out like attackFrameInfo, used by the skill sequences.
     */
    private short[][] skillFrameInfo = {{1, 0, 1, 33, 47}, {2, 0, 1, 30, 57}, {0, 0, 0, 45, 42}, {8, 0, 0, 64, 56}, {7, 0, 0, 68, 50}, {4, 0, 1, 46, 41}, {5, 0, 0, 79, 38}, {6, 0, 0, 79, 38}, {3, 0, 0, 79, 38}, {10, 0, 0, 61, 60}, {9, 0, 0, 46, 60}, {11, 0, 0, 19, 40}, {12, 0, 1, 52, 65}};
    /**
     * skillSequences[0][skillType - 1] holds the frames of skills 1 to 4, so this index is only
     * valid while skillType is non-zero. A frame such as {10, -2, -30, 11, 19, -32} holds two
     * triples and draws two sprites.
     */
    private short[][][][] skillSequences = {{{{0, 2, -24}, {0, 2, -24}, {0, 2, -24}, {1, -2, -11}, {2, 5, -21}, {2, 5, -21}}, {{3, -10, -28}, {4, -10, -25}, {5, 1, -21}, {6, 14, -19}, {7, 14, -19}, {8, 14, -19}, {7, 14, -19}}, {{9, -6, -30}, {1, 1, -11}, {10, -2, -30, 11, 19, -32}, {10, -2, -30}}, {{9, -6, -30}, {1, 1, -11}, {10, -2, -30, 11, 19, -32}, {10, -2, -30}, {12, 9, -22}, {5, 4, -21}}}};
    private int posX = 20;
    /**
     * Ground line in screen pixels. offsetY is the height relative to it, negative while airborne
     * and 0 on the ground, and getScreenY() returns their sum.
     */
    private int baseY = KeyActions.bottomY;
    private int offsetY;
    /**
     * Index into whichever sequence the current state plays: attackSequences, skillSequences or
     * jumpSequence.
     */
    int frameIndex;
    /**
     * Selects attackSequences[0][animState] for drawing; see the state list on attackSequences.
     */
    public byte animState = 0;
    /**
     * 0 faces right and moves toward larger x, and 1 faces left; facing left draws sprites with
     * flip code 1.
     */
    public byte facing = 0;
    /**
     * Set by the left and right key cases of handleKey. While one is held and no combo runs,
     * update() walks 4 pixels per tick and sets facing from it.
     */
    public boolean leftHeld;
    public boolean rightHeld;
    private byte moveSpeed = 4;
    /**
     * moveHorizontal keeps posX at least this far from each screen edge. The body hit box is only
     * posX ± halfWidth / 2, which makes it 18 pixels wide in total.
     */
    public short halfWidth = 18;
    /**
     * Height of the body hit box above getScreenY(). It also places the low-MP message above the
     * body and caps how high the rising skill can lift the player.
     */
    public short hitHeight = 40;
    /**
     * Vertical jump speed in pixels per tick, starting at jumpVelocity and growing by 1 each tick.
     * With -12 the height goes -12, -23, -33 and so on, peaks at -78 after 12 ticks and is back at
     * 0 after 25.
     */
    private short velocityY = 0;
    /**
     * 0 on the ground, 1 rising, 2 falling, 3 a short landing state and 12 the airborne slash
     * pose. update() copies it into animState after each jump step.
     */
    private byte jumpState = 0;
    /**
     * Combo stage 1 to 4, or 0 when no combo runs; animState follows it as comboState + 4.
     */
    private byte comboState = 0;
    /**
     * Counts ticks spent in jumpState 3; on the second one jumpState returns to 0.
     */
    private byte waitCounter;
    /**
     * Set by an attack press during a combo stage. When the stage's last frame ends, the combo
     * moves on only if this is true.
     */
    private boolean comboQueued;
    /**
     * Holds combo frames. Most frames advance every tick, but on the last frame of a stage the
     * threshold is 1, so that frame lasts two ticks.
     */
    private int frameTimer;
    /**
     * The running skill, 1 to 4, copied from a quick slot by handleKey; 0 when none runs.
     */
    private byte skillType;
    /**
     * Forward shove per tick during combo frames after the second. It is reset to 2 at frame 2 and
     * decremented each tick, but stays at least 1 until the stage's last frame, where it may reach
     * 0.
     */
    private byte lungeStep;
    /**
     * Assigned only when skill 2 is in a quick slot; skill 2 adds its SlideEffect to this layer.
     */
    private SkillEffectLayer slideLayer;
    /**
     * Assigned only when skill 1 is in a quick slot; skill 1 appends a SlotQueue here on its third
     * frame.
     */
    private Vector bullets;
    /**
     * Tick counter that paces skill frames. Skill 1 advances when it exceeds 1 (every third tick);
     * skills 2 to 4 advance when it exceeds 0 (every second tick).
     */
    private int skillTick;
    /**
     * Becomes 1 once skill 2 has spawned its slide effect and begun its dash.
     */
    private byte dashStarted;
    /**
     * Speed shared by the skills: dash speed for skills 2 to 4, vertical speed while rising, the
     * radius step of the skill 4 dive and the skill 4 slide speed after landing.
     */
    private short skillSpeed;
    /**
     * Slot 0 belongs to skill 2, slot 1 to skills 3 and 4, and slot 2 to skill 4. The constructor
     * fills only the slots that the equipped skills need.
     */
    private BladeEffect[] bladeEffects = new BladeEffect[3];
    /**
     * Stage value passed to each blade's render(). The skill logic sets it to 0 as a phase starts
     * and to 1 as that phase winds down.
     */
    private byte bladeStage;
    /**
     * Phase of skills 3 and 4: 0 ground dash, 1 rising, 2 falling. Skill 4 adds 3 for the arc dive
     * and 4 for the slide after landing.
     */
    private byte skillStep;
    /**
     * Paces the walk and charge frames: a frame advances once the counter has passed 1, which is
     * every third tick.
     */
    private byte idleCounter;
    /**
     * Initial jump speed, negative because screen y grows downward.
     */
    private byte jumpVelocity = -12;
    private SmokeEffect smoke;
    /**
     * Receives particle bursts when the player dies, revives or uses an item.
     */
    private ParticleLayer particleLayer;
    /**
     * Single body box {left, top, right, bottom}, rebuilt at the end of every update() and
     * returned by getHitBoxes().
     */
    private short[][] hitBoxes = {{0, 0, 0, 0}};
    /**
     * Single attack box in the same layout. All four values at 0 means no attack is active, and
     * the hit pass in render() skips it.
     */
    private short[][] attackBoxes = {{0, 0, 0, 0}};
    /**
     * Array reference passed in by the caller. Slot 0 drives skill 2's opening effect and slot 1
     * the three effects skill 4 spawns; the constructor fills an empty slot when the matching
     * skill is equipped.
     */
    private SkillEffect[] skillEffects;
    /**
     * Hit-stop counters. A hit in render() sets pauseTicks to 1 and pauseTick to 0. The combo,
     * jump and rising-skill steps of update() only run once pauseTick has caught up; until then
     * they count pauseTick up.
     */
    private int pauseTick;
    private int pauseTicks;
    /**
     * Frame of the charge overlay, advanced every second tick and wrapped after five frames.
     */
    private int juqiFrame;
    private int juqiTick = 0;
    /**
     * MP gained per charge frame, computed once when the player is built.
     */
    private int chargeMpGain = PlayerData.computeMpCharge();
    /**
     * Ticks spent in the death state. The revive check runs when it equals deathTicks - 3, and the
     * game-over screen replaces the scene once it exceeds deathTicks.
     */
    private int deathTick = 0;
    private int deathTicks = 30;
    /**
     * The hurt flash ends when flashTimer passes flashDuration, so it lasts six ticks.
     */
    private int flashTimer = 0;
    private int flashDuration = 5;
    /**
     * Height at which the skill 4 dive starts; the arc's offsetY is measured from it.
     */
    private int jumpBaseY = 0;
    /**
     * Angle passed to TrigTables for the skill 4 dive. handleKey sets it to 60 when facing right
     * and 120 when facing left. arcRadius is the distance passed with it and grows each tick of
     * the dive.
     */
    private int arcAngle = 60;
    private int arcRadius = 0;
    /**
     * Paces the hit reaction, which steps every third tick.
     */
    private int animDelay;
    /**
     * Horizontal push of the hit reaction, applied against the facing direction. It grows while
     * airborne, shrinks on the ground and is clamped to 0..10.
     */
    private byte knockback;
    /**
     * Vertical speed of the hit reaction, starting at minus the lift and growing by 1 per tick
     * until the player lands.
     */
    private int knockbackVel;
    /**
     * Set when a hit leaves the player off the ground. While it holds, sliding on the ground after
     * landing throws smoke.
     */
    private boolean hurtInAir;
    /**
     * The low-MP message is advanced in render(), not update(). It shows for 6 of every 10 frames
     * and hides once msgTimer passes msgDuration.
     */
    private short msgTimer;
    private short msgDuration = 20;
    private boolean showMsg;
    boolean flashing;
    /**
     * Once any item use sets this, update() stops using items automatically; manual use through
     * handleKey still works.
     */
    boolean itemUsed = false;
    /**
     * Set when an item restores the player during the death state.
     */
    boolean revived;

    /**
     * Places the player at the left of the battle with the camera reset and loads every pose
     * image. It then creates the blade and skill effects needed by whichever skills (values 1 to
     * 4) sit in quick slots 0 and 1, and adds maximum MP. Null slots in the passed skillEffects
     * array are filled; existing entries are reused.
     */
    public BattlePlayer(SmokeEffect smoke, ParticleLayer particleLayer, DamageTextView damageView, BattleEffectList effectList, Vector bullets, SkillEffect[] skillEffects, SkillEffectTable skillEffectTable, SkillEffectLayer slideLayer) {
        posX = 30;
        PlayerData.cameraX = 0;
        PlayerData.stage = 0;

        // posX is already 30, so this call adds 30 more. posX ends at 60 unless the edge or camera
        // rules in moveHorizontal pull it back.
        moveHorizontal((short) posX);
        this.smoke = smoke;
        this.particleLayer = particleLayer;

        // render() fetches these images from ImageCache by path on every frame.
        ImageCache.loadImages(attackImagePaths);
        ImageCache.loadImages(skillImagePaths);
        ImageCache.loadImages(jumpImagePaths);
        ImageCache.loadImages(juqiImagePaths);
        this.skillEffects = skillEffects;

        if (PlayerData.quickSlots[0] == 1 || PlayerData.quickSlots[1] == 1) {
            this.bullets = bullets;

        }
        if (PlayerData.quickSlots[0] == 2 || PlayerData.quickSlots[1] == 2) {

            if (this.skillEffects[0] == null) {
                this.skillEffects[0] = new SkillEffect((byte) 0);
            }
            if (bladeEffects[0] == null) {
                bladeEffects[0] = new BladeEffect(2, (byte) 0);
            }
            this.slideLayer = slideLayer;

        }
        if (PlayerData.quickSlots[0] == 3 || PlayerData.quickSlots[1] == 3) {

            if (bladeEffects[1] == null) {
                bladeEffects[1] = new BladeEffect(2, (byte) 1);
            }

        }
        // Skill 4 uses blade 1 for its rise like skill 3, and adds blade 2 for the dive and
        // skillEffects[1] for its opening effects.
        if (PlayerData.quickSlots[0] == 4 || PlayerData.quickSlots[1] == 4) {

            if (bladeEffects[1] == null) {
                bladeEffects[1] = new BladeEffect(2, (byte) 1);
            }
            if (bladeEffects[2] == null) {
                bladeEffects[2] = new BladeEffect(5, (byte) 2);
            }
            if (this.skillEffects[1] == null) {
                this.skillEffects[1] = new SkillEffect((byte) 1);
            }

        }
        PlayerData.addMp(PlayerData.computeMaxMp());
    }

    /**
     * Draws one frame, then runs the hit pass. The body pose comes from the airborne slash image
     * when jumpState is 12, from attackSequences when no skill runs, or from skillSequences; each
     * of these paths also writes attackBoxes[0]. The low-MP message is drawn and timed here.
     * Finally, while the scene runs and no hit-stop is pending, a non-zero attack box is sent to
     * scene.hitEnemies, with damage values chosen from the current skill, combo stage and frame.
     */
    public final void render(Graphics graphics, BattleScene scene) {
        // In the slash pose the whole image is drawn, clipped from minus half its width and
        // height, instead of going through a frameInfo row.
        if (jumpState == 12) {
            int deltaX = jumpFrameInfo[this.jumpSequence[this.frameIndex]][1];
            int deltaY = this.jumpFrameInfo[this.jumpSequence[this.frameIndex]][2];
            int clipX = -ImageCache.getImage(this.jumpImagePaths[this.jumpFrameInfo[this.jumpSequence[this.frameIndex]][0]]).getWidth()
                    / 2;
            int clipY = -ImageCache.getImage(this.jumpImagePaths[this.jumpFrameInfo[this.jumpSequence[this.frameIndex]][0]]).getHeight()
                    / 2;
            int width = ImageCache.getImage(this.jumpImagePaths[this.jumpFrameInfo[this.jumpSequence[this.frameIndex]][0]]).getWidth();
            int height = ImageCache.getImage(this.jumpImagePaths[this.jumpFrameInfo[this.jumpSequence[this.frameIndex]][0]]).getHeight();
            // Rows 2 to 4 of jumpFrameInfo carry their own flip codes, which differ by facing.
            // When facing left on one of those rows, the x offset is negated as well.
            int flip = 0;
            if (this.facing == 0) {
                flip = 0;
                switch (this.jumpSequence[this.frameIndex]) {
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
                switch (this.jumpSequence[this.frameIndex]) {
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
                    deltaX = -deltaX;
                }
            }
            ImageCache.drawFlipped(
                    graphics,
                    ImageCache.getImage(this.jumpImagePaths[this.jumpFrameInfo[this.jumpSequence[this.frameIndex]][0]]),
                    this.posX,
                    this.baseY + this.offsetY,
                    deltaX,
                    deltaY,
                    clipX,
                    clipY,
                    width,
                    height,
                    Graphics.HCENTER | Graphics.VCENTER,
                    flip);
            // The attack box is the drawn image's rectangle around posX plus the x offset, with
            // that offset negated again when facing left.
            short[] boxBounds = new short[4];
            int drawX = deltaX;
            if (this.facing != 0) {
                drawX = -deltaX;
            }
            boxBounds[0] = (short) (this.posX + drawX - width / 2);
            boxBounds[1] = (short) (this.baseY + deltaY + this.offsetY - height / 2);
            boxBounds[2] = (short) (this.posX + drawX + width / 2);
            boxBounds[3] = (short) (this.baseY + this.offsetY + deltaY + height / 2);
            this.attackBoxes[0] = boxBounds;
        } else {
            // player draw frame
            if (skillType == 0) {

                // Each triple of the current frame draws one sprite, and only the first triple (i
                // == 0) can set the attack box.
                for (int i = 0; i < this.attackSequences[0][this.animState][this.frameIndex].length; i += 3) {
                    String imagePath = this.attackImagePaths[this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]][0]];
                    short deltaX = this.attackSequences[0][this.animState][this.frameIndex][i + 1];
                    short deltaY = this.attackSequences[0][this.animState][this.frameIndex][i + 2];
                    int clipX = this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]][1]
                        - ImageCache.getImage(imagePath).getWidth() / 2;
                    int clipY = this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]][2]
                        - ImageCache.getImage(imagePath).getHeight() / 2;
                    short width = this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]][3];
                    short height = this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]][4];
                    int flip = 0;
                    if (this.facing != 0) {
                        flip = 1;
                    }
                    if (this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]].length == 6) {
                        switch (this.attackFrameInfo[this.attackSequences[0][this.animState][this.frameIndex][i]][5]) {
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
                    // During the battle intro the pose is shifted left by the camera scroll, while
                    // the attack box below still uses the unshifted posX.
                    int cameraOffset = 0;
                    if (GameState.battleIntro) {
                        cameraOffset = PlayerData.cameraX;
                    }
                    drawSprite(graphics, imagePath, this.posX - cameraOffset, this.baseY + this.offsetY, deltaX, deltaY, clipX, clipY, width, height, Graphics.HCENTER | Graphics.VCENTER, flip);
                    short[] boxBounds = new short[4];
                    // Combo boxes open from a trigger frame: animState 5 from frame 4, 6 only on
                    // frames 1 to 3, 7 from frame 1 and 8 from frame 7. The offsets shift and
                    // shrink the sprite rectangle; the local offsetY shadows the field, and the
                    // box adds both. Example: animState 5, frame 4, facing right uses triple {12,
                    // 8, -18}, whose row {5, 0, 0, 49, 36} gives x from posX + 20 + 8 - 24 to posX
                    // + 20 + 8 + 24 - 20, i.e. posX + 4 to posX + 32.
                    if (this.comboState != 0) {
                        int offsetX = 0;
                        int offsetY = 0;
                        int offsetW = 0;
                        int offsetH = 0;
                        int triggerFrame = 0;
                        switch (this.animState) {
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
                        if (this.frameIndex >= triggerFrame && i == 0 && this.animState != 6 || this.animState == 6 && this.frameIndex >= triggerFrame && this.frameIndex < 4 && i == 0) {
                            int drawX = deltaX;
                            if (this.facing != 0) {
                                // Facing left drops the forward x shift and mirrors the sprite's x
                                // offset.
                                offsetX = 0;
                                drawX = -deltaX;
                            }
                            boxBounds[0] = (short) (this.posX + offsetX + drawX - width / 2);
                            boxBounds[1] = (short) (this.baseY + offsetY + deltaY + this.offsetY - height / 2);
                            boxBounds[2] = (short) (this.posX + offsetX + drawX + width / 2 - offsetW);
                            boxBounds[3] = (short) (this.baseY + offsetY + this.offsetY + deltaY + height / 2 - offsetH);
                        } else {
                            this.clearAttackBoxes();
                        }
                    } else {
                        this.clearAttackBoxes();
                    }
                    // When no box applies, a fresh zero array is stored, which the hit pass reads
                    // as no attack.
                    this.attackBoxes[0] = boxBounds;
                }
                // While charging, the overlay is drawn on top of the body pose, cycling juqiFrame
                // independently of frameIndex.
                if (animState == 11) {

                    for (int j = 0; j < this.juqiSequences[0][0][this.juqiFrame].length; j += 3) {
                        String imagePath = this.juqiImagePaths[this.juqiFrameInfo[this.juqiSequences[0][0][this.juqiFrame][j]][0]];
                        short deltaX = this.juqiSequences[0][0][this.juqiFrame][j + 1];
                        short deltaY = this.juqiSequences[0][0][this.juqiFrame][j + 2];
                        int clipX = this.juqiFrameInfo[this.juqiSequences[0][0][this.juqiFrame][j]][1]
                            - ImageCache.getImage(imagePath).getWidth() / 2;
                        int clipY = this.juqiFrameInfo[this.juqiSequences[0][0][this.juqiFrame][j]][2]
                            - ImageCache.getImage(imagePath).getHeight() / 2;
                        short width = this.juqiFrameInfo[this.juqiSequences[0][0][this.juqiFrame][j]][3];
                        short height = this.juqiFrameInfo[this.juqiSequences[0][0][this.juqiFrame][j]][4];
                        int flip = 0;
                        if (this.facing == 1) {
                            flip = 1;
                        }
                        drawSprite(graphics, imagePath, this.posX, this.baseY + this.offsetY, deltaX, deltaY, clipX, clipY, width, height, Graphics.HCENTER | Graphics.VCENTER, flip);
                    }
                }
            }
        }

        // Skill poses are drawn for skills 1 to 4, except skill 4 while jumpState is 12, when the
        // slash branch above has already drawn the body.
        if (skillType != 0 && skillType != 4 || skillType == 4 && jumpState != 12) {

            for (int k = 0; k < this.skillSequences[0][this.skillType - 1][this.frameIndex].length; k += 3) {
                String imagePath = this.skillImagePaths[this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]][0]];
                short deltaX = this.skillSequences[0][this.skillType - 1][this.frameIndex][k + 1];
                short deltaY = this.skillSequences[0][this.skillType - 1][this.frameIndex][k + 2];
                int clipX = this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]][1]
                    - ImageCache.getImage(imagePath).getWidth() / 2;
                int clipY = this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]][2]
                    - ImageCache.getImage(imagePath).getHeight() / 2;
                short width = this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]][3];
                short height = this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]][4];
                // Blades are drawn once per sprite triple, using that triple's offsets, in three
                // cases: skill 4 in its dive, skills 3 and 4 from frame 3, and skill 2 after its
                // dash starts and past frame 3. Blade 0 is drawn only for skill 2; blades 1 and 2
                // are drawn in any of these cases if they exist.
                if (this.skillType == 4 && this.skillStep == 3 || (this.skillType == 3 || this.skillType == 4) && this.frameIndex >= 3 || this.skillType == 2 && this.dashStarted == 1 && this.frameIndex > 3) {
                    for (int l = 0; l < this.bladeEffects.length; l++) {
                        if (this.bladeEffects[l] != null && (l == 0 && this.skillType == 2 || l != 0)) {
                            this.bladeEffects[l].render(graphics, this.posX, this.baseY, this.offsetY, deltaX, deltaY, this.bladeStage);
                        }
                    }
                }
                int flip = 0;
                if (this.facing == 1) {
                    flip = 1;
                }
                // A sixth column of 3 selects flip code 2 or 7 depending on facing; any other
                // sixth value gives flip 0.
                if (this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]].length == 6) {
                    int mirror = 0;
                    switch (this.skillFrameInfo[this.skillSequences[0][this.skillType - 1][this.frameIndex][k]][5]) {
                        default:
                            break;
                        case 3:
                            if (this.facing == 0) {
                                mirror = 2;
                            } else {
                                mirror = 7;
                            }
                            break;
                    }
                    flip = mirror;
                }
                drawSprite(graphics, imagePath, this.posX, this.baseY + this.offsetY, deltaX, deltaY, clipX, clipY, width, height, Graphics.HCENTER | Graphics.VCENTER, flip);
                int offsetX = 0;
                int offsetY = 0;
                int offsetW = 0;
                int offsetH = 0;
                short[] boxBounds = new short[4];
                int triggerFrame = 0;
                // Skill boxes open from frame 4 for skills 1 and 2 and from frame 1 for skills 3
                // and 4, and only the first triple of a frame sets one.
                switch (this.skillType) {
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
                if (this.frameIndex >= triggerFrame && k == 0) {
                    int drawX = deltaX;
                    if (this.facing != 0) {
                        offsetX = 0;
                        drawX = -deltaX;
                    }
                    boxBounds[0] = (short) (this.posX + offsetX + drawX - width / 2);
                    boxBounds[1] = (short) (this.baseY + offsetY + deltaY + this.offsetY - height / 2);
                    boxBounds[2] = (short) (this.posX + offsetX + drawX + width / 2 - offsetW);
                    boxBounds[3] = (short) (this.baseY + offsetY + this.offsetY + deltaY + height / 2 - offsetH);
                    this.attackBoxes[0] = boxBounds;
                }
            }
        }

        // The message appears while msgTimer % 10 is below 6, so on 6 of each 10 frames. It hides
        // after msgTimer passes msgDuration, 22 frames after showMsg was set.
        if (showMsg) {
            if (msgTimer % 10 < 6) {
                UiDraw.resetClip(graphics);
                UiDraw.drawShadowString(graphics, "\u6c14\u529b\u4e0d\u8db3", posX, baseY - 10 + offsetY - hitHeight,
                    (byte) (Graphics.BOTTOM | Graphics.HCENTER), 16777215, 0);

            }
            if (msgTimer > msgDuration) {
                msgTimer = 0;
                showMsg = false;
            } else {
                msgTimer++;
            }
        }
        UiDraw.resetClip(graphics);
        if (KeyActions.sceneRunning) {

            // No hits are tested while a hit-stop is pending.
            if (this.pauseTick < this.pauseTicks) {
                return;
            }
            for (int i = 0; i < this.attackBoxes.length; i++) {
                if (this.attackBoxes[i][0] == 0 && this.attackBoxes[i][1] == 0
                    && this.attackBoxes[i][2] == 0 && this.attackBoxes[i][3] == 0) {
                    continue;
                }
                // Defaults are dmgAdd 3 with no boost. Skill 3, or skill 4 before frame 4 (the &&
                // binds tighter than ||), uses dmgAdd 6 while skillStep is 0 on frame 1 and a
                // boost of 10 otherwise; it also passes values read from getSkillValue(0, 2, 3)
                // and getSkillValue(0, 2, 5). animState 7 from frame 3 uses boost 5, and animState
                // 8 after frame 1 uses add 6, boost 3 and the ghost flag; these later checks
                // overwrite earlier ones.
                int dmgBoost = 0;
                int dmgAdd = 3;
                int ignoreArmor = 0;
                int mpCost = 0;
                boolean isGhostHit = false;
                if (this.skillType == 3 || this.skillType == 4 && this.frameIndex < 4) {
                    if (this.skillStep == 0 && this.frameIndex == 1) {
                        dmgAdd = 6;
                    } else {
                        dmgBoost = 10;
                        dmgAdd = 0;
                    }
                    ignoreArmor = PlayerData.getSkillValue(0, 2, 3);
                    mpCost = PlayerData.getSkillValue(0, 2, 5);
                }
                if (this.animState == 7 && this.frameIndex >= 3) {
                    dmgBoost = 5;
                    dmgAdd = 0;
                }
                if (this.animState == 8 && this.frameIndex > 1) {
                    dmgAdd = 6;
                    dmgBoost = 3;
                    isGhostHit = true;
                }

                // A reported hit starts a one-tick hit-stop.
                if (scene.hitEnemies(ignoreArmor, mpCost, this.attackBoxes, dmgAdd, dmgBoost, isGhostHit)) {
                    this.pauseTick = 0;
                    this.pauseTicks = 1;
                }
            }
        }
    }

    /**
     * Zeroes every attack box in place, which is the encoding for no attack.
     */
    private void clearAttackBoxes() {
        for (int i = 0; i < attackBoxes.length; i++) {
            attackBoxes[i][0] = 0;
            attackBoxes[i][1] = 0;
            attackBoxes[i][2] = 0;
            attackBoxes[i][3] = 0;
        }
    }

    /**
     * Advances the player one tick while KeyActions.sceneRunning is set. Walking, combo frames,
     * the running skill, the jump, and the walk, hurt, death and charge states are processed in
     * that order, each only when active. A final step then picks rest or walking from the held
     * keys, and screen shake counters are run down. The body hit box is rebuilt on every call,
     * even when the scene is not running. At most one quick-slot item is used automatically per
     * call, when HP or MP falls below that slot's threshold.
     */
    public final void update() {
        if (KeyActions.sceneRunning) {
            // Walking is blocked during a combo. The byte cast makes leftward steps -4.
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
                // A combo frame only advances once the hit-stop has run out.
                if (pauseTick >= pauseTicks) {
                    if (pauseTick >= this.pauseTicks) {
                        int count = 0;
                        if (this.frameIndex == this.attackSequences[0][this.animState].length - 1) {
                            count = 1;
                        }
                        // From frame 3 the player is shoved forward by lungeStep. Example:
                        // reaching frame 2 sets it to 2, so frame 3 moves 2 and leaves 1. Later
                        // frames keep moving 1 until the last frame, where it can drop to 0.
                        if (this.frameIndex > 2) {
                            if (this.facing == 1) {
                                this.moveHorizontal((byte) -this.lungeStep);
                            } else {
                                this.moveHorizontal(this.lungeStep);
                            }
                            --this.lungeStep;
                            if (this.frameIndex != this.attackSequences[0][this.animState].length - 1) {
                                if (this.lungeStep < 1) {
                                    this.lungeStep = 1;
                                }
                            } else if (this.lungeStep < 0) {
                                this.lungeStep = 0;
                            }
                        }
                        if (this.frameTimer >= count) {
                            this.frameIndex++;
                            if (this.frameIndex == 2) {
                                this.lungeStep = 2;
                            }
                            // Past the last frame, a queued press moves the combo to the next
                            // stage. Example: comboState 4 with a queued press makes animState 9,
                            // which is past 8, so the combo ends at rest just like an unqueued
                            // stage.
                            if (this.frameIndex > this.attackSequences[0][this.animState].length - 1) {
                                if (this.comboState != 0) {
                                    if (this.comboQueued) {
                                        this.comboState++;
                                        this.animState = (byte) (this.comboState + 4);
                                    }
                                    if (this.animState > 8 || !this.comboQueued) {
                                        this.animState = 0;
                                        this.comboState = 0;
                                    }
                                }
                                this.frameIndex = 0;
                                this.comboQueued = false;
                            }
                            this.frameTimer = 0;
                        } else {
                            this.frameTimer++;
                        }
                        this.pauseTick = 0;
                        this.pauseTicks = 0;
                    } else {
                        this.pauseTick++;
                    }
                    pauseTick = 0;
                    pauseTicks = 0;
                } else {
                    pauseTick++;
                }
            }
            // Each skill has its own frame pacing and movement. Skill 3 and the dash and rise of
            // skill 4 share updateRisingDragon().
            if (skillType != 0) {
                switch (skillType) {
                    case 1:
                        if (this.skillTick > 1) {
                            this.frameIndex++;
                            if (this.frameIndex == 2) {
                                // Bullet size grows with the skill 1 rank r as 3 + r/3 + r/5 in
                                // integer division; rank 5 gives 3 + 1 + 1 = 5.
                                int bulletSize = 3 + PlayerData.skillRanks[0][0] / 3 + PlayerData.skillRanks[0][0] / 5;
                                this.bullets.addElement(new SlotQueue(this.posX, this.baseY, bulletSize, this.facing));
                            }
                            if (this.frameIndex > this.skillSequences[0][this.skillType - 1].length - 1) {
                                this.animState = 0;
                                this.skillType = 0;
                                this.frameIndex = 0;
                            }
                            this.skillTick = 0;
                        } else {
                            this.skillTick++;
                        }
                        break;
                    case 2:
                        // While dashing, the player moves skillSpeed pixels per tick and slows by
                        // 1, so a dash from 12 covers 12 + 11 + ... + 1 = 78 pixels. The blade
                        // switches to stage 1 once the speed falls below 2.
                        if (this.dashStarted == 1) {
                            if (this.facing == 0) {
                                this.moveHorizontal(this.skillSpeed);
                            } else {
                                this.moveHorizontal((byte) -this.skillSpeed);
                            }
                            this.skillSpeed--;
                            if (this.bladeStage == 0 && this.skillSpeed < 2) {
                                this.bladeStage = 1;
                            }
                            if (this.skillSpeed < 0) {
                                this.skillSpeed = 0;
                            }
                        }
                        if (this.skillTick > 0) {
                            // Frame 2 is held until the opening effect reports done and the slide
                            // layer has not started. Only then is the SlideEffect spawned, sized
                            // by the skill 1 formula using the skill 2 rank, and the dash starts
                            // at speed 12.
                            if (this.dashStarted == 0 && this.frameIndex == 2) {
                                if (this.skillEffects[0] != null && this.skillEffects[0].done && !this.slideLayer.started) {
                                    int effectSize = 3 + PlayerData.skillRanks[0][1] / 3 + PlayerData.skillRanks[0][1] / 5;
                                    this.slideLayer.effects.addElement(new SlideEffect(effectSize, this.posX, this.baseY, this.facing));
                                    this.dashStarted = 1;
                                    this.skillSpeed = 12;
                                }
                            } else {
                                this.frameIndex++;
                            }
                            // If the sequence ends while still dashing, playback loops back to
                            // frame 4 and throws smoke, so the pose lasts until the dash stops.
                            if (this.frameIndex > this.skillSequences[0][this.skillType - 1].length - 1) {
                                if (this.skillSpeed > 0) {
                                    this.frameIndex = 4;
                                    this.smoke.addEffect(this.posX, this.baseY, this.facing);
                                } else {
                                    this.animState = 0;
                                    this.skillType = 0;
                                    this.frameIndex = 0;
                                }
                            }
                            this.skillTick = 0;
                        } else {
                            this.skillTick++;
                        }
                        break;
                    case 3:
                        this.updateRisingDragon();
                        break;
                    case 4:
                        // Step 3 waits for blade 2 to finish, then moves along an arc. The
                        // horizontal step is the difference of cosScaled at the current and the
                        // previous radius, and the height is jumpBaseY plus sinScaled. The radius
                        // grows by a speed that rises by 1 each tick from 20; reaching the ground
                        // starts step 4 at speed 10 with two units of vertical shake.
                        if (this.skillStep == 3) {
                            this.frameIndex = 4;
                            if (this.bladeEffects[2].finished) {
                                this.bladeStage = 1;
                                this.moveHorizontal((short) (TrigTables.cosScaled(this.arcAngle, this.arcRadius) - TrigTables.cosScaled(this.arcAngle, this.arcRadius - (this.skillSpeed - 1))));
                                this.offsetY = (short) (this.jumpBaseY + TrigTables.sinScaled(this.arcAngle, this.arcRadius));
                                this.arcRadius += this.skillSpeed;
                                this.skillSpeed++;
                                if (this.offsetY > 0) {
                                    this.offsetY = 0;
                                    this.frameIndex = 5;
                                    this.skillSpeed = 10;
                                    this.skillStep = 4;
                                    PlayerData.shakeYCount = 2;
                                }
                            }
                        } else if (this.skillStep == 4) {
                            if (this.facing == 0) {
                                this.moveHorizontal(this.skillSpeed);
                            } else {
                                this.moveHorizontal((short) (-this.skillSpeed));
                            }
                            this.skillSpeed--;
                            if (this.skillSpeed % 2 == 0) {
                                int effectOffset = 0;
                                if (this.facing == 0) {
                                    effectOffset = 10;
                                } else {
                                    effectOffset = -10;
                                }
                                this.smoke.addEffect(this.posX + effectOffset, this.baseY, this.facing);
                            }
                            if (this.skillSpeed < 0) {
                                this.skillSpeed = 0;
                                this.skillType = 0;
                                this.animState = 0;
                            }
                        } else if (this.skillStep == 2 && this.jumpState == 2) {
                            this.jumpState = 12;
                            this.frameIndex = 0;
                        } else {
                            this.updateRisingDragon();
                        }
                        break;
                }
            }
            // Jump physics run while jumpState is non-zero and no hit-stop is pending. During
            // skill 4, offsetY is not changed here because the skill moves the height itself.
            if (jumpState != 0) {
                if (pauseTick >= pauseTicks) {
                    if (skillType != 4) {
                        this.offsetY += this.velocityY;
                    }
                    if (this.jumpState != 3 && this.jumpState != 12) {
                        if (this.velocityY < 0) {
                            this.jumpState = 1;
                        } else if (this.velocityY >= 0) {
                            this.jumpState = 2;
                        }
                    }
                    this.velocityY++;
                    // The slash pose advances one frame per tick, since frameTimer is never
                    // negative. After ten frames it either launches skill 4's dive, handing over
                    // the current height as jumpBaseY, or returns to falling.
                    if (this.jumpState == 12 && this.jumpState != 3 && this.jumpState != 0) {
                        if (this.frameTimer >= 0) {
                            this.frameIndex++;
                            if (this.frameIndex > this.jumpSequence.length - 1) {
                                if (this.skillStep == 2 && this.skillType == 4) {
                                    if (this.bladeEffects[2] != null) {
                                        this.bladeEffects[2].launch(this.facing, (short) this.posX, (short) (this.baseY + this.offsetY), this.offsetY);
                                        this.bladeStage = 0;
                                        this.frameIndex = 4;
                                        this.jumpBaseY = this.offsetY;
                                        this.skillSpeed = 20;
                                    }
                                    this.skillStep = 3;
                                    this.jumpState = 0;
                                } else {
                                    this.jumpState = 2;
                                    this.frameIndex = 0;
                                }
                            }
                            this.frameTimer = 0;
                        } else {
                            this.frameTimer++;
                        }
                    }
                    // Landing snaps to the ground and puffs smoke to both sides. It resumes
                    // walking at once when a direction is held, or passes through jumpState 3
                    // first.
                    if (this.offsetY >= 0) {
                        this.offsetY = 0;
                        this.frameIndex = 0;
                        this.smoke.addEffect(this.posX - 10, this.baseY, (byte) 1);
                        this.smoke.addEffect(this.posX + 10, this.baseY, (byte) 0);
                        if (this.leftHeld || this.rightHeld) {
                            this.jumpState = 0;
                        } else {
                            this.jumpState = 3;
                        }
                        this.velocityY = 0;
                    }
                    if (this.jumpState == 3) {
                        this.waitCounter += 1;
                        if (this.waitCounter > 1) {
                            this.waitCounter = 0;
                            this.jumpState = 0;
                        }
                    }
                    // animState mirrors jumpState here, selecting poses 1 to 3 or the slash branch
                    // of render().
                    this.animState = this.jumpState;
                    pauseTick = 0;
                    pauseTicks = 0;
                } else {
                    pauseTick++;
                }
            }
            // The walk cycle advances every third tick and wraps, only while on the ground with no
            // skill.
            if (animState == 4) {
                if (this.jumpState == 0 && this.skillType == 0) {
                    if (this.idleCounter > 1) {
                        this.frameIndex++;
                        if (this.frameIndex > this.attackSequences[0][this.animState].length - 1) {
                            this.frameIndex = 0;
                        }
                        this.idleCounter = 0;
                    } else {
                        this.idleCounter++;
                    }
                }
            }
            // The player rises and falls with knockbackVel, is pushed back by knockback and stays
            // on the single hurt frame. Once back on the ground with no push left, it returns to
            // rest, or enters the death state with a particle burst if HP is 0 or less.
            if (animState == 9) {
                if (this.offsetY < 0) {
                    this.offsetY += this.knockbackVel;
                    this.knockbackVel++;
                    if (this.offsetY > 0) {
                        this.offsetY = 0;
                    }
                }
                if (this.flashing) {
                    this.flashTimer++;
                    if (this.flashTimer > this.flashDuration) {
                        this.flashTimer = 0;
                        this.flashing = false;
                    }
                }
                if (this.facing == 0) {
                    this.moveHorizontal((short) (-this.knockback));
                } else {
                    this.moveHorizontal(this.knockback);
                }
                if (this.offsetY < 0) {
                    this.knockback++;
                } else {
                    this.knockback--;
                }
                if (this.knockback > 10) {
                    this.knockback = 10;
                }
                if (this.knockback < 0) {
                    this.knockback = 0;
                }
                if (this.animDelay > 1) {
                    // After an airborne hit, sliding on the ground throws smoke each time the
                    // reaction steps.
                    if (this.hurtInAir && this.knockback != 0 && this.offsetY == 0) {
                        int direction = 0;
                        if (this.facing == 0) {
                            direction = 1;
                        }
                        this.smoke.addEffect(this.posX, this.baseY, (byte) direction);
                    }
                    this.frameIndex++;
                    if (this.frameIndex > this.attackSequences[0][this.animState].length - 1) {
                        this.frameIndex = this.attackSequences[0][this.animState].length - 1;
                        if (this.offsetY == 0 && this.knockback == 0) {
                            this.hurtInAir = false;
                            this.flashing = false;
                            if (PlayerData.getHp() > 0) {
                                this.animState = 0;
                            } else {
                                this.animState = 10;
                                this.particleLayer.addEmitter(this.posX, this.baseY, this.halfWidth, this.hitHeight, 8, (byte) 1);
                            }
                        }
                    }
                    this.animDelay = 0;
                } else {
                    this.animDelay++;
                }
            }
            // Three ticks before the limit, an item with id 15 in the inventory restores full HP
            // and MP, uses up one unit and returns the player to rest. Otherwise the counter
            // passes deathTicks and the game-over screen replaces the scene stack.
            if (animState == 10) {
                if (this.deathTick == this.deathTicks - 3) {
                    if (PlayerData.items != null && PlayerData.items.getAmount(15) > 0) {
                        this.revived = true;
                        PlayerData.addHp(PlayerData.computeMaxHp());
                        PlayerData.addMp(PlayerData.computeMaxMp());
                        PlayerData.items.consume(PlayerData.items.indexOf(15), 1);
                        this.particleLayer.addEmitter(this.posX, this.baseY, this.halfWidth, this.hitHeight, 8, (byte) 0);
                        this.animState = 0;
                        this.deathTick = 0;
                    }
                } else if (this.deathTick != this.deathTicks - 2) {
                    if (this.deathTick > this.deathTicks) {
                        this.deathTick = 0;
                        engineModule.SceneStack.resetTo(new GameOverScreen());
                    }
                }

                this.deathTick = this.deathTick + 1;
            }
            // Charging adds chargeMpGain MP every third tick and ends as soon as MP reaches its
            // maximum. The overlay frame advances separately every second tick.
            if (animState == 11) {
                if (this.idleCounter > 1) {
                    this.frameIndex++;
                    PlayerData.addMp(this.chargeMpGain);
                    if (this.frameIndex > this.attackSequences[0][this.animState].length - 1) {
                        this.frameIndex = 0;
                    }
                    this.idleCounter = 0;
                } else {
                    this.idleCounter++;
                }
                if (this.juqiTick > 0) {
                    this.juqiFrame++;
                    if (this.juqiFrame > this.juqiSequences[0][0].length - 1) {
                        this.juqiFrame = 0;
                    }
                    this.juqiTick = 0;
                } else {
                    this.juqiTick++;
                }
                if (PlayerData.getMp() >= PlayerData.computeMaxMp()) {
                    this.animState = 0;
                    this.frameIndex = 0;
                }
            }
            // Outside death, with no input and no jump, combo, skill, charge or hit reaction, the
            // player rests at frame 0. A held direction on the ground with no combo means walking.
            if (animState != 10) {
                if (!leftHeld && !rightHeld && jumpState == 0 && animState != 9 && comboState == 0 && skillType == 0 && animState != 11) {
                    animState = 0;
                    frameIndex = 0;
                } else if ((leftHeld || rightHeld) && comboState == 0 && jumpState == 0) {
                    animState = 4;
                }
            }
            // Vertical shake is run down before horizontal shake, and only one axis moves per
            // tick.
            if (PlayerData.shakeXCount != 0 || PlayerData.shakeYCount != 0) {
                if (PlayerData.shakeYCount != 0) {
                    updateShake(0);
                } else {
                    updateShake(1);
                }
            }
        }
        // Example: posX 100 and screen y 200 give the body box {91, 160, 109, 200}.
        this.hitBoxes[0][0] = (short) (this.posX - this.halfWidth / 2);
        this.hitBoxes[0][1] = (short) (this.getScreenY() - this.hitHeight);
        this.hitBoxes[0][2] = (short) (this.posX + this.halfWidth / 2);
        this.hitBoxes[0][3] = (short) this.getScreenY();
        // Quick item slots 2 and 3 each carry an HP threshold and an MP threshold, at quickSlots[4
        // + 2i] and quickSlots[5 + 2i]. An item fires when scaleProportion of HP or MP over its
        // maximum, on a 100 scale, is below the matching threshold.
        for (int i = 0; i < 2; i++) {
            int itemId = 0;
            itemId = PlayerData.quickSlots[i + 2];
            if (itemId != 0 && !itemUsed && animState != 10 && PlayerData.getHp() > 0 && (UiDraw.scaleProportion(PlayerData.getHp(), PlayerData.computeMaxHp(), 100) < PlayerData.quickSlots[4 + (i << 1)] || UiDraw.scaleProportion(PlayerData.getMp(), PlayerData.computeMaxMp(), 100) < PlayerData.quickSlots[5 + (i << 1)])) {
                useItem(itemId);
                return;
            }
        }
    }

    public final int getPosX() {
        return posX;
    }

    /**
     * Screen y of the bottom of the body: the ground line plus the current height offset.
     */
    public final int getScreenY() {
        return baseY + offsetY;
    }

    public final short[][] getHitBoxes() {
        return hitBoxes;
    }

    /**
     * Drives skill 3 and the early steps of skill 4 while no hit-stop is pending: a ground dash
     * that slows to a stop, then a rise that starts at speed -12 and decelerates, then a hand-off
     * to falling. The rise ends when blade 1 stops being active, so the blade's lifetime, not the
     * height, decides when the player falls. It relies on bladeEffects[1], which the constructor
     * creates when skill 3 or 4 is in a quick slot.
     */
    private void updateRisingDragon() {
        if (pauseTick >= pauseTicks) {
            // Dash distance is the sum of the speeds. A ground start at skillRanks[0][3] = 2 gives
            // speed 10, covering 10 + 9 + ... + 1 = 55 pixels.
            if (skillSpeed > 0 && skillStep == 0) {
                if (facing == 0) {
                    moveHorizontal(skillSpeed);
                } else {
                    moveHorizontal((short) (-skillSpeed));
                }
                skillSpeed--;
                if (skillSpeed <= 0) {
                    skillStep = 1;
                    skillSpeed = -12;
                    bladeStage = 0;
                }
            }
            if (skillStep == 1) {
                offsetY += skillSpeed;
                // The height is capped so the top of the body box never goes above screen y 0.
                if (baseY + offsetY - hitHeight < 0) {
                    offsetY = hitHeight - baseY;
                }
                skillSpeed++;
                if (skillSpeed > 10) {
                    skillSpeed = 10;
                }
                if (skillSpeed >= -2) {
                    bladeStage = 1;
                }
                // Skill 3 ends here and falls under ordinary jump physics, starting from the
                // velocityY that handleKey cleared. Skill 4 keeps skillType so its airborne pose
                // can follow.
                if (!bladeEffects[1].active) {
                    skillSpeed = 0;
                    skillStep = 2;
                    if (skillType != 4) {
                        skillType = 0;
                    }
                    jumpState = 2;
                    frameIndex = 0;
                }
                if (offsetY > 0) {
                    offsetY = 0;
                }
            }
            // Frames advance every second tick except in step 2. In step 0 the pose stays at frame
            // 1, and once the last frame is reached it is held.
            if (skillTick > 0 && skillType != 0) {
                if (skillStep != 2) {
                    frameIndex++;
                    if (skillStep == 0 && frameIndex > 1) {
                        frameIndex = 1;
                    }
                    if (frameIndex > skillSequences[0][skillType - 1].length - 1) {
                        frameIndex = skillSequences[0][skillType - 1].length - 1;
                    }
                }
                skillTick = 0;
            } else {
                skillTick++;
            }
            pauseTick = 0;
            pauseTicks = 0;
            return;
        }
        pauseTick++;
    }

    /**
     * Counts down one shake axis: 0 steps PlayerData.shakeY down and 1 steps shakeX up. Each time
     * the offset passes 1 in size it resets to 0 and uses up one unit of that axis counter, so
     * each unit lasts two ticks. Counters are kept at 0 or above.
     */
    private static void updateShake(int i) {
        if (i == 0) {
            int shakeY = --PlayerData.shakeY;
            if (shakeY < -1) {
                PlayerData.shakeY = 0;
                if (--PlayerData.shakeYCount < 0) {
                    PlayerData.shakeYCount = 0;
                }
            }
        }
        if (i == 1) {
            int shakeX = ++PlayerData.shakeX;
            if (shakeX > 1) {
                PlayerData.shakeX = 0;
                if (--PlayerData.shakeXCount < 0) {
                    PlayerData.shakeXCount = 0;
                }
            }
        }
        if (PlayerData.shakeYCount == 0 && PlayerData.shakeXCount == 0) {
            PlayerData.shakeXCount = 0;
            PlayerData.shakeYCount = 0;
        }
    }

    /**
     * Moves by dx, keeps posX within halfWidth of the screen edges and scrolls PlayerData.cameraX
     * between 0 and one screen width. Moving right past the centre, the camera takes the step and
     * posX is pinned at the centre until the camera reaches its limit. Left of centre - 20 the
     * camera scrolls back, leaving a 20-pixel band where the player moves without scrolling.
     * Example, 240-pixel screen: posX 118 plus 4 gives 122, the camera goes from 0 to 4 and posX
     * returns to 120.
     */
    private void moveHorizontal(short dx) {
        posX += dx;
        if (posX < halfWidth) {
            posX = halfWidth;
        }
        if (posX > engineModule.GameCanvas.screenWidth - halfWidth) {
            posX = engineModule.GameCanvas.screenWidth - halfWidth;
        }
        short edge = engineModule.GameCanvas.screenWidth;
        if (posX > engineModule.GameCanvas.screenWidth / 2 && PlayerData.cameraX < edge) {
            PlayerData.cameraX += dx;
            if (PlayerData.cameraX >= edge) {
                PlayerData.cameraX = edge;
            } else {
                posX = engineModule.GameCanvas.screenWidth / 2;
            }
        }
        if (posX < engineModule.GameCanvas.screenWidth / 2 - 20 && PlayerData.cameraX > 0) {
            PlayerData.cameraX += dx;
            if (PlayerData.cameraX <= 0) {
                PlayerData.cameraX = 0;
            } else {
                posX = engineModule.GameCanvas.screenWidth / 2 - 20;
            }
        }
        // An airborne hit that drives the player into a screen edge starts one unit of horizontal
        // shake.
        if (animState == 9 && offsetY != 0 && PlayerData.shakeXCount == 0 && (posX == halfWidth || posX == engineModule.GameCanvas.screenWidth - halfWidth)) {
            PlayerData.shakeXCount = 1;
        }
    }

    /**
     * Looks up the cached image by path and passes the drawing arguments on to
     * ImageCache.drawFlipped.
     */
    public static void drawSprite(Graphics graphics, String imagePath, int x, int y, int deltaX, int deltaY, int clipX, int clipY, int width, int height, int anchor, int flip) {
        ImageCache.drawFlipped(graphics, ImageCache.getImage(imagePath), x, y, deltaX, deltaY, clipX, clipY, width, height, Graphics.HCENTER | Graphics.VCENTER, flip);
    }

    /**
     * Turns one key code into an action, unless the player is hurt or dead or
     * PlayerData.sceneReady is false. Most actions come as pairs of codes that behave the same.
     * Skills, jumps, moves, attacks, item use and charging each check the states they would
     * interrupt, and MP is paid up front. A failed MP check sets showMsg so that render() flashes
     * the warning.
     */
    public final void handleKey(int key) {
        int notEnough = 0;
        if (animState != 10 && animState != 9 && PlayerData.sceneReady) {
            switch (key) {
                default:
                    break;
                case 1:
                case 4:
                    // Keys 1 and 4 start the skill in quick slot 0 or 1, but only if no skill is
                    // running. Skills 1 and 2 are refused in the air, and any skill needs a
                    // non-zero rank and at least getSkillValue(0, type - 1, 2) MP, which is paid
                    // at once.
                    if (skillType == 0) {
                        if (key == 1) {
                            skillType = (byte) PlayerData.quickSlots[0];
                        }
                        if (key == 4) {
                            skillType = (byte) PlayerData.quickSlots[1];
                        }
                        if (skillType != 0) {
                            if (offsetY != 0 && (skillType == 1 || skillType == 2)) {
                                skillType = 0;
                            }
                            if (skillType != 0) {
                                if (PlayerData.skillRanks[0][skillType - 1] != 0 && PlayerData.getMp() >= PlayerData.getSkillValue(0, skillType - 1, 2)) {
                                    PlayerData.addMp(-PlayerData.getSkillValue(0, skillType - 1, 2));
                                } else {
                                    if (PlayerData.getMp() < PlayerData.getSkillValue(0, skillType - 1, 2)) {
                                        notEnough = 1;
                                    }
                                    skillType = 0;
                                }
                            }
                        } else {
                            skillType = 0;
                        }
                        // Skill 2 resets its dash state and starts skillEffects[0], which the
                        // constructor creates when skill 2 is equipped.
                        if (skillType == 2) {
                            bladeStage = 0;
                            dashStarted = 0;
                            skillEffects[0].done = false;
                            skillEffects[0].addEffect(facing, posX, baseY - 26, 30, 0);
                            if (bladeEffects[0] != null) {
                                bladeEffects[0].reset(facing);
                            }
                        } else if (skillType == 3 || skillType == 4) {
                            // Skills 3 and 4 cancel any jump and dash at 8 plus skillRanks[0][3]
                            // from the ground, or at 5 when started in the air.
                            skillStep = 0;
                            bladeStage = 0;
                            jumpState = 0;
                            if (offsetY == 0) {
                                skillSpeed = (short) (8 + PlayerData.skillRanks[0][3]);
                            } else {
                                skillSpeed = 5;
                            }
                            velocityY = 0;
                            if (bladeEffects[1] != null) {
                                bladeEffects[1].reset(facing);
                            }
                            // Skill 4 places three effects 30, 60 and 90 pixels ahead with random
                            // vertical jitter, and sets the angle of its later dive by facing.
                            if (skillType == 4) {
                                if (facing == 0) {
                                    for (int i = 0; i < 3; i++) {
                                        skillEffects[1].addEffect(facing, posX + (i + 1) * 30, baseY + 104 + UiDraw.randomRange(-40, 40), 0, offsetY + 120 + UiDraw.randomRange(-20, 20));
                                    }
                                } else {
                                    for (int i = 0; i < 3; i++) {
                                        skillEffects[1].addEffect(facing, posX - (i + 1) * 30, baseY + 104 + UiDraw.randomRange(-40, 40), 0, offsetY + 120 + UiDraw.randomRange(-20, 20));
                                    }
                                }
                                if (facing == 0) {
                                    arcAngle = 60;
                                } else {
                                    arcAngle = 120;
                                }
                                arcRadius = 0;
                            }
                        }
                        // With no MP shortfall, these keys stop walking and cancel a combo before
                        // returning, even when the slot is empty or the rank is 0 and no skill
                        // starts.
                        if (notEnough == 0) {
                            this.skillTick = 0;
                            this.frameIndex = 0;
                            this.leftHeld = false;
                            this.rightHeld = false;
                            this.comboState = 0;
                            return;
                        }
                    }
                    break;
                case 2:
                case 65536:
                    // A jump starts only from the ground and cancels a combo.
                    if (jumpState == 0) {
                        jumpState = 1;
                        velocityY = jumpVelocity;
                        frameIndex = 0;
                        waitCounter = 0;
                        comboState = 0;
                    }
                    break;
                case 8:
                case 262144:
                    // update() sets facing from the held flag later, so the smoke thrown here uses
                    // the previous facing.
                    if (comboState == 0 && skillType == 0) {
                        leftHeld = true;
                        rightHeld = false;
                        frameIndex = 0;
                        if (offsetY == 0) {
                            smoke.addEffect(posX, baseY, facing);
                        }
                    }
                    break;
                case 16:
                case 32768:
                    if (skillType == 0) {
                        // In the air more than 50 pixels up, the attack key starts the slash pose
                        // for 10 MP. With jumpVelocity -12, that height is first reached on the
                        // sixth tick of a jump.
                        if (jumpState != 0 && jumpState != 12 && offsetY < -50) {
                            if (PlayerData.getMp() >= 10) {
                                jumpState = 12;
                                frameIndex = 0;
                                PlayerData.addMp(-10);
                            } else {
                                notEnough = 1;
                            }
                        } else if (comboState == 0 && jumpState == 0 && PlayerData.getMp() >= 5) {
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
                    if (comboState == 0 && skillType == 0) {
                        leftHeld = false;
                        rightHeld = true;
                        frameIndex = 0;
                        if (offsetY == 0) {
                            smoke.addEffect(posX, baseY, facing);
                        }
                    }
                    break;
                case 64:
                // Keys 64 and 256 use the items in quick slots 2 and 3.
                case 256:
                    int itemId = 0;
                    itemId = PlayerData.quickSlots[2];
                    if (key == 256) {
                        itemId = PlayerData.quickSlots[3];
                    }
                    useItem(itemId);
                    break;
                case 128:
                case 131072:
                    // Charging starts only at rest on the ground with no skill or combo.
                    if (jumpState == 0 && skillType == 0 && comboState == 0) {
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

    /**
     * Uses one unit of an item while the scene runs and the inventory holds it. HP comes from
     * ItemTable.getHpRestore. MP comes from column 5 of the first table.items row, searching from
     * row 1, whose column 0 equals the id as text; it is 0 if no row matches. When the last unit
     * is gone, the quick slot holding the item is cleared: slot 2 if it matches, otherwise slot 3.
     */
    private void useItem(int itemId) {
        if (!KeyActions.sceneRunning || itemId == 0 || PlayerData.items == null || PlayerData.items.entries == null || PlayerData.items.entries.length == 0 || PlayerData.items.getAmount(itemId) == 0) {
            return;
        }
        ItemTable table = new ItemTable();
        PlayerData.addHp(table.getHpRestore(itemId));
        int number = 0;
        if (itemId != 0) {
            int idx = 1;
            while (true) {
                if (idx < table.items.length) {
                    if (table.items[idx][0].equals(String.valueOf(itemId))) {
                        number = Integer.parseInt(table.items[idx][5]);
                        break;
                    } else if (idx == table.items.length - 1) {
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
        int index = PlayerData.items.indexOf(itemId);
        PlayerData.items.consume(index, 1);
        if (PlayerData.items.getAmount(itemId) == 0) {
            PlayerData.quickSlots[PlayerData.quickSlots[2] == itemId ? 2 : 3] = 0;
        }
        // Setting this stops automatic item use in update() for the life of this player.
        itemUsed = true;
        particleLayer.addEmitter(posX, baseY + offsetY, halfWidth, hitHeight, 8, (byte) 0);
    }

    /**
     * Starts the hit reaction. push sets the horizontal knockback and lift the upward speed, whose
     * first step is applied at once; if the player is then off the ground, the hit counts as
     * airborne. Walking, jump, combo and skill are cancelled, and every active blade effect is
     * shut down with each of its blades marked dead.
     */
    public final void hurt(byte push, short lift) {
        animState = 9;
        flashing = true;
        flashTimer = 0;
        deathTick = 0;
        knockbackVel = -lift;
        knockback = push;
        offsetY += knockbackVel;
        frameIndex = 0;
        leftHeld = false;
        rightHeld = false;
        comboState = 0;
        jumpState = 0;
        skillType = 0;
        frameTimer = 0;
        idleCounter = 0;
        if (offsetY != 0) {
            hurtInAir = true;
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
