/*
 * Represents a person or monster placed at a home tile (homeX, homeY), with its dialogue fields
 * and frame images. Movement is kept as pixel offsets walkedX/walkedY from home, and
 * updateMovement turns them into the current tile on each call. Each call runs one of three modes.
 * In patrol, the actor walks in direction state, turning back at walls or beyond moveRange tiles.
 * It switches to chase when the hero is within moveRange/2 tiles, and it returns home when the
 * chase carries it out of range. state doubles as the direction: 0 raises x, 1 lowers x, 2 lowers
 * y and 3 raises y.
 */
package unnamed;

/**
 * 地图NPC/怪物类
 * 
 * 表示地图上的NPC或怪物
 * 怪物(animating=true)会巡逻并追击玩家
 */
public final class MapNpc extends AnimatedActor  {

    /** NPC的标识符 */
    int id;
    
    /** NPC站立时的X坐标（格子坐标） */
    int homeX;
    
    /** NPC站立时的Y坐标（格子坐标） */
    int homeY;

    /** 是否为怪物时置为true */
    public boolean visible;

    /** NPC帧图片路径（用于非怪物NPC） */
    private String[] npcImagePaths = { 
        "/res/mapnpc/npc/1.png",
        "/res/mapnpc/npc/2.png",
        "/res/mapnpc/npc/3.png",
        "/res/mapnpc/npc/4.png", 
        "/res/mapnpc/npc/5.png",
        "/res/mapnpc/npc/6.png",
        "/res/mapnpc/npc/7.png",
        "/res/mapnpc/npc/8.png",
        "/res/mapnpc/npc/9.png"
        
    };
    
    /** 怪物帧图片路径（用于怪物） */
    private String[] monsterImagePaths = { 
        "/res/mapnpc/mon/0.png",
        "/res/mapnpc/mon/1.png",
        "/res/mapnpc/mon/2.png",
        "/res/mapnpc/mon/3.png",
        "/res/mapnpc/mon/4.png" 
    };
    
    /** 默认对话 */
    String[] defaultTalk;
    
    /** 动画帧序列 */
    int[] stepFrames = {0, 1, 2, 3, 4};
    
    /** 移动范围限制 */
    private byte moveRange = 4;
    
    /** 是否正在返回原位置 */
    private boolean returning;
    
    /** 是否被阻挡 */
    private boolean blocked;
    
    /** 是否正在追击玩家 */
    private boolean chasing;   
    
    /** 任务对话 */
    String[] questTalk;
    
    /** 剧情对话是否还未说过 */
    boolean storyTalkPending;
    short requiredStage;
    String[] storyTalk;
    
    /** 动画帧序列索引 */
    byte stepIndex = 0;
    short questId = 0;
    byte talkMode;
    int index;
    
    /**
     * 构造函数
     * 
     * @param id NPC标识符
     * @param speed 移动速度
     * @param x 列坐标（格子坐标）
     * @param y 行坐标（格子坐标）
     * @param imageIndex NPC图片索引（仅用于非怪物NPC）
     * @param isMonster 是否为怪物
     */
    public MapNpc(int index, int id, int x, int y, byte imageIndex, boolean isMonster) {
        super();
        this.index = index;
        this.id = id;
        homeX = x;
        homeY = y;
        
        // Starting state 3 means the first patrol step moves down, increasing y.
        this.state = 3;
        this.animating = isMonster;
        
        // Monsters load all five monster images. Other NPCs load only the one image chosen by
        // imageIndex and remember it in downFrame, so imageIndex must be 0 to 8.
        if (this.animating) {
            visible = true;
            framePaths = monsterImagePaths;
            
            ImageCache.loadImages(framePaths);
            
        }
        else {
            this.downFrame = imageIndex;
            framePaths = npcImagePaths;
            ImageCache.loadImage(framePaths[imageIndex]);
        }
    }

   

    /**
     * 获取随机移动方向
     * 
     * @param current 要避开的方向
     * @return 新的移动方向
     */
    private byte pickDirection(byte current) {
        // Picks a direction from dirs using UiDraw.randomRange(0, 3) and draws again recursively
        // whenever it equals current, so a different direction is returned.
        byte direction; 
        byte[] dirs = {2, 3, 1, 0};
        
        if ((direction = dirs[UiDraw.randomRange(0, 3)]) == current) {
            direction = pickDirection(direction);
        }
        return direction;
    }

    /**
     * 获取X坐标
     * 
     * @param current 如果为true，返回当前坐标；否则返回原位置坐标
     * @return X坐标
     */
    public final int getX(boolean current) {
        // tileX and tileY are only refreshed by updateMovement, so the "current" values are as of
        // the last update.
        if (current) {
            return tileX;
        } 
        return homeX;
    }
    /**
     * 获取Y坐标
     * 
     * @param current 如果为true，返回当前坐标；否则返回原位置坐标
     * @return Y坐标
     */
    public final int getY(boolean current) {
        if (current) {
            return tileY;
        } 
        return homeY;
    }

