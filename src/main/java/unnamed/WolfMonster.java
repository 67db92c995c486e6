/*
 * Sets up the wolf monster by giving Actor's init its frame sequences, then loading its seven
 * frame images, placing it and loading its stats.
 */
package unnamed;

public final class WolfMonster extends Actor {
   String[] wolfFrames = new String[]{"/res/battle/monster/wolf/0.png", "/res/battle/monster/wolf/1.png", "/res/battle/monster/wolf/2.png", "/res/battle/monster/wolf/3.png", "/res/battle/monster/wolf/4.png", "/res/battle/monster/wolf/5.png", "/res/battle/monster/wolf/6.png"};
   private int[] standSequence = new int[]{0};
   private int[] walkSequence = new int[]{0, 1, 2, 3};
   /**
    * The attack holds frame 0 for three steps before showing frames 4 and 5.
    */
   private int[] attackSequence = new int[]{0, 0, 0, 4, 5};
   private int[] knockSequence = new int[]{6};
   private byte attackFrame = 4;

   public WolfMonster(int statsId, int maxHp, SmokeEffect smoke, int x, int y) {
      this.init(smoke, this.standSequence, this.walkSequence, this.attackSequence, this.knockSequence, this.attackFrame);
      this.hpBar = new ProgressBar(null);
      ImageCache.loadImages(this.wolfFrames);
      this.fadeLimit = 20;
      this.active = true;
      this.blinking = false;
      this.x = (short)x;
      this.y = (short)y;
      // Stats load first and setMaxHp runs last, after position and flags are already set.
      this.loadStats(statsId);
      this.setMaxHp(maxHp);
   }

   public final short getFrame() {
      return this.frameIndex;
   }
}
