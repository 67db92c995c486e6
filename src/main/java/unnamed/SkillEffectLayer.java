/*
 * Draws and advances the segments of slide-style skill effects held in a shared list, using two
 * images preloaded by the constructor through ImageCache. Each frame, renderEffects takes the
 * battle scene, draws every alive segment at its position offset by PlayerData.cameraX, and
 * mirrors it when the effect's direction is 1. It records each drawn box so the lead segment can
 * strike enemies, then advances segments while the scene runs. Effects that are no longer active
 * are removed from the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

public final class SkillEffectLayer extends Layer
{
   Vector effects;
   boolean started = false;
   /**
    * A segment's layer value indexes this array, so it must be 0 or 1.
    */
   private String[] imagePaths = { "/res/battle/player/skilleffect/skill2/jj.png", "/res/battle/player/skilleffect/skill2/jj1.png" };
 
   public SkillEffectLayer()
   {
      ImageCache.loadImages(this.imagePaths);
      this.effects = new Vector();
   }
 
   public final void renderEffects(Graphics graphics, BattleScene battleScene)
   {
      for (int idx = 0; idx < this.effects.size(); idx++)
      {
         SlideEffect slideEffect;
         if ((slideEffect = (SlideEffect)this.effects.elementAt(idx)).active == true)
         {
            // Segments are walked from last to first, so segment 0 is drawn last and sits on top.
            for (int i = slideEffect.segments.length - 1; i >= 0; --i)
            {
               if (slideEffect.segments[i].alive == true)
               {
                  if (i == 0 && !this.started)
                  {
                     this.started = true;
                  }
                  int width = ImageCache.getImage(this.imagePaths[slideEffect.segments[i].layer]).getWidth();
                  int height;
                  height = ImageCache.getImage(this.imagePaths[slideEffect.segments[i].layer]).getHeight();
                  int flip;
                  flip = 0;
                  if(slideEffect.direction == 1) flip = 1;
                  ImageCache.drawFlipped(graphics, ImageCache.getImage(this.imagePaths[slideEffect.segments[i].layer]), slideEffect.segments[i].screenX + PlayerData.cameraX, slideEffect.segments[i].screenY - 22, 0, 0, -ImageCache.getImage(this.imagePaths[slideEffect.segments[i].layer]).getWidth() / 2, -ImageCache.getImage(this.imagePaths[slideEffect.segments[i].layer]).getHeight() / 2, width, height, Graphics.HCENTER | Graphics.VCENTER, flip);
                  // Stores the drawn box in frames[0] as left, top, right, bottom; e.g. screenX
                  // 100, cameraX 0 and width 40 give left 80 and right 120.
                  slideEffect.segments[i].frames[0][0] = (short)(slideEffect.segments[i].screenX + PlayerData.cameraX - width / 2);
                  slideEffect.segments[i].frames[0][1] = (short)(slideEffect.segments[i].screenY - 22 - height / 2);
                  slideEffect.segments[i].frames[0][2] = (short)(slideEffect.segments[i].screenX + PlayerData.cameraX - width / 2 + width);
                  slideEffect.segments[i].frames[0][3] = (short)(slideEffect.segments[i].screenY - 22 - height / 2 + height);
                  // Only the lead layer-0 segment can hit, and only while rank is below score.
                  // hitEnemies is tested last, so it runs only when the other checks pass. On a
                  // hit the new state is copied into segment 1, so an effect needs at least two
                  // segments.
                  if (i == 0 && slideEffect.segments[i].rank < slideEffect.segments[i].score && slideEffect.segments[i].layer == 0 && !slideEffect.segments[i].hidden && battleScene.hitEnemies(PlayerData.getSkillValue(0, 1, 3), PlayerData.getSkillValue(0, 1, 5), slideEffect.segments[i].frames, 5, 0, false))
                  {
                     slideEffect.segments[i].hidden = true;
                     slideEffect.segments[i].phase = 3;
                     slideEffect.segments[i].timer = 0;
                     ++slideEffect.segments[i].rank;
                     slideEffect.segments[i + 1].hidden = slideEffect.segments[i].hidden;
                     slideEffect.segments[i + 1].phase = slideEffect.segments[i].phase;
                     slideEffect.segments[i + 1].rank = slideEffect.segments[i].rank;
                  }
               }
               // Advancing depends only on the scene running, not on whether the segment is alive.
               if (KeyActions.sceneRunning == true)
                  slideEffect.updateSegment(i);
            }
         } else
         {
            // Stepping idx back makes the loop revisit the element that shifted into this slot.
            this.effects.removeElementAt(idx--);
            this.started = false;
         }
      }
   }
}
