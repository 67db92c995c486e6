/*
 * Keeps the short-lived hit and explosion effects of a battle, drawing each one and stepping its
 * animation once per render call. The two add methods append effects to one Vector. Render draws
 * every live effect centred on its position minus the camera offset, passes hidden ones to the
 * scene's attackPlayer, advances frames only while the scene runs, and finally drops the dead
 * ones. The constructor loads all frame images into the shared image cache, so render only looks
 * them up by path.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleEffectList {
   private Vector effects;
   /**
    * Five frames, indexed directly by the effect's segment, 0 to 4.
    */
   private String[] bloodFrames = new String[]{"/res/battle/effect/xue1.png", "/res/battle/effect/xue2.png", "/res/battle/effect/xue3.png", "/res/battle/effect/xue4.png", "/res/battle/effect/xue5.png"};
   /**
    * Two five-frame sets: indices 0 to 4 serve kind 0, and 5 to 9 serve any other kind.
    */
   private String[] boomFrames = new String[]{"/res/battle/boom/0.png", "/res/battle/boom/1.png", "/res/battle/boom/2.png", "/res/battle/boom/3.png", "/res/battle/boom/4.png", "/res/battle/boom/b1.png", "/res/battle/boom/b2.png", "/res/battle/boom/b3.png", "/res/battle/boom/b4.png", "/res/battle/boom/b5.png"};

   public BattleEffectList() {
      ImageCache.loadImages(this.bloodFrames);
      ImageCache.loadImages(this.boomFrames);
      this.effects = new Vector();
   }

    public final void addBoomEffect(byte mode, int x, int y, int value, byte type, boolean flag) {
      // The mode is stored as data.kind, which render uses to choose between the two explosion
      // frame sets.
      BattleEffect boom = new BattleEffect(x, y, 0, (byte)1, true);
      boom.data.kind = mode;
      this.effects.addElement(boom);
   }

    public final void addHitEffect(int x, int y, int value, byte type, boolean flag) {
      // Passes the value with byte 0 and false, where explosions pass 0, byte 1 and true.
      this.effects.addElement(new BattleEffect(x, y, value, (byte)0, false));
   }

      public final void render(Graphics g, BattleScene scene) {
         Enumeration elements = this.effects.elements();

         while(elements.hasMoreElements()) {
            BattleEffect effect = (BattleEffect)elements.nextElement();
            if(effect.data.alive) {
               int flip = 0;
               // Tier 1 passes flip 1 to drawFlipped; any other tier passes 0.
               if(effect.data.tier == 1) {
                  flip = 1;
               }

               // The blood frame is looked up first for every effect, so segment must stay within
               // 0 to 4 even for explosions. Layer 1 then swaps in an explosion frame.
               String path = bloodFrames[effect.data.segment];
               if(effect.data.layer == 1) {
                  if(effect.data.kind == 0) {
                     path = this.boomFrames[effect.data.segment];
                  } else {
                     path = this.boomFrames[effect.data.segment + 5];
                  }
               }

               ImageCache.drawFlipped(g, ImageCache.getImage(path), effect.data.screenX - PlayerData.cameraX, effect.data.screenY, 0, 0, -ImageCache.getImage(path).getWidth() / 2, -ImageCache.getImage(path).getHeight() / 2, ImageCache.getImage(path).getWidth(), ImageCache.getImage(path).getHeight(), Graphics.HCENTER | Graphics.VCENTER, flip);
               if(effect.data.hidden) {
                  // Stores the drawn image's screen rectangle in frames[0] as left, top, right,
                  // bottom. For a 20 by 10 image at screenX 100, cameraX 30 and screenY 50, this
                  // gives 60, 45, 80, 55.
                  effect.data.frames[0][0] = (short)(effect.data.screenX - PlayerData.cameraX - ImageCache.getImage(path).getWidth() / 2);
                  effect.data.frames[0][1] = (short)(effect.data.screenY - ImageCache.getImage(path).getHeight() / 2);
                  effect.data.frames[0][2] = (short)(effect.data.screenX - PlayerData.cameraX + ImageCache.getImage(path).getWidth() / 2);
                  effect.data.frames[0][3] = (short)(effect.data.screenY + ImageCache.getImage(path).getHeight() / 2);
               }

               // While the scene is not running, effects are still drawn, but they neither attack
               // nor advance.
               if(KeyActions.sceneRunning) {
                  if(effect.data.hidden) {
                     scene.attackPlayer(effect.data.timer, effect.data.frames, (short)(effect.data.screenX - PlayerData.cameraX), 6, 0);
                  }

                  // step to the next frame every second tick
                  if(effect.data.startX > 0) {
                     // startX serves as the tick counter, so each of the five frames shows for two
                     // calls. When segment reaches 5, the effect is marked dead before it can
                     // index past the frame arrays.
                     ++effect.data.segment;
                     if(effect.data.segment > 4) {
                        effect.data.alive = false;
                     }

                     effect.data.startX = 0;
                  } else {
                     ++effect.data.startX;
                  }
               }
            }
         }

         // Removal runs after the enumeration and walks from the end, so deleting an element never
         // shifts one still waiting to be checked.
         for(int i = this.effects.size() - 1; i >= 0; --i) {
            BattleEffect effect = (BattleEffect)this.effects.elementAt(i);
            if(!effect.data.alive) {
               this.effects.removeElementAt(i);
            }
         }

      }
}
