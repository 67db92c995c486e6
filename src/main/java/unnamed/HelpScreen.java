/*
 * A full-screen page shows either the help or the about text in a framed panel, with a back button
 * and up/down arrows. Paging state lives in the static UiDraw.pageIndex and UiDraw.pageCount. For
 * that reason the constructor resets pageIndex to 0, and the key handler clamps it to the page
 * range. Pointer presses are turned into key codes and routed through onKeyPressed.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Layer {
  private String helpText;
  private String[] frameImagePaths = new String[] {"/res/frame.png"};
  private ImageButton backButton;
  private ArrowCursor pageIndicator;

  public HelpScreen(boolean showHelp) {
    if (showHelp) {
      helpText = new ArrayStringParser().joinEntryValues("/talk/help");
    } else {
      helpText = new ArrayStringParser().joinEntryValues("/talk/about");
    }
    UiDraw.pageIndex = 0;
    pageIndicator = new ArrowCursor(10, 10);
    backButton = new ImageButton(3);
    ImageCache.loadImages(frameImagePaths);
  }

  public final void render(Graphics g) {
    UiDraw.resetClip(g);
    int centerX = GameCanvas.screenWidth / 2;
    // The panel sits 20 px below the screen centre, and the text area and back button are placed
    // relative to this point.
    int centerY = GameCanvas.screenHeight / 2 + 20;
    UiDraw.drawNinePatch(
        g, ImageCache.getImage(frameImagePaths[0]), centerX, centerY, 160, 192, Graphics.HCENTER | Graphics.VCENTER);
    UiDraw.drawPagedText(g, centerX - 60, centerY - 70, 140, 140,
        16777215, 16777215, helpText);
    backButton.setPosition(centerX + 64 - 36, centerY + 70);
    backButton.draw(g);
    // The lower arrow (direction 1) shows only when a later page exists. The upper arrow
    // (direction 0), 16 px above it, shows only when an earlier page exists.
    if (UiDraw.pageIndex < UiDraw.pageCount) {
      centerY += 80;
      centerX = GameCanvas.screenWidth / 2 - 8;
      if (UiDraw.pageIndex < UiDraw.pageCount - 1) {
        pageIndicator.setPosition(centerX, centerY);
        pageIndicator.draw(g, 1);
      }
      if (UiDraw.pageIndex > 0) {
        pageIndicator.setPosition(centerX, centerY - 16);
        pageIndicator.draw(g, 0);
      }
    }
  }

  public final void onPointerPressed(int x, int y) {
    boolean handled = false;
    // A press inside the back button counts only while its index is 2 or 3.
    if (backButton != null && backButton.contains(x, y)
        && (backButton.index == 2 || backButton.index == 3)) {
      onKeyPressed(8192);
      handled = true;
    }
    if (!handled) {
      // left half of the screen and right half map to different keys
      if (x < GameCanvas.screenWidth >> 1) {
        onKeyPressed(4096);
      } else {
        onKeyPressed(8192);
      }
    }
  }

  public final void onKeyPressed(int key) {
    switch (key) {
      case 8192:
        SceneStack.push(null);
        break;
      case 131072:
      case 128:
        // The index is clamped to pageCount - 1, so extra presses on the last page leave it there;
        // the backward keys clamp at 0 the same way.
        UiDraw.pageIndex++;
        if (UiDraw.pageIndex > UiDraw.pageCount - 1) {
          UiDraw.pageIndex = UiDraw.pageCount - 1;
          break;
        }
        break;
      case 65536:
      case 2:
        UiDraw.pageIndex--;
        if (UiDraw.pageIndex < 0) {
          UiDraw.pageIndex = 0;
          break;
        }
        break;

      default:
        break;
    }
  }

  public final void onKeyReleased(int key) {}

}
