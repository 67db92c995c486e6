/*
 * Floating damage numbers are drawn from one image strip of twelve equal-width glyphs, in the same
 * order as digitChars. addDamage lazily creates damageList and queues a FloatText in it. Each
 * render call both draws and advances every entry, so the animation speed follows how often render
 * runs. An entry is dropped once its vertical step passes 10.
 */
package unnamed;

import engineModule.Layer;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DamageTextView extends Layer {
  private int damageOffset = 0;
  private Image numberImage;
  private char[] digitChars =
      new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '-'};
  private Vector damageList;

  public DamageTextView() {
    if (numberImage == null) {
      try {
        numberImage = Image.createImage("/res/battle/num/num0.png");
      } catch (IOException ex) {
        System.out.println("伤害图没找到");
      }
    }
  }

  public final void addDamage(String text, int x, int y, int drift, int velocityY) {
    if (damageList == null) {
      damageList = new Vector();
    }
    damageList.addElement(new FloatText(text, x, y, drift, velocityY));
  }

  public final void render(Graphics g) {
    if (damageList == null)
      return;
    for (int index = 0; index < damageList.size(); index++) {
      FloatText floatText = (FloatText) damageList.elementAt(index);
      // amount 0 drifts left 2 px per frame, amount 1 keeps x fixed, and any other value drifts
      // right 2 px.
      if (floatText.amount == 0) {
        floatText.x -= 2;
      } else if (floatText.amount != 1) {
        floatText.x += 2;
      }
      // offsetY grows by 2 each frame and is added to y, so the text moves further each frame; the
      // entry is removed on the frame where offsetY first exceeds 10.
      floatText.y += floatText.offsetY;
      int drawX = floatText.x - PlayerData.cameraX;
      int drawY = floatText.y;
      // Example: a 120 px wide strip gives 10 px cells. For '-' (j = 11) the clip covers the cell
      // at drawX + i*10, and the image is drawn 110 px further left so only the minus glyph shows.
      // Characters not in digitChars draw nothing but still take up a cell.
      int charW = numberImage.getWidth() / this.digitChars.length;
      int charH = numberImage.getHeight();
      String text = String.valueOf(floatText.text);
      // draw each character by clipping its cell out of the digit strip
      for (int i = 0; i < text.length(); i++) {
        for (int j = 0; j < this.digitChars.length; j++) {
          if (text.charAt(i) == this.digitChars[j]) {
            g.setClip(drawX + i * charW, drawY, charW, charH);
            g.drawImage(this.numberImage, drawX + i * charW - j * charW, drawY, Graphics.TOP | Graphics.LEFT);
            break;
          }
        }
      }
      floatText.offsetY += 2;
      if (floatText.offsetY > 10) {
        // Decrementing index after the removal keeps the element that slides into this slot from
        // being skipped.
        damageList.removeElementAt(index--);
      }
    }
  }
}
