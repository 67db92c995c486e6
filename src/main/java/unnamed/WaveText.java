/*
 * Draws a string one character at a time with a wave that runs from the first character to the
 * last, advancing one step on each drawText call; a character starts moving only after the one
 * before it has risen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WaveText {
   private String text;
   /**
    * Per character, [0] is the y offset from 0 to -8 and [1] the phase: 0 waiting, 1 rising, 2
    * falling.
    */
   private byte[][] charStates;
   private int originX = 0;
   private int originY = 0;
   private byte waveSpeed;

   public WaveText(String text, int x, int y) {
      this.waveSpeed = 2;
      this.originX = x;
      this.originY = y;
      this.text = text;
      this.charStates = new byte[this.text.length()][2];

      for(int i = 0; i < this.charStates.length; ++i) {
         this.charStates[i][0] = 0;
         this.charStates[i][1] = 0;
      }

   }

   public final void drawText(Graphics graphics, int color) {
      graphics.setColor(color);

      // Each character bobs between 0 and -8; state 0 waits until the previous character has started moving
      for(int i = 0; i < this.text.length(); ++i) {
         // Characters are spaced chineseCharWidth apart, starting length * chineseCharWidth / 4 to
         // the left of originX.
         graphics.drawString(String.valueOf(this.text.charAt(i)), this.originX - this.text.length() * UiDraw.chineseCharWidth / 4 + UiDraw.chineseCharWidth * i, this.originY + this.charStates[i][0], Graphics.TOP | Graphics.HCENTER);
         if (this.charStates[i][1] == 0) {
            if (i == 0) {
               this.charStates[i][1] = 1;
            } else if (this.charStates[i - 1][0] <= -2) {
               this.charStates[i][1] = 1;
            }
         } else if (this.charStates[i][1] == 1) {
            // At speed 2 the offset runs 0, -2 and so on to -10, which is clamped to -8; it then
            // falls back to 0 and rises again, so a started character never returns to phase 0.
            this.charStates[i][0] -= this.waveSpeed;
            if (this.charStates[i][0] < -8) {
               this.charStates[i][0] = -8;
               this.charStates[i][1] = 2;
            }
         } else if (this.charStates[i][1] == 2) {
            this.charStates[i][0] += this.waveSpeed;
            if (this.charStates[i][0] > 0) {
               this.charStates[i][0] = 0;
               this.charStates[i][1] = 1;
            }
         }
      }

   }
}
