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
    
    /** 帧图片路径数组 */
    String[] defaultText;
    
    /** 移动步数 */
    int[] steps = {0, 1, 2, 3, 4};
    
    /** 移动范围限制 */
    private byte moveRange = 4;
    
    /** 是否正在返回原位置 */
    private boolean returning;
    
    /** 是否被阻挡 */
    private boolean blocked;
    
    /** 是否正在追击玩家 */
    private boolean chasing;   
    
    /** NPC名称列表 */
    String[] talk;
    
    /** NPC是否隐藏 */
    boolean pendingTalk;
    short requiredStage;
    String[] altTalk;
    
    /** 移动步索引 */
    byte stepIndex = 0;
    short questValue = 0;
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
     * @param animating 是否为怪物
     */
    public MapNpc(int index, int id, int x, int y, byte imageIndex, boolean animating) {
        super();
        this.index = index;
        this.id = id;
        homeX = x;
        homeY = y;
        
        this.state = 3;
        this.animating = animating;
        
        if (this.animating) {
            visible = true;
            framePaths = monsterImagePaths;
            
            ImageCache.loadImages(framePaths);
            
        }
        else {
            this.frameForState3 = imageIndex;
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
        byte d; 
        byte[] dirs = {2, 3, 1, 0};
        
        if ((d = dirs[UiDraw.randomRange(0, 3)]) == current) {
            d = pickDirection(d);
        }
        return d;
    }

    /**
     * 获取X坐标
     * 
     * @param pixel 如果为true，返回当前坐标；否则返回原位置坐标
     * @return X坐标
     */
    public final int getX(boolean pixel) {
        if (pixel) {
            return unitWidth;
        } 
        return homeX;
    }
    /**
     * 获取Y坐标
     * 
     * @param pixel 如果为true，返回当前坐标；否则返回原位置坐标
     * @return Y坐标
     */
    public final int getY(boolean pixel) {
        if (pixel) {
            return velocityX;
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
        unitWidth = (extra + homeX * tileMap.tileWidth) / tileMap.tileWidth;
        velocityX = (tick + homeY * tileMap.tileHeight) / tileMap.tileHeight;

        if (returning) {
            if (velocityX < homeY) {
                tick += offsetY;
            } else if (velocityX > homeY) {
                tick -= offsetY;
            }
            if (unitWidth < homeX) {
                extra += offsetY;
            } else if (unitWidth > homeX) {
                extra -= offsetY;
            }
            if (unitWidth == homeX && velocityX == homeY) {
                returning = false;
                offsetY = offsetX;
                state = pickDirection(state);
                return;
            } 

        } else {

            if (!chasing) {
                switch (state) {
                case  0:
                    if (!tileMap.canMove((extra + homeX * tileMap.tileWidth + 8) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (extra + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)0)) {
                        reverseDirection(state);
                        break;
                    }
                    extra += offsetY;
                    break;
                case  1:
                    if (!tileMap.canMove((extra + homeX * tileMap.tileWidth - 8) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (extra + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)1)) {
                        reverseDirection(state);
                        break;
                    }
                    extra -= offsetY;
                    break;
                case 2:
                    if (!tileMap.canMove((extra + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight - 8) 
                            / tileMap.tileHeight, (extra + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)2)) {
                        reverseDirection(state);
                        break;
                    }
                    tick -= offsetY;
                    
                    break;
                case 3:
                    if (!tileMap.canMove((extra + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight + 8) 
                            / tileMap.tileHeight, (extra + homeX * tileMap.tileWidth) 
                            / tileMap.tileWidth, (tick + homeY * tileMap.tileHeight) 
                            / tileMap.tileHeight, (byte)3)) {
                        reverseDirection(state);
                        break;
                    }
                    tick += offsetY;
                    break;
                default:
                    break;
                }

                unitWidth = (extra + homeX * tileMap.tileWidth) / tileMap.tileWidth;
                velocityX = (tick + homeY * tileMap.tileHeight) / tileMap.tileHeight;
                
                if (Math.abs(unitWidth - homeX) > moveRange || Math.abs(velocityX - homeY) > moveRange) {
                    reverseDirection(state);
                    blocked = true;
                }

                if (blocked && unitWidth == homeX && velocityX == homeY) {
                    state = pickDirection(state);
                    blocked = false;
                }
                if (Math.abs(PlayerData.heroCol - unitWidth) <= moveRange / 2 && Math.abs(PlayerData.heroRow - velocityX) <= moveRange / 2) {
                    chasing = true;
                    offsetY = 3;
                    
                }
            } else {
                
                if (velocityX < PlayerData.heroRow) {
                    tick += offsetY;
                }
                else if (velocityX > PlayerData.heroRow) {
                    tick -= offsetY;
                }
                if (unitWidth < PlayerData.heroCol) {
                    extra += offsetY;
                }
                else if (unitWidth > PlayerData.heroCol) {
                    extra -= offsetY;
                }
                if (Math.abs(unitWidth - homeX) > moveRange || Math.abs(velocityX - homeY) > moveRange) {
                    chasing = false;
                    returning = true;
                }
            }
        }
    }

    /**
     * 反转移动方向
     * 
     * @param reverse 当前移动方向
     */
    private void reverseDirection(byte reverse) {
        if (reverse == 2) {
            state = 3;
        } else if (reverse == 3) {
            state = 2;
        } else if (reverse == 1) {
            state = 0;
        } else if (reverse == 0) {
            state = 1;
        }
        
        blocked = true;
    }

    }
