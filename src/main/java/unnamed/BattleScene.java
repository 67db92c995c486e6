/*
 * Runs one side-scrolling battle as a scene layer: enter() picks a backdrop from the current map,
 * loads images, and builds the player and one ActorSlot per id in GameState.battleEnemies. Each
 * frame, update() drives the camera intro, the player, the escape gauge and the post-victory
 * reward queue. render() draws and also advances every enemy, rebuilds its hit rectangles, lets
 * its attacks reach the player through attackPlayer, and collects drops and experience from
 * defeated enemies. Player skills report hits back through hitEnemies, which feeds the combo
 * counter that render animates. enter() must run before update() or render(), since it creates the
 * back buffer, the vectors and the player they use.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all per-battle state. Static flags in GameState, PlayerData and KeyActions are shared with
 * the rest of the game and are reset here when the battle ends.
 */
public final class BattleScene extends Layer {
    /**
     * The two backdrop images chosen in enter(). Entry 0 is tiled along the top and entry 1 along
     * the bottom edge.
     */
    private String[] bgLayers;
    /**
     * Three pairs of backdrop paths (upper layer, lower layer). enter() copies one pair into
     * bgLayers.
     */
    private String[] bgPaths;
    private Image bgImage;
    /**
     * Screen-sized off-screen image that drawBackground composes and render blits each frame, so
     * the tiled backdrop is not redrawn tile by tile on every frame.
     */
    private Image backBuffer;
    /**
     * Entries 0 and 1 are the HP and MP bar fills, clipped to a width in render; entry 2 is the
     * HUD frame drawn at the top-left corner.
     */
    private String[] hpPaths;
    /**
     * Quick-slot icons. Slots 0 and 1 index this by their value minus one; item slots 2 and 3 use
     * fixed entries 4 and 5.
     */
    private String[] hpIconPaths;
    private String smallNumPath;
    /**
     * Graphics of backBuffer, kept so drawBackground can redraw into it without fetching it again.
     */
    private Graphics bufferGraphics;
    /**
     * Player actor built in enter(). It shares the effect lists below with this scene, so its
     * attacks and this scene's rendering act on the same objects.
     */
    private BattlePlayer player;
    /**
     * Horizontal backdrop offset last used by drawBackground, always within [-screenWidth, 0].
     * render compares it with PlayerData.cameraX to decide whether to recompose the backdrop.
     */
    private int scrollX;
    private int scrollY;
    private ParticleLayer particleLayer;
    private DamageTextView damageText;
    /**
     * Two slots handed to BattlePlayer; render draws each entry that is non-null.
     */
    private SkillEffect[] skillEffects;
    /**
     * ActorSlot entries, one per enemy. Defeated ones are removed inside render's loop, so the
     * vector's size tracks the enemies still alive.
     */
    private Vector enemies;
    /**
     * SlotQueue objects for skill 1. It is only created when quick slot 0 or 1 holds 1, otherwise
     * it stays null and render skips it.
     */
    private Vector effects;
    /**
     * Hit-spark list shared by enemies, bombs, the player and both damage paths here.
     */
    private BattleEffectList hitMarks;
    /**
     * Frame, point and offset tables for skill 1. They are loaded only in the same case as
     * effects, and render indexes them only when effects is non-null.
     */
    private SkillEffectTable skillAnim;
    /**
     * Projectile and bomb lists are passed to every ActorSlot, so enemies append to them and
     * render draws, updates and prunes them.
     */
    private Vector arrows;
    private Vector bombs;
    private SmokeEffect smoke;
    /**
     * Only created when quick slot 0 or 1 holds 2; render null-checks it.
     */
    private SkillEffectLayer effectLayer;
    /**
     * Queue of RewardMessage shown one at a time after victory. update() applies and removes the
     * head on each confirm, and the battle exits when it empties.
     */
    private Vector rewards;
    /**
     * Cursor shown under a reward message while more messages remain queued.
     */
    private ArrowCursor moreCursor;
    private MainMenu pauseMenu;
    private String[] pauseMenuLabels;
    private String[] arrowPaths;
    private String[] comboPaths;
    /**
     * Attack, defense and critRate are read from PlayerData once in enter(). critRate comes from
     * computeSpeed and is used as the crit threshold in hitEnemies, so mid-battle stat changes are
     * not picked up.
     */
    private int attack;
    private int defense;
    private int critRate;
    /**
     * True while the player stands at the left limit in animState 4. That drives the escape gauge
     * and text.
     */
    private boolean escaping;
    private int pendingTicks;
    /**
     * Intro camera phase: 0 pans right, -1 waits, 1 pans back. It is only consulted while
     * GameState.battleIntro is true.
     */
    private byte introPhase;
    private String[] pendingText;
    /**
     * Counts wait ticks in intro phase -1.
     */
    private int introTimer;
    /**
     * When true, the escape gauge never drains and emptying the reward queue does not switch
     * scenes.
     */
    private boolean escapeBlocked;
    /**
     * Frames the revive message has been shown; it resets after 11 frames.
     */
    private byte jadeTextTimer;
    /**
     * Escape gauge, created lazily the first time escaping starts and reused afterwards.
     */
    private ProgressBar escapeGauge;
    /**
     * Toggles between 0 and 1 so the escape gauge only moves on every second update.
     */
    private int escapeTick;
    /**
     * Vertical nudge of the combo number. It steps from 0 to -3 and back, timing each increment of
     * comboCount.
     */
    private int comboY;
    private String framePath;
    /**
     * Vertical bob of the reward cursor, 0..3, advanced by update while the scene runs.
     */
    private int cursorBob;
    private int cursorBobStep;
    /**
     * Set by any key press after victory and cleared by update() once it has consumed one reward
     * message, so one press advances one message.
     */
    private boolean confirmPressed;
    private boolean victory;
    /**
     * Displayed combo count. It catches up to comboHits - 1 by one step every few frames rather
     * than jumping.
     */
    private int comboCount;
    /**
     * Frames since the last enemy hit once the display has caught up. Past 30 the combo resets.
     */
    private short comboTimer;
    /**
     * Raw hit count from hitEnemies. attackPlayer and the combo timeout reset it through
     * resetCombo.
     */
    private int comboHits;
    /**
     * Number labels drawn under the four quick-slot icons, in slot order.
     */
    private int[] slotKeys;
    /**
     * Stock of the items in quick slots 2 and 3, refreshed by loadItemCounts. Zero hides the
     * count.
     */
    private int[] itemCounts;
    /**
     * Experience and money summed from defeated enemies, turned into reward messages at victory.
     */
    private int expGained;
    private int moneyGained;
    /**
     * Set in enter() when any battle enemy id is 25. It sends victory to CaveScene instead of
     * MapScene.
     */
    private boolean hasBoss;
    /**
     * Quest items already queued this battle, counted against the quest's remaining need so drops
     * don't overshoot the goal.
     */
    private byte questDrops;

    public BattleScene() {
        // The LoadingScreen passed up is what the Layer base class receives; all image loading
        // happens later in enter().
        super(new LoadingScreen((byte) 0));
        this.bgPaths = new String[]{"/res/battle/bg/tree/0.png", "/res/battle/bg/tree/1.png", "/res/battle/bg/cave/0.png", "/res/battle/bg/cave/1.png", "/res/battle/bg/bigtree/0.png", "/res/battle/bg/bigtree/1.png"};
        this.hpPaths = new String[]{"/res/battle/player/hpimg/slot0.png", "/res/battle/player/hpimg/slot1.png", "/res/battle/player/hpimg/player.png"};
        this.hpIconPaths = new String[]{"/res/battle/player/hpimg/icon/1.png", "/res/battle/player/hpimg/icon/2.png", "/res/battle/player/hpimg/icon/3.png", "/res/battle/player/hpimg/icon/4.png", "/res/battle/player/hpimg/icon/5.png", "/res/battle/player/hpimg/icon/6.png"};
        this.smallNumPath = "/res/alluse/smallnum.png";
        this.skillEffects = new SkillEffect[2];
        this.pauseMenuLabels = new String[]{"\u7cfb\u7edf"};
        this.arrowPaths = new String[]{"/res/battle/arrow/0.png", "/res/battle/arrow/1.png", "/res/battle/arrow/2.png", "/res/battle/arrow/3.png", "/res/battle/arrow/4.png", "/res/battle/arrow/5.png", "/res/battle/arrow/6.png", "/res/battle/arrow/7.png", "/res/battle/arrow/f8.png", "/res/battle/arrow/f9.png", "/res/battle/arrow/f10.png", "/res/battle/arrow/f11.png", "/res/battle/arrow/f12.png", "/res/battle/arrow/f13.png", "/res/battle/arrow/f14.png", "/res/battle/arrow/f15.png"};
        this.comboPaths = new String[]{"/res/battle/lianji.png", "/res/battle/num.png"};
        this.attack = 0;
        this.defense = 0;
        this.critRate = 0;
        this.pendingTicks = 0;
        // enter() moves this to 0 to start the pan; -1 is also the wait phase, but it is inert
        // until battleIntro is set.
        this.introPhase = -1;
        this.pendingText = new String[2];
        this.jadeTextTimer = 0;
        this.escapeTick = 0;
        this.framePath = "/res/frame.png";
        // Labels for slots 0..3 drawn by render's HUD loop, indexed in the same order as
        // PlayerData.quickSlots.
        this.slotKeys = new int[]{1, 3, 7, 9};
        this.itemCounts = new int[2];
        this.expGained = 0;
        this.moneyGained = 0;
        this.questDrops = 0;
    }

