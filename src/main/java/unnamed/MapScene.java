/*
 * Runs one overworld map as a scene layer. enter loads the map, its chests, NPCs and monster
 * spawns from MapData and the PlayerData and GameState globals. render draws the tiles, the chests
 * and a row-sorted list of sprites. update moves the hero and handles warps, encounters and NPC
 * visibility requests each tick. Key and pointer handlers only set movement state or open dialogs,
 * and update acts on that state later. GameState.mapPopulated decides whether the chest and
 * monster lists are rebuilt from the tables or reused from GameState, and the scene is left
 * through SceneStack.resetTo with a new MapScene or a BattleScene.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class MapScene extends Layer {

    private MapHero hero;
    private TileMapView mapView;
    /**
     * Tileset images are indexed by MapData.getTilesetIndex; the last entry is the chest sprite,
     * picked through chestImageIndex.
     */
    private String[] mapImagePaths = {"/res/map/0.png", "/res/map/1.png",
            "/res/map/2.png", "/res/map/3.png", "/res/map/4.png", "/res/map/5.png",
            "/res/map/6.png", "/res/map/7.png", "/res/map/item.png"};
    private byte chestImageIndex = 8;
    /**
     * Read once at construction, so the scene keeps the map it was built for even after update
     * writes a new PlayerData.currentMap on a warp.
     */
    private int mapId = PlayerData.currentMap;
    /**
     * Draw-order list built by buildDrawList and re-sorted on every render.
     */
    private DrawEntry[] drawables;
    /**
     * Rows of this map's warp table: column, row, target map, target column, target row, and the
     * story progress needed to pass.
     */
    private int[][] warps;
    /**
     * The tile the hero stood on when the scene was built; update compares against it before any
     * warp may fire.
     */
    private int startX = PlayerData.heroCol, startY = PlayerData.heroRow;
    private MainMenu gameMenu;
    /**
     * npcs come from the NPC table and monsters from spawn tiles; either stays null when the map
     * has none.
     */
    private MapNpc[] npcs, monsters;

    /**
     * Labels for the seven entries of the in-game menu, handed to MainMenu in enter.
     */
    private static String[] menuNames = {"状态", "装备", "道具", "剑法", "心法", "任务", "系统"};

    /**
     * Number of draw slots: one for the hero plus each NPC and each created monster; buildDrawList
     * sizes drawables from it.
     */
    private int spriteCount = 0;
    private String taskText;
    private boolean hasPendingTalk;
    private String[] pendingTalkLines;
    private int[] encounters;
    private String framePath = "/res/frame.png";
    private boolean positionChanged = false;
    /**
     * Key code fed to mapView.onKeyPressed on each moving tick, set by a key press or chosen from
     * the pointer target.
     */
    private int moveKey;
    private boolean isMoving;
    /**
     * Counts render calls while the entry banner shows and is capped at 50.
     */
    private int introTimer = 0;
    /**
     * Pointer target in map pixels, only meaningful while hasTarget is true.
     */
    private int targetX = 0, targetY = 0;
    private boolean hasTarget = false;

    public MapScene() {
        // The scene's content is loaded later in enter, not here.
        super(new LoadingScreen((byte) 0));
    }

    /**
     * Loads everything in a fixed order: images, chests, NPCs with their dialogue, the tile map,
     * spawns, and only then the draw list, because buildDrawList sizes itself from spriteCount and
     * loadSpawns raises it. Any exception is printed and enter returns early, leaving the later
     * fields unset.
     */
    public final void enter() {
        try {
            // Drops images from the previous scene before the tileset, chest and frame images are
            // loaded.
            ImageCache.clear();
            this.gameMenu = new MainMenu(menuNames);
            this.hero = new MapHero();
            // Counts the hero as the first draw slot.
            ++this.spriteCount;

            // Chests are rebuilt from the table only for a fresh map; otherwise
            // GameState.mapChests is reused with its opened flags intact.
            if (!GameState.mapPopulated) {
                MapData chestData = new MapData();
                int count = 0;
                GameState.mapChests = null;

                // The first pass counts matching chests so the array can be sized exactly, and the
                // second pass fills it using the same test. A table row matches when its column 0
                // is 0, its column 1 is the current map, and openedChests does not hold 1 for row
                // + 1.
                for (int row = 0; row < chestData.chests.length; ++row) {
                    if (chestData.chests[row][0] == 0
                            && chestData.chests[row][1] == PlayerData.currentMap
                            && PlayerData.openedChests.getAmount(row + 1) != 1) {
                        ++count;
                    }
                }

                if (count != 0) {
                    GameState.mapChests = new int[count][];
                    int slot = 0;

                    for (int row = 0; row < chestData.chests.length; ++row) {
                        if (chestData.chests[row][0] == 0
                                && chestData.chests[row][1] == PlayerData.currentMap
                                && PlayerData.openedChests.getAmount(row + 1) != 1) {
                            GameState.mapChests[slot] = new int[chestData.chests[row].length + 1];

                            // the extra last column keeps the table row of the entry
                            for (int col = 0; col < GameState.mapChests[slot].length; ++col) {
                                if (col != GameState.mapChests[slot].length - 1) {
                                    GameState.mapChests[slot][col] = chestData.chests[row][col];
                                } else {
                                    // Example: table row 5 with six columns becomes a seven-column
                                    // entry ending in 5, and opening it later stores 6 in
                                    // openedChests, which the filter above then excludes.
                                    GameState.mapChests[slot][col] = row;
                                }
                            }
                            ++slot;
                        }
                    }
                }
            }

            // The chest image is loaded only when at least one chest entry exists.
            if (GameState.mapChests != null) {
                ImageCache.loadImage(this.mapImagePaths[this.chestImageIndex]);
            }

            MapData data = new MapData();
            ArrayStringParser parser = new ArrayStringParser();
            int npcCount = 0;

            // An NPC row counts when column 2 matches this map and npcStates for the NPC id in
            // column 0 is not 2.
            for (int row = 0; row < data.npcTable.length; ++row) {
                if (data.npcTable[row][2] == this.mapId
                        && PlayerData.npcStates.getAmount(data.npcTable[row][0]) != 2) {
                    ++npcCount;
                }
            }

            if (npcCount != 0) {
                this.npcs = new MapNpc[npcCount];
                int slot = 0;
                this.spriteCount += this.npcs.length;
                // Map-wide dialogue file; each NPC's default lines are sliced from it by the
                // selector in column 6.
                String[] mapTalk = parser.parseEntries("/talk/talkmap" + PlayerData.currentMap);

                for (int row = 0; row < data.npcTable.length; ++row) {
                    if (data.npcTable[row][2] == this.mapId
                            && PlayerData.npcStates.getAmount(data.npcTable[row][0]) != 2) {
                        // Arguments are the slot index, the NPC id from column 0, columns 3 and 4,
                        // and column 1 minus one as a byte.
                        this.npcs[slot] = new MapNpc(slot, data.npcTable[row][0],
                                data.npcTable[row][3],
                                data.npcTable[row][4], (byte) (data.npcTable[row][1] - 1), false);
                        // Column 8 names a talk file, and 0 leaves the NPC with default talk only.
                        // Column 7 chooses the use: a positive or negative value loads one-shot
                        // story talk, and 0 loads a quest script whose second entry starts with
                        // the quest id. Example: stage 5 loads the story talk once progress
                        // reaches 4, and at progress 3 nothing is loaded.
                        if (data.npcTable[row][8] != 0) {
                            int stage = data.npcTable[row][7];
                            if (stage > 0 && PlayerData.quests[0][0] >= stage - 1
                                    || stage < 0 && PlayerData.talkedNpcs.getAmount(data.npcTable[row][0]) != 1) {
                                String[] talk = parser.parseEntries("/talk/talk" + data.npcTable[row][8]);
                                this.npcs[slot].storyTalkPending = true;
                                this.npcs[slot].storyTalk = ArrayStringParser.sliceEntries(talk, "2000", -99999);
                                this.npcs[slot].requiredStage = (short) stage;
                            } else if (stage == 0) {
                                String[] talk = parser.parseEntries("/talk/talk" + data.npcTable[row][8]);
                                this.npcs[slot].questTalk = talk;
                                this.npcs[slot].questId = ArrayStringParser.parseShortArray(talk[1])[0];
                                // Mode 1 is the starting quest mode; onKeyPressed moves it to 2 or
                                // 3 according to quest progress.
                                this.npcs[slot].talkMode = 1;
                            }
                        }

                        this.npcs[slot].defaultTalk =
                                ArrayStringParser.sliceEntries(mapTalk, "2000", data.npcTable[row][6]);
                        // Column 5 set to 1 makes the NPC visible, and GameState.npcToggleMode can
                        // change this later.
                        if (data.npcTable[row][5] == 1) {
                            this.npcs[slot].visible = true;
                        } else {
                            this.npcs[slot].visible = false;
                        }
                        ++slot;
                    }
                }
            }

            ImageCache.loadImage(this.mapImagePaths[data.getTilesetIndex(this.mapId)]);
            // The map's text resource holds the tile grid in hex plus the named sections
            // AnimBlock, AnimArray and AnimInfo, all passed to TileMapView.
            String mapText = parser.readResourceText(data.mapRecords[this.mapId][0]);
            int[] animBlock = ArrayStringParser.parseIntArray(mapText, "AnimBlock");
            int[][] animArray = ArrayStringParser.parseIntMatrix(mapText, "AnimArray");
            int[][] animInfo = ArrayStringParser.parseIntMatrix(mapText, "AnimInfo");
            // The view starts at the hero's saved tile and receives the chest and NPC arrays.
            this.mapView =
                    new TileMapView(ImageCache.getImage(this.mapImagePaths[data.getTilesetIndex(this.mapId)]),
                            ArrayStringParser.parseHexMatrix(mapText), PlayerData.heroCol,
                            PlayerData.heroRow, GameState.mapChests, this.npcs, animBlock, animArray, animInfo);
            this.warps = data.warpTables[this.mapId];
            this.encounters = data.getEncounters(PlayerData.currentMap);
            // Banner state lives in GameState, so the frame image and map name are set up only
            // while the banner has not yet run for this map.
            if (!GameState.mapBannerDone) {
                ImageCache.loadImage(this.framePath);
                GameState.mapName = data.mapRecords[this.mapId][2];
            }

            // loadSpawns must run before buildDrawList because it adds the monsters to
            // spriteCount.
            this.loadSpawns();
            this.buildDrawList();
            // Each story stage takes four entries in the task list, and the fourth one is used: at
            // progress 2 the index is (2 << 2) + 3 = 11. update shows this text when a warp is
            // refused.
            this.taskText = parser.parseEntries("/talk/tasklist")[(PlayerData.quests[0][0] << 2) + 3];
            // A non-zero arrivalTalk[0] requests the dialogue in talk file arrivalTalk[1], which
            // update pushes once the banner is done.
            if (PlayerData.arrivalTalk[0] != 0) {
                this.hasPendingTalk = true;
                this.pendingTalkLines = parser.parseEntries("/talk/talk" + PlayerData.arrivalTalk[1]);
            }

            // Marks the lists as built, so later scenes created for this map reuse GameState's
            // chests and monsters.
            GameState.mapPopulated = true;
            MusicPlayer.play("/mid/0.mid", -1);
            // When flags[3] is 1, the hero is healed by the full max HP on entering.
            if (PlayerData.flags[3] == 1) {
                PlayerData.addHp(PlayerData.computeMaxHp());
            }

            PlayerData.sceneLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Creates one DrawEntry per counted sprite in the layout hero, NPCs, monsters, with sortKey
     * set to each sprite's current row. render later refreshes the keys and reorders the entries,
     * so the index field is what ties an entry back to its sprite. Example: with 2 NPCs and 3
     * monsters, slots 1 and 2 map to npcs[0] and npcs[1], and slots 3 to 5 map to monsters[0] to
     * monsters[2].
     */
    private void buildDrawList() {
        try {
            this.drawables = new DrawEntry[this.spriteCount];

            // slot 0 is the hero, then the NPCs, then the monsters
            for (int i = 0; i < this.drawables.length; ++i) {
                this.drawables[i] = new DrawEntry();
                if (i == 0) {
                    this.drawables[i].kind = 1;
                    this.drawables[i].sortKey = PlayerData.heroRow;
                } else if (i > 0 && this.npcs != null && i <= this.npcs.length) {
                    this.drawables[i].kind = 2;
                    this.drawables[i].sortKey = this.npcs[i - 1].getY(false);
                    this.drawables[i].index = this.npcs[i - 1].index;
                } else if (i > (this.npcs == null ? 0 : this.npcs.length) && this.monsters != null) {
                    int npcCount = this.npcs == null ? 0 : this.npcs.length;
                    this.drawables[i].kind = 3;
                    this.drawables[i].sortKey = this.monsters[i - npcCount - 1].getY(true);
                    this.drawables[i].index = this.monsters[i - npcCount - 1].index;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * On a fresh map, scans the tile grid row by row and records each spawn tile as id, column,
     * row and an encounter flag of 0 in GameState.mapMonsters. On a reused map it keeps that
     * array. In both cases createMonsters builds the sprites.
     */
    private void loadSpawns() {
        try {
            if (!GameState.mapPopulated) {
                int count = 0;

                // tiles whose top byte is 3 are monster spawn points
                for (int row = 0; row < this.mapView.tileMap.length; ++row) {
                    for (int col = 0; col < this.mapView.tileMap[row].length; ++col) {
                        if (this.mapView.tileMap[row][col] >> 24 == 3) {
                            ++count;
                        }
                    }
                }

                if (count != 0) {
                    GameState.mapMonsters = new int[count][4];
                    int slot = 0;

                    for (int row = 0; row < this.mapView.tileMap.length; ++row) {
                        for (int col = 0; col < this.mapView.tileMap[row].length; ++col) {
                            if (this.mapView.tileMap[row][col] >> 24 == 3) {
                                GameState.mapMonsters[slot][0] = slot;
                                GameState.mapMonsters[slot][1] = col;
                                GameState.mapMonsters[slot][2] = row;
                                GameState.mapMonsters[slot][3] = 0;
                                ++slot;
                            }
                        }
                    }

                    this.createMonsters(GameState.mapMonsters.length);
                } else {
                    GameState.mapMonsters = null;
                }
            } else if (GameState.mapPopulated && GameState.mapMonsters != null) {
                this.createMonsters(GameState.mapMonsters.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a sprite only for entries whose column 3 is still 0, so monsters already met are
     * skipped. The array keeps count slots and any unused ones stay null, which render and update
     * check for. spriteCount grows by the number created, not by count.
     */
    private void createMonsters(int count) {
        try {
            this.monsters = new MapNpc[count];
            int slot = 0;

            for (int i = 0; i < GameState.mapMonsters.length; ++i) {
                if (GameState.mapMonsters[i][3] == 0) {
                    this.monsters[slot] = new MapNpc(slot, GameState.mapMonsters[i][0],
                            GameState.mapMonsters[i][1],
                            GameState.mapMonsters[i][2], (byte) 7, true);
                    this.monsters[slot].baseSpeed = UiDraw.randomRange(1, 1);
                    this.monsters[slot].speed = this.monsters[slot].baseSpeed;
                    ++slot;
                }
            }

            this.spriteCount += slot;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Draws in layers: tiles, chests, sprites in row order, the view's overlay, the menu, and the
     * entry banner on top. It also advances monster animation and the banner timer, so both run at
     * the render rate.
     */
    public final void render(Graphics g) {
        this.mapView.render(g);
        UiDraw.resetClip(g);
        if (GameState.mapChests != null) {
            for (int i = 0; i < GameState.mapChests.length; ++i) {
                // Only chests whose column 0 is still 0 are drawn, and opening one sets it to 1.
                // Column 2 is the tile column and column 3 the tile row, turned into screen pixels
                // by tile size, scroll offset and padding, and centred in the tile.
                if (GameState.mapChests[i][0] == 0) {
                    g.drawImage(ImageCache.getImage(this.mapImagePaths[this.chestImageIndex]),
                            GameState.mapChests[i][2] * this.mapView.tileWidth - this.mapView.offsetX
                                    + this.mapView.tileWidth / 2 + this.mapView.padX,
                            GameState.mapChests[i][3] * this.mapView.tileHeight + this.mapView.padY
                                    - this.mapView.offsetY + this.mapView.tileHeight / 2
                                    - this.mapView.extraOffsetY, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }

        // Sort keys are refreshed first because the hero and monsters move between frames.
        for (int i = 0; i < this.drawables.length; ++i) {
            if (this.drawables[i].kind == 1) {
                this.drawables[i].sortKey = PlayerData.heroRow;
            } else if (this.drawables[i].kind == 3) {
                this.drawables[i].sortKey = this.monsters[this.drawables[i].index].getY(true);
            } else if (this.drawables[i].kind == 2) {
                this.drawables[i].sortKey = this.npcs[this.drawables[i].index].getY(false);
            }
        }

        // depth sort by row, swapping the entry fields with XOR
        for (int i = 0; i < this.drawables.length - 1; ++i) {
            for (int j = i + 1; j < this.drawables.length; ++j) {
                // Ascending keys draw rows nearer the top first, so sprites lower on screen cover
                // them. The XOR swap needs i and j to be different entries, which starting j at i
                // + 1 guarantees.
                if (this.drawables[i].sortKey > this.drawables[j].sortKey) {
                    this.drawables[i].sortKey = this.drawables[i].sortKey
                            ^ this.drawables[j].sortKey;
                    this.drawables[j].sortKey = this.drawables[i].sortKey
                            ^ this.drawables[j].sortKey;
                    this.drawables[i].sortKey = this.drawables[i].sortKey
                            ^ this.drawables[j].sortKey;
                    this.drawables[i].kind = this.drawables[i].kind
                            ^ this.drawables[j].kind;
                    this.drawables[j].kind = this.drawables[i].kind
                            ^ this.drawables[j].kind;
                    this.drawables[i].kind = this.drawables[i].kind
                            ^ this.drawables[j].kind;
                    this.drawables[i].index = this.drawables[i].index
                            ^ this.drawables[j].index;
                    this.drawables[j].index = this.drawables[i].index
                            ^ this.drawables[j].index;
                    this.drawables[i].index = this.drawables[i].index
                            ^ this.drawables[j].index;
                }
            }
        }

        for (int i = 0; i < this.drawables.length; ++i) {
            if (this.drawables[i].kind == 1) {
                // The hero is drawn at the view's cursor position rather than at a position
                // derived from PlayerData.
                this.hero.setPosition(this.mapView.cursorScreenX + this.mapView.padX,
                        this.mapView.cursorScreenY + this.mapView.padY);
                this.hero.draw(g);
            } else if (this.drawables[i].kind == 3) {
                int index = this.drawables[i].index;
                // Monsters whose GameState entry has column 3 set to 1 are skipped; update sets
                // that flag when the hero reaches the monster's tile.
                if (this.monsters[index] != null && GameState.mapMonsters[this.monsters[index].id][3] != 1) {
                    // Position is the monster's walked pixel offset plus its home tile turned into
                    // screen space, centred in the tile and raised 4 pixels.
                    this.monsters[index].setPosition(this.monsters[index].walkedX
                                    + this.monsters[index].homeX * this.mapView.tileWidth + this.mapView.padX
                                    - this.mapView.offsetX + this.mapView.tileWidth / 2,
                            this.monsters[index].walkedY
                                    + this.monsters[index].homeY * this.mapView.tileHeight + this.mapView.padY
                                    - this.mapView.offsetY + this.mapView.tileHeight / 2 - 4
                                    - this.mapView.extraOffsetY);
                    // Monsters more than 16 pixels beyond any screen edge are neither drawn nor
                    // animated.
                    if (this.monsters[index].posX >= -16
                            && this.monsters[index].posX < GameCanvas.screenWidth + 16
                            && this.monsters[index].posY >= -16
                            && this.monsters[index].posY < GameCanvas.screenHeight + 16) {
                        MapNpc monster = this.monsters[index];
                        if (monster.visible) {
                            // frameIndex is forced to 0, so only stepFrames changes the image, and
                            // state 0 draws it flipped.
                            int flip = 0;
                            monster.frameIndex = 0;
                            if (monster.state == 0) {
                                flip = 1;
                            }
                            ImageCache.drawFlipped(g,
                                    ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.stepFrames[monster.stepIndex]]),
                                    monster.posX, monster.posY, 0, 0,
                                    -ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.stepFrames[monster.stepIndex]]).getWidth() / 2,
                                    -ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.stepFrames[monster.stepIndex]]).getHeight() / 2,
                                    ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.stepFrames[monster.stepIndex]]).getWidth(),
                                    ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.stepFrames[monster.stepIndex]]).getHeight(),
                                    Graphics.HCENTER | Graphics.VCENTER, flip);
                            // While animating, the step advances on every third render: frameTimer
                            // goes 0, 1, 2, and the third call moves stepIndex and resets the
                            // timer, wrapping stepIndex to 0 after the last frame.
                            if (monster.animating) {
                                if (monster.frameTimer > 1) {
                                    ++monster.stepIndex;
                                    if (monster.stepIndex > monster.stepFrames.length - 1) {
                                        monster.stepIndex = 0;
                                    }

                                    monster.frameTimer = 0;
                                } else {
                                    ++monster.frameTimer;
                                }
                            } else {
                                monster.stepIndex = 0;
                                monster.frameTimer = 0;
                            }
                        }
                    }
                }
            } else if (this.drawables[i].kind == 2) {
                int index = this.drawables[i].index;
                if (this.npcs[index].visible) {
                    // NPCs stand on their home tile, anchored 2 pixels above its bottom edge.
                    this.npcs[index].setPosition(this.npcs[index].homeX * this.mapView.tileWidth + this.mapView.padX
                                    - this.mapView.offsetX + this.mapView.tileWidth / 2,
                            this.npcs[index].homeY * this.mapView.tileHeight + this.mapView.padY
                                    - this.mapView.offsetY + this.mapView.tileHeight - 2
                                    - this.mapView.extraOffsetY);
                    // The cull box reaches 32 pixels past each side, 8 above the top and 64 below
                    // the bottom.
                    if (this.npcs[index].posX >= -32
                            && this.npcs[index].posX <= GameCanvas.screenWidth + 32
                            && this.npcs[index].posY >= -8
                            && this.npcs[index].posY <= GameCanvas.screenHeight + 64) {
                        this.npcs[index].draw(g);
                    }
                }
            }
        }

        this.mapView.drawOverlay(g);
        this.gameMenu.render(g);
        if (!GameState.mapBannerDone) {
            // banner with the map name shown on entering
            int centerX = GameCanvas.screenWidth / 2;
            int centerY = GameCanvas.screenHeight / 2;
            UiDraw.drawNinePatch(g, ImageCache.getImage(this.framePath), centerX, centerY, 96, 64, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(16777215);
            g.drawString(GameState.mapName, centerX, centerY - 15, Graphics.TOP | Graphics.HCENTER);
            // introTimer grows once per render, and after 51 renders it is held at 50 and the
            // banner ends. A key press can end it sooner once introTimer exceeds 5.
            ++this.introTimer;
            if (this.introTimer > 50) {
                this.introTimer = 50;
                GameState.mapBannerDone = true;
            }
        }
    }

    /**
     * Runs one tick in this order: pointer steering, the hero step and warp check, monster
     * movement and collision, battle start, queued NPC visibility changes, then any arrival
     * dialogue. Nothing runs while PlayerData.sceneReady is false, and KeyActions.sceneRunning
     * mirrors that flag for other code.
     */
    public final void update() {
        if (!PlayerData.sceneReady) {
            KeyActions.sceneRunning = false;
        } else {
            KeyActions.sceneRunning = true;
        }

        if (KeyActions.sceneRunning) {
            // Steering picks a key from the target, X first and then Y, so when both differ the Y
            // key wins and the hero moves vertically until the row lines up. When less than one
            // step remains, the target is moved to exactly one step away so the position lands on
            // it and the equality test below can end the move. Example: pixelX 40, stepSize 8 and
            // targetX 45 give targetX 48.
            if (this.hasTarget) {
                this.isMoving = true;
                if (this.mapView.getPixelX() < this.targetX) {
                    this.moveKey = 32;
                    if (this.mapView.getPixelX()
                            + this.mapView.stepSize > this.targetX) {
                        this.targetX =
                                this.mapView.getPixelX() + this.mapView.stepSize;
                    }
                }

                if (this.mapView.getPixelX() > this.targetX) {
                    this.moveKey = 8;
                    if (this.mapView.getPixelX()
                            - this.mapView.stepSize < this.targetX) {
                        this.targetX =
                                this.mapView.getPixelX() - this.mapView.stepSize;
                    }
                }

                if (this.mapView.getPixelY() < this.targetY) {
                    this.moveKey = 128;
                    if (this.mapView.getPixelY()
                            + this.mapView.stepSize > this.targetY) {
                        this.targetY =
                                this.mapView.getPixelY() + this.mapView.stepSize;
                    }
                }

                if (this.mapView.getPixelY() > this.targetY) {
                    this.moveKey = 2;
                    if (this.mapView.getPixelY()
                            - this.mapView.stepSize < this.targetY) {
                        this.targetY =
                                this.mapView.getPixelY() - this.mapView.stepSize;
                    }
                }

                if (this.mapView.getPixelY() == this.targetY
                        && this.mapView.getPixelX() == this.targetX) {
                    this.hasTarget = false;
                    this.isMoving = false;
                    this.hero.direction = -1;
                    this.hero.animating = false;
                } else {
                    // Pointer keys map to hero states as 2 to state 2, 128 to 3, 8 to 1 and 32 to
                    // 0, the same states onKeyPressed sets for actions 0 to 3.
                    if (this.moveKey == 2) {
                        this.hero.state = 2;
                    } else if (this.moveKey == 128) {
                        this.hero.state = 3;
                    } else if (this.moveKey == 8) {
                        this.hero.state = 1;
                    } else if (this.moveKey == 32) {
                        this.hero.state = 0;
                    }

                    this.hero.direction = this.hero.state;
                    this.hero.animating = true;
                }
            }

            // A direction of -1 means the hero stands still; a key release or resetMove sets it.
            if (this.hero.direction == -1) {
                this.isMoving = false;
            } else {
                this.isMoving = true;
            }

            if (this.isMoving) {
                // The view performs the step, and the hero's tile is then copied back into
                // PlayerData.
                this.mapView.onKeyPressed(this.moveKey);
                PlayerData.heroCol = this.mapView.getCol();
                PlayerData.heroRow = this.mapView.getRow();
                // tiles whose top byte is 2 are warp points
                boolean onWarpTile =
                        this.mapView.tileMap[this.mapView.getRow()][this.mapView.getCol()] >> 24 == 2;

                // Warps need positionChanged, which is set here once the hero's column or row
                // differs from the tile the scene started on.
                if (!this.positionChanged && PlayerData.heroCol != this.startX
                        || PlayerData.heroRow != this.startY) {
                    this.positionChanged = true;
                }

                if (onWarpTile && this.positionChanged) {
                    for (int i = 0; i < this.warps.length; ++i) {
                        if (this.warps[i][0] == this.mapView.getCol()
                                && this.warps[i][1] == this.mapView.getRow()) {
                            // A warp passes when story progress quests[0][0] reaches column 5. It
                            // stores the destination in PlayerData, clears the populated and
                            // banner flags so the next scene rebuilds its lists, and replaces the
                            // whole stack with a new MapScene.
                            if (PlayerData.quests[0][0] >= this.warps[i][5]) {
                                PlayerData.heroCol = this.warps[i][3];
                                PlayerData.heroRow = this.warps[i][4];
                                PlayerData.currentMap = this.warps[i][2];
                                PlayerData.heroFacing = this.hero.state;
                                GameState.mapPopulated = false;
                                GameState.mapBannerDone = false;
                                SceneStack.resetTo(new MapScene());
                                break;
                            }

                            // not far enough in the story: step back and show the task
                            String[] lines = new String[]{"-1", this.taskText};
                            // The hero is turned to the opposite state (0 and 1 swap, 2 and 3
                            // swap) and the view is moved one stepSize with the matching code.
                            // Movement then stops before the task dialog opens.
                            switch (this.hero.state) {
                                case 0:
                                    this.mapView.move((byte) 1, this.mapView.stepSize);
                                    this.hero.state = 1;
                                    break;
                                case 1:
                                    this.mapView.move((byte) 0, this.mapView.stepSize);
                                    this.hero.state = 0;
                                    break;
                                case 2:
                                    this.mapView.move((byte) 3, this.mapView.stepSize);
                                    this.hero.state = 3;
                                    break;
                                case 3:
                                    this.mapView.move((byte) 2, this.mapView.stepSize);
                                    this.hero.state = 2;
                                    break;
                                default:
                                    break;
                            }

                            this.resetMove();
                            SceneStack.navigate(new TaskDialog(lines, true));
                            break;
                        }
                    }
                }
            }

            // Monsters move only after the banner has ended and while neither the menu nor a
            // dialog is open, but the tile check still runs every tick.
            if (KeyActions.sceneRunning && GameState.mapBannerDone && this.monsters != null) {
                for (int i = 0; i < this.monsters.length; ++i) {
                    if (this.monsters[i] != null && GameState.mapMonsters[this.monsters[i].id][3] != 1) {
                        if (KeyActions.sceneRunning && !this.gameMenu.visible && !KeyActions.dialogOpen) {
                            this.monsters[i].updateMovement(this.mapView);
                        }

                        // Reaching the hero's tile marks the monster as met in GameState and
                        // requests a battle within this same tick.
                        if (this.monsters[i].getX(true) == PlayerData.heroCol
                                && this.monsters[i].getY(true) == PlayerData.heroRow) {
                            GameState.mapMonsters[this.monsters[i].id][3] = 1;
                            GameState.encounterState = 1;
                        }
                    }
                }
            }

            if (GameState.encounterState == 1) {
                // Each pass walks the pairs in order and takes the first enemy whose roll is below
                // its chance, so earlier pairs are favoured, and passes repeat until every slot is
                // filled. Example: with pairs (7, 30) and (9, 100), enemy 7 is taken when its roll
                // is under 30, otherwise enemy 9 when a fresh roll is under 100.
                GameState.battleEnemies = new int[UiDraw.randomRange(1, 2)];
                int filled = 0;

                // encounters holds pairs of (enemy, chance)
                while (filled < GameState.battleEnemies.length) {
                    for (int i = 0; i < this.encounters.length; i += 2) {
                        if (UiDraw.randomRange(0, 100) < this.encounters[i + 1]) {
                            GameState.battleEnemies[filled] = this.encounters[i];
                            ++filled;
                            break;
                        }
                    }
                }

                // Moves encounterState on from 1 so the battle starts only once, then replaces the
                // stack with BattleScene.
                GameState.encounterState = 2;
                SceneStack.resetTo(new BattleScene());
            }

            // Other code requests NPC changes through GameState: mode 1 hides and mode 2 shows the
            // listed ids, changing at most one matching NPC per id. The request is cleared after
            // this tick.
            if (GameState.npcToggleMode != 0) {
                if (GameState.npcToggleMode == 1 && this.npcs != null) {
                    for (int i = 0; i < GameState.toggledNpcIds.length; ++i) {
                        for (int j = 0; j < this.npcs.length; ++j) {
                            if (this.npcs[j].visible
                                    && this.npcs[j].id == GameState.toggledNpcIds[i]) {
                                this.npcs[j].visible = false;
                                break;
                            }
                        }
                    }
                }

                if (GameState.npcToggleMode == 2 && this.npcs != null) {
                    for (int i = 0; i < GameState.toggledNpcIds.length; ++i) {
                        for (int j = 0; j < this.npcs.length; ++j) {
                            if (!this.npcs[j].visible
                                    && this.npcs[j].id == GameState.toggledNpcIds[i]) {
                                this.npcs[j].visible = true;
                                break;
                            }
                        }
                    }
                }

                GameState.toggledNpcIds = null;
                GameState.npcToggleMode = 0;
            }

            // The arrival dialogue waits until the banner has finished and is pushed only once.
            if (this.hasPendingTalk && GameState.mapBannerDone) {
                SceneStack.push(new TaskDialog(this.pendingTalkLines, false));
                this.hasPendingTalk = false;
            }
        }
    }

    /**
     * Converts a screen tap into map pixels by adding the scroll offset and removing the padding,
     * then clamps it between 0 and the top-left corner of the last tile in each direction; update
     * steers toward it. Example: a tap at x 100 with offsetX 64 and padX 4 gives targetX 160.
     */
    public final void onPointerPressed(int x, int y) {
        this.targetX = x + this.mapView.offsetX - this.mapView.padX;
        this.targetY = y + this.mapView.offsetY - this.mapView.padY;
        if (this.targetX < 0) {
            this.targetX = 0;
        }

        if (this.targetX > (this.mapView.tileMap[0].length - 1) * this.mapView.tileWidth) {
            this.targetX = (this.mapView.tileMap[0].length - 1) * this.mapView.tileWidth;
        }

        if (this.targetY < 0) {
            this.targetY = 0;
        }

        if (this.targetY > (this.mapView.tileMap.length - 1) * this.mapView.tileHeight) {
            this.targetY = (this.mapView.tileMap.length - 1) * this.mapView.tileHeight;
        }

        this.hasTarget = true;
    }

    /**
     * Any key cancels pointer steering. While the banner shows, keys only dismiss it, once
     * introTimer exceeds 5, and an open menu takes every key. Otherwise actions 0 to 3 start
     * walking in hero states 2, 3, 1 and 0, action 4 opens the menu and action 6 interacts with
     * the facing tile; none of this happens while an arrival talk is pending or the scene is not
     * ready.
     */
    public final void onKeyPressed(int keyCode) {
        this.hasTarget = false;
        if (!GameState.mapBannerDone) {
            if (this.introTimer > 5) {
                GameState.mapBannerDone = true;
                return;
            }
        } else {
            if (this.gameMenu.visible) {
                this.gameMenu.onKeyPressed(keyCode);
                return;
            }
            if (!this.hasPendingTalk && PlayerData.sceneReady) {
                this.isMoving = true;
                this.moveKey = keyCode;
                switch (KeyActions.keyToAction(this.moveKey)) {
                    case 0:
                        this.hero.state = 2;
                        this.hero.animating = true;
                        this.hero.direction = this.hero.state;
                        break;
                    case 1:
                        this.hero.state = 3;
                        this.hero.animating = true;
                        this.hero.direction = this.hero.state;
                        break;
                    case 2:
                        this.hero.state = 1;
                        this.hero.direction = this.hero.state;
                        this.hero.animating = true;
                        break;
                    case 3:
                        this.hero.state = 0;
                        this.hero.direction = this.hero.state;
                        this.hero.animating = true;
                        break;
                    default:
                        break;
                }

                if (this.hero.direction != -1) {
                    this.hero.frameTimer = 2;
                }

                PlayerData.heroFacing = this.hero.state;
                if (!this.gameMenu.visible
                        && KeyActions.keyToAction(keyCode) == 4) {
                    this.gameMenu.visible = true;
                }

                if (KeyActions.keyToAction(keyCode) == 6) {
                    int chestIndex = 0;
                    int npcIndex = 0;
                    // look at the tile the hero is facing
                    switch (this.hero.state) {
                        // State 0 looks one column right, 1 one column left, 2 one row up and 3
                        // one row down; a lookup result of -1 means nothing is there.
                        case 0:
                            chestIndex = this.mapView.getChestIndex(this.mapView.getCol() + 1, this.mapView.getRow());
                            npcIndex = this.mapView.getNpcIndex(this.mapView.getCol() + 1, this.mapView.getRow());
                            break;
                        case 1:
                            chestIndex = this.mapView.getChestIndex(this.mapView.getCol() - 1, this.mapView.getRow());
                            npcIndex = this.mapView.getNpcIndex(this.mapView.getCol() - 1, this.mapView.getRow());
                            break;
                        case 2:
                            chestIndex = this.mapView.getChestIndex(this.mapView.getCol(), this.mapView.getRow() - 1);
                            npcIndex = this.mapView.getNpcIndex(this.mapView.getCol(), this.mapView.getRow() - 1);
                            break;
                        case 3:
                            chestIndex = this.mapView.getChestIndex(this.mapView.getCol(), this.mapView.getRow() + 1);
                            npcIndex = this.mapView.getNpcIndex(this.mapView.getCol(), this.mapView.getRow() + 1);
                            break;
                        default:
                            break;
                    }

                    // The whole chest is checked before anything is granted. The first loop builds
                    // the message and stops at the first part that would exceed a cap: money over
                    // 99999 or a stack over 99. The second loop adds the parts only if all of them
                    // fit, so a chest is taken whole or not at all. Ids below 100 go to items and
                    // all others to gear.
                    if (chestIndex != -1) {
                        IntArrayBox chest = new IntArrayBox(GameState.mapChests[chestIndex]);
                        ItemTable items = new ItemTable();
                        String[] lines = new String[]{"-1", "获得"};
                        boolean canTake = true;

                        // contents are pairs of (item, amount) from index 4; item 0 is money
                        for (int slot = 4; slot < chest.values.length - 1; slot += 2) {
                            // Example: an entry [0, map, col, row, 0, 500, 12, 3, tableRow] grants
                            // 500 money and 3 of item 12; the loop stops before the last column
                            // because slot + 1 must stay below it.
                            if (chest.values[slot] == 0) {
                                if (slot != 4) {
                                    lines[1] = lines[1] + "\n";
                                }

                                if (PlayerData.getMoney() + chest.values[slot + 1] > 99999) {
                                    lines[1] = "金钱已达到最大";
                                    canTake = false;
                                    break;
                                }

                                lines[1] = lines[1] + "金钱+" + chest.values[slot + 1];
                            } else {
                                if (slot != 4) {
                                    lines[1] = lines[1] + "\n";
                                }

                                if (chest.values[slot] < 100) {
                                    if (PlayerData.items.getAmount(chest.values[slot])
                                            + chest.values[slot + 1] > 99) {
                                        lines[1] = "宝箱里放着" + chest.values[slot + 1] + "个"
                                                + items.getItemName(chest.values[slot])
                                                + ",可是你拿不下了...";
                                        canTake = false;
                                    }
                                } else if (PlayerData.gear.getAmount(chest.values[slot])
                                        + chest.values[slot + 1] > 99) {
                                    canTake = false;
                                }

                                if (!canTake) {
                                    lines[1] = "宝箱里放着" + chest.values[slot + 1] + "个"
                                            + items.getItemName(chest.values[slot])
                                            + "\n可是你拿不下了...";
                                    break;
                                }

                                lines[1] = lines[1] + items.getItemName(chest.values[slot])
                                        + chest.values[slot + 1] + "个";
                            }
                        }

                        if (canTake) {
                            for (int slot = 4; slot < chest.values.length - 1; slot += 2) {
                                if (chest.values[slot] == 0) {
                                    PlayerData.addMoney(chest.values[slot + 1]);
                                } else if (chest.values[slot] < 100) {
                                    PlayerData.items.add(chest.values[slot], chest.values[slot + 1]);
                                } else {
                                    PlayerData.gear.add(chest.values[slot], chest.values[slot + 1]);
                                }
                            }
                            // lines[0] records whether the chest was emptied. Only then is it
                            // added to openedChests under its table row plus one and flagged 1 so
                            // render hides it, and the dialog always receives "-1".
                            lines[0] = "-1";
                        } else {
                            lines[0] = "0";
                        }

                        if (!lines[0].equals("0")) {
                            PlayerData.openedChests.add(GameState.mapChests[chestIndex][GameState.mapChests[chestIndex].length - 1]
                                    + 1, 1);
                            GameState.mapChests[chestIndex][0] = 1;
                        } else {
                            lines[0] = "-1";
                        }

                        this.resetMove();
                        SceneStack.push(new TaskDialog(lines));
                    }

                    // The NPC's default lines are replaced by story talk when its stage matches,
                    // and by quest lines when it has a quest mode.
                    if (npcIndex != -1) {
                        this.resetMove();
                        String[] lines = this.npcs[npcIndex].defaultTalk;
                        // A positive stage shows its talk once, when progress equals the stage
                        // minus one. A negative stage shows once progress reaches its magnitude
                        // and is recorded in talkedNpcs so it never repeats. Example: stage -3
                        // plays at progress 3 or later, once.
                        if (this.npcs[npcIndex].storyTalkPending
                                && this.npcs[npcIndex].requiredStage - 1 == PlayerData.quests[0][0]
                                || this.npcs[npcIndex].requiredStage < 0
                                && PlayerData.quests[0][0] >= -this.npcs[npcIndex].requiredStage
                                && PlayerData.talkedNpcs.getAmount(this.npcs[npcIndex].id) != 1) {
                            if (this.npcs[npcIndex].requiredStage < 0) {
                                PlayerData.talkedNpcs.add(this.npcs[npcIndex].id, 1);
                            }

                            lines = this.npcs[npcIndex].storyTalk;
                            this.npcs[npcIndex].storyTalkPending = false;
                        }

                        if (this.npcs[npcIndex].talkMode != 0) {
                            MapNpc npc = this.npcs[npcIndex];
                            // When quests[1][0] is 2, the count in quests[1][3] is refreshed from
                            // the number of items held with id quests[1][1], capped at
                            // quests[1][2].
                            if (PlayerData.quests[1][0] == 2) {
                                PlayerData.quests[1][3] =
                                        (short) PlayerData.items.getAmount(PlayerData.quests[1][1]);
                                if (PlayerData.quests[1][3] > PlayerData.quests[1][2]) {
                                    PlayerData.quests[1][3] = PlayerData.quests[1][2];
                                }
                            }

                            // A quests[1][0] of 0 sets mode 1. A match with the NPC's questId sets
                            // mode 3 when the count has reached quests[1][2], and mode 2
                            // otherwise. For any other value the mode is left as it was.
                            if (PlayerData.quests[1][0] == 0) {
                                npc.talkMode = 1;
                            } else if (PlayerData.quests[1][0] == npc.questId) {
                                if (PlayerData.quests[1][3] == PlayerData.quests[1][2]) {
                                    npc.talkMode = 3;
                                } else {
                                    npc.talkMode = 2;
                                }
                            }

                            String[] questLines;
                            switch (npc.talkMode) {
                                case 1:
                                    questLines = ArrayStringParser.sliceEntries(npc.questTalk, "2000", -1);
                                    break;
                                case 2:
                                    questLines = ArrayStringParser.sliceEntries(npc.questTalk, "2000", 2);
                                    break;
                                case 3:
                                    questLines = ArrayStringParser.sliceEntries(npc.questTalk, "2000", 3);
                                    break;
                                default:
                                    questLines = null;
                                    break;
                            }
                            lines = questLines;
                        }

                        // The backdrop is sized to the screen before navigating to the dialog.
                        SceneStack.createBackdrop(GameCanvas.screenWidth, GameCanvas.screenHeight);
                        SceneStack.navigate(new TaskDialog(lines, true));
                    }
                }
            }
        }
    }

    /**
     * Stops both pointer steering and key walking; it is called here before each dialog opens.
     */
    private void resetMove() {
        this.hasTarget = false;
        this.isMoving = false;
        this.hero.animating = false;
        this.hero.direction = -1;
    }

    /**
     * Maps the released key to a hero state the same way onKeyPressed does and stops walking only
     * if it matches the current state, so releasing an earlier key after turning keeps the hero
     * going.
     */
    public final void onKeyReleased(int keyCode) {
        if (PlayerData.sceneReady) {
            int direction = -1;
            switch (KeyActions.keyToAction(keyCode)) {
                case 0:
                    direction = 2;
                    break;
                case 1:
                    direction = 3;
                    break;
                case 2:
                    direction = 1;
                    break;
                case 3:
                    direction = 0;
                    break;
                default:
                    break;
            }

            if (direction == this.hero.state) {
                this.hero.direction = -1;
                this.hero.animating = false;
            }
        }
    }
}
