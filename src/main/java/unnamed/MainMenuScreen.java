/*
 * Runs the title menu. enter() reloads the image cache with three images, derives the row spacing
 * from the menu image, creates two arrow cursors and starts music. render() shows a blinking
 * prompt until a key arrives while PlayerData.sceneReady is set, then the menu image with arrows
 * beside the selected row. Keys move the selection with wrap-around or run the chosen item: new
 * game, load, options, help, about or exit. Touches map to key codes, so every input goes through
 * onKeyPressed. enter() must run before the menu is drawn, because only it fills arrows and
 * itemSpacing.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends Layer {
    private String[] imagePaths;
    private String[] menuItems;
    private int selectedIndex;
    private boolean introPending;
    private byte frameCounter;
    private ArrowCursor[] arrows;
    private int centerX;
    private int centerY;
    private int itemSpacing;

    public MainMenuScreen() {
        super(new LoadingScreen((byte)0));
        imagePaths = new String[]{"/res/gamebegin/0.png", "/res/gamebegin/jx.png", "/res/gamebegin/kaishi.png"};
        menuItems = new String[]{"初入江湖", "前尘旧梦", "游戏设置", "游戏帮助", "游戏关于", "归隐山林"};
        selectedIndex = 0;
        introPending = true;
        frameCounter = 0;
        centerX = GameCanvas.screenWidth / 2;
        centerY = GameCanvas.screenHeight / 2;
    }

    public final void enter() {
        ImageCache.clear();
        ImageCache.loadImages(imagePaths);

        // 创建两个箭头精灵
        arrows = new ArrowCursor[2];
        // The menu image holds all six rows stacked, so each row gets an equal share of its
        // height; a 180-pixel image gives 30. Integer division truncates any remainder.
        itemSpacing = ImageCache.getImage(imagePaths[2]).getHeight() / menuItems.length;

        for (int i = 0; i < arrows.length; ++i) {
            arrows[i] = new ArrowCursor(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
        }

        // 播放背景音乐
        MusicPlayer.play("/mid/0.mid", -1);
        PlayerData.sceneLoaded = true;
    }

    public final void render(Graphics g) {
        // 绘制背景图
        g.drawImage(ImageCache.getImage(imagePaths[0]), 0, 0, Graphics.TOP | Graphics.LEFT);

        if (!introPending) {
            // 绘制菜单图片
            g.drawImage(ImageCache.getImage(imagePaths[2]),
                    GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2,
                    Graphics.TOP | Graphics.HCENTER);

            // 绘制两个箭头指示器
            for (int i = 0; i < arrows.length; ++i) {
                // Cursor 0 sits 16 pixels left of the image's left edge; cursor 1 adds width + 18,
                // landing 2 pixels right of its right edge. Width 120 and centerX 120 give 44 and
                // 182.
                int arrowX = centerX - ImageCache.getImage(imagePaths[2]).getWidth() / 2 - 16
                        + i * (ImageCache.getImage(imagePaths[2]).getWidth() + 18);
                // The menu image's top is at centerY, so the arrow follows the selected row;
                // centerY 160, spacing 30 and index 2 give 222.
                int arrowY = centerY + 2 + selectedIndex * itemSpacing;
                arrows[i].setPosition(arrowX, arrowY);
                arrows[i].draw(g, i + 2);
            }
        } else {
            // 绘制闪烁的提示图
            if (frameCounter % 10 < 6) {
                g.drawImage(ImageCache.getImage(imagePaths[1]),
                        GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 40,
                        Graphics.HCENTER | Graphics.VCENTER);
            }

            if (++frameCounter > 10) {
                frameCounter = 0;
            }
        }
    }

    public final void onPointerPressed(int x, int y) {
        // 触屏：左半屏按确认键处理，右半屏按键码8192处理
        if (x < GameCanvas.screenWidth >> 1) {
            // The left half sends 4096, a confirm code. The right half sends 8192, which no case
            // handles, so it only ends the intro.
            onKeyPressed(4096);
        } else {
            onKeyPressed(8192);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Until PlayerData.sceneReady is set, keys during the intro reach the switch, so they
        // still move selectedIndex or run an item.
        if (introPending && PlayerData.sceneReady) {
            introPending = false;
        } else {
            switch (keyCode) {
                case 2:
                case 65536:
                    // 上移
                    selectedIndex--;
                    // Moving up from the first item wraps to the last, index 5.
                    if (selectedIndex < 0) {
                        selectedIndex = menuItems.length - 1;
                    }
                    break;
                case 16:
                case 4096:
                case 32768:
                    // 执行菜单项
                    if (selectedIndex == 0) {
                        // 初入江湖 - 重置进度
                        PlayerData.reset();
                        RecordStoreHelper.hasRecords("rmb");
                        SceneStack.resetTo(new MapScene());
                    } else if (selectedIndex == 1) {
                        // 前尘旧梦 - 加载进度
                        if (RecordStoreHelper.hasRecords("XuanTian2")) {
                            RecordStoreHelper.hasRecords("rmb");
                            PlayerData.load();
                            SceneStack.resetTo(new MapScene());
                        } else {
                            SceneStack.push(new EmptyRecordScreen());
                        }
                    } else if (selectedIndex == 2) {
                        // 游戏设置
                        SceneStack.push(new OptionsScreen());
                    } else if (selectedIndex == 3) {
                        // 游戏帮助
                        SceneStack.push(new HelpScreen(true));
                    } else if (selectedIndex == 4) {
                        // 游戏关于
                        SceneStack.push(new HelpScreen(false));
                    } else if (selectedIndex == 5) {
                        // 归隐山林 - 退出
                        GameCanvas.exitGame();
                    }
                    break;
                case 128:
                case 131072:
                    // 下移
                    selectedIndex++;
                    // Moving down from the last item wraps to index 0.
                    if (selectedIndex > menuItems.length - 1) {
                        selectedIndex = 0;
                    }
                    break;
            }
        }
    }
}