    /**
     * 更新移动逻辑
     * 
     * 内部逻辑：
     * - 正常巡逻：按方向移动，不超过moveRange范围
     * - 发现玩家：切换到追击模式
     * - 脱离范围：返回原位置
     * 
     * @param tileMap 地图数据
     */
    public final void updateMovement(TileMapView tileMap) {
        // The current tile is (pixel offset + home tile × tile size) / tile size. For example,
        // home column 5, 16-pixel tiles and walkedX 20 give (20 + 80) / 16 = 6.
        tileX = (walkedX + homeX * tileMap.tileWidth) / tileMap.tileWidth;
        tileY = (walkedY + homeY * tileMap.tileHeight) / tileMap.tileHeight;

        // Returning moves one speed step per axis toward home on each call. On arrival it restores
        // baseSpeed and picks a new patrol direction that differs from the current one.
        if (returning) {
            if (tileY < homeY) {
                walkedY += speed;
            } else if (tileY > homeY) {
                walkedY -= speed;
            }
            if (tileX < homeX) {
                walkedX += speed;
            } else if (tileX > homeX) {
                walkedX -= speed;
            }
            if (tileX == homeX && tileY == homeY) {
                returning = false;
                speed = baseSpeed;
                state = pickDirection(state);
                return;
            } 

        } else {

            if (!chasing) {
                switch (state) {
                case  0:
                    // Each case asks canMove about the point 8 pixels ahead in its direction,
                    // measured against the current tile. A refusal reverses the direction and
                    // skips this call's step.
                    if (!tileMap.canMove((walkedX + homeX * tileMap.tileWidth + 8) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (walkedX + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)0)) {
                        reverseDirection(state);
                        break;
                    }
                    walkedX += speed;
                    break;
                case  1:
                    if (!tileMap.canMove((walkedX + homeX * tileMap.tileWidth - 8) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (walkedX + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)1)) {
                        reverseDirection(state);
                        break;
                    }
                    walkedX -= speed;
                    break;
                case 2:
                    if (!tileMap.canMove((walkedX + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight - 8) 
                            / tileMap.tileHeight, (walkedX + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)2)) {
                        reverseDirection(state);
                        break;
                    }
                    walkedY -= speed;
                    
                    break;
                case 3:
                    if (!tileMap.canMove((walkedX + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight + 8) 
                            / tileMap.tileHeight, (walkedX + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (walkedY + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)3)) {
                        reverseDirection(state);
                        break;
                    }
                    walkedY += speed;
                    break;
                default:
                    break;
                }

                tileX = (walkedX + homeX * tileMap.tileWidth) / tileMap.tileWidth;
                tileY = (walkedY + homeY * tileMap.tileHeight) / tileMap.tileHeight;
                
                // Once the actor is more than moveRange tiles from home on either axis, the patrol
                // turns around and sets blocked; the next time it stands on the home tile, it
                // picks a fresh random direction.
                if (Math.abs(tileX - homeX) > moveRange || Math.abs(tileY - homeY) > moveRange) {
                    reverseDirection(state);
                    blocked = true;
                }

                if (blocked && tileX == homeX && tileY == homeY) {
                    state = pickDirection(state);
                    blocked = false;
                }
                // With moveRange 4, a chase starts when the hero is within 2 tiles on both axes.
                // Chase speed stays at 3 until the return home restores baseSpeed.
                if (Math.abs(PlayerData.heroCol - tileX) <= moveRange / 2 && Math.abs(PlayerData.heroRow - tileY) <= moveRange / 2) {
                    chasing = true;
                    speed = 3;
                    
                }
            } else {
                
                // Chasing steps toward the hero's tile on each axis. The range check uses the tile
                // computed at the start of this call, and once the actor is past moveRange from
                // home it switches to returning.
                if (tileY < PlayerData.heroRow) {
                    walkedY += speed;
                }
                else if (tileY > PlayerData.heroRow) {
                    walkedY -= speed;
                }
                if (tileX < PlayerData.heroCol) {
                    walkedX += speed;
                }
                else if (tileX > PlayerData.heroCol) {
                    walkedX -= speed;
                }
                if (Math.abs(tileX - homeX) > moveRange || Math.abs(tileY - homeY) > moveRange) {
                    chasing = false;
                    returning = true;
                }
            }
        }
    }

    /**
     * 反转移动方向
     * 
     * @param direction 当前移动方向
     */
    private void reverseDirection(byte direction) {
        // Swaps 2 with 3 and 0 with 1, and sets blocked so the patrol re-randomizes the next time
        // it passes over home.
        if (direction == 2) {
            state = 3;
        } else if (direction == 3) {
            state = 2;
        } else if (direction == 1) {
            state = 0;
        } else if (direction == 0) {
            state = 1;
        }
        
        blocked = true;
    }

    }
