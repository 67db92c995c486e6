package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class SystemMenu extends Layer {
    private String[] imagePaths = { "/res/frame.png", "/res/drawsystem/record.png", "/res/drawsystem/music.png", "/res/drawsystem/help.png", "/res/alluse/exit.png" };
    private ArrowCursor cursor;
    private int selectedIndex;
    private boolean inSubMenu;
    private byte[] menuItems;
    private ImageButton[] buttons;
    private String[] subMenuLabels;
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
        if (GameState.ready) {
            this.menuItems = new byte[] { 2, 3, 4 };
        }
    }
    
    public final void render(final Graphics graphics) {
        final int n = GameCanvas.screenWidth / 2;
        final int n2 = GameCanvas.screenHeight - 120;
        UiDraw.drawNinePatch(graphics, ImageCache.getImage(this.imagePaths[0]), GameCanvas.screenWidth / 2, n2, 128, 160, 3);
        for (int i = 0; i < 2; ++i) {
            this.buttons[i].setPosition((i == 0) ? (n - 58) : (n + 64 - 36), n2 + 60);
            this.buttons[i].draw(graphics);
        }
        if (this.inSubMenu) {
            final int n3 = 20;
            final int n4 = n2;
            final int n5 = n;
            final Graphics graphics2 = graphics;
            final SystemMenu mainMenu2 = this;
            UiDraw.resetClip(graphics2);
            graphics2.setColor(16777215);
            for (int j = 0; j < mainMenu2.subMenuLabels.length; ++j) {
                graphics2.drawString(mainMenu2.subMenuLabels[j], n5, n4 - 30 + j * n3, 17);
            }
            mainMenu2.cursor.setPosition(n5 - 30 - 16, n4 - 30 + mainMenu2.subMenuIndex * n3);
            mainMenu2.cursor.draw(graphics2, 3);
        }
        else {
            final int n6 = 20;
            final int n7 = n2;
            final int n8 = n;
            final Graphics graphics3 = graphics;
            final SystemMenu mainMenu3 = this;
            for (int k = 0; k < mainMenu3.menuItems.length; ++k) {
                graphics3.drawImage(ImageCache.getImage(mainMenu3.imagePaths[mainMenu3.menuItems[k]]), n8, n7 - 30 + k * n6, 17);
            }
            mainMenu3.cursor.setPosition(n8 - 20 - 16, n7 - 30 + mainMenu3.selectedIndex * n6);
            mainMenu3.cursor.draw(graphics3, 3);
        }
    }
    
    @Override
    public final void onPointerPressed(final int n, final int n2) {
        int n3 = 0;
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; ++i) {
                if (this.buttons[i] != null) {
                    if (this.buttons[i].contains(n, n2) && (this.buttons[i].index == 0 || this.buttons[i].index == 1)) {
                        this.onKeyPressed(4096);
                        n3 = 1;
                    }
                    else if (this.buttons[i].contains(n, n2) && (this.buttons[i].index == 2 || this.buttons[i].index == 3)) {
                        this.onKeyPressed(8192);
                        n3 = 1;
                    }
                }
            }
        }
        if (n3 == 0) {
            if (n < GameCanvas.screenWidth >> 1) {
                this.onKeyPressed(4096);
            }
            else {
                this.onKeyPressed(8192);
            }
        }
    }
    
    @Override
    public final void onKeyPressed(final int n) {
        switch (n) {
            case 2:
            case 65536: {
                if (!this.inSubMenu) {
                    --this.selectedIndex;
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
                    final String[] array3;
                    final String[] array2;
                    final String[] array = array2 = (array3 = new String[4]);
                    final int n2 = 0;
                    array3[n2] = "9999";
                    final String[] array4 = array;
                    final int n3 = 1;
                    array4[n3] = "\u4fdd\u5b58\u4e2d....";
                    final String[] array5 = array2;
                    final int n4 = 2;
                    array5[n4] = "-2";
                    final String[] array6 = array2;
                    final int n5 = 3;
                    array6[n5] = "\u4fdd\u5b58\u5b8c\u6bd5";
                    SceneStack.navigate(new TaskDialog(array2, true));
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
                ImageCache.releaseImages(this.imagePaths);
                SceneStack.push(null);
                break;
            }
        }
    }
}