    /**
     * Sets up the battle. Order matters: the backdrop images and bufferGraphics must exist before
     * drawBackground, the optional skill containers must exist before BattlePlayer is constructed
     * with them, and rewards and counts must be ready before the first update.
     */
    public final void enter() {
        GameState.battleActive = true;
        // The image cache is emptied first so only this battle's images stay loaded. Everything
        // render fetches by path is loaded again below.
        ImageCache.clear();

        // Map id picks the backdrop pair: maps 12, 14 and 26 get pair 0/1; maps 9, 11, 27 and 28
        // get pair 2/3; any other map falls to pair 4/5. For example, map 27 gets paths 2 and 3.
        if (PlayerData.currentMap == 12 || PlayerData.currentMap == 14 || PlayerData.currentMap == 26) {
            this.bgLayers = new String[]{this.bgPaths[0], this.bgPaths[1]};
        } else if (PlayerData.currentMap == 9 || PlayerData.currentMap == 11 || PlayerData.currentMap == 27 || PlayerData.currentMap == 28) {
            this.bgLayers = new String[]{this.bgPaths[2], this.bgPaths[3]};
        } else {
            this.bgLayers = new String[]{this.bgPaths[4], this.bgPaths[5]};
        }

        ImageCache.loadImages(this.bgLayers);
        // Sized to the screen so drawBackground's clipping ranges and render's single drawImage
        // cover exactly one screen.
        this.backBuffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.bufferGraphics = this.backBuffer.getGraphics();
        GameState.battleIntro = true;
        // Player input is blocked until the intro pan in update() finishes and sets this back to
        // true.
        KeyActions.sceneRunning = false;
        this.introPhase = 0;
        // This value is overwritten by drawBackground two lines later, which derives scrollX from
        // cameraX and clamps it.
        this.scrollX = PlayerData.cameraX;
        this.scrollY = 0;
        this.drawBackground();
        this.pauseMenu = new MainMenu(this.pauseMenuLabels);
        this.particleLayer = new ParticleLayer();
        this.damageText = new DamageTextView();
        this.hitMarks = new BattleEffectList();
        this.smoke = new SmokeEffect();

        // Skill 1's effect list and tables are only built when it sits in slot 0 or 1. Otherwise
        // null is passed to BattlePlayer, and render and the player must cope with null.
        if (PlayerData.quickSlots[0] == 1 || PlayerData.quickSlots[1] == 1) {
            this.effects = new Vector();
            this.skillAnim = new SkillEffectTable();
            ImageCache.loadImages(this.skillAnim.skillFrames);
        }

        if (PlayerData.quickSlots[0] == 2 || PlayerData.quickSlots[1] == 2) {
            this.effectLayer = new SkillEffectLayer();
        }

        // The player receives the same list objects the scene renders, so effects it spawns appear
        // in render without extra wiring.
        this.player = new BattlePlayer(this.smoke, this.particleLayer, this.damageText, this.hitMarks, this.effects, this.skillEffects, this.skillAnim, this.effectLayer);
        ImageCache.loadImages(this.hpPaths);
        ImageCache.loadImages(this.hpIconPaths);
        ImageCache.loadImage(this.smallNumPath);
        ImageCache.loadImages(this.arrowPaths);
        this.attack = PlayerData.computeAttack();
        this.defense = PlayerData.computeDefense();
        // Speed doubles as the crit threshold: hitEnemies crits when a 0..100 roll is below
        // critRate plus the skill's bonus.
        this.critRate = PlayerData.computeSpeed();
        this.arrows = new Vector();
        this.bombs = new Vector();
        this.enemies = new Vector();
        // Reset before counting up below. update() declares victory once render has decremented it
        // back to 0.
        GameState.enemiesLeft = 0;
        StatTable statTable = new StatTable();

        // One slot per id. With an empty battleEnemies array, enemiesLeft stays 0 and the first
        // update() goes straight to victory.
        for (int i = 0; i < GameState.battleEnemies.length; i++) {
            if (GameState.battleEnemies[i] == 25) {
                this.hasBoss = true;
            }

            // Enemies start off to the right and are spaced 30 px apart: with screenWidth 240, ids
            // at index 0 and 1 start at x 390 and 420, beyond the first screen. Stat kind 2 and
            // kind 1 come from StatTable for that id.
            this.enemies.addElement(new ActorSlot(GameState.battleEnemies[i], 0, this.bombs, this.arrows, this.hitMarks, this.smoke, statTable.lookupStat(GameState.battleEnemies[i], (byte) 2), 2 * GameCanvas.screenWidth - 90 + i * 30, KeyActions.bottomY, statTable.lookupStat(GameState.battleEnemies[i], (byte) 1)));
            GameState.enemiesLeft++;
        }

        ImageCache.loadImages(this.comboPaths);
        ImageCache.loadImage(this.framePath);
        this.rewards = new Vector();
        // The cursor position set here is replaced in render before each draw; this only gives it
        // an initial spot.
        this.moreCursor = new ArrowCursor(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 60);
        // Reads the item counts now so the HUD shows them on the first frame and empty item slots
        // are cleared before play.
        this.loadItemCounts();
        // Starts the battle music looping with a repeat count of -1.
        MusicPlayer.play("/mid/1.mid", -1);
        PlayerData.sceneLoaded = true;
    }

    /**
     * Refreshes the HUD counts for item quick slots 2 and 3 and clears any slot whose item has run
     * out. It is called at enter, after the player uses an item, and when the pause menu closes.
     */
    private void loadItemCounts() {
        for (int i = 0; i < 2; i++) {
            // A zero slot value means empty; only non-zero slots are looked up.
            if (PlayerData.quickSlots[i + 2] != 0) {
                // If the inventory is missing or has no entries, the count is 0 without querying
                // it, which also clears the slot below.
                if (PlayerData.items != null && PlayerData.items.entries != null && PlayerData.items.entries.length != 0) {
                    this.itemCounts[i] = PlayerData.items.getAmount(PlayerData.quickSlots[i + 2]);
                } else {
                    this.itemCounts[i] = 0;
                }

                // A slot with 0 stock is emptied. For example, if slot 2 holds an item whose
                // amount is now 0, quickSlots[2] becomes 0, so render stops drawing its icon and
                // count.
                if (this.itemCounts[i] == 0) {
                    PlayerData.quickSlots[i + 2] = 0;
                }
            } else {
                this.itemCounts[i] = 0;
            }
        }

    }

