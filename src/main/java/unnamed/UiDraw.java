/*
 * Static UI helpers for nine-patch frames, word-wrapped paged text, shadowed strings, digits cut
 * from a glyph strip, rectangle overlap, bounded random numbers and proportional scaling. The
 * image helpers draw a whole image shifted so that only one cell shows through a clip rectangle,
 * then restore the clip to the full GameCanvas screen. drawPagedText keeps its wrapped lines in
 * static state between calls and rebuilds them only when the text changes. Callers set pageIndex
 * to choose a page and read pageCount to learn how many pages there are.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;

public final class UiDraw
{
  /**
   * Width of one CJK character in the small system font, which is the font the text helpers
   * measure with.
   */
  public static int chineseCharWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth('我');

  /**
   * Line height for paging: a page holds height / fontHeight lines.
   */
  private static int fontHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
  public static int pageIndex = 0;
  public static int pageCount = 0;

  /**
   * A character's index here is its cell position in the strip image passed to drawNumberImage.
   */
  private static char[] digitChars = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '/', '?' };
  /**
   * Cache key for the wrapped lines. Because it starts as a single space, a first call with " "
   * skips wrapping.
   */
  private static String text = " "; // 标记当前的文本内容
  private static Vector lines;
  private static Random random = new Random(); // 用于生成随机数

  /**
   * 绘制一个 9 宫格图片
   *
   * @param graphics  Graphics 对象
   * @param image     源图片
   * @param x         绘制位置 x 坐标
   * @param y         绘制位置 y 坐标
   * @param width     宽度
   * @param height    高度
   * @param anchor    锚点
   */
  public static final void drawNinePatch(Graphics graphics, Image image, int x, int y, int width, int height, int anchor)
  {
    // Moves x and y to the top-left corner. Anchors not listed, including TOP | LEFT, leave them
    // unchanged.
    switch (anchor)
    {
      case Graphics.HCENTER | Graphics.VCENTER:
        x -= (width >> 1);
        y -= (height >> 1);
        break;
      case Graphics.VCENTER | Graphics.LEFT:
        y -= (height >> 1);
        break;
      case Graphics.VCENTER | Graphics.RIGHT:
        x -= width;
        y -= (height >> 1);
        break;
      case Graphics.TOP | Graphics.HCENTER:
        x -= (width >> 1);
        break;
      case Graphics.TOP | Graphics.RIGHT:
        x -= width;
        break;
      case Graphics.BOTTOM | Graphics.HCENTER:
        x -= (width >> 1);
        y -= height;
        break;
      case Graphics.BOTTOM | Graphics.LEFT:
        y -= height;
        break;
      case Graphics.BOTTOM | Graphics.RIGHT:
        x -= width;
        y -= height;
        break;
    }

    // The source image is split into a 3 by 3 grid. An image under 3 pixels in either dimension
    // gives a tile size of 0, and the divisions below then throw ArithmeticException.
    int tileWidth = image.getWidth() / 3;
    int tileHeight = image.getHeight() / 3;
    // Counts only whole tiles: a 48x48 image with width 80 gives 16-pixel tiles and cols 5, so
    // middle columns 1 to 3 are drawn and the right edge starts at x+64.
    int cols = width / tileWidth;
    int rows = height / tileHeight;
    int rightX = x + width - tileWidth;
    // Drawing the image at rightSrcX puts its right third exactly at rightX; bottomSrcY does the
    // same vertically.
    int rightSrcX = x + width - tileWidth * 3;
    int bottomY = y + height - tileHeight;
    int bottomSrcY = y + height - tileHeight * 3;

    // 绘制中间部分
    for (int col = 1; col < cols - 1; ++col)
    {
      // 上方、下方
      graphics.setClip(x + col * tileWidth, y, tileWidth, tileHeight);
      // The image is placed one tile left of the clip cell, so its middle column shows through.
      graphics.drawImage(image, x + (col - 1) * tileWidth, y, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(x + col * tileWidth, bottomY, tileWidth, tileHeight);
      graphics.drawImage(image, x + (col - 1) * tileWidth, bottomSrcY, Graphics.TOP | Graphics.LEFT);
      for (int row = 1; row < rows - 1; ++row)
      {
        graphics.setClip(x + col * tileWidth, row * tileHeight + y, tileWidth, tileHeight);
        graphics.drawImage(image, x + (col - 1) * tileWidth, (row - 1) * tileHeight + y, Graphics.TOP | Graphics.LEFT);
      }
    }

    // 绘制左侧和右侧边框
    for (int row = 1; row < rows - 1; ++row)
    {
      graphics.setClip(x, y + row * tileHeight, tileWidth, tileHeight);
      graphics.drawImage(image, x, y + (row - 1) * tileHeight, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(rightX, y + row * tileHeight, tileWidth, tileHeight);
      graphics.drawImage(image, rightSrcX, y + (row - 1) * tileHeight, Graphics.TOP | Graphics.LEFT);
    }

    // 绘制四个角
    graphics.setClip(x, y, tileWidth, tileHeight);
    graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(rightX, y, tileWidth, tileHeight);
    graphics.drawImage(image, rightSrcX, y, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(x, bottomY, tileWidth, tileHeight);
    graphics.drawImage(image, x, bottomSrcY, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(rightX, bottomY, tileWidth, tileHeight);
    graphics.drawImage(image, rightSrcX, bottomSrcY, Graphics.TOP | Graphics.LEFT);

    // 重置剪切
    graphics.setClip(x, y, width, height);
    resetClip(graphics);
  }

  /**
   * 绘制带翻页文本
   *
   * @param graphics 图形上下文
   * @param startX 绘制位置 x 坐标
   * @param startY 绘制位置 y 坐标
   * @param width 文本显示区域宽度
   * @param height 文本显示区域高度
   * @param textColor 文本颜色
   * @param shadowColor 阴影颜色，与文本颜色相同时不绘制阴影
   * @param content 要绘制的文本内容
   */
  public static void drawPagedText(Graphics graphics, int startX, int startY, int width, int height, int textColor, int shadowColor, String content)
  {
    // Content that differs from the cached text is rewrapped, and the view returns to the first
    // page.
    if (text == null || !text.equals(content))
    {
      pageIndex = 0;
      text = content;
      lines = null;
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int adjustedWidth = width - 20;
      Vector lineVector;
      if (content != null)
      {
        lineVector = new Vector();
        char[] charArray = content.toCharArray();
        int lineWidth = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < charArray.length; i++)
        {
          lineWidth += font.charWidth(charArray[i]);
          // A character that would overflow the line starts the next one. A newline ends the line
          // and is dropped, though its own width still seeds the next line's count.
          if (lineWidth > adjustedWidth || charArray[i] == '\n')
          {
            lineVector.addElement(sb.toString());
            sb = new StringBuffer();
            lineWidth = font.charWidth(charArray[i]);
            if (charArray[i] != '\n')
            {
              sb.append(charArray[i]);
            }
            continue;
          }
          sb.append(charArray[i]);
        }

        if (sb.length() > 0)
        {
          lineVector.addElement(sb.toString());
        }
      } else
      {
        lineVector = null;
      }

      lines = lineVector;
      // Computes the ceiling of lines divided by lines per page: 7 lines at 3 per page gives 2 + 1
      // = 3. A height below fontHeight divides by zero.
      pageCount = lines == null ? 0 : lines.size() / (height / fontHeight) + ((lines.size() % (height / fontHeight) == 0) ? 0 : 1);
    }

    // Null or " " content draws nothing and reports zero pages.
    if (content != null && !content.equals(" "))
    {
      boolean useShadow = false;
      // When the colors are equal, plain text needs a single setColor; drawShadowString sets its
      // colors on each line.
      if (textColor != shadowColor)
      {
        useShadow = true;
      } else
      {
        graphics.setColor(textColor);
      }

      graphics.setClip(startX, startY, width, height);
      int endIndex;
      // Ends at the last line of the page chosen by pageIndex, clamped to the total line count.
      if ((endIndex = height / fontHeight * (pageIndex + 1)) > lines.size())
      {
        endIndex = lines.size();
      }

      for (int i = pageIndex * (height / fontHeight); i < endIndex; ++i)
      {
        if (useShadow)
        {
          // i modulo the lines per page gives the row within the current page.
          drawShadowString(graphics, (String)lines.elementAt(i), startX, startY + fontHeight * (i % (height / fontHeight)), (byte) (Graphics.TOP | Graphics.LEFT), textColor, shadowColor);
        } else
        {
          graphics.drawString((String)lines.elementAt(i), startX, startY + fontHeight * (i % (height / fontHeight)), Graphics.TOP | Graphics.LEFT);
        }
      }

      resetClip(graphics);
    } else
    {
      pageCount = 0;
    }
  }


  public static void drawBorderedRect(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
    // 绘制带边框的矩形
    graphics.setColor(borderColor);
    // Draws the border one pixel outside the fill: a drawRect of width+1 spans x-1 to x+width.
    graphics.drawRect(x - 1, y - 1, width + 1, height + 1);
    graphics.setColor(fillColor);
    graphics.fillRect(x, y, width, height);
  }

  public static void drawShadowString(Graphics graphics, String str, int x, int y, byte anchor, int textColor, int shadowColor) {
    // Draws the shadow first, offset by one pixel down and right, so the text lands on top.
    graphics.setColor(shadowColor);
    graphics.drawString(str, x + 1, y + 1, anchor);
    graphics.setColor(textColor);
    graphics.drawString(str, x, y, anchor);
  }

  public static void drawNumberImage(Graphics graphics, Image image, int x, int y, int width, int height, int offset, String content) {
    // 绘制数字图像
    for (int i = 0; i < content.length(); ++i) {
      for (int j = 0; j < digitChars.length; ++j) {
        // Characters missing from digitChars draw nothing but still take their cell, since the
        // position uses i.
        if (content.charAt(i) == digitChars[j]) {
          graphics.setClip(x + i * width, y, width, height);
          // Shifting the strip left by j cells shows glyph j; e.g. '/' (index 10) in cell 0 is
          // drawn at x - 10*width.
          graphics.drawImage(image, x + i * width - j * width, y - height * 0, Graphics.TOP | Graphics.LEFT);
          break;
        }
      }
    }
    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

  public static boolean rectIntersects(short[] rect1, short[] rect2) {
    // 判断两个矩形是否相交
    short left1 = rect1[0];
    short top1 = rect1[1];
    short right1 = rect1[2];
    short bottom1 = rect1[3];
    short left2 = rect2[0];
    short top2 = rect2[1];
    short right2 = rect2[2];
    short bottom2 = rect2[3];
    // Rectangles are left, top, right, bottom with inclusive edges, so boxes that only touch count
    // as intersecting.
    if (left1 <= right2 && right1 >= left2 && top1 <= bottom2 && bottom1 >= top2) {
      return true;
    }
    return false;
  }


  /**
   * 生成一个随机数，范围在 [baseValue, baseValue + range] 之间。
   *
   * @param baseValue 基础值
   * @param range 随机数的范围
   * @return 随机生成的值
   */
  public static final int randomRange(int baseValue, int range) {
    // nextInt() % (range + 1) lies in -range..range, and abs folds it to 0..range; e.g. (10, 5)
    // yields 10 to 15. A range of zero or below returns baseValue.
    return baseValue + (range > 0 ? Math.abs(random.nextInt() % (range + 1)) : 0);
  }


  public static final int scaleProportion(int num, int denom, int multiplyBy) {
    // A zero denominator is treated as 1. Multiplying before dividing keeps precision, e.g. (30,
    // 120, 100) gives 25, but a large product can overflow int.
    if (denom == 0) denom = 1;
    return num * multiplyBy / denom;
  }


  /**
   * Restores the full-screen clip after drawing through a narrower one.
   */
  public static void resetClip(Graphics g) {
    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
  }

}
