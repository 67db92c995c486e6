/*
 * Drives the battle flow end to end with JUnit, using the Phone harness to press keys, advance
 * frames and read private fields by reflection. Each test starts a new or saved game, walks the
 * hero into a map monster or story NPC, waits until the battle runs, then checks controls,
 * rewards, defeat, boss and ending scenes against PlayerData and GameState. Enemies act between
 * key presses, so the step, until and fight helpers poll frame by frame and retry within fixed
 * frame limits instead of expecting exact timing. Game state lives in static fields, so the test
 * that sets a purchase flag restores it in a finally block.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class BattleTest {
    // J23
    @Test
    public void monsterReachingHeroStartsBattleWithEnemiesFromMapTable() throws Exception {
        BattleScene battle = meetMonster(newGameOnMap());
        // A battle holds one to three enemies, and each one gets an actor slot and counts toward
        // enemiesLeft.
        assertTrue(GameState.battleEnemies.length >= 1 && GameState.battleEnemies.length <= 3);
        Vector actors = (Vector) Phone.field(battle, "enemies");
        assertEquals(GameState.battleEnemies.length, actors.size());
        assertEquals(GameState.battleEnemies.length, GameState.enemiesLeft);
        StatTable stats = new StatTable();
        for (int i = 0; i < actors.size(); i++) {
            int id = GameState.battleEnemies[i];
            // Map 0's encounter table {0, 50, 1, 100} names only enemies 0 and 1.
            assertTrue("enemy " + id, id == 0 || id == 1);
            ActorSlot slot = (ActorSlot) actors.elementAt(i);
            // StatTable stat 2 gives the slot type and stat 3 the maximum HP.
            assertEquals(stats.lookupStat(id, (byte) 2), slot.type);
            assertEquals(stats.lookupStat(id, (byte) 3), slot.wolf.maxHp);
        }
        int beaten = 0;
        // Column 3 of mapMonsters marks a monster already met (meetMonster looks for 0), so
        // exactly the one walked into is marked.
        for (int i = 0; i < GameState.mapMonsters.length; i++) {
            beaten += GameState.mapMonsters[i][3];
        }
        assertEquals(1, beaten);
    }

    // J24
    @Test
    public void battleIsEscapedAndAnotherFoughtWithEveryControlAndWon() throws Exception {
        MapScene map = newGameOnMap();
        // This menu path learns skill 1 in the skill upgrade menu and puts it on key 3, which
        // fills quickSlots[1].
        Phone.press(Phone.LEFT_SOFT); // 剑法 -> skill 1 -> 装备 -> key 3
        Phone.down();
        Phone.down();
        Phone.down();
        Phone.fire();
        Phone.waitFor(SkillUpgradeMenu.class);
        Phone.fire();
        Phone.down();
        Phone.fire();
        Phone.down();
        Phone.fire();
        // Right soft is pressed four times to leave the menus and return to the map.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals(1, PlayerData.quickSlots[1]);
        BattleScene first = meetMonster(map); // walked into the left edge at once, before the enemies come near
        boolean draining = false;
        try {
            // Keeps walking left until the escape ends the first battle, with at most 1000 frames.
            for (int i = 0; Phone.topLayer() == first; i++) {
                assertTrue("still in battle", i < 1000);
                if (!((BattlePlayer) Phone.field(first, "player")).leftHeld) { // a hit stops the walk: walk on
                    Phone.display().keyReleased(key(Canvas.LEFT));
                    Phone.display().keyPressed(key(Canvas.LEFT));
                }
                Phone.frames(1);
                // While escaping, a gauge target under 100 shows the gauge draining;
                // escapeForbidden must be off for a normal monster.
                if ((Boolean) Phone.field(first, "escaping")) {
                    assertFalse(GameState.escapeForbidden); // 逃跑中...
                    draining |= ((ProgressBar) Phone.field(first, "escapeGauge")).targetValue < 100;
                }
            }
        } finally {
            // Releasing LEFT here keeps the held key from leaking into the next battle.
            Phone.display().keyReleased(key(Canvas.LEFT));
        }
        assertTrue(draining);
        mapReady();
        final BattleScene battle = meetMonster((MapScene) Phone.topLayer());
        final BattlePlayer p = (BattlePlayer) Phone.field(battle, "player");
        // The battle floor; a standing or landed player is at exactly this screen Y.
        final int ground = KeyActions.bottomY;

        step(p, "walk right, stop on release", () -> {
            int x = p.getPosX();
            Phone.display().keyPressed(key(Canvas.RIGHT));
            Phone.frames(8);
            // animState 4 is walking; release must bring it back to 0, standing.
            boolean walking = p.animState == 4 && p.getPosX() > x;
            Phone.display().keyReleased(key(Canvas.RIGHT));
            Phone.frames(2);
            return walking && p.animState == 0;
        });
        step(p, "walk left", () -> {
            int x = p.getPosX();
            Phone.hold(key(Canvas.LEFT), 6);
            return p.getPosX() < x;
        });
        step(p, "jump", () -> {
            Phone.up();
            boolean up = p.getScreenY() < ground;
            Phone.frames(30);
            return up && p.getScreenY() == ground;
        });
        // Keys 1 and 3 hold skill 1, which costs 40 MP and adds a new effect to the battle.
        step(p, "sword skill on key 1", () -> skill(battle, '1', 40));
        step(p, "sword skill on key 3", () -> skill(battle, '3', 40));
        step(p, "气力不足", () -> {
            int mp = PlayerData.getMp();
            Phone.press('1');
            // After two 40-MP skills MP is under 40, so key 1 leaves MP as it was and shows the
            // message instead.
            return mp < 40 && PlayerData.getMp() == mp && (Boolean) Phone.field(p, "showMsg");
        });
        step(p, "item on key 9", () -> {
            int mp = PlayerData.getMp();
            int n = PlayerData.items.getAmount(6);
            Phone.press('9');
            // Key 9 holds item 6, which restores 25 MP and is used up by one.
            return PlayerData.getMp() == mp + 25 && PlayerData.items.getAmount(6) == n - 1;
        });
        step(p, "combo attack", () -> {
            int mp = PlayerData.getMp();
            Phone.display().keyPressed('5');
            Phone.display().keyReleased('5');
            Phone.frames(2);
            boolean started = p.animState == 5;
            Phone.display().keyPressed('5');
            Phone.display().keyReleased('5');
            // The first 5 press starts combo state 5, a second press within 20 frames reaches
            // state 6, and the two blows cost 5 and 6 MP.
            return started && until(() -> p.animState == 6, 20) && PlayerData.getMp() == mp - 5 - 6;
        });
        step(p, "jump attack", () -> {
            Phone.display().keyPressed(key(Canvas.UP));
            Phone.display().keyReleased(key(Canvas.UP));
            // The attack is pressed only once the player is over 50 px above the floor, giving
            // state 12 at a cost of 10 MP; 30 frames let the player land.
            if (!until(() -> p.getScreenY() < ground - 50, 15)) {
                return false;
            }
            int mp = PlayerData.getMp();
            Phone.display().keyPressed('5');
            Phone.display().keyReleased('5');
            boolean attack = until(() -> p.animState == 12, 5) && PlayerData.getMp() == mp - 10;
            Phone.frames(30);
            return attack;
        });
        step(p, "charge MP while down is held", () -> {
            int mp = PlayerData.getMp();
            Phone.display().keyPressed(key(Canvas.DOWN));
            // Holding DOWN gives state 11 and raises MP; releasing returns to standing.
            boolean charging = until(() -> p.animState == 11 && PlayerData.getMp() > mp, 20);
            Phone.display().keyReleased(key(Canvas.DOWN));
            Phone.frames(2);
            return charging && p.animState == 0;
        });
        step(p, "item on key 7", () -> {
            int hp = PlayerData.getHp();
            int n = PlayerData.items.getAmount(1);
            Phone.press('7');
            // Key 7 holds item 1, 草药; HP need not rise when it is already full.
            return (PlayerData.getHp() > hp || hp == PlayerData.computeMaxHp()) && PlayerData.items.getAmount(1) == n - 1;
        });
        // auto item: the player's HP is put under the 10% threshold of auto slot 1 (草药)
        PlayerData.addHp(10 - PlayerData.getHp());
        Phone.frames(3);
        // Within 3 frames the auto slot has used one 草药 and lifted HP over 50, leaving one.
        assertEquals(1, PlayerData.items.getAmount(1));
        assertTrue(PlayerData.getHp() > 50);
        step(p, "last 草药 on key 7 empties its slot only", () -> {
            Phone.press('7');
            return PlayerData.items.getAmount(1) == 0;
        });
        // Using the last 草药 clears its quick slot while key 3 keeps skill 1.
        assertEquals(0, PlayerData.quickSlots[2]);
        assertEquals(1, PlayerData.quickSlots[1]);

        MainMenu pause = (MainMenu) Phone.field(battle, "pauseMenu");
        // Left soft opens the pause menu and stops the scene.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(pause.visible);
        assertFalse(KeyActions.sceneRunning);
        Actor enemy = ((ActorSlot) ((Vector) Phone.field(battle, "enemies")).elementAt(0)).wolf;
        int enemyX = enemy.x;
        Phone.fire(); // 系统
        assertTrue(Phone.topLayer() instanceof SystemMenu);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(battle, Phone.topLayer());
        // The enemy's unchanged x shows nothing moved while the system menu was open.
        assertEquals(enemyX, enemy.x);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(pause.visible);
        assertTrue(KeyActions.sceneRunning);

        // HP is recorded before fighting so struck can find the first enemy hurt.
        Vector actors = (Vector) Phone.field(battle, "enemies");
        int[] hp = new int[actors.size()];
        for (int i = 0; i < hp.length; i++) {
            hp[i] = actor(actors.elementAt(i)).hp;
        }
        fight(battle, () -> struck(actors, hp) >= 0);
        int k = struck(actors, hp); // the damage number, the hit mark and its HP bar follow the hit
        Actor hit = actor(actors.elementAt(k));
        boolean shown = false;
        Vector numbers = (Vector) Phone.field(Phone.field(battle, "damageText"), "damageList");
        for (int i = 0; i < numbers.size(); i++) {
            // One floating damage number must read the HP just lost, e.g. "12" for a drop from 40
            // to 28.
            shown |= ((FloatText) numbers.elementAt(i)).text.equals(String.valueOf(hp[k] - hit.hp));
        }
        assertTrue(shown);
        assertTrue(((Vector) Phone.field(Phone.field(battle, "hitMarks"), "effects")).size() > 0);
        // The HP bar's target equals the new HP, and the bar is shown.
        assertEquals(hit.hp, hit.hpBar.targetValue);
        assertTrue((Boolean) Phone.field(hit, "showHpBar"));
        for (int i = 0; i < actors.size(); i++) { // to keep the test short, the enemies are left 1 HP (Actor.changeHp)
            Actor a = actor(actors.elementAt(i));
            a.changeHp(1 - a.hp);
        }
        fightToVictory(battle);
        // Each fire consumes a reward line; once none are left the game returns to the map.
        Vector lines = (Vector) Phone.field(battle, "rewards");
        fireUntil(() -> lines.size() == 0);
        Phone.waitFor(MapScene.class);
    }

    // J24: after a blow that the armour stops (1 to 9 damage), the enemy's HP bar catches up and hides
    @Test
    public void armouredEnemysHpBarCatchesUpAfterAWeakHit() throws Exception {
        BattleScene battle = meetMonster(newGameOnMap());
        Vector actors = (Vector) Phone.field(battle, "enemies");
        int[] hp = new int[actors.size()];
        for (int i = 0; i < hp.length; i++) {
            hp[i] = actor(actors.elementAt(i)).hp;
            // Defense 999 leaves every blow as a weak hit.
            actor(actors.elementAt(i)).defense = 999;
        }
        fight(battle, () -> struck(actors, hp) >= 0);
        Actor hit = actor(actors.elementAt(struck(actors, hp)));
        assertTrue(until(() -> !flag(hit, "showHpBar"), 100)); // shown until the bar has reached the HP
    }

    // J24: skill 2 cast with the camera moved on: its blades draw back and end within the dash
    @Test
    public void dashSkillBladesEndWithTheCameraMoved() throws Exception {
        MapScene map = newGameOnMap();
        PlayerData.skillRanks[0][1] = 1; // skill 2 learnt and put on key 3, as the skill menu does
        PlayerData.quickSlots[1] = 2;
        BattleScene battle = meetMonster(map);
        BattlePlayer p = (BattlePlayer) Phone.field(battle, "player");
        // The player's first blade effect, the one the key-3 skill drives.
        BladeEffect blades = ((BladeEffect[]) Phone.field(p, "bladeEffects"))[0];
        step(p, "walk right until the camera moves", () -> {
            Phone.display().keyPressed(key(Canvas.RIGHT));
            // cameraX turns positive once the walk scrolls the view, within 60 frames.
            boolean moved = until(() -> PlayerData.cameraX > 0, 60);
            Phone.display().keyReleased(key(Canvas.RIGHT));
            return moved;
        });
        step(p, "dash skill on key 3", () -> {
            // MP is filled so the skill's cost cannot block it; the blades must come up within 30
            // frames and end within 60 more.
            PlayerData.addMp(PlayerData.computeMaxMp());
            Phone.press('3');
            return until(() -> blades.active, 30) && until(() -> !blades.active, 60);
        });
    }

    // J25
    @Test
    public void victoryCreditsEachRewardLineAsShown() throws Exception {
        MapScene map = newGameOnMap();
        PlayerData.startSideQuest((short) 1); // side quest 1: one 琉璃耳环 (600)
        PlayerData.flags[4] = 1; // purchase flag "every drop succeeds", so that every kind of line comes up
        try {
            // Level and experience are read before the battle to check the credited lines.
            short level = PlayerData.getLevel();
            int exp = PlayerData.getExp();
            BattleScene battle = meetMonster(map);
            int gold = 0;
            StatTable stats = new StatTable();
            for (int i = 0; i < GameState.battleEnemies.length; i++) {
                // Stat 6 of each enemy is summed; the experience line must carry this sum.
                gold += stats.lookupStat(GameState.battleEnemies[i], (byte) 6);
            }
            fightToVictory(battle);
            Vector lines = (Vector) Phone.field(battle, "rewards");
            boolean levelLine = false;
            boolean questLine = false;
            // Lines are credited one per fire from the head of the list, with at most 10 presses.
            for (int i = 0; lines.size() > 0; i++) {
                assertTrue(i < 10);
                RewardMessage line = (RewardMessage) lines.elementAt(0);
                int money = PlayerData.getMoney();
                // Kinds 1 to 99 are items, so their stock is read before the press; other kinds
                // record 0.
                int have = line.kind > 0 && line.kind < 100 ? PlayerData.items.getAmount(line.kind) : 0;
                short quest = PlayerData.quests[1][3];
                Phone.fire();
                if (line.kind == 0) {
                    assertEquals("获得金钱", line.messageLines[0]);
                } else if (line.kind == 9998) {
                    assertEquals("获得经验", line.messageLines[0]);
                    assertEquals(gold, line.value);
                    // Without a level up, getExp must drop by exactly the summed stat.
                    assertTrue(PlayerData.getLevel() > level || PlayerData.getExp() == exp - gold);
                } else if (line.kind == 9999) {
                    levelLine = true;
                    assertEquals(level + "->" + PlayerData.getLevel(), line.messageLines[1]);
                } else if (line.kind == 600) {
                    questLine = true;
                    assertEquals("琉璃耳环1个", line.messageLines[1]);
                    assertEquals(quest + 1, PlayerData.quests[1][3]);
                } else {
                    assertEquals("获得物品", line.messageLines[0]);
                    assertEquals(have + 1, PlayerData.items.getAmount(line.kind));
                }
                // Money changes only on a kind-0 line, by that line's value.
                assertEquals(money + (line.kind == 0 ? line.value : 0), PlayerData.getMoney());
            }
            assertTrue(questLine);
            // A level line comes up exactly when the level rose.
            assertEquals(PlayerData.getLevel() > level, levelLine);
            Phone.waitFor(MapScene.class);
        } finally {
            // Clears the purchase flag so later tests see ordinary drops.
            PlayerData.flags[4] = 0;
        }
    }

    // J26
    @Test
    public void defeatRevivesWithJadeThenEndsGameWithoutIt() throws Exception {
        MapScene map = newGameOnMap();
        // One 九天玉佩, item 15, gives one revival.
        PlayerData.items.add(15, 1); // 九天玉佩
        BattleScene battle = meetMonster(map);
        BattlePlayer p = (BattlePlayer) Phone.field(battle, "player");
        PlayerData.addMp(-50); // so that the refill shows
        fallToZero();
        assertTrue(until(() -> p.revived, 60)); // 九天玉佩损坏1个
        assertTrue(PlayerData.getHp() > PlayerData.computeMaxHp() - 20); // full, less a hit that may have come since
        assertEquals(PlayerData.computeMaxMp(), PlayerData.getMp());
        // The revival uses up the 九天玉佩 and keeps the battle going.
        assertEquals(0, PlayerData.items.getAmount(15));
        assertEquals(battle, Phone.topLayer());

        // With no 九天玉佩 left, the second fall leads to the game-over screen; 12 frames pass before
        // a fire goes back to the main menu.
        fallToZero();
        Phone.waitFor(GameOverScreen.class);
        Phone.frames(12);
        Phone.fire();
        Phone.waitFor(MainMenuScreen.class);
    }

    // J27
    @Test
    public void storyBossTalkFightsListedEnemyWithoutEscapeAndQueuesTalk() throws Exception {
        newGameOnMap();
        walk(Canvas.DOWN, 13); // warp (7,19) -> map 3 (7,2)
        mapReady();
        walk(Canvas.DOWN, 4);
        walk(Canvas.RIGHT, 3);
        Phone.right(); // facing NPC 3 at (11,6)
        Phone.fire();
        Phone.waitFor(TaskDialog.class);
        // Fires through the talk until it moves the hero off map 3.
        fireUntil(() -> PlayerData.currentMap != 3);
        Phone.waitFor(TaskDialog.class); // talk7, queued by the teleport
        // Fires on until main stage 0 of quests reaches 1, which unlocks NPC 4's battle talk.
        fireUntil(() -> PlayerData.quests[0][0] == 1);
        Phone.waitFor(MapScene.class);
        walk(Canvas.DOWN, 13);
        mapReady();
        walk(Canvas.DOWN, 9);
        Phone.down(); // facing NPC 4 at (7,12)
        Phone.fire();
        Phone.waitFor(TaskDialog.class);
        Phone.fire();
        BattleScene battle = battleRunning();

        assertEquals(1, GameState.battleEnemies.length);
        // The talk sets up a single enemy, id 25, held in the blackDragon slot.
        assertEquals(25, GameState.battleEnemies[0]);
        Vector actors = (Vector) Phone.field(battle, "enemies");
        assertEquals(1, actors.size());
        assertTrue(((ActorSlot) actors.elementAt(0)).blackDragon != null);
        // arrivalTalk {1, 17} queues talk17 for after the battle.
        assertEquals(1, PlayerData.arrivalTalk[0]);
        assertEquals(17, PlayerData.arrivalTalk[1]);
        assertTrue(GameState.escapeForbidden); // 逃跑不能...
        // Holding LEFT starts escaping, but with escape forbidden the gauge stays at 100 and the
        // battle stays on top.
        Phone.display().keyPressed(key(Canvas.LEFT));
        try {
            Phone.waitUntil(() -> flag(battle, "escaping"));
            Phone.frames(40);
            assertEquals(100, ((ProgressBar) Phone.field(battle, "escapeGauge")).targetValue);
            assertEquals(battle, Phone.topLayer());
        } finally {
            Phone.display().keyReleased(key(Canvas.LEFT));
        }
    }

    // J28
    @Test
    public void bossVictoryLeadsToCaveWhereDragonDissolves() throws Exception {
        CaveScene cave = winBossBattle();
        assertTrue(Phone.topLayer() instanceof TaskDialog); // talk17
        Strip[] strips = (Strip[]) Phone.field(cave, "strips");
        assertFalse(GameState.taskCompleted);
        // This fire runs the -9998 step, which completes the task.
        Phone.fire(); // -9998
        assertTrue(GameState.taskCompleted);
        Phone.frames(10);
        // Ten frames later every strip is disabled and the particle layer is stopping.
        for (int i = 0; i < strips.length; i++) {
            assertFalse(strips[i].enabled);
        }
        assertTrue(((ParticleLayer) Phone.field(cave, "particles")).stopping);
    }

    // J29
    @Test
    public void creditsAfterCaveTalkReturnToTitle() throws Exception {
        winBossBattle();
        Phone.fire();
        Phone.fire(); // -9999
        CreditsScreen credits = (CreditsScreen) Phone.waitFor(CreditsScreen.class);
        // A fire during the scroll must not leave the credits.
        Phone.fire();
        assertEquals(credits, Phone.topLayer());
        assertTrue(until(() -> flag(credits, "finished"), 500)); // the scroll: 440 frames
        Phone.fire();
        Phone.waitFor(MainMenuScreen.class);
    }

    private interface Check {
        /**
         * Throws Exception so polls can read fields by reflection.
         */
        boolean holds() throws Exception;
    }

    /**
     * Reads a private boolean by reflection, turning a reflection failure into an unchecked
     * exception.
     */
    private static boolean flag(Object o, String name) {
        try {
            return (Boolean) Phone.field(o, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Fires until done holds, allowing at most 20 presses.
     */
    private static void fireUntil(Check done) throws Exception {
        for (int i = 0; !done.holds(); i++) {
            assertTrue("no end to the key presses", i < 20);
            Phone.fire();
        }
    }

    /**
     * Converts a Canvas game action into the device key code the display expects.
     */
    private static int key(int action) {
        return Phone.canvas.getKeyCode(action);
    }

    /** Waits up to n frames for c. */
    private static boolean until(Check c, int n) throws Exception {
        // Checks before each frame and once after the last, so c gets n + 1 chances; n = 0 checks
        // once.
        for (int i = 0; i < n; i++) {
            if (c.holds()) {
                return true;
            }
            Phone.frames(1);
        }
        return c.holds();
    }

    /** Runs a control once the player stands still; an enemy hit meanwhile means another try. */
    private static void step(BattlePlayer p, String what, Check control) throws Exception {
        for (int tries = 0; tries < 5; tries++) {
            // Waits up to 100 frames for the player to stand idle: state 0, no skill, not jumping,
            // not flashing.
            until(() -> p.animState == 0 && (Byte) Phone.field(p, "skillType") == 0 && (Byte) Phone.field(p, "jumpState") == 0 && !p.flashing, 100);
            int hp = PlayerData.getHp();
            if (control.holds()) {
                return;
            }
            // A failure with no HP lost, no hit state 9 and no flashing is not blamed on an enemy,
            // so it fails at once without retrying.
            if (PlayerData.getHp() >= hp && p.animState != 9 && !p.flashing) {
                break;
            }
        }
        fail(what + ": anim " + p.animState + ", hp " + PlayerData.getHp() + ", mp " + PlayerData.getMp());
    }

    /** A sword skill costs its MP and sends out a new wave of blades. */
    private static boolean skill(BattleScene battle, char k, int cost) throws Exception {
        int mp = PlayerData.getMp();
        Vector effects = (Vector) Phone.field(battle, "effects");
        // Snapshots the effects list so a new effect can be told apart from ones still running.
        Vector before = (Vector) effects.clone();
        Phone.press(k);
        // Succeeds only if MP fell by exactly cost and a new effect appears within 10 frames.
        return PlayerData.getMp() == mp - cost && until(() -> {
            for (int i = 0; i < effects.size(); i++) {
                if (!before.contains(effects.elementAt(i))) {
                    return true;
                }
            }
            return false;
        }, 10);
    }

    private static void mapReady() throws Exception {
        Phone.waitFor(MapScene.class);
        // The banner must finish before map input is taken.
        Phone.waitUntil(() -> GameState.mapBannerDone);
    }

    private static MapScene newGameOnMap() throws Exception {
        MapScene map = Phone.newGame();
        mapReady();
        return map;
    }

    private static void walk(int action, int tiles) throws Exception {
        int col = PlayerData.heroCol;
        int row = PlayerData.heroRow;
        int map = PlayerData.currentMap;
        Phone.display().keyPressed(key(action));
        // Stops once the map changes or the hero has moved tiles steps by Manhattan distance, then
        // lets the walk settle for 6 frames.
        Phone.waitUntil(() -> PlayerData.currentMap != map || Math.abs(PlayerData.heroCol - col) + Math.abs(PlayerData.heroRow - row) >= tiles);
        Phone.display().keyReleased(key(action));
        Phone.frames(6);
    }

    private static BattleScene battleRunning() throws Exception {
        BattleScene battle = (BattleScene) Phone.waitFor(BattleScene.class);
        Phone.waitUntil(() -> KeyActions.sceneRunning); // after the opening camera pan
        return battle;
    }

    /** Walks towards a map monster until it reaches the hero. */
    private static BattleScene meetMonster(MapScene map) throws Exception {
        // Loops while the map is on top, at most 300 rounds of a 4-frame key hold each.
        for (int i = 0; Phone.topLayer() == map; i++) {
            assertTrue("no monster met", i < 300);
            MapNpc monster = null;
            for (MapNpc m : (MapNpc[]) Phone.field(map, "monsters")) {
                // The last unmet monster in the array is chased.
                if (m != null && GameState.mapMonsters[m.id][3] == 0) {
                    monster = m;
                }
            }
            int dx = monster.getX(true) - PlayerData.heroCol;
            int dy = monster.getY(true) - PlayerData.heroRow;
            // On the monster's tile the hero only waits for the battle to begin.
            if (dx == 0 && dy == 0) {
                Phone.frames(1);
            } else if (Math.abs(dx) > Math.abs(dy)) {
                Phone.hold(key(dx > 0 ? Canvas.RIGHT : Canvas.LEFT), 4);
            } else {
                Phone.hold(key(dy > 0 ? Canvas.DOWN : Canvas.UP), 4);
            }
        }
        return battleRunning();
    }

    /** The first enemy whose HP fell below hp[], or -1. */
    private static int struck(Vector actors, int[] hp) {
        for (int i = 0; i < hp.length; i++) {
            if (actor(actors.elementAt(i)).hp < hp[i]) {
                return i;
            }
        }
        return -1;
    }

    private static Actor actor(Object slot) {
        ActorSlot s = (ActorSlot) slot;
        // A slot holds either a wolf or the black dragon, so the one present is returned.
        return s.wolf != null ? s.wolf : s.blackDragon;
    }

    /** Moves to the nearest living enemy and strikes with combos, charging MP when low, until done or all are down. */
    private static void fight(BattleScene battle, Check done) throws Exception {
        BattlePlayer p = (BattlePlayer) Phone.field(battle, "player");
        Vector actors = (Vector) Phone.field(battle, "enemies");
        for (int round = 0; !done.holds(); round++) {
            assertTrue("the enemies still stand", round < 300);
            int dx = 0;
            boolean alive = false;
            for (int i = 0; i < actors.size(); i++) {
                Actor a = actor(actors.elementAt(i));
                // Distance from the player's x to the nearest point of the enemy's first body box,
                // 0 when inside it.
                int d = Math.max(a.bodyBoxes[0][0], Math.min(a.bodyBoxes[0][2], p.getPosX())) - p.getPosX();
                if (d == 0) {
                    // Inside the box, the sign points to the box center so the facing check still
                    // works.
                    d = (a.bodyBoxes[0][0] + a.bodyBoxes[0][2]) / 2 > p.getPosX() ? 1 : -1;
                }
                // Picks the nearest living enemy; with none alive the fight is over.
                if (a.hp > 0 && (!alive || Math.abs(d) < Math.abs(dx))) {
                    dx = d;
                    alive = true;
                }
            }
            if (!alive) {
                return;
            }
            // Under 20 MP a combo could not be paid for, so DOWN is held for 20 frames to charge.
            if (PlayerData.getMp() < 20) {
                Phone.hold(key(Canvas.DOWN), 20);
            } else if (Math.abs(dx) > 25 || (dx > 0) != (p.facing == 0)) {
                Phone.hold(key(dx > 0 ? Canvas.RIGHT : Canvas.LEFT), Math.max(1, Math.min(8, Math.abs(dx) / 4)));
            } else {
                Phone.display().keyPressed('5');
                Phone.display().keyReleased('5');
                // Stops after the first blow if done already holds, so the check sees the state
                // right after the hit.
                if (until(done, 4)) {
                    return;
                }
                Phone.press('5');
            }
        }
    }

    private static void fightToVictory(BattleScene battle) throws Exception {
        fight(battle, () -> false);
        Vector lines = (Vector) Phone.field(battle, "rewards");
        // the reward lines are added on the event thread just after the flag is set
        Phone.waitUntil(() -> flag(battle, "victory") && lines.size() > 0);
    }

    /** Lets the enemies hit the player, holding HP at 1 (auto items heal first) until it reaches 0. */
    private static void fallToZero() throws Exception {
        // Up to 3000 frames for enemy hits; HP is cut to 1 each frame so one hit ends it, while
        // auto items may heal first.
        for (int i = 0; PlayerData.getHp() > 0; i++) {
            assertTrue("no enemy hit", i < 3000);
            if (PlayerData.getHp() > 1) {
                PlayerData.addHp(1 - PlayerData.getHp());
            }
            Phone.frames(1);
        }
    }

    /**
     * From a game saved at main stage 1 next to NPC 4 on map 3 (PlayerData.save(), then 前尘旧梦): talk8 starts the
     * battle against the black dragon, whose HP is lowered to 1 (Actor.changeHp) once the player stands next to it.
     */
    private static CaveScene winBossBattle() throws Exception {
        // Builds the boss situation from a reset game: map 3, hero at (7,11) facing NPC 4, main
        // stage 1.
        Phone.startGame();
        PlayerData.reset(); // a new game's state, as 初入江湖 sets it
        PlayerData.currentMap = 3;
        PlayerData.heroCol = 7;
        PlayerData.heroRow = 11;
        PlayerData.heroFacing = 3;
        PlayerData.quests[0][0] = 1;
        PlayerData.addBonus(0, 3000); // as ten 蟠桃 would: one of the dragon's bombs (290) is not the end
        PlayerData.addHp(PlayerData.computeMaxHp());
        // The saved game is loaded again through the title's 前尘旧梦 entry.
        PlayerData.save();
        Phone.title();
        Phone.down();
        Phone.fire(); // 前尘旧梦
        mapReady();
        // The fire talks to NPC 4; the next one, in the dialog, starts the boss battle.
        Phone.fire();
        Phone.waitFor(TaskDialog.class);
        Phone.fire();
        BattleScene battle = battleRunning();
        BattlePlayer p = (BattlePlayer) Phone.field(battle, "player");
        BlackDragon dragon = ((ActorSlot) ((Vector) Phone.field(battle, "enemies")).elementAt(0)).blackDragon;
        Phone.display().keyPressed(key(Canvas.RIGHT));
        // Walks right for up to 150 frames until the player is within 60 px of the dragon's first
        // body box.
        until(() -> p.getPosX() + 60 >= dragon.bodyBoxes[0][0], 150);
        Phone.display().keyReleased(key(Canvas.RIGHT));
        dragon.changeHp(1 - dragon.hp);
        fightToVictory(battle);
        Vector lines = (Vector) Phone.field(battle, "rewards");
        fireUntil(() -> lines.size() == 0);
        // Fires through the rewards until the cave pushes talk17.
        Phone.waitFor(TaskDialog.class); // talk17, pushed by the cave
        // Reads SceneStack's private static layers list; element 0, under the dialog, is taken as
        // the cave scene.
        Field layers = engineModule.SceneStack.class.getDeclaredField("layers");
        layers.setAccessible(true);
        return (CaveScene) ((Vector) layers.get(null)).elementAt(0);
    }
}
