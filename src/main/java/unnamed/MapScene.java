package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class MapScene extends Layer {

    private StateHolder hero;
    private TileMapView mapView;
    private String[] mapImagePaths = {"/res/map/0.png", "/res/map/1.png",
            "/res/map/2.png", "/res/map/3.png", "/res/map/4.png", "/res/map/5.png",
            "/res/map/6.png", "/res/map/7.png", "/res/map/item.png"};
    private byte mapImageIndex = 8;
    private int mapId = PlayerData.currentMap;
    private DrawEntry[] drawables;
    private int[][] warps;
    private int startX = PlayerData.heroCol, startY = PlayerData.heroRow;
    private MainMenu dialogBox;
    private MapNpc[] npcs, monsters;

    private static String[] menuNames = {"状态", "装备", "道具", "剑法", "心法", "任务", "系统"};

    private int spriteCount = 0;
    private String taskText;
    private boolean hasPendingTalk;
    private String[] pendingTalkLines;
    private int[] spawnTable;
    private String framePath = "/res/frame.png";
    private boolean positionChanged = false;
    private int phase;
    private boolean isAutoPlay;
    private int introTimer = 0;
    private int targetX = 0, targetY = 0;
    private boolean hasTarget = false;

    public MapScene() {
        super(new LoadingScreen((byte) 0));
    }

    public final void enter() {
        try {
            ImageCache.clear();
            this.dialogBox = new MainMenu(menuNames);
            this.hero = new StateHolder();
            ++this.spriteCount;

            if (!GameState.soundOn) {
                MapData stats = new MapData();
                int count = 0;
                GameState.entries = null;

                for (int row = 0; row < stats.mapStats.length; ++row) {
                    if (stats.mapStats[row][0] == 0
                            && stats.mapStats[row][1] == PlayerData.currentMap
                            && PlayerData.openedChests.getAmount(row + 1) != 1) {
                        ++count;
                    }
                }

                if (count != 0) {
                    GameState.entries = new int[count][];
                    int slot = 0;

                    for (int row = 0; row < stats.mapStats.length; ++row) {
                        if (stats.mapStats[row][0] == 0
                                && stats.mapStats[row][1] == PlayerData.currentMap
                                && PlayerData.openedChests.getAmount(row + 1) != 1) {
                            GameState.entries[slot] = new int[stats.mapStats[row].length + 1];

                            // the extra last column keeps the table row of the entry
                            for (int col = 0; col < GameState.entries[slot].length; ++col) {
                                if (col != GameState.entries[slot].length - 1) {
                                    GameState.entries[slot][col] = stats.mapStats[row][col];
                                } else {
                                    GameState.entries[slot][col] = row;
                                }
                            }
                            ++slot;
                        }
                    }
                }
            }

            if (GameState.entries != null) {
                ImageCache.loadImage(this.mapImagePaths[this.mapImageIndex]);
            }

            MapData data = new MapData();
            ArrayStringParser parser = new ArrayStringParser();
            int npcCount = 0;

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
                String[] mapTalk = parser.parseEntries("/talk/talkmap" + PlayerData.currentMap);

                for (int row = 0; row < data.npcTable.length; ++row) {
                    if (data.npcTable[row][2] == this.mapId
                            && PlayerData.npcStates.getAmount(data.npcTable[row][0]) != 2) {
                        this.npcs[slot] = new MapNpc(slot, data.npcTable[row][0],
                                data.npcTable[row][3],
                                data.npcTable[row][4], (byte) (data.npcTable[row][1] - 1), false);
                        if (data.npcTable[row][8] != 0) {
                            int stage = data.npcTable[row][7];
                            if (stage > 0 && PlayerData.quests[0][0] >= stage - 1
                                    || stage < 0 && PlayerData.talkedNpcs.getAmount(data.npcTable[row][0]) != 1) {
                                String[] talk = parser.parseEntries("/talk/talk" + data.npcTable[row][8]);
                                this.npcs[slot].pendingTalk = true;
                                new ArrayStringParser();
                                this.npcs[slot].altTalk = ArrayStringParser.sliceEntries(talk, "2000", -99999);
                                this.npcs[slot].requiredStage = (short) stage;
                            } else if (stage == 0) {
                                String[] talk = parser.parseEntries("/talk/talk" + data.npcTable[row][8]);
                                this.npcs[slot].talk = talk;
                                new ArrayStringParser();
                                this.npcs[slot].questValue = ArrayStringParser.parseShortArray(talk[1])[0];
                                this.npcs[slot].talkMode = 1;
                            }
                        }

                        this.npcs[slot].defaultText =
                                ArrayStringParser.sliceEntries(mapTalk, "2000", data.npcTable[row][6]);
                        if (data.npcTable[row][5] == 1) {
                            this.npcs[slot].visible = true;
                        } else {
                            this.npcs[slot].visible = false;
                        }
                        ++slot;
                    }
                }
            }

            ImageCache.loadImage(this.mapImagePaths[data.getMapLevel(this.mapId)]);
            String mapText = parser.readResourceText(data.mapRecords[this.mapId][0]);
            int[] animBlock = ArrayStringParser.parseIntArray(mapText, "AnimBlock");
            int[][] animArray = ArrayStringParser.parseIntMatrix(mapText, "AnimArray");
            int[][] animInfo = ArrayStringParser.parseIntMatrix(mapText, "AnimInfo");
            this.mapView =
                    new TileMapView(ImageCache.getImage(this.mapImagePaths[data.getMapLevel(this.mapId)]),
                            ArrayStringParser.parseHexMatrix(mapText.toString()), PlayerData.heroCol,
                            PlayerData.heroRow, GameState.entries, this.npcs, animBlock, animArray, animInfo);
            this.warps = data.spawnTables[this.mapId];
            this.spawnTable = data.findWarp(PlayerData.currentMap);
            if (!GameState.loaded) {
                ImageCache.loadImage(this.framePath);
                GameState.playerName = data.mapRecords[this.mapId][2];
            }

            this.loadSpawns();
            this.buildDrawList();
            this.taskText = parser.parseEntries("/talk/tasklist")[(PlayerData.quests[0][0] << 2) + 3];
            if (PlayerData.arrivalTalk[0] != 0) {
                this.hasPendingTalk = true;
                this.pendingTalkLines = parser.parseEntries("/talk/talk" + PlayerData.arrivalTalk[1]);
            }

            GameState.soundOn = true;
            MusicPlayer.play("/mid/0.mid", -1);
            if (PlayerData.flags[3] == 1) {
                PlayerData.addHp(PlayerData.computeMaxHp());
            }

            PlayerData.sceneLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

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

    private void loadSpawns() {
        try {
            if (!GameState.soundOn) {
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
                    GameState.grid = new int[count][4];
                    int slot = 0;

                    for (int row = 0; row < this.mapView.tileMap.length; ++row) {
                        for (int col = 0; col < this.mapView.tileMap[row].length; ++col) {
                            if (this.mapView.tileMap[row][col] >> 24 == 3) {
                                GameState.grid[slot][0] = slot;
                                GameState.grid[slot][1] = col;
                                GameState.grid[slot][2] = row;
                                GameState.grid[slot][3] = 0;
                                ++slot;
                            }
                        }
                    }

                    this.createMonsters(GameState.grid.length);
                } else {
                    GameState.grid = null;
                }
            } else if (GameState.soundOn && GameState.grid != null) {
                this.createMonsters(GameState.grid.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createMonsters(int count) {
        try {
            this.monsters = new MapNpc[count];
            int slot = 0;

            for (int i = 0; i < GameState.grid.length; ++i) {
                if (GameState.grid[i][3] == 0) {
                    this.monsters[slot] = new MapNpc(slot, GameState.grid[i][0],
                            GameState.grid[i][1],
                            GameState.grid[i][2], (byte) 7, true);
                    this.monsters[slot].offsetX = UiDraw.randomRange(1, 1);
                    this.monsters[slot].offsetY = this.monsters[slot].offsetX;
                    ++slot;
                }
            }

            this.spriteCount += slot;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void render(Graphics g) {
        this.mapView.render(g);
        UiDraw.resetClip(g);
        if (GameState.entries != null) {
            for (int i = 0; i < GameState.entries.length; ++i) {
                if (GameState.entries[i][0] == 0) {
                    g.drawImage(ImageCache.getImage(this.mapImagePaths[this.mapImageIndex]),
                            GameState.entries[i][2] * this.mapView.tileWidth - this.mapView.offsetX
                                    + this.mapView.tileWidth / 2 + this.mapView.padX,
                            GameState.entries[i][3] * this.mapView.tileHeight + this.mapView.padY
                                    - this.mapView.offsetY + this.mapView.tileHeight / 2
                                    - this.mapView.extraOffsetY, 3);
                }
            }
        }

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
                this.hero.setPosition(this.mapView.cursorScreenX + this.mapView.padX,
                        this.mapView.cursorScreenY + this.mapView.padY);
                this.hero.draw(g);
            } else if (this.drawables[i].kind == 3) {
                int index = this.drawables[i].index;
                if (this.monsters[index] != null && GameState.grid[this.monsters[index].id][3] != 1) {
                    this.monsters[index].setPosition(this.monsters[index].extra
                                    + this.monsters[index].homeX * this.mapView.tileWidth + this.mapView.padX
                                    - this.mapView.offsetX + this.mapView.tileWidth / 2,
                            this.monsters[index].tick
                                    + this.monsters[index].homeY * this.mapView.tileHeight + this.mapView.padY
                                    - this.mapView.offsetY + this.mapView.tileHeight / 2 - 4
                                    - this.mapView.extraOffsetY);
                    if (this.monsters[index].posX >= -16
                            && this.monsters[index].posX < GameCanvas.screenWidth + 16
                            && this.monsters[index].posY >= -16
                            && this.monsters[index].posY < GameCanvas.screenHeight + 16) {
                        MapNpc monster = this.monsters[index];
                        if (monster.visible) {
                            int flip = 0;
                            monster.frameIndex = 0;
                            if (monster.state == 0) {
                                flip = 1;
                            }
                            ImageCache.drawFlipped(g,
                                    ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.steps[monster.stepIndex]]),
                                    monster.posX, monster.posY, 0, 0,
                                    -ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.steps[monster.stepIndex]]).getWidth() / 2,
                                    -ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.steps[monster.stepIndex]]).getHeight() / 2,
                                    ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.steps[monster.stepIndex]]).getWidth(),
                                    ImageCache.getImage(monster.framePaths[monster.frameIndex
                                            + monster.steps[monster.stepIndex]]).getHeight(),
                                    3, flip);
                            if (monster.animating) {
                                if (monster.frameTimer > 1) {
                                    ++monster.stepIndex;
                                    if (monster.stepIndex > monster.steps.length - 1) {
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
                    this.npcs[index].setPosition(this.npcs[index].homeX * this.mapView.tileWidth + this.mapView.padX
                                    - this.mapView.offsetX + this.mapView.tileWidth / 2,
                            this.npcs[index].homeY * this.mapView.tileHeight + this.mapView.padY
                                    - this.mapView.offsetY + this.mapView.tileHeight - 2
                                    - this.mapView.extraOffsetY);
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
        this.dialogBox.render(g);
        if (!GameState.loaded) {
            // banner with the map name shown on entering
            int centerX = GameCanvas.screenWidth / 2;
            int centerY = GameCanvas.screenHeight / 2;
            UiDraw.drawNinePatch(g, ImageCache.getImage(this.framePath), centerX, centerY, 96, 64, 3);
            g.setColor(16777215);
            g.drawString(GameState.playerName, centerX, centerY - 15, 17);
            ++this.introTimer;
            if (this.introTimer > 50) {
                this.introTimer = 50;
                GameState.loaded = true;
            }
        }
    }

    public final void update() {
        if (!PlayerData.sceneReady) {
            KeyActions.musicEnabled = false;
        } else {
            KeyActions.musicEnabled = true;
        }

        if (KeyActions.musicEnabled) {
            if (this.hasTarget) {
                this.isAutoPlay = true;
                if (this.mapView.getPixelX() < this.targetX) {
                    this.phase = 32;
                    if (this.mapView.getPixelX()
                            + this.mapView.margin > this.targetX) {
                        this.targetX =
                                this.mapView.getPixelX() + this.mapView.margin;
                    }
                }

                if (this.mapView.getPixelX() > this.targetX) {
                    this.phase = 8;
                    if (this.mapView.getPixelX()
                            - this.mapView.margin < this.targetX) {
                        this.targetX =
                                this.mapView.getPixelX() - this.mapView.margin;
                    }
                }

                if (this.mapView.getPixelY() < this.targetY) {
                    this.phase = 128;
                    if (this.mapView.getPixelY()
                            + this.mapView.margin > this.targetY) {
                        this.targetY =
                                this.mapView.getPixelY() + this.mapView.margin;
                    }
                }

                if (this.mapView.getPixelY() > this.targetY) {
                    this.phase = 2;
                    if (this.mapView.getPixelY()
                            - this.mapView.margin < this.targetY) {
                        this.targetY =
                                this.mapView.getPixelY() - this.mapView.margin;
                    }
                }

                if (this.mapView.getPixelY() == this.targetY
                        && this.mapView.getPixelX() == this.targetX) {
                    this.hasTarget = false;
                    this.isAutoPlay = false;
                    this.hero.direction = -1;
                    this.hero.animating = false;
                } else {
                    if (this.phase == 2) {
                        this.hero.state = 2;
                    } else if (this.phase == 128) {
                        this.hero.state = 3;
                    } else if (this.phase == 8) {
                        this.hero.state = 1;
                    } else if (this.phase == 32) {
                        this.hero.state = 0;
                    }

                    this.hero.direction = this.hero.state;
                    this.hero.animating = true;
                }
            }

            if (this.hero.direction == -1) {
                this.isAutoPlay = false;
            } else {
                this.isAutoPlay = true;
            }

            if (this.isAutoPlay) {
                this.mapView.onKeyPressed(this.phase);
                PlayerData.heroCol = this.mapView.getCol();
                PlayerData.heroRow = this.mapView.getRow();
                // tiles whose top byte is 2 are warp points
                boolean onWarpTile =
                        this.mapView.tileMap[this.mapView.getRow()][this.mapView.getCol()] >> 24 == 2;

                if (!this.positionChanged && PlayerData.heroCol != this.startX
                        || PlayerData.heroRow != this.startY) {
                    this.positionChanged = true;
                }

                if (onWarpTile && this.positionChanged) {
                    for (int i = 0; i < this.warps.length; ++i) {
                        if (this.warps[i][0] == this.mapView.getCol()
                                && this.warps[i][1] == this.mapView.getRow()) {
                            if (PlayerData.quests[0][0] >= this.warps[i][5]) {
                                PlayerData.heroCol = this.warps[i][3];
                                PlayerData.heroRow = this.warps[i][4];
                                PlayerData.currentMap = this.warps[i][2];
                                PlayerData.heroFacing = this.hero.state;
                                GameState.soundOn = false;
                                GameState.loaded = false;
                                SceneStack.resetTo(new MapScene());
                                break;
                            }

                            // not far enough in the story: step back and show the task
                            String[] lines = new String[]{"-1", this.taskText};
                            switch (this.hero.state) {
                                case 0:
                                    this.mapView.move((byte) 1, this.mapView.margin);
                                    this.hero.state = 1;
                                    break;
                                case 1:
                                    this.mapView.move((byte) 0, this.mapView.margin);
                                    this.hero.state = 0;
                                    break;
                                case 2:
                                    this.mapView.move((byte) 3, this.mapView.margin);
                                    this.hero.state = 3;
                                    break;
                                case 3:
                                    this.mapView.move((byte) 2, this.mapView.margin);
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

            if (KeyActions.musicEnabled && GameState.loaded && this.monsters != null) {
                for (int i = 0; i < this.monsters.length; ++i) {
                    if (this.monsters[i] != null && GameState.grid[this.monsters[i].id][3] != 1) {
                        if (KeyActions.musicEnabled && !this.dialogBox.visible && !KeyActions.paused) {
                            this.monsters[i].updateMovement(this.mapView);
                        }

                        if (this.monsters[i].getX(true) == PlayerData.heroCol
                                && this.monsters[i].getY(true) == PlayerData.heroRow) {
                            GameState.grid[this.monsters[i].id][3] = 1;
                            GameState.difficulty = 1;
                        }
                    }
                }
            }

            if (GameState.difficulty == 1) {
                GameState.counts = new int[UiDraw.randomRange(1, 2)];
                int filled = 0;

                // spawnTable holds pairs of (enemy, chance)
                while (filled < GameState.counts.length) {
                    for (int i = 0; i < this.spawnTable.length; i += 2) {
                        if (UiDraw.randomRange(0, 100) < this.spawnTable[i + 1]) {
                            GameState.counts[filled] = this.spawnTable[i];
                            ++filled;
                            break;
                        }
                    }
                }

                GameState.difficulty = 2;
                SceneStack.resetTo(new BattleScene());
            }

            if (GameState.speed != 0) {
                if (GameState.speed == 1 && this.npcs != null) {
                    for (int i = 0; i < GameState.levels.length; ++i) {
                        for (int j = 0; j < this.npcs.length; ++j) {
                            if (this.npcs[j].visible
                                    && this.npcs[j].id == GameState.levels[i]) {
                                this.npcs[j].visible = false;
                                break;
                            }
                        }
                    }
                }

                if (GameState.speed == 2 && this.npcs != null) {
                    for (int i = 0; i < GameState.levels.length; ++i) {
                        for (int j = 0; j < this.npcs.length; ++j) {
                            if (!this.npcs[j].visible
                                    && this.npcs[j].id == GameState.levels[i]) {
                                this.npcs[j].visible = true;
                                break;
                            }
                        }
                    }
                }

                GameState.levels = null;
                GameState.speed = 0;
            }

            if (this.hasPendingTalk && GameState.loaded) {
                SceneStack.push(new TaskDialog(this.pendingTalkLines, false));
                this.hasPendingTalk = false;
            }
        }
    }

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

    public final void onKeyPressed(int keyCode) {
        this.hasTarget = false;
        if (!GameState.loaded) {
            if (this.introTimer > 5) {
                GameState.loaded = true;
                return;
            }
        } else {
            if (this.dialogBox.visible) {
                this.dialogBox.onKeyPressed(keyCode);
                return;
            }
            if (!this.hasPendingTalk && PlayerData.sceneReady) {
                this.isAutoPlay = true;
                this.phase = keyCode;
                switch (KeyActions.keyToAction(this.phase)) {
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
                if (!this.dialogBox.visible
                        && KeyActions.keyToAction(keyCode) == 4) {
                    this.dialogBox.visible = true;
                }

                if (KeyActions.keyToAction(keyCode) == 6) {
                    int objectIndex = 0;
                    int npcIndex = 0;
                    // look at the tile the hero is facing
                    switch (this.hero.state) {
                        case 0:
                            objectIndex = this.mapView.getObjectIndex(this.mapView.getCol() + 1, this.mapView.getRow());
                            npcIndex = this.mapView.getMapObjectIndex(this.mapView.getCol() + 1, this.mapView.getRow());
                            break;
                        case 1:
                            objectIndex = this.mapView.getObjectIndex(this.mapView.getCol() - 1, this.mapView.getRow());
                            npcIndex = this.mapView.getMapObjectIndex(this.mapView.getCol() - 1, this.mapView.getRow());
                            break;
                        case 2:
                            objectIndex = this.mapView.getObjectIndex(this.mapView.getCol(), this.mapView.getRow() - 1);
                            npcIndex = this.mapView.getMapObjectIndex(this.mapView.getCol(), this.mapView.getRow() - 1);
                            break;
                        case 3:
                            objectIndex = this.mapView.getObjectIndex(this.mapView.getCol(), this.mapView.getRow() + 1);
                            npcIndex = this.mapView.getMapObjectIndex(this.mapView.getCol(), this.mapView.getRow() + 1);
                            break;
                        default:
                            break;
                    }

                    if (objectIndex != -1) {
                        IntArrayBox chest = new IntArrayBox(GameState.entries[objectIndex]);
                        ItemTable items = new ItemTable();
                        String[] lines = new String[]{"-1", "获得"};
                        boolean canTake = true;

                        // contents are pairs of (item, amount) from index 4; item 0 is money
                        for (int slot = 4; slot < chest.values.length - 1; slot += 2) {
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
                            lines[0] = "-1";
                        } else {
                            lines[0] = "0";
                        }

                        if (!lines[0].equals("0")) {
                            PlayerData.openedChests.add(GameState.entries[objectIndex][GameState.entries[objectIndex].length - 1]
                                    + 1, 1);
                            GameState.entries[objectIndex][0] = 1;
                        } else {
                            lines[0] = "-1";
                        }

                        this.resetMove();
                        SceneStack.push(new TaskDialog(lines));
                    }

                    if (npcIndex != -1) {
                        this.resetMove();
                        String[] lines = this.npcs[npcIndex].defaultText;
                        if (this.npcs[npcIndex].pendingTalk
                                && this.npcs[npcIndex].requiredStage - 1 == PlayerData.quests[0][0]
                                || this.npcs[npcIndex].requiredStage < 0
                                && PlayerData.quests[0][0] >= -this.npcs[npcIndex].requiredStage
                                && PlayerData.talkedNpcs.getAmount(this.npcs[npcIndex].id) != 1) {
                            if (this.npcs[npcIndex].requiredStage < 0) {
                                PlayerData.talkedNpcs.add(this.npcs[npcIndex].id, 1);
                            }

                            lines = this.npcs[npcIndex].altTalk;
                            this.npcs[npcIndex].pendingTalk = false;
                        }

                        if (this.npcs[npcIndex].talkMode != 0) {
                            MapNpc npc = this.npcs[npcIndex];
                            if (PlayerData.quests[1][0] == 2) {
                                PlayerData.quests[1][3] =
                                        (short) PlayerData.items.getAmount(PlayerData.quests[1][1]);
                                if (PlayerData.quests[1][3] > PlayerData.quests[1][2]) {
                                    PlayerData.quests[1][3] = PlayerData.quests[1][2];
                                }
                            }

                            if (PlayerData.quests[1][0] == 0) {
                                npc.talkMode = 1;
                            } else if (PlayerData.quests[1][0] == npc.questValue) {
                                if (PlayerData.quests[1][3] == PlayerData.quests[1][2]) {
                                    npc.talkMode = 3;
                                } else {
                                    npc.talkMode = 2;
                                }
                            }

                            MapNpc talker = this.npcs[npcIndex];
                            new ArrayStringParser();
                            String[] questLines;
                            switch (talker.talkMode) {
                                case 1:
                                    questLines = ArrayStringParser.sliceEntries(talker.talk, "2000", -1);
                                    break;
                                case 2:
                                    questLines = ArrayStringParser.sliceEntries(talker.talk, "2000", 2);
                                    break;
                                case 3:
                                    questLines = ArrayStringParser.sliceEntries(talker.talk, "2000", 3);
                                    break;
                                default:
                                    questLines = null;
                                    break;
                            }
                            lines = questLines;
                        }

                        SceneStack.createBackdrop(GameCanvas.screenWidth, GameCanvas.screenHeight);
                        SceneStack.navigate(new TaskDialog(lines, true));
                    }
                }
            }
        }
    }

    private void resetMove() {
        this.hasTarget = false;
        this.isAutoPlay = false;
        this.hero.animating = false;
        this.hero.direction = -1;
    }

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
