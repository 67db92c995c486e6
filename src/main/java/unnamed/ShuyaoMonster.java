/*
 * Defines a ranged enemy that does not walk (speed 0) and uses the same four-step animation for
 * standing and moving. attackUpdate advances its six-step attack sequence by one step each time
 * actionTimer reaches actionFrameDelay. When animIndex becomes 4 it adds an ArrowSprite to the
 * shared bullets vector, and after the last step it returns to state 0. The resulting frameIndex
 * is what getFrame reports.
 */
package unnamed;

import java.util.Vector;

/**
 * 树妖小怪（远程怪物）
 * 
 * 攻击时发射箭矢
 */
public final class ShuyaoMonster extends Actor {

    /** 树妖帧图片路径 */
    String[] frameImages = { 
        "/res/battle/monster/shuyao/0.png",
        "/res/battle/monster/shuyao/1.png",
        "/res/battle/monster/shuyao/2.png",
        "/res/battle/monster/shuyao/3.png",
        "/res/battle/monster/shuyao/4.png",
        "/res/battle/monster/shuyao/5.png" 
    };

    
    /** 站立动画序列 */
    private int[] standSequence = {
        0, 1, 2, 1
    };

    
    /** 移动动画序列 */
    private int[] walkSequence = {
        0, 1, 2, 1
    };

    
    /** 攻击动画序列 */
    private int[] attackSequence = { 0, 3, 3, 3, 4, 4 };
    
    /** 受击动画序列 */
    private int[] knockSequence = { 5 };
    
    /** 攻击生效帧 */
    private byte attackFrame = 4;
      
    /** 子弹集合 */
    private Vector bullets;
    
    /** 战斗效果列表 */
    private BattleEffectList battle;
 

    /**
     * 构造函数
     *
     * @param statsId 属性表编号
     * @param maxHp 最大生命值
     * @param bullets 子弹集合
     * @param battle 战斗效果列表
     * @param smoke 烟雾效果
     * @param x 初始X坐标
     * @param y 初始Y坐标
     */
    public ShuyaoMonster(int statsId,int maxHp, Vector bullets, BattleEffectList battle, SmokeEffect smoke ,int x, int y) {
        super();
        
        init(smoke, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);   
           
        this.battle = battle;
        
        // bullets and battle are shared with the caller; each arrow this enemy fires is added to
        // that bullets vector.
        this.bullets = bullets;
             
        state = 0;
        
        speed = 0;
        
        standFrameDelay = 3;
        
        stateList = new short[] {0, 5};

        hpBar = new ProgressBar(null);
        ImageCache.loadImages(frameImages);

        standTimeLimit = (short) (UiDraw.randomRange(30, 20));
        
        fadeLimit = 20;

        active = true;
        blinking = false;
        this.x = (short) x;
        this.y = (short) y;
        bodyWidth = 45;
        bodyHeight = 56;
        loadStats(statsId);
        setMaxHp(maxHp);

    }

    /**
     * 攻击状态更新逻辑
     * 发射箭矢攻击
     */
    public final void attackUpdate() {
        
        if (actionTimer >= actionFrameDelay) {
            animIndex++;
           
            // The arrow is spawned once, on the step that moves animIndex to 4. It starts 25
            // pixels ahead horizontally in screen coordinates (x minus cameraX) and 28 pixels
            // above y + liftY, with direction 0 when facing is 0 and 4 otherwise.
            if (animIndex == 4) {
                int direction = 4;
                int dx = -25;
                if (facing == 0) {
                    direction = 0;
                    dx = 25;
                }
                bullets.addElement(new ArrowSprite(attack, (byte) 1, battle, x - PlayerData.cameraX + dx,
                        y + liftY - 28, direction));
            }
            
            actionTimer = 0;
        } else {
            actionTimer++;
        }
        
        // Past the last step, animIndex is held on the final entry and state returns to 0, so the
        // following lookup stays inside attackSequence.
        if (animIndex > attackSequence.length - 1) {
            animIndex = (byte) (attackSequence.length - 1);
            setState(0);
        }
        frameIndex = (short) attackSequence[animIndex];
    }
    
    /**
     * 获取当前帧编号
     */
    public final short getFrame() {        
        return frameIndex;
    }
    
}
