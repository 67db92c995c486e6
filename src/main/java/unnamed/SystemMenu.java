/*
 * Draws and drives the in-game system menu: a framed list of option images, two touch buttons, and
 * a two-entry confirmation list reached from the last option. Pointer presses are turned into the
 * key codes onKeyPressed handles, so touch and keys share one path. inSubMenu decides which list
 * render draws and whether keys move selectedIndex or subMenuIndex. Images loaded in the
 * constructor are released when the back key leaves the main list.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class SystemMenu extends Layer {
    /**
     * Index 0 is the frame; indices 1 to 4 are the option images that menuItems refers to.
     */
    private String[] imagePaths = { "/res/frame.png", "/res/drawsystem/record.png", "/res/drawsystem/music.png", "/res/drawsystem/help.png", "/res/alluse/exit.png" };
    private ArrowCursor cursor;
    private int selectedIndex;
    private boolean inSubMenu;
    /**
     * Each entry is both an index into imagePaths and the action code tested on confirm; during a
     * battle the first option is dropped, leaving 2, 3, 4.
     */
    private byte[] menuItems;
    private ImageButton[] buttons;
    private String[] subMenuLabels;
    /**
     * Kept when the sub list closes, so reopening it starts on the entry chosen last.
     */
    private byte subMenuIndex;
    
    public SystemMenu() {
        final String[] menuLabels = { "\u8bb0\u5f55", "\u97f3\u4e50", "\u5e2e\u52a9", "\u9000\u51fa" };
        this.menuItems = new byte[] { 1, 2, 3, 4 };
        this.subMenuLabels = new String[] { "\u56de\u4e3b\u83dc\u5355", "\u9000\u51fa\u6e38\u620f" };
        this.subMenuIndex = 0;
        ImageCache.loadImages(this.imagePaths);
        this.cursor = new ArrowCursor(10, 10);
        this.buttons = new ImageButton[2];
        this.buttons[0] = new ImageButton(1);
        this.buttons[1] = new ImageButton(3);
        if (GameState.battleActive) {
            this.menuItems = new byte[] { 2, 3, 4 };
        }
    }
    
    public final void render(final Graphics graphics) {
        final int centerX = GameCanvas.screenWidth / 2;
        final int frameY = GameCanvas.screenHeight - 120;
        // The 128 by 160 frame is centred 120 pixels above the bottom edge; rows start 30 pixels
        // above that centre and are 20 apart, so the third row sits at frameY + 10.
        UiDraw.drawNinePatch(graphics, ImageCache.getImage(this.imagePaths[0]), GameCanvas.screenWidth / 2, frameY, 128, 160, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < 2; ++i) {
            // Buttons sit 60 pixels below the frame centre, one left and one right of it, and are
            // placed again on every call from the current screen width.
            this.buttons[i].setPosition((i == 0) ? (centerX - 58) : (centerX + 64 - 36), frameY + 60);
            this.buttons[i].draw(graphics);
        }
        if (this.inSubMenu) {
            final int rowHeight = 20;
            UiDraw.resetClip(graphics);
            graphics.setColor(16777215);
            for (int j = 0; j < this.subMenuLabels.length; ++j) {
                graphics.drawString(this.subMenuLabels[j], centerX, frameY - 30 + j * rowHeight, Graphics.TOP | Graphics.HCENTER);
            }
            // The cursor sits 46 pixels left of centre here and 36 in the main list, level with
            // the selected row.
            this.cursor.setPosition(centerX - 30 - 16, frameY - 30 + this.subMenuIndex * rowHeight);
            this.cursor.draw(graphics, 3);
        }
        else {
            final int rowHeight = 20;
            for (int k = 0; k < this.menuItems.length; ++k) {
                graphics.drawImage(ImageCache.getImage(this.imagePaths[this.menuItems[k]]), centerX, frameY - 30 + k * rowHeight, Graphics.TOP | Graphics.HCENTER);
            }
            this.cursor.setPosition(centerX - 20 - 16, frameY - 30 + this.selectedIndex * rowHeight);
            this.cursor.draw(graphics, 3);
        }
    }
    
    @Override
    public final void onPointerPressed(final int x, final int y) {
        int handled = 0;
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i] != null) {
                    // Buttons with index 0 or 1 act as confirm (4096) and 2 or 3 as back (8192); a
                    // press on no button falls through to the rule below, where the left half of
                    // the screen confirms and the right half goes back.
                    if (this.buttons[i].contains(x, y) && (this.buttons[i].index == 0 || this.buttons[i].index == 1)) {
                        this.onKeyPressed(4096);
                        handled = 1;
                    }
                    else if (this.buttons[i].contains(x, y) && (this.buttons[i].index == 2 || this.buttons[i].index == 3)) {
                        this.onKeyPressed(8192);
                        handled = 1;
                    }
                }
            }
        }
        if (handled == 0) {
            if (x < GameCanvas.screenWidth >> 1) {
                this.onKeyPressed(4096);
            }
            else {
                this.onKeyPressed(8192);
            }
        }
    }
    
    @Override
    public final void onKeyPressed(final int key) {
        switch (key) {
            case 2:
            case 65536: {
                if (!this.inSubMenu) {
                    --this.selectedIndex;
                    // The main list wraps from the top to its last entry, while the sub list stops
                    // at its first entry.
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItems.length - 1;
                        break;
                    }
                    break;
                }
                else {
                    --this.subMenuIndex;
                    if (this.subMenuIndex < 0) {
                        this.subMenuIndex = 0;
                        break;
                    }
                    break;
                }
            }
            case 128:
            case 131072: {
                if (!this.inSubMenu) {
                    ++this.selectedIndex;
                    // Moving down likewise wraps the main list to 0 but holds the sub list on its
                    // last entry.
                    if (this.selectedIndex > this.menuItems.length - 1) {
                        this.selectedIndex = 0;
                        break;
                    }
                    break;
                }
                else {
                    ++this.subMenuIndex;
                    if (this.subMenuIndex > this.subMenuLabels.length - 1) {
                        this.subMenuIndex = (byte)(this.subMenuLabels.length - 1);
                        break;
                    }
                    break;
                }
            }
            case 32768:
            case 16:
            case 4096: {
                if (this.inSubMenu) {
                    if (this.subMenuIndex == 0) {
                        // Entry 0 replaces the whole scene stack with the main menu; entry 1 ends
                        // the game.
                        SceneStack.resetTo(new MainMenuScreen());
                        break;
                    }
                    if (this.subMenuIndex == 1) {
                        GameCanvas.exitGame();
                        break;
                    }
                    break;
                }
                else if (this.menuItems[this.selectedIndex] == 1) {
                    // Option 1 opens a TaskDialog with a save script; options 2 and 3 push the
                    // options and help screens.
                    SceneStack.navigate(new TaskDialog(new String[] { "9999", "\u4fdd\u5b58\u4e2d....", "-2", "\u4fdd\u5b58\u5b8c\u6bd5" }, true));
                    break;
                }
                else if (this.menuItems[this.selectedIndex] == 2) {
                    SceneStack.push(new OptionsScreen());
                    break;
                }
                else if (this.menuItems[this.selectedIndex] == 3) {
                    SceneStack.push(new HelpScreen(true));
                    break;
                }
                else if (this.menuItems[this.selectedIndex] == 4) {
                    this.inSubMenu = true;
                    break;
                }
                break;
            }
            case 8192: {
                if (this.inSubMenu) {
                    this.inSubMenu = false;
                    break;
                }
                // Back from the main list releases the images loaded in the constructor before
                // calling SceneStack.push with null; back from the sub list only returns to the
                // main list.
                ImageCache.releaseImages(this.imagePaths);
                SceneStack.push(null);
                break;
            }
        }
    }
}