    /**
     * Recomposes both backdrop layers into backBuffer for the current camera and shake offsets.
     * render calls it whenever scrollX no longer matches cameraX.
     */
    private void drawBackground() {
        this.scrollX = -PlayerData.cameraX;
        this.scrollY = 0;
        // Clamp keeps the offset within [-screenWidth, 0], the two screens the battlefield spans.
        // With screenWidth 240, cameraX 300 gives -300, clamped to -240, and cameraX -5 gives 5,
        // clamped to 0.
        if (this.scrollX > 0) {
            this.scrollX = 0;
        }

        if (this.scrollX < -GameCanvas.screenWidth) {
            this.scrollX = -GameCanvas.screenWidth;
        }

        // Clear to black first so gaps between or beyond tiles don't show the previous frame.
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.bgImage = ImageCache.getImage(this.bgLayers[0]);

        int i;
        // Tiles start one image-width to the left (i = -1) and run past two screen-widths. Only
        // tiles overlapping the screen are drawn. With image width 120, screenWidth 240 and
        // scrollX -240, i runs from -1 to 4 and tiles 1..4 (x 0, 120, 240, 360) pass the check,
        // with the last one starting at the right edge.
        for (i = -1; i < 2 * GameCanvas.screenWidth / this.bgImage.getWidth() + 1; ++i) {
            if (this.scrollX + i * this.bgImage.getWidth() >= -this.bgImage.getWidth() && this.scrollX + i * this.bgImage.getWidth() <= GameCanvas.screenWidth) {
                // Shake offsets are added at draw time only, not in the visibility test, so a
                // shaken tile can be skipped even if part of it would show.
                this.bufferGraphics.drawImage(this.bgImage, this.scrollX + PlayerData.shakeX + i * this.bgImage.getWidth(), this.scrollY + PlayerData.shakeY, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The second layer uses the same tiling but is aligned so its bottom sits on the screen's
        // bottom edge.
        this.bgImage = ImageCache.getImage(this.bgLayers[1]);

        for (i = -1; i < 2 * GameCanvas.screenWidth / this.bgImage.getWidth() + 1; ++i) {
            if (this.scrollX + i * this.bgImage.getWidth() >= -this.bgImage.getWidth() && this.scrollX + i * this.bgImage.getWidth() <= GameCanvas.screenWidth) {
                this.bufferGraphics.drawImage(this.bgImage, this.scrollX + PlayerData.shakeX + i * this.bgImage.getWidth(), this.scrollY + GameCanvas.screenHeight - this.bgImage.getHeight() + PlayerData.shakeY, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Per-frame logic other than drawing. Nothing runs until PlayerData.sceneReady. Enemy updates
     * live in render, so this handles the intro, the player, escape, and victory and rewards.
     */
    public final void update() {
        if (PlayerData.sceneReady) {
            // An open pause menu keeps input and the enemy loop in render frozen every frame it
            // stays open.
            if (this.pauseMenu.visible) {
                KeyActions.sceneRunning = false;
            }

            if (GameState.battleIntro) {
                // Phase 0 pans the camera right 10 px per tick to the right edge. With screenWidth
                // 240 and starting from 0, that is 24 ticks before the wait starts.
                if (this.introPhase == 0) {
                    PlayerData.cameraX += 10;
                    if (PlayerData.cameraX >= GameCanvas.screenWidth) {
                        PlayerData.cameraX = GameCanvas.screenWidth;
                        this.introPhase = -1;
                    }
                } else if (this.introPhase == -1) {
                    // The wait lasts until introTimer exceeds 10, so 11 ticks, then the pan back
                    // begins.
                    ++this.introTimer;
                    if (this.introTimer > 10) {
                        this.introTimer = 0;
                        this.introPhase = 1;
                    }
                } else if (this.introPhase == 1) {
                    // Phase 1 pans back to 0. Reaching it ends the intro and re-enables input, and
                    // phase -1 is left set but unused since battleIntro is now false.
                    PlayerData.cameraX -= 10;
                    if (PlayerData.cameraX <= 0) {
                        PlayerData.cameraX = 0;
                        this.introPhase = -1;
                        GameState.battleIntro = false;
                        KeyActions.sceneRunning = true;
                    }
                }
            }

            if (this.player != null) {
                this.player.update();
                // The player signals item use through this flag, and the counts are reread so the
                // HUD number and emptied slots update at once.
                if (this.player.itemUsed) {
                    this.loadItemCounts();
                    this.player.itemUsed = false;
                }

                // Escape starts only on the transition into standing exactly at x == halfWidth in
                // animState 4. The gauge is refilled to 100 and the tick phase reset each time.
                if (!this.escaping && this.player.getPosX() == this.player.halfWidth && this.player.animState == 4) {
                    this.escaping = true;
                    if (this.escapeGauge == null) {
                        this.escapeGauge = new ProgressBar(null);
                        this.escapeGauge.instant = true;
                    }

                    this.escapeGauge.setValue(100);
                    this.escapeTick = 0;
                } else if (this.escaping && (this.player.getPosX() != this.player.halfWidth || this.player.animState != 4)) {
                    this.escaping = false;
                }
            }

            // Victory is latched once when no enemies remain. Money (kind 0) and experience (kind
            // 9998) are queued, plus a level-up message (kind 9999 with the old level) when addExp
            // reports one.
            if (!this.victory && GameState.enemiesLeft == 0) {
                this.victory = true;
                this.rewards.addElement(new RewardMessage(0, this.moneyGained));
                this.rewards.addElement(new RewardMessage(9998, this.expGained));
                // The level is read before addExp so the message can show the level the player had
                // before gaining.
                short oldLevel = PlayerData.getLevel();
                if (PlayerData.addExp(-this.expGained)) {
                    this.rewards.addElement(new RewardMessage(9999, oldLevel));
                }
            } else if (this.victory) {
                Enumeration enumRewards;
                RewardMessage reward;
                // Only the head of the queue is handled per update, and only after a confirm key,
                // so messages are acknowledged one by one in queue order.
                if ((enumRewards = this.rewards.elements()).hasMoreElements()) {
                    reward = (RewardMessage) enumRewards.nextElement();
                    if (this.confirmPressed) {
                        if (reward.kind == 0) {
                            PlayerData.addMoney(reward.value);
                        }

                        // Kinds 1..9997 are applied here: below 100 goes to items, 100..599 to
                        // gear, and 600 up adds one to quest 1's progress, clamped to its goal.
                        // Kinds 9998, 9999 and -1 apply nothing when confirmed.
                        if (reward.kind > 0 && reward.kind < 9998) {
                            if (reward.kind < 100) {
                                PlayerData.items.add(reward.kind, 1);
                            } else if (reward.kind < 600) {
                                PlayerData.gear.add(reward.kind, 1);
                            } else if (reward.kind >= 600) {
                                // quests[1][3] is progress and quests[1][2] the goal, the same
                                // pair the drop code in render checks.
                                ++PlayerData.quests[1][3];
                                if (PlayerData.quests[1][3] > PlayerData.quests[1][2]) {
                                    PlayerData.quests[1][3] = PlayerData.quests[1][2];
                                }
                            }
                        }

                        // Removing by identity takes out the element just shown, which is the
                        // head.
                        this.rewards.removeElementAt(this.rewards.indexOf(reward));
                        this.confirmPressed = false;
                        // The last acknowledged message ends the battle: encounter flags are
                        // cleared, then the scene switches unless escapeBlocked is set.
                        if (this.rewards.size() == 0) {
                            GameState.encounterState = 0;
                            GameState.escapeForbidden = false;
                            GameState.battleActive = false;
                            if (!this.escapeBlocked) {
                                // A battle that included enemy id 25 returns to CaveScene; any
                                // other returns to MapScene.
                                if (this.hasBoss) {
                                    SceneStack.resetTo(new CaveScene());
                                } else {
                                    SceneStack.resetTo(new MapScene());
                                }
                            }
                        }
                    }
                }

                if (KeyActions.sceneRunning) {
                    // cursorBobStep cycles 0..5, and bob grows only on odd steps. That means +1
                    // every second tick, 0→1→2→3, then wrapping to 0 once it passes 3.
                    this.cursorBob += this.cursorBobStep % 2;
                    if (this.cursorBob > 3) {
                        this.cursorBob = 0;
                    }

                    ++this.cursorBobStep;
                    if (this.cursorBobStep > 5) {
                        this.cursorBobStep = 0;
                    }
                }
            }

            // Held-direction flags are dropped while input is frozen, so the player doesn't keep
            // walking through pause, the intro or reward screens.
            if (!KeyActions.sceneRunning) {
                this.player.leftHeld = false;
                this.player.rightHeld = false;
            }

            // The gauge drains only while escaping, not forbidden or blocked, and while the scene
            // runs.
            if (this.escaping && !GameState.escapeForbidden && !this.escapeBlocked && KeyActions.sceneRunning) {
                // escapeTick alternates 0 and 1, so the gauge is adjusted on every second update.
                // Flag 5 makes each step -10 instead of -2.
                if (this.escapeTick > 0) {
                    int delta = -2;
                    if (PlayerData.flags[5] == 1) {
                        delta = -10;
                    }

                    this.escapeGauge.adjust(delta);
                    // Once the gauge's target reaches zero the escape succeeds: flags are cleared
                    // and the game returns to MapScene without any rewards.
                    if (this.escapeGauge.targetValue <= 0) {
                        this.escapeGauge.targetValue = 0;
                        GameState.encounterState = 0;
                        GameState.battleActive = false;
                        SceneStack.resetTo(new MapScene());
                    }

                    this.escapeTick = 0;
                    return;
                }

                ++this.escapeTick;
            }
        }

    }

    /**
     * Draws the whole battle and also advances enemies, bombs, arrows and skill effects. Because
     * enemy updates, hit tests and defeat handling run here, skipping render also freezes combat.
     */
    public final void render(Graphics gfx) {
        // scrollY is only ever 0 here, so in practice this compares scrollX against cameraX.
        if (this.scrollX != PlayerData.cameraX || this.scrollY != 0) {
            this.drawBackground();
        }

        gfx.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The composed backdrop is blitted with the shake offset so the whole background moves as
        // one during a shake.
        gfx.drawImage(this.backBuffer, PlayerData.shakeX, PlayerData.shakeY, Graphics.TOP | Graphics.LEFT);
        short comboRight = GameCanvas.screenWidth;
        // The combo label is right-aligned at the screen edge. The number is drawn to its left
        // using a 10-glyph digit strip, so each digit is a tenth of the strip width. For example,
        // with label width 40, glyph width 8 and count 12, the number starts at screenWidth - 56.
        if (this.comboCount >= 1) {
            gfx.drawImage(ImageCache.getImage(this.comboPaths[0]), comboRight, 30, Graphics.TOP | Graphics.RIGHT);
            UiDraw.drawNumberImage(gfx, ImageCache.getImage(this.comboPaths[1]), comboRight - ImageCache.getImage(this.comboPaths[0]).getWidth() - String.valueOf(this.comboCount).length() * ImageCache.getImage(this.comboPaths[1]).getWidth() / 10, 31 + this.comboY, ImageCache.getImage(this.comboPaths[1]).getWidth() / 10, ImageCache.getImage(this.comboPaths[1]).getHeight(), 0, String.valueOf(this.comboCount));
        }

        if (KeyActions.sceneRunning) {
            // The shown count climbs toward comboHits - 1: each frame comboY drops by 1, and when
            // it passes -2 it snaps back and the count rises by one. So it climbs one step every 3
            // frames with a small hop. Two hits are needed before anything is shown.
            if (this.comboCount < this.comboHits - 1) {
                --this.comboY;
                if (this.comboY < -2) {
                    this.comboY = 0;
                    ++this.comboCount;
                    if (this.comboCount > this.comboHits - 1) {
                        this.comboCount = this.comboHits - 1;
                    }
                }
            } else if (this.comboHits - 1 > 0) {
                // Once caught up, more than 30 frames without hitEnemies resetting comboTimer
                // clears the combo.
                if (this.comboTimer > 30) {
                    this.resetCombo();
                } else {
                    ++this.comboTimer;
                }
            }
        }

        // Each active slot is drawn, updated and has its hit rectangles rebuilt by type. An
        // inactive slot skips to the defeat block after the big switch.
        for (int idx = 0; idx < this.enemies.size(); idx++) {
            ActorSlot slot = (ActorSlot) this.enemies.elementAt(idx);
            if (slot.isActive()) {
                // The player position is sampled once per slot and passed to that enemy's update
                // as its target.
                short playerX = (short) this.player.getPosX();
                short playerY = (short) this.player.getScreenY();
                switch (slot.type) {
                    case 0: {
                        WolfMonster wolf = slot.wolf;
                        // An enemy is drawn only while its centre is within half a body-width of
                        // the screen horizontally and it has not risen above the top edge. Updates
                        // run even when it is off-screen.
                        if (wolf.x - PlayerData.cameraX >= -wolf.bodyWidth / 2 && wolf.x - PlayerData.cameraX <= GameCanvas.screenWidth + wolf.bodyWidth / 2 && wolf.y + wolf.liftY >= 0) {
                            wolf.draw(gfx, wolf.wolfFrames[wolf.frameIndex], 0, 0);
                        }

                        // Enemies advance only while input runs and the scene is ready, so pause
                        // and intro freeze them in place while still drawing them.
                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            wolf.update(playerX, playerY);
                        }

                        // The body box is [left, top, right, bottom], centred on x and standing on
                        // y. For example, x 200, bodyWidth 40, bodyHeight 50 and y 180 give [180,
                        // 130, 220, 180].
                        wolf.bodyBoxes[0][0] = (short) (wolf.getX() - wolf.bodyWidth / 2);
                        wolf.bodyBoxes[0][1] = (short) (wolf.getY() - wolf.bodyHeight);
                        wolf.bodyBoxes[0][2] = (short) (wolf.getX() + wolf.bodyWidth / 2);
                        wolf.bodyBoxes[0][3] = (short) wolf.getY();
                        // The attack box exists only in state 5 from frame 4 on. It covers the
                        // half of the body on the facing side (facing 0 reaches right from x), and
                        // it is zeroed otherwise so attackPlayer's intersection test does not hit
                        // outside the strike frames. Using the figures above with facing 0, it is
                        // [200, 130, 220, 180].
                        if (wolf.state == 5 && wolf.frameIndex >= 4) {
                            if (wolf.facing == 0) {
                                wolf.attackBoxes[0][0] = (short) wolf.getX();
                                wolf.attackBoxes[0][1] = (short) (wolf.getY() - wolf.bodyHeight);
                                wolf.attackBoxes[0][2] = (short) (wolf.getX() + wolf.bodyWidth / 2);
                                wolf.attackBoxes[0][3] = (short) wolf.getY();
                            } else {
                                wolf.attackBoxes[0][0] = (short) (wolf.getX() - wolf.bodyWidth / 2);
                                wolf.attackBoxes[0][1] = (short) (wolf.getY() - wolf.bodyHeight);
                                wolf.attackBoxes[0][2] = (short) wolf.getX();
                                wolf.attackBoxes[0][3] = (short) wolf.getY();
                            }
                        } else {
                            wolf.attackBoxes[0][0] = 0;
                            wolf.attackBoxes[0][1] = 0;
                            wolf.attackBoxes[0][2] = 0;
                            wolf.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    case 1: {
                        ManMonster man = slot.man;
                        if (man.x - PlayerData.cameraX >= -man.bodyWidth / 2 && man.x - PlayerData.cameraX <= GameCanvas.screenWidth + man.bodyWidth / 2 && man.y + man.liftY >= 0) {
                            man.draw(gfx, man.frameImagePaths[man.frameIndex], 0, 0);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            man.update(playerX, playerY);
                        }

                        man.bodyBoxes[0][0] = (short) (man.getX() - man.bodyWidth / 2);
                        man.bodyBoxes[0][1] = (short) (man.getY() - man.bodyHeight);
                        man.bodyBoxes[0][2] = (short) (man.getX() + man.bodyWidth / 2);
                        man.bodyBoxes[0][3] = (short) man.getY();
                        // This type starts its strike at its own attackFrame instead of a fixed
                        // frame 4.
                        if (man.state == 5 && man.frameIndex >= man.attackFrame) {
                            if (man.facing == 0) {
                                man.attackBoxes[0][0] = (short) man.getX();
                                man.attackBoxes[0][1] = (short) (man.getY() - man.bodyHeight);
                                man.attackBoxes[0][2] = (short) (man.getX() + man.bodyWidth / 2);
                                man.attackBoxes[0][3] = (short) man.getY();
                            } else {
                                man.attackBoxes[0][0] = (short) (man.getX() - man.bodyWidth / 2);
                                man.attackBoxes[0][1] = (short) (man.getY() - man.bodyHeight);
                                man.attackBoxes[0][2] = (short) man.getX();
                                man.attackBoxes[0][3] = (short) man.getY();
                            }
                        } else {
                            man.attackBoxes[0][0] = 0;
                            man.attackBoxes[0][1] = 0;
                            man.attackBoxes[0][2] = 0;
                            man.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    case 2: {
                        LionMonster lion = slot.lion;
                        int offY = 0;
                        // States 9 and 10 draw this sprite 10 px lower; the hit boxes are not
                        // shifted.
                        if (lion.state == 9 || lion.state == 10) {
                            offY = 10;
                        }

                        if (lion.x - PlayerData.cameraX >= -lion.bodyWidth / 2 && lion.x - PlayerData.cameraX <= GameCanvas.screenWidth + lion.bodyWidth / 2 && lion.y + lion.liftY >= 0) {
                            lion.draw(gfx, lion.frameImagePaths[lion.getFrame()], 0, offY);
                        }

                        // This type's boxes are built before its update, so they use the position
                        // from before this frame's movement, unlike the types above.
                        lion.bodyBoxes[0][0] = (short) (lion.getX() - lion.bodyWidth / 2);
                        lion.bodyBoxes[0][1] = (short) (lion.getY() - lion.bodyHeight);
                        lion.bodyBoxes[0][2] = (short) (lion.getX() + lion.bodyWidth / 2);
                        lion.bodyBoxes[0][3] = (short) lion.getY();
                        if (lion.state == 5 && lion.getFrame() >= lion.attackFrame) {
                            if (lion.facing == 0) {
                                lion.attackBoxes[0][0] = (short) lion.getX();
                                lion.attackBoxes[0][1] = (short) (lion.getY() - lion.bodyHeight);
                                lion.attackBoxes[0][2] = (short) (lion.getX() + lion.bodyWidth / 2);
                                lion.attackBoxes[0][3] = (short) lion.getY();
                            } else {
                                lion.attackBoxes[0][0] = (short) (lion.getX() - lion.bodyWidth / 2);
                                lion.attackBoxes[0][1] = (short) (lion.getY() - lion.bodyHeight);
                                lion.attackBoxes[0][2] = (short) lion.getX();
                                lion.attackBoxes[0][3] = (short) lion.getY();
                            }
                        } else {
                            lion.attackBoxes[0][0] = 0;
                            lion.attackBoxes[0][1] = 0;
                            lion.attackBoxes[0][2] = 0;
                            lion.attackBoxes[0][3] = 0;
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            lion.update(playerX, playerY);
                        }
                        break;
                    }
                    case 3: {
                        ShenvMonster shenv = slot.shenv;
                        int offY = 0;
                        if (shenv.x - PlayerData.cameraX >= -shenv.bodyWidth / 2 && shenv.x - PlayerData.cameraX <= GameCanvas.screenWidth + shenv.bodyWidth / 2 && shenv.y + shenv.liftY >= 0) {
                            // Same 10 px drop for states 9 and 10, decided only when the enemy is
                            // on screen.
                            if (shenv.state == 9 || shenv.state == 10) {
                                offY = 10;
                            }

                            shenv.draw(gfx, shenv.frameImagePaths[shenv.frameIndex], 0, offY);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            shenv.update(playerX, playerY);
                        }

                        shenv.bodyBoxes[0][0] = (short) (shenv.getX() - shenv.bodyWidth / 2);
                        shenv.bodyBoxes[0][1] = (short) (shenv.getY() - shenv.bodyHeight);
                        shenv.bodyBoxes[0][2] = (short) (shenv.getX() + shenv.bodyWidth / 2);
                        shenv.bodyBoxes[0][3] = (short) shenv.getY();
                        if (shenv.state == 5 && shenv.frameIndex >= 4) {
                            if (shenv.facing == 0) {
                                shenv.attackBoxes[0][0] = (short) shenv.getX();
                                shenv.attackBoxes[0][1] = (short) (shenv.getY() - shenv.bodyHeight);
                                shenv.attackBoxes[0][2] = (short) (shenv.getX() + shenv.bodyWidth / 2);
                                shenv.attackBoxes[0][3] = (short) shenv.getY();
                            } else {
                                shenv.attackBoxes[0][0] = (short) (shenv.getX() - shenv.bodyWidth / 2);
                                shenv.attackBoxes[0][1] = (short) (shenv.getY() - shenv.bodyHeight);
                                shenv.attackBoxes[0][2] = (short) shenv.getX();
                                shenv.attackBoxes[0][3] = (short) shenv.getY();
                            }
                        } else {
                            shenv.attackBoxes[0][0] = 0;
                            shenv.attackBoxes[0][1] = 0;
                            shenv.attackBoxes[0][2] = 0;
                            shenv.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    case 4: {
                        LiumangMonster liumang = slot.liumang;
                        if (liumang.x - PlayerData.cameraX >= -liumang.bodyWidth / 2 && liumang.x - PlayerData.cameraX <= GameCanvas.screenWidth + liumang.bodyWidth / 2 && liumang.y + liumang.liftY >= 0) {
                            liumang.draw(gfx, liumang.frameImages[liumang.frameIndex], 0, 0);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            liumang.update(playerX, playerY);
                        }

                        liumang.bodyBoxes[0][0] = (short) (liumang.getX() - liumang.bodyWidth / 2);
                        liumang.bodyBoxes[0][1] = (short) (liumang.getY() - liumang.bodyHeight);
                        liumang.bodyBoxes[0][2] = (short) (liumang.getX() + liumang.bodyWidth / 2);
                        liumang.bodyBoxes[0][3] = (short) liumang.getY();
                        if (liumang.state == 5 && liumang.frameIndex >= 4) {
                            if (liumang.facing == 0) {
                                liumang.attackBoxes[0][0] = (short) liumang.getX();
                                liumang.attackBoxes[0][1] = (short) (liumang.getY() - liumang.bodyHeight);
                                liumang.attackBoxes[0][2] = (short) (liumang.getX() + liumang.bodyWidth / 2);
                                liumang.attackBoxes[0][3] = (short) liumang.getY();
                            } else {
                                liumang.attackBoxes[0][0] = (short) (liumang.getX() - liumang.bodyWidth / 2);
                                liumang.attackBoxes[0][1] = (short) (liumang.getY() - liumang.bodyHeight);
                                liumang.attackBoxes[0][2] = (short) liumang.getX();
                                liumang.attackBoxes[0][3] = (short) liumang.getY();
                            }
                        } else {
                            liumang.attackBoxes[0][0] = 0;
                            liumang.attackBoxes[0][1] = 0;
                            liumang.attackBoxes[0][2] = 0;
                            liumang.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    case 5: {
                        ShelongMonster shelong = slot.shelong;
                        int offY = 0;
                        int offX = 0;
                        // This enemy is given the player's x each frame as bombX.
                        shelong.bombX = playerX;
                        // idle bobbing while not attacking or hurt
                        if (shelong.state != 9 && shelong.state != 5 && shelong.state != 10) {
                            if (!shelong.sinking) {
                                // offsetY moves by walkFrameTimer % 2 per frame, up to -10, then
                                // sinking flips and it returns to 0. This runs every frame
                                // regardless of visibility, which makes the bob continuous.
                                shelong.offsetY -= shelong.walkFrameTimer % 2;
                                if (shelong.offsetY < -10) {
                                    shelong.offsetY = -10;
                                    shelong.sinking = true;
                                }
                            } else {
                                shelong.offsetY += shelong.walkFrameTimer % 2;
                                if (shelong.offsetY > 0) {
                                    shelong.offsetY = 0;
                                    shelong.sinking = false;
                                }
                            }
                        }

                        if (shelong.x - PlayerData.cameraX >= -shelong.bodyWidth / 2 && shelong.x - PlayerData.cameraX <= GameCanvas.screenWidth + shelong.bodyWidth / 2 && shelong.y + shelong.liftY >= 0) {
                            // Frame 1 is drawn 4 px lower, and frame 7 is pushed 15 px toward the
                            // facing side (facing 1 is left) to line up with the drawn image.
                            if (shelong.getFrame() == 1) {
                                offY = 4;
                            }

                            if (shelong.getFrame() == 7) {
                                if (shelong.facing == 1) {
                                    offX = -15;
                                } else {
                                    offX = 15;
                                }
                            }

                            shelong.draw(gfx, shelong.imagePaths[shelong.getFrame()], offX, offY);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            shelong.update(playerX, playerY);
                        }

                        shelong.bodyBoxes[0][0] = (short) (shelong.getX() - shelong.bodyWidth / 2);
                        shelong.bodyBoxes[0][1] = (short) (shelong.getY() - shelong.bodyHeight);
                        shelong.bodyBoxes[0][2] = (short) (shelong.getX() + shelong.bodyWidth / 2);
                        shelong.bodyBoxes[0][3] = (short) shelong.getY();
                        // The strike box here starts 20 px out from x and extends half a
                        // body-width further, so it reaches beyond the body on the facing side.
                        if (shelong.state == 5 && shelong.getFrame() >= 4) {
                            if (shelong.facing == 0) {
                                shelong.attackBoxes[0][0] = (short) (shelong.getX() + 20);
                                shelong.attackBoxes[0][1] = (short) (shelong.getY() - shelong.bodyHeight);
                                shelong.attackBoxes[0][2] = (short) (shelong.getX() + 20 + shelong.bodyWidth / 2);
                                shelong.attackBoxes[0][3] = (short) shelong.getY();
                            } else {
                                shelong.attackBoxes[0][0] = (short) (shelong.getX() - shelong.bodyWidth / 2 - 20);
                                shelong.attackBoxes[0][1] = (short) (shelong.getY() - shelong.bodyHeight);
                                shelong.attackBoxes[0][2] = (short) (shelong.getX() - 20);
                                shelong.attackBoxes[0][3] = (short) shelong.getY();
                            }
                        } else {
                            shelong.attackBoxes[0][0] = 0;
                            shelong.attackBoxes[0][1] = 0;
                            shelong.attackBoxes[0][2] = 0;
                            shelong.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    case 6: {
                        ShuyaoMonster shuyao = slot.shuyao;
                        if (shuyao.x - PlayerData.cameraX >= -shuyao.bodyWidth / 2 && shuyao.x - PlayerData.cameraX <= GameCanvas.screenWidth + shuyao.bodyWidth / 2 && shuyao.y + shuyao.liftY >= 0) {
                            shuyao.draw(gfx, shuyao.frameImages[shuyao.frameIndex], 0, 0);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            shuyao.update(playerX, playerY);
                        }

                        // Only the body box is rebuilt for this type; its attackBoxes are not
                        // touched here, so any strike uses values set elsewhere.
                        shuyao.bodyBoxes[0][0] = (short) (shuyao.getX() - shuyao.bodyWidth / 2);
                        shuyao.bodyBoxes[0][1] = (short) (shuyao.getY() - shuyao.bodyHeight);
                        shuyao.bodyBoxes[0][2] = (short) (shuyao.getX() + shuyao.bodyWidth / 2);
                        shuyao.bodyBoxes[0][3] = (short) shuyao.getY();
                        break;
                    }
                    case 7: {
                        HudieMonster hudie = slot.hudie;
                        if (hudie.x - PlayerData.cameraX >= -hudie.bodyWidth / 2 && hudie.x - PlayerData.cameraX <= GameCanvas.screenWidth + hudie.bodyWidth / 2 && hudie.y + hudie.liftY >= 0) {
                            // The idle bob for this type only advances while it is visible, unlike
                            // the always-running bob of type 5.
                            if (hudie.state != 9 && hudie.state != 5 && hudie.state != 10) {
                                if (!hudie.sinking) {
                                    hudie.offsetY -= hudie.walkFrameTimer % 2;
                                    if (hudie.offsetY < -10) {
                                        hudie.offsetY = -10;
                                        hudie.sinking = true;
                                    }
                                } else {
                                    hudie.offsetY += hudie.walkFrameTimer % 2;
                                    if (hudie.offsetY > 0) {
                                        hudie.offsetY = 0;
                                        hudie.sinking = false;
                                    }
                                }
                            }

                            hudie.draw(gfx, hudie.frameImagePaths[hudie.frameIndex], 0, 0);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            hudie.update(playerX, playerY);
                        }

                        hudie.bodyBoxes[0][0] = (short) (hudie.getX() - hudie.bodyWidth / 2);
                        hudie.bodyBoxes[0][1] = (short) (hudie.getY() - hudie.bodyHeight);
                        hudie.bodyBoxes[0][2] = (short) (hudie.getX() + hudie.bodyWidth / 2);
                        hudie.bodyBoxes[0][3] = (short) hudie.getY();
                        break;
                    }
                    case 8: {
                        YaojingMonster yaojing = slot.yaojing;
                        int offY = 0;
                        int dx = 0;
                        // Like type 5, this type gets the player's x each frame as bombX.
                        yaojing.bombX = playerX;
                        if (yaojing.x - PlayerData.cameraX >= -yaojing.bodyWidth / 2 && yaojing.x - PlayerData.cameraX <= GameCanvas.screenWidth + yaojing.bodyWidth / 2 && yaojing.y + yaojing.liftY >= 0) {
                            // States 13 and 5 draw 2 px lower. In other idle states, frames 1 and
                            // 2 lift 1 and 2 px, and frame 2 also shifts 1 px toward the facing
                            // side.
                            if (yaojing.state == 13 || yaojing.state == 5) {
                                offY = 2;
                            }

                            if (yaojing.state != 9 && yaojing.state != 13 && yaojing.state != 5 && yaojing.state != 10) {
                                if (yaojing.frameIndex == 1) {
                                    offY = -1;
                                }

                                if (yaojing.frameIndex == 2) {
                                    offY = -2;
                                    if (yaojing.frameIndex == 2) {
                                        if (yaojing.facing == 1) {
                                            dx = -1;
                                        } else {
                                            dx = 1;
                                        }
                                    }
                                }

                                if (!yaojing.sinking) {
                                    yaojing.offsetY -= yaojing.walkFrameTimer % 2;
                                    if (yaojing.offsetY < -10) {
                                        yaojing.offsetY = -10;
                                        yaojing.sinking = true;
                                    }
                                } else {
                                    yaojing.offsetY += yaojing.walkFrameTimer % 2;
                                    if (yaojing.offsetY > 0) {
                                        yaojing.offsetY = 0;
                                        yaojing.sinking = false;
                                    }
                                }
                            }

                            yaojing.draw(gfx, yaojing.imagePaths[yaojing.frameIndex], dx, offY);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            yaojing.update(playerX, playerY);
                        }

                        // offY stays 0 when the enemy is off-screen. The body and strike boxes add
                        // offY, so on screen they follow the drawn position rather than the raw y.
                        yaojing.bodyBoxes[0][0] = (short) (yaojing.getX() - yaojing.bodyWidth / 2);
                        yaojing.bodyBoxes[0][1] = (short) (yaojing.getY() + offY - yaojing.bodyHeight);
                        yaojing.bodyBoxes[0][2] = (short) (yaojing.getX() + yaojing.bodyWidth / 2);
                        yaojing.bodyBoxes[0][3] = (short) (yaojing.getY() + offY);
                        // The strike box only appears from frame 6 on in state 5.
                        if (yaojing.state == 5 && yaojing.frameIndex >= 6) {
                            if (yaojing.facing == 0) {
                                yaojing.attackBoxes[0][0] = (short) yaojing.getX();
                                yaojing.attackBoxes[0][1] = (short) (yaojing.getY() + offY - yaojing.bodyHeight);
                                yaojing.attackBoxes[0][2] = (short) (yaojing.getX() + yaojing.bodyWidth / 2);
                                yaojing.attackBoxes[0][3] = (short) (yaojing.getY() + offY);
                            } else {
                                yaojing.attackBoxes[0][0] = (short) (yaojing.getX() - yaojing.bodyWidth / 2);
                                yaojing.attackBoxes[0][1] = (short) (yaojing.getY() + offY - yaojing.bodyHeight);
                                yaojing.attackBoxes[0][2] = (short) yaojing.getX();
                                yaojing.attackBoxes[0][3] = (short) (yaojing.getY() + offY);
                            }
                        } else {
                            yaojing.attackBoxes[0][0] = 0;
                            yaojing.attackBoxes[0][1] = 0;
                            yaojing.attackBoxes[0][2] = 0;
                            yaojing.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    case 9: {
                        HuoyaojingMonster huoyaojing = slot.huoyaojing;
                        int offY = 0;
                        int dx = 0;
                        huoyaojing.bombX = playerX;
                        if (huoyaojing.x - PlayerData.cameraX >= -huoyaojing.bodyWidth / 2 && huoyaojing.x - PlayerData.cameraX <= GameCanvas.screenWidth + huoyaojing.bodyWidth / 2 && huoyaojing.y + huoyaojing.liftY >= 0) {
                            if (huoyaojing.state == 13 || huoyaojing.state == 5) {
                                offY = 2;
                            }

                            if (huoyaojing.state != 9 && huoyaojing.state != 13 && huoyaojing.state != 5 && huoyaojing.state != 10) {
                                if (huoyaojing.frameIndex == 1) {
                                    offY = -1;
                                }

                                if (huoyaojing.frameIndex == 2) {
                                    offY = -2;
                                    if (huoyaojing.frameIndex == 2) {
                                        if (huoyaojing.facing == 1) {
                                            dx = -1;
                                        } else {
                                            dx = 1;
                                        }
                                    }
                                }

                                if (!huoyaojing.sinking) {
                                    huoyaojing.offsetY -= huoyaojing.walkFrameTimer % 2;
                                    if (huoyaojing.offsetY < -10) {
                                        huoyaojing.offsetY = -10;
                                        huoyaojing.sinking = true;
                                    }
                                } else {
                                    huoyaojing.offsetY += huoyaojing.walkFrameTimer % 2;
                                    if (huoyaojing.offsetY > 0) {
                                        huoyaojing.offsetY = 0;
                                        huoyaojing.sinking = false;
                                    }
                                }
                            }

                            huoyaojing.draw(gfx, huoyaojing.frameImagePaths[huoyaojing.frameIndex], dx, offY);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            huoyaojing.update(playerX, playerY);
                        }

                        // This type gets body boxes that follow the drawn offY, but no attack box
                        // is set here.
                        huoyaojing.bodyBoxes[0][0] = (short) (huoyaojing.getX() - huoyaojing.bodyWidth / 2);
                        huoyaojing.bodyBoxes[0][1] = (short) (huoyaojing.getY() + offY - huoyaojing.bodyHeight);
                        huoyaojing.bodyBoxes[0][2] = (short) (huoyaojing.getX() + huoyaojing.bodyWidth / 2);
                        huoyaojing.bodyBoxes[0][3] = (short) (huoyaojing.getY() + offY);
                        break;
                    }
                    case 10: {
                        BlackDragon blackDragon = slot.blackDragon;
                        int offY = 0;
                        // While blinking the whole dragon, its HP bar and particles are skipped.
                        // The bar is drawn 25 px left of and 15 px above the head.
                        if (!blackDragon.blinking && blackDragon.x - PlayerData.cameraX >= -blackDragon.bodyWidth / 2 && blackDragon.x - PlayerData.cameraX <= GameCanvas.screenWidth + blackDragon.bodyWidth / 2 && blackDragon.y + blackDragon.liftY >= 0) {
                            blackDragon.hpBar.draw(gfx, blackDragon.x + blackDragon.offsetX - PlayerData.cameraX - 25, blackDragon.y + blackDragon.offsetY + blackDragon.liftY - blackDragon.bodyHeight - 15);
                            ImageCache.drawFlipped(gfx, ImageCache.getImage(blackDragon.imagePaths[blackDragon.frameIndex]), blackDragon.x - PlayerData.cameraX + blackDragon.offsetX, blackDragon.y + blackDragon.offsetY + blackDragon.liftY, 0, 0, -ImageCache.getImage(blackDragon.imagePaths[blackDragon.frameIndex]).getWidth() / 2, -ImageCache.getImage(blackDragon.imagePaths[blackDragon.frameIndex]).getHeight(), ImageCache.getImage(blackDragon.imagePaths[blackDragon.frameIndex]).getWidth(), ImageCache.getImage(blackDragon.imagePaths[blackDragon.frameIndex]).getHeight(), Graphics.BOTTOM | Graphics.HCENTER, 0);
                            // When warning, a marker image (entry 8) is pinned at the right screen
                            // edge. It shows on two of every four actionTimer counts, which makes
                            // it blink.
                            if (blackDragon.warning && blackDragon.actionTimer % 4 < 2) {
                                UiDraw.resetClip(gfx);
                                gfx.drawImage(ImageCache.getImage(blackDragon.imagePaths[8]), GameCanvas.screenWidth - 4, blackDragon.y + blackDragon.offsetY + blackDragon.liftY - blackDragon.bodyHeight / 2 + 8, Graphics.BOTTOM | Graphics.RIGHT);
                            }

                            // Frame 3 lifts the trailing segments 5 px and frames 4..6 lower them
                            // 4 px. The same offY is applied to the body box below.
                            if (blackDragon.frameIndex == 3) {
                                offY = -5;
                            } else if (blackDragon.frameIndex >= 4 && blackDragon.frameIndex <= 6) {
                                offY = 4;
                            } else {
                                offY = 0;
                            }

                            // body segments trailing behind the head across the screen
                            for (int i = 0; i < GameCanvas.screenWidth / blackDragon.segmentWidth + 1; ++i) {
                                ImageCache.drawFlipped(gfx, ImageCache.getImage(blackDragon.imagePaths[7]), blackDragon.x - PlayerData.cameraX + blackDragon.offsetX + ImageCache.getImage(blackDragon.imagePaths[blackDragon.frameIndex]).getWidth() / 2 + blackDragon.segmentWidth / 2 + blackDragon.segmentWidth * i, blackDragon.y + blackDragon.offsetY + offY + blackDragon.liftY, 0, 0, -ImageCache.getImage(blackDragon.imagePaths[7]).getWidth() / 2, -ImageCache.getImage(blackDragon.imagePaths[7]).getHeight(), ImageCache.getImage(blackDragon.imagePaths[7]).getWidth(), ImageCache.getImage(blackDragon.imagePaths[7]).getHeight(), Graphics.BOTTOM | Graphics.HCENTER, 0);
                            }

                            // The dragon's own particle layer is drawn with it, so it also
                            // disappears while the dragon blinks or is off-screen.
                            blackDragon.particleLayer.render(gfx);
                        }

                        if (KeyActions.sceneRunning && PlayerData.sceneReady) {
                            blackDragon.update(playerX, playerY);
                        }

                        // The body box extends 100 px past the right half-width to cover the
                        // trailing body, on top of the offsetX shift.
                        blackDragon.bodyBoxes[0][0] = (short) (blackDragon.getX() + blackDragon.offsetX - blackDragon.bodyWidth / 2);
                        blackDragon.bodyBoxes[0][1] = (short) (blackDragon.getY() + offY - blackDragon.bodyHeight);
                        blackDragon.bodyBoxes[0][2] = (short) (blackDragon.getX() + blackDragon.offsetX + blackDragon.bodyWidth / 2 + 100);
                        blackDragon.bodyBoxes[0][3] = (short) (blackDragon.getY() + offY);
                        // The strike box exists only on frame 3 of state 5 and spans the full body
                        // width on both sides, ignoring facing.
                        if (blackDragon.state == 5 && blackDragon.frameIndex == 3) {
                            blackDragon.attackBoxes[0][0] = (short) (blackDragon.getX() + blackDragon.offsetX - blackDragon.bodyWidth / 2);
                            blackDragon.attackBoxes[0][1] = (short) (blackDragon.getY() - blackDragon.bodyHeight);
                            blackDragon.attackBoxes[0][2] = (short) (blackDragon.getX() + blackDragon.offsetX + blackDragon.bodyWidth / 2);
                            blackDragon.attackBoxes[0][3] = (short) blackDragon.getY();
                        } else {
                            blackDragon.attackBoxes[0][0] = 0;
                            blackDragon.attackBoxes[0][1] = 0;
                            blackDragon.attackBoxes[0][2] = 0;
                            blackDragon.attackBoxes[0][3] = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // An enemy in state 5 whose strike has not yet landed tests its attack box against
                // the player. Setting attackLanded on a hit limits each strike to one hit.
                if (slot.getState() == 5) {
                    boolean alreadyHit;
                    switch (slot.type) {
                        case 0:
                            alreadyHit = slot.wolf.attackLanded;
                            break;
                        case 1:
                            alreadyHit = slot.man.attackLanded;
                            break;
                        case 2:
                            alreadyHit = slot.lion.attackLanded;
                            break;
                        case 3:
                            alreadyHit = slot.shenv.attackLanded;
                            break;
                        case 4:
                            alreadyHit = slot.liumang.attackLanded;
                            break;
                        case 5:
                            alreadyHit = slot.shelong.attackLanded;
                            break;
                        case 6:
                            alreadyHit = slot.shuyao.attackLanded;
                            break;
                        case 7:
                            alreadyHit = slot.hudie.attackLanded;
                            break;
                        case 8:
                            alreadyHit = slot.yaojing.attackLanded;
                            break;
                        case 9:
                            alreadyHit = slot.huoyaojing.attackLanded;
                            break;
                        case 10:
                            alreadyHit = slot.blackDragon.attackLanded;
                            break;
                        default:
                            alreadyHit = false;
                            break;
                    }

                    if (!alreadyHit) {
                        // Knockback and lift sent to the player depend on type: 5 and 0 by
                        // default, 6 and 6 for type 2, 6 and 3 for type 3, and 6 and 8 for types 1
                        // and 10.
                        int knockback = 5;
                        int lift = 0;
                        if (slot.type != 1 && slot.type != 10) {
                            if (slot.type == 2) {
                                knockback = 6;
                                lift = 6;
                            } else if (slot.type == 3) {
                                knockback = 6;
                                lift = 3;
                            }
                        } else {
                            knockback = 6;
                            lift = 8;
                        }

                        int attackPower;
                        switch (slot.type) {
                            case 0:
                                attackPower = slot.wolf.attack;
                                break;
                            case 1:
                                attackPower = slot.man.attack;
                                break;
                            case 2:
                                attackPower = slot.lion.attack;
                                break;
                            case 3:
                                attackPower = slot.shenv.attack;
                                break;
                            case 4:
                                attackPower = slot.liumang.attack;
                                break;
                            case 5:
                                attackPower = slot.shelong.attack;
                                break;
                            case 6:
                                attackPower = slot.shuyao.attack;
                                break;
                            case 7:
                                attackPower = slot.hudie.attack;
                                break;
                            case 8:
                                attackPower = slot.yaojing.attack;
                                break;
                            case 9:
                                attackPower = slot.huoyaojing.attack;
                                break;
                            case 10:
                                attackPower = slot.blackDragon.attack;
                                break;
                            default:
                                attackPower = 0;
                                break;
                        }

                        short[][] targetRect;
                        switch (slot.type) {
                            case 0:
                                targetRect = slot.wolf.attackBoxes;
                                break;
                            case 1:
                                targetRect = slot.man.attackBoxes;
                                break;
                            case 2:
                                targetRect = slot.lion.attackBoxes;
                                break;
                            case 3:
                                targetRect = slot.shenv.attackBoxes;
                                break;
                            case 4:
                                targetRect = slot.liumang.attackBoxes;
                                break;
                            case 5:
                                targetRect = slot.shelong.attackBoxes;
                                break;
                            case 6:
                                targetRect = slot.shuyao.attackBoxes;
                                break;
                            case 7:
                                targetRect = slot.hudie.attackBoxes;
                                break;
                            case 8:
                                targetRect = slot.yaojing.attackBoxes;
                                break;
                            case 9:
                                targetRect = slot.huoyaojing.attackBoxes;
                                break;
                            case 10:
                                targetRect = slot.blackDragon.attackBoxes;
                                break;
                            default:
                                System.out.println("null\u6570\u7ec41");
                                targetRect = null;
                                break;
                        }

                        // On a hit the landed flag is set. Each continue moves on to the next
                        // slot, skipping the defeat block below.
                        if (this.attackPlayer(attackPower, targetRect, slot.getX(), knockback, lift)) {
                            switch (slot.type) {
                                case 0:
                                    slot.wolf.attackLanded = true;
                                    continue;
                                case 1:
                                    slot.man.attackLanded = true;
                                    continue;
                                case 2:
                                    slot.lion.attackLanded = true;
                                    continue;
                                case 3:
                                    slot.shenv.attackLanded = true;
                                    continue;
                                case 4:
                                    slot.liumang.attackLanded = true;
                                    continue;
                                case 5:
                                    slot.shelong.attackLanded = true;
                                    continue;
                                case 6:
                                    slot.shuyao.attackLanded = true;
                                    continue;
                                case 7:
                                    slot.hudie.attackLanded = true;
                                    continue;
                                case 8:
                                    slot.yaojing.attackLanded = true;
                                    continue;
                                case 9:
                                    slot.huoyaojing.attackLanded = true;
                                    continue;
                                case 10:
                                    slot.blackDragon.attackLanded = true;
                                    continue;
                                default:
                                    continue;
                            }
                        }
                    }
                }
                // Active slots end here. Only inactive ones fall through to the collection and
                // removal code.
                continue;
            }

            // defeated actor: collect its drops and experience, then remove it
            int[] drops;
            // Every type 0..10 supplies its drops array here.
            switch (slot.type) {
                case 0:
                    drops = slot.wolf.drops;
                    break;
                case 1:
                    drops = slot.man.drops;
                    break;
                case 2:
                    drops = slot.lion.drops;
                    break;
                case 3:
                    drops = slot.shenv.drops;
                    break;
                case 4:
                    drops = slot.liumang.drops;
                    break;
                case 5:
                    drops = slot.shelong.drops;
                    break;
                case 6:
                    drops = slot.shuyao.drops;
                    break;
                case 7:
                    drops = slot.hudie.drops;
                    break;
                case 8:
                    drops = slot.yaojing.drops;
                    break;
                case 9:
                    drops = slot.huoyaojing.drops;
                    break;
                case 10:
                    drops = slot.blackDragon.drops;
                    break;
                default:
                    drops = null;
                    break;
            }

            // drops are (id, amount-or-chance) pairs; id 0 is money
            for (int i = 0; i < drops.length; i += 2) {
                if (drops[i] == 0) {
                    // Money entries add their amount, tripled when flags[1] is set. For example,
                    // 20 money with the flag set adds 60.
                    int multiplier = 1;
                    if (PlayerData.flags[1] == 1) {
                        multiplier = 3;
                    }

                    this.moneyGained += drops[i + 1] * multiplier;
                } else if (drops[i] > 0) {
                    // The second value of an item pair acts as a percent chance against the roll.
                    // Flag 4 forces the roll to 0, so any entry with a chance above 0 drops.
                    int roll = UiDraw.randomRange(0, 100);
                    if (PlayerData.flags[4] == 1) {
                        roll = 0;
                    }

                    if (roll < drops[i + 1]) {
                        // Ids below 600 are items or gear; ids over 100 are counted by the current
                        // gearKind grade. At a count of 99, a kind -1 message is queued instead,
                        // and update() grants nothing for it.
                        if (drops[i] < 600) {
                            byte grade = 0;
                            if (drops[i] > 100) {
                                grade = PlayerData.gearKind;
                            }

                            if (PlayerData.getItemCount(drops[i], grade) == 99) {
                                this.rewards.addElement(new RewardMessage(-1, drops[i]));
                            } else {
                                this.rewards.addElement(new RewardMessage((short) drops[i], 1));
                            }
                        } else if (drops[i] == 600) {
                            IndexTable questTable = new IndexTable();
                            short questId = PlayerData.quests[1][0];
                            int owningQuest = 0;
                            // find the quest this item belongs to
                            for (int k = 0; k < questTable.table.length; k++) {
                                if (questTable.table[k][1] == drops[i]) {
                                    owningQuest = questTable.table[k][0];
                                    break;
                                }
                            }

                            if (questId == owningQuest && PlayerData.quests[1][3] + this.questDrops < PlayerData.quests[1][2]) {
                                this.rewards.addElement(new RewardMessage((short) drops[i], 1));
                                ++this.questDrops;
                            }
                        }
                    }
                }
            }

            // On maps 26..28 with quest 3 active, each defeat adds one to its progress directly,
            // as long as it is still below the goal.
            if (PlayerData.currentMap >= 26 && PlayerData.currentMap <= 28 && PlayerData.quests[1][0] == 3 && PlayerData.quests[1][3] < PlayerData.quests[1][2]) {
                ++PlayerData.quests[1][3];
            }

            int exp;
            switch (slot.type) {
                case 0:
                    exp = slot.wolf.exp;
                    break;
                case 1:
                    exp = slot.man.exp;
                    break;
                case 2:
                    exp = slot.lion.exp;
                    break;
                case 3:
                    exp = slot.shenv.exp;
                    break;
                case 4:
                    exp = slot.liumang.exp;
                    break;
                case 5:
                    exp = slot.shelong.exp;
                    break;
                case 6:
                    exp = slot.shuyao.exp;
                    break;
                case 7:
                    exp = slot.hudie.exp;
                    break;
                case 8:
                    exp = slot.yaojing.exp;
                    break;
                case 9:
                    exp = slot.huoyaojing.exp;
                    break;
                case 10:
                    exp = slot.blackDragon.exp;
                    break;
                default:
                    exp = 0;
                    break;
            }

            this.expGained += exp;
            // enemiesLeft reaching 0 here is what update() watches for victory.
            --GameState.enemiesLeft;
            // Post-decrement keeps idx on the same position, so the slot that shifts into it is
            // still processed this frame.
            this.enemies.removeElementAt(idx--);
        }

        Enumeration bombEnum = this.bombs.elements();

        Bomb bomb;
        while (bombEnum.hasMoreElements()) {
            bomb = (Bomb) bombEnum.nextElement();
            // Bombs draw and update themselves in one call against the player's position, and can
            // spawn hit marks and arrows or hit the player through this scene.
            bomb.drawAndUpdate(gfx, this.hitMarks, this.arrows, this.player.getPosX(), this.player.getScreenY(), this);
        }

        // Dead bombs are removed back to front so removals don't shift entries that are still to
        // be checked.
        for (int idx = this.bombs.size() - 1; idx >= 0; idx--) {
            bomb = (Bomb) this.bombs.elementAt(idx);
            if (!bomb.active) {
                this.bombs.removeElementAt(idx);
            }
        }

        Enumeration arrowEnum = this.arrows.elements();

        ArrowSprite arrow;
        while (arrowEnum.hasMoreElements()) {
            arrow = (ArrowSprite) arrowEnum.nextElement();
            arrow.render(gfx, this);
        }

        // Same reverse sweep for arrows, using their state's alive flag.
        for (int idx = this.arrows.size() - 1; idx >= 0; idx--) {
            arrow = (ArrowSprite) this.arrows.elementAt(idx);
            if (!arrow.state.alive) {
                this.arrows.removeElementAt(idx);
            }
        }

        this.player.render(gfx, this);
        // While escaping, a shadowed label sits above the player, switching to the blocked text
        // when escape is forbidden or blocked. The gauge is drawn 30 px above that.
        if (this.escaping) {
            String escapeText = "\u9003\u8dd1\u4e2d...";
            UiDraw.resetClip(gfx);
            if (GameState.escapeForbidden || this.escapeBlocked) {
                escapeText = "\u9003\u8dd1\u4e0d\u80fd...";
            }

            UiDraw.drawShadowString(gfx, escapeText, this.player.getPosX() + 20, this.player.getScreenY() - this.player.hitHeight, (byte) (Graphics.BOTTOM | Graphics.HCENTER), 16777215, 12485724);
            this.escapeGauge.draw(gfx, this.player.getPosX() - 5, this.player.getScreenY() - this.player.hitHeight - 30);
        }

        // After a revive the message is held for 11 frames, then revived is cleared so it doesn't
        // show again.
        if (this.player.revived) {
            String brokenText = "\u4e5d\u5929\u7389\u4f69\u635f\u574f1\u4e2a";
            UiDraw.resetClip(gfx);
            UiDraw.drawShadowString(gfx, brokenText, this.player.getPosX() + 20, this.player.getScreenY() - this.player.hitHeight, (byte) (Graphics.BOTTOM | Graphics.HCENTER), 16777215, 12485724);
            ++this.jadeTextTimer;
            if (this.jadeTextTimer > 10) {
                this.jadeTextTimer = 0;
                this.player.revived = false;
            }
        }

        // Each live skill-1 item is drawn from its segment's triplets (point index, offX, offY).
        // The point row gives the frame path index, the source position and the width and height.
        // Its hit box is then rebuilt and tested against enemies.
        if (this.effects != null) {
            for (int idx = 0; idx < this.effects.size(); idx++) {
                SlotQueue queue = (SlotQueue) this.effects.elementAt(idx);
                if (queue.active) {
                    for (int i = 0; i < queue.items.length; i++) {
                        if (queue.items[i].alive) {
                            for (int j = 0; j < this.skillAnim.skillOffsets[0][0][queue.items[i].segment].length; j += 3) {
                                String path = this.skillAnim.skillFrames[this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j]][0]];
                                short offX = this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j + 1];
                                short offY = this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j + 2];
                                // The source position is shifted by half the frame image size,
                                // matching the centred anchor used in drawSprite.
                                int drawX = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j]][1] - ImageCache.getImage(path).getWidth() / 2;
                                int drawY = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j]][2] - ImageCache.getImage(path).getHeight() / 2;
                                short w = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j]][3];
                                short h = this.skillAnim.skillPoints[this.skillAnim.skillOffsets[0][0][queue.items[i].segment][j]][4];
                                int flipMode = 0;
                                // The hit box is w×h centred on the item's screen position plus
                                // the offset. When the player faces 1 the x offset is mirrored, as
                                // the sprite is flipped.
                                queue.items[i].frames[0][0] = (short) (queue.items[i].screenX + offX - w / 2);
                                queue.items[i].frames[0][1] = (short) (queue.items[i].screenY + offY - h / 2);
                                queue.items[i].frames[0][2] = (short) (queue.items[i].screenX + offX + w / 2);
                                queue.items[i].frames[0][3] = (short) (queue.items[i].screenY + offY + h / 2);
                                if (this.player.facing == 1) {
                                    flipMode = 1;
                                    queue.items[i].frames[0][0] = (short) (queue.items[i].screenX - offX - w / 2);
                                    queue.items[i].frames[0][2] = (short) (queue.items[i].screenX - offX + w / 2);
                                }

                                BattlePlayer.drawSprite(gfx, path, queue.items[i].screenX, queue.items[i].screenY, offX, offY, drawX, drawY, w, h, Graphics.HCENTER | Graphics.VCENTER, flipMode);
                                // A hit marks the item hidden, so it keeps drawing but deals
                                // damage once. Bonus damage and crit come from skill values 3 and
                                // 5 of skill 0, with push 3 and no lift.
                                if (!queue.items[i].hidden && this.hitEnemies(PlayerData.getSkillValue(0, 0, 3), PlayerData.getSkillValue(0, 0, 5), queue.items[i].frames, 3, 0, false)) {
                                    queue.items[i].hidden = true;
                                }
                            }
                        }
                    }

                    // Queues advance after drawing; an inactive queue is removed with idx-- so the
                    // next one is not skipped.
                    queue.update();
                    continue;
                }

                this.effects.removeElementAt(idx--);
            }
        }

        if (this.skillEffects != null) {
            for (int i = 0; i < this.skillEffects.length; ++i) {
                if (this.skillEffects[i] != null) {
                    this.skillEffects[i].draw(gfx, this);
                }
            }
        }

        if (this.effectLayer != null) {
            this.effectLayer.renderEffects(gfx, this);
        }

        // Overlays are drawn in this order, so smoke ends up above hit marks, which are above
        // damage numbers and particles.
        this.particleLayer.render(gfx);
        this.damageText.render(gfx);
        this.hitMarks.render(gfx, this);
        this.smoke.render(gfx);
        UiDraw.resetClip(gfx);
        gfx.drawImage(ImageCache.getImage(this.hpPaths[2]), 0, 0, Graphics.TOP | Graphics.LEFT);

        int i;
        // Four quick slots 20 px apart from x 43. Skill slots 0 and 1 use icon value - 1 (value 2
        // gives icon 1), and item slots 2 and 3 use fixed icons 4 and 5. The key label is drawn
        // under every slot, even an empty one.
        for (i = 0; i < 4; ++i) {
            int icon;
            if ((icon = PlayerData.quickSlots[i]) != 0) {
                icon = icon - 1;
                if (i > 1) {
                    icon = i + 2;
                }

                gfx.drawImage(ImageCache.getImage(this.hpIconPaths[icon]), 43 + i * 20, 3, Graphics.TOP | Graphics.LEFT);
            }

            UiDraw.drawNumberImage(gfx, ImageCache.getImage(this.smallNumPath), 43 + i * 20, 13, ImageCache.getImage(this.smallNumPath).getWidth() / 10, ImageCache.getImage(this.smallNumPath).getHeight(), 0, String.valueOf(this.slotKeys[i]));
            // The item count is right-aligned within 16 px of the slot's left edge, one
            // glyph-width per digit. A zero count is not drawn.
            if (i > 1 && this.itemCounts[i - 2] != 0) {
                UiDraw.drawNumberImage(gfx, ImageCache.getImage(this.smallNumPath), 43 + i * 20 + 16 - String.valueOf(this.itemCounts[i - 2]).length() * ImageCache.getImage(this.smallNumPath).getWidth() / 10, 3, ImageCache.getImage(this.smallNumPath).getWidth() / 10, ImageCache.getImage(this.smallNumPath).getHeight(), 0, String.valueOf(this.itemCounts[i - 2]));
            }
        }

        for (i = 0; i < 2; ++i) {
            int barWidth;
            if (i == 0) {
                // Bar width is scaled from current over maximum HP or MP against the fill image
                // width. The clip below then shows only that part of the fill.
                barWidth = UiDraw.scaleProportion(PlayerData.getHp(), PlayerData.computeMaxHp(), ImageCache.getImage(this.hpPaths[0]).getWidth());
            } else {
                barWidth = UiDraw.scaleProportion(PlayerData.getMp(), PlayerData.computeMaxMp(), ImageCache.getImage(this.hpPaths[1]).getWidth());
            }

            // i << 3 puts the MP bar 8 px below the HP bar, at y 21 and 29.
            gfx.setClip(41, 21 + (i << 3), barWidth, ImageCache.getImage(this.hpPaths[i]).getHeight());
            gfx.drawImage(ImageCache.getImage(this.hpPaths[i]), 41, 21 + (i << 3), Graphics.TOP | Graphics.LEFT);
        }

        UiDraw.resetClip(gfx);
        // The pause menu is drawn above the HUD; it handles its own visibility.
        this.pauseMenu.render(gfx);
        if (this.victory) {
            // The frame image is loaded again if the cache lost it, since the panel needs it every
            // frame until the battle exits.
            if (ImageCache.getImage(this.framePath) == null) {
                ImageCache.loadImage(this.framePath);
            }

            UiDraw.resetClip(gfx);
            UiDraw.drawNinePatch(gfx, ImageCache.getImage(this.framePath), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 128, 128, Graphics.HCENTER | Graphics.VCENTER);
            gfx.setColor(16777215);
            gfx.drawString("\u6218\u6597\u80dc\u5229", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 40, Graphics.BOTTOM | Graphics.HCENTER);
            Enumeration rewardEnum = this.rewards.elements();
            // Only the head reward is shown, one line every 20 px, matching the one update()
            // consumes on confirm.
            if (rewardEnum.hasMoreElements()) {
                RewardMessage message = (RewardMessage) rewardEnum.nextElement();
                int lineY = GameCanvas.screenHeight / 2 - 20;
                int lineX = GameCanvas.screenWidth / 2;
                gfx.setColor(16777215);

                for (int k = 0; k < message.messageLines.length; ++k) {
                    gfx.drawString(message.messageLines[k], lineX, lineY + k * 20, Graphics.TOP | Graphics.HCENTER);
                }

                // The bobbing cursor hints that more messages follow; it is hidden on the last
                // one.
                if (this.rewards.size() != 1) {
                    this.moreCursor.setPosition(GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 + 40 + this.cursorBob);
                    this.moreCursor.draw(gfx, 1);
                }

                return;
            }
        }
    }

    /**
     * Clears the shown count, raw hits, timer and hop together so the display restarts from
     * nothing.
     */
    private void resetCombo() {
        this.comboCount = 0;
        this.comboHits = 0;
        this.comboTimer = 0;
        this.comboY = 0;
    }

    /**
     * Applies one enemy strike to the player and returns whether it hit, which the caller uses to
     * set attackLanded. attackRects and the player's hit boxes are compared pairwise. The player
     * is immune while flashing, in animState 10, or once victory is latched.
     */
    public final boolean attackPlayer(int attackPower, short[][] attackRects, short attackerX, int knockback, int lift) {
        boolean hit = false;
        if (!this.player.flashing && !this.victory) {
            for (int i = 0; i < attackRects.length; ++i) {
                for (int j = 0; j < this.player.getHitBoxes().length; ++j) {
                    // flashing is checked again per pair, so if hurt() starts a flash, later
                    // overlapping pairs in the same call deal no extra damage.
                    if (!this.player.flashing && this.player.animState != 10 && UiDraw.rectIntersects(attackRects[i], this.player.getHitBoxes()[j])) {
                        this.player.hurt((byte) knockback, (short) lift);
                        int hitOffsetX = -20;
                        // The player is turned to face the attacker: facing 1 when standing right
                        // of it. The hit spark goes 20 px to that side, and the spark is flipped
                        // when facing 0.
                        this.player.facing = 0;
                        if (this.player.getPosX() > attackerX) {
                            this.player.facing = 1;
                            hitOffsetX = 20;
                        }

                        int flip = 0;
                        if (this.player.facing == 0) {
                            flip = 1;
                        }

                        // Damage is attack power minus the defense read at enter(). When that is
                        // zero or negative a small random value from randomRange(1, 9) is used
                        // instead. For example, 30 against 12 deals 18.
                        int dmg = attackPower - this.defense;
                        if (dmg <= 0) {
                            dmg = UiDraw.randomRange(1, 9);
                        }

                        PlayerData.addHp(-dmg);
                        this.hitMarks.addHitEffect(this.player.getPosX() + hitOffsetX + UiDraw.randomRange(-10, 20), this.player.getScreenY() - 40 + UiDraw.randomRange(-10, 20), flip, (byte) 0, false);
                        this.damageText.addDamage(String.valueOf(dmg), this.player.getPosX() + UiDraw.randomRange(-10, 10), this.player.getScreenY() - this.player.hitHeight + UiDraw.randomRange(0, 10), UiDraw.randomRange(0, 2), -UiDraw.randomRange(15, 5));
                        // Being hit breaks the player's combo.
                        this.resetCombo();
                        hit = true;
                    }
                }
            }
        }

        return hit;
    }

    /**
     * Applies a player attack to every enemy whose hit boxes overlap hitRects and returns whether
     * any was hit. Invincible and inactive slots are skipped, as are those with hp 0 or less.
     * Every overlapping pair counts as its own hit, so one rect touching two boxes of an enemy
     * damages it twice.
     */
    public final boolean hitEnemies(int damageBonus, int critBonus, short[][] hitRects, int pushPower, int lift, boolean facingRight) {
        boolean hit = false;
        Enumeration elements = this.enemies.elements();

        while (true) {
            while (true) {
                ActorSlot slot;
                boolean skipInvincible;
                do {
                    do {
                        // The nested do-while loops pull the next slot until one is neither
                        // invincible nor inactive, and return the result once the enumeration runs
                        // out.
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
                                if (slot.man.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 2:
                                if (slot.lion.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 3:
                                if (slot.shenv.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 4:
                                if (slot.liumang.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 5:
                                if (slot.shelong.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 6:
                                if (slot.shuyao.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 7:
                                if (slot.hudie.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 8:
                                if (slot.yaojing.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 9:
                                if (slot.huoyaojing.invincible) {
                                    skipInvincible = true;
                                }
                                break;
                            case 10:
                                if (slot.blackDragon.invincible) {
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
                        hp = slot.man.hp;
                        break;
                    case 2:
                        hp = slot.lion.hp;
                        break;
                    case 3:
                        hp = slot.shenv.hp;
                        break;
                    case 4:
                        hp = slot.liumang.hp;
                        break;
                    case 5:
                        hp = slot.shelong.hp;
                        break;
                    case 6:
                        hp = slot.shuyao.hp;
                        break;
                    case 7:
                        hp = slot.hudie.hp;
                        break;
                    case 8:
                        hp = slot.yaojing.hp;
                        break;
                    case 9:
                        hp = slot.huoyaojing.hp;
                        break;
                    case 10:
                        hp = slot.blackDragon.hp;
                }

                // Enemies already at 0 hp are left alone until render removes them.
                if (hp > 0) {
                    for (int i = 0; i < hitRects.length; ++i) {
                        for (int j = 0; j < slot.getHitboxes().length; ++j) {
                            if (UiDraw.rectIntersects(hitRects[i], slot.getHitboxes()[j])) {
                                int flip = 0;
                                boolean hitFacingRight = facingRight;
                                short gravity = (short) lift;
                                short push = (short) pushPower;
                                switch (slot.type) {
                                    case 0:
                                        // Push, lift and direction go to each type's knockBack
                                        // unchanged.
                                        slot.wolf.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 1:
                                        slot.man.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 2:
                                        slot.lion.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 3:
                                        slot.shenv.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 4:
                                        slot.liumang.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 5:
                                        slot.shelong.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 6:
                                        slot.shuyao.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 7:
                                        slot.hudie.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 8:
                                        slot.yaojing.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 9:
                                        slot.huoyaojing.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    case 10:
                                        slot.blackDragon.knockBack(push, gravity, hitFacingRight);
                                        break;
                                    default:
                                        System.out.println("no initinjure");
                                }

                                // The enemy turns toward the player unless it has a special attack
                                // and is in state 5 or 13, so that attack keeps its direction. It
                                // does not turn when the x positions are equal. flip is 1 when it
                                // turns to face right.
                                if (!slot.hasSpecialAttack() || slot.getState() != 5 && slot.getState() != 13 && slot.hasSpecialAttack()) {
                                    if (this.player.getPosX() < slot.getX()) {
                                        slot.setFacing((byte) 1);
                                    } else if (this.player.getPosX() > slot.getX()) {
                                        slot.setFacing((byte) 0);
                                        flip = 1;
                                    }
                                }

                                // The spark spreads 0..20 px from the box centre toward the
                                // enemy's facing side (negated for facing 0). The dragon's is
                                // moved a further 40 px left.
                                int spreadX = UiDraw.randomRange(0, 20);
                                byte enemyFacing = 1;
                                switch (slot.type) {
                                    case 0:
                                        enemyFacing = (byte) slot.wolf.facing;
                                        break;
                                    case 1:
                                        enemyFacing = (byte) slot.man.facing;
                                        break;
                                    case 2:
                                        enemyFacing = (byte) slot.lion.facing;
                                        break;
                                    case 3:
                                        enemyFacing = (byte) slot.shenv.facing;
                                        break;
                                    case 4:
                                        enemyFacing = (byte) slot.liumang.facing;
                                        break;
                                    case 5:
                                        enemyFacing = (byte) slot.shelong.facing;
                                        break;
                                    case 6:
                                        enemyFacing = (byte) slot.shuyao.facing;
                                        break;
                                    case 7:
                                        enemyFacing = (byte) slot.hudie.facing;
                                        break;
                                    case 8:
                                        enemyFacing = (byte) slot.yaojing.facing;
                                        break;
                                    case 9:
                                        enemyFacing = (byte) slot.huoyaojing.facing;
                                        break;
                                    case 10:
                                        enemyFacing = (byte) slot.blackDragon.facing;
                                }

                                if (enemyFacing == 0) {
                                    spreadX = -spreadX;
                                }

                                int shiftX = 0;
                                if (slot.type == 10) {
                                    shiftX = -40;
                                }

                                this.hitMarks.addHitEffect((slot.getHitboxes()[j][0] + slot.getHitboxes()[j][2]) / 2 + spreadX + shiftX, (slot.getHitboxes()[j][1] + slot.getHitboxes()[j][3]) / 2 - 30 + UiDraw.randomRange(-3, 6), flip, (byte) 0, false);
                                int roll = UiDraw.randomRange(0, 100);
                                // Base damage is stored attack plus the caller's bonus. A roll
                                // below critRate plus critBonus scales it from base 100 to 150
                                // plus skill 1,6 value 6 as a percent.
                                int damageValue = this.attack + damageBonus;
                                if (roll < this.critRate + critBonus) {
                                    int baseCritical = 100;
                                    int extraPercent = PlayerData.getSkillValue(1, 6, 6);
                                    damageValue = UiDraw.scaleProportion(damageValue, baseCritical, 150 + extraPercent);
                                }

                                int defValue = 0;
                                switch (slot.type) {
                                    case 0:
                                        defValue = slot.wolf.defense;
                                        break;
                                    case 1:
                                        defValue = slot.man.defense;
                                        break;
                                    case 2:
                                        defValue = slot.lion.defense;
                                        break;
                                    case 3:
                                        defValue = slot.shenv.defense;
                                        break;
                                    case 4:
                                        defValue = slot.liumang.defense;
                                        break;
                                    case 5:
                                        defValue = slot.shelong.defense;
                                        break;
                                    case 6:
                                        defValue = slot.shuyao.defense;
                                        break;
                                    case 7:
                                        defValue = slot.hudie.defense;
                                        break;
                                    case 8:
                                        defValue = slot.yaojing.defense;
                                        break;
                                    case 9:
                                        defValue = slot.huoyaojing.defense;
                                        break;
                                    case 10:
                                        defValue = slot.blackDragon.defense;
                                }

                                // Enemy defense is subtracted, with the same random fallback as
                                // attackPlayer when the result is not positive. For example,
                                // attack 40, bonus 10 and defense 15 give 35.
                                int finalDamage = damageValue - defValue;
                                if (finalDamage <= 0) {
                                    finalDamage = UiDraw.randomRange(1, 9);
                                }

                                int hitDamage = finalDamage;
                                // The damage-number colour is random per hit, except the dragon's,
                                // which always uses 0.
                                byte color = (byte) UiDraw.randomRange(0, 2);
                                if (slot.type == 10) {
                                    color = 0;
                                }

                                int negFinal = -hitDamage;
                                switch (slot.type) {
                                    case 0:
                                        slot.wolf.changeHp(negFinal);
                                        break;
                                    case 1:
                                        slot.man.changeHp(negFinal);
                                        break;
                                    case 2:
                                        slot.lion.changeHp(negFinal);
                                        break;
                                    case 3:
                                        slot.shenv.changeHp(negFinal);
                                        break;
                                    case 4:
                                        slot.liumang.changeHp(negFinal);
                                        break;
                                    case 5:
                                        slot.shelong.changeHp(negFinal);
                                        break;
                                    case 6:
                                        slot.shuyao.changeHp(negFinal);
                                        break;
                                    case 7:
                                        slot.hudie.changeHp(negFinal);
                                        break;
                                    case 8:
                                        slot.yaojing.changeHp(negFinal);
                                        break;
                                    case 9:
                                        slot.huoyaojing.changeHp(negFinal);
                                        break;
                                    case 10:
                                        slot.blackDragon.changeHp(negFinal);
                                }

                                this.damageText.addDamage(String.valueOf(hitDamage), (slot.getHitboxes()[j][0] + slot.getHitboxes()[j][2]) / 2 + UiDraw.randomRange(-10, 10) + shiftX, (slot.getHitboxes()[j][1] + slot.getHitboxes()[j][3]) / 2 + UiDraw.randomRange(0, 10), color, -UiDraw.randomRange(15, 5));
                                // Each hit adds to the raw combo and restarts its timeout, feeding
                                // the counter render animates.
                                ++this.comboHits;
                                this.comboTimer = 0;
                                hit = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Touch maps to two keys: a press on the left half of the screen sends 4096 and the right half
     * 8192. With screenWidth 240, px 119 is left and 120 is right.
     */
    public final void onPointerPressed(int px, int py) {
        if (px < GameCanvas.screenWidth >> 1) {
            this.onKeyPressed(4096);
        } else {
            this.onKeyPressed(8192);
        }

    }

    /**
     * Routes keys by scene state: the open pause menu takes everything, the pause action opens it,
     * running battle keys go to the player, and after victory any key confirms one reward message.
     */
    public final void onKeyPressed(int key) {
        if (PlayerData.sceneReady) {
            if (this.pauseMenu.visible) {
                this.pauseMenu.onKeyPressed(key);
                // Closing the menu resumes play and rereads item counts, since the menu is where
                // inventory can change outside the battle loop.
                if (!this.pauseMenu.visible) {
                    KeyActions.sceneRunning = true;
                    this.loadItemCounts();
                }

            } else {
                // Action 4 opens the pause menu and freezes the scene; it is not allowed once
                // victory is latched.
                if (!this.victory && !this.pauseMenu.visible && KeyActions.keyToAction(key) == 4) {
                    this.pauseMenu.visible = true;
                    KeyActions.sceneRunning = false;
                } else if (KeyActions.sceneRunning) {
                    if (!this.victory) {
                        this.player.handleKey(key);
                    } else if (!this.confirmPressed) {
                        this.confirmPressed = true;
                    }
                }

            }
        }
    }

    /**
     * Releasing a direction clears the matching held flag. Releasing 128 or 131072 ends animState
     * 11 by resetting the player to state 0, frame 0.
     */
    public final void onKeyReleased(int key) {
        if (PlayerData.sceneReady) {
            BattlePlayer player = this.player;
            switch (key) {
                // Each case pairs two key codes that both stand for the same direction.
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
