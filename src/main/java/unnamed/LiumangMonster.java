/*
 * Defines a melee enemy animated from six images: one standing frame, a four-step walk, a six-step
 * attack and a single knocked-back frame. The constructor hands these sequences and the value 4 as
 * the attack frame to Actor.init. It then loads the images, places the actor, and sets its body
 * size, stats and maximum HP.
 */
package unnamed;

/**
 * 流氓小怪
 */
public final class LiumangMonster extends Actor {

    /** 流氓小怪帧图片路径 */
    String[] frameImages = { 
        "/res/battle/monster/liumang/0.png",
        "/res/battle/monster/liumang/1.png",
        "/res/battle/monster/liumang/2.png",
        "/res/battle/monster/liumang/3.png",
        "/res/battle/monster/liumang/4.png",
        "/res/battle/monster/liumang/5.png" 
    };

    /** 站立动画序列 */
    private int[] standSequence = new int[1];

    /** 移动动画序列 */
    private int[] walkSequence = {
        0, 1, 0, 2
    };
    
    /** 攻击动画序列 */
    private int[] attackSequence = { 3, 3, 3, 3, 3, 4 };
    
    /** 受击动画序列 */
    private int[] knockSequence = { 5 };
    
    /** 攻击生效帧 */
    private byte attackFrame = 4;

    /**
     * 构造函数
     *
     * @param statsId 属性表编号
     * @param maxHp 最大生命值
     * @param smoke 烟雾效果
     * @param x 初始X坐标
     * @param y 初始Y坐标
     */
    public LiumangMonster(int statsId,int maxHp, SmokeEffect smoke, int x, int y) {
        super();
      
        // standSequence is a single 0, so standing always shows image 0.
        init(smoke, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);

        hpBar = new ProgressBar(null);
        ImageCache.loadImages(frameImages);

        fadeLimit = 20;

        active = true;
        blinking = false;
        this.x = (short) x;
        this.y = (short) y;
        // The hit box is 24 by 40. loadStats runs before setMaxHp, so the maxHp passed in is
        // applied after the stats table is loaded.
        bodyWidth = 24;
        bodyHeight = 40;
        loadStats(statsId);
        setMaxHp(maxHp);

    }

  

    /**
     * 获取当前帧编号
     */
    public final short getFrame() {
        return frameIndex;
    }
}
