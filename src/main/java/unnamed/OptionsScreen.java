/*
 * Options panel that toggles music with a two-row cursor. Confirming row 0 resumes MusicPlayer and
 * sets PlayerData.soundOn; confirming row 1 pauses it and clears the flag; either way
 * SceneStack.push(null) follows. The panel images are preloaded into ImageCache in the constructor
 * and read back each frame, and render recomputes the cursor and button positions every frame.
 * Touches are mapped onto the same key codes that key input uses.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Layer {
    private ArrowCursor cursor;
    /**
     * Only ever 0 or 1; it defaults to 0 and starts at 1 when sound is already off, so the cursor
     * opens on the row matching PlayerData.soundOn.
     */
    private int selectedIndex;
    private String[] imagePaths;
    private ImageButton[] buttons;

    public OptionsScreen() {
        this.imagePaths = new String[]{
                "/res/frame.png",
                "/res/drawsystem/music.png",
                "/res/drawsystem/kai.png", "/res/drawsystem/guan.png"
        };
        ImageCache.loadImages(this.imagePaths);
        this.cursor = new ArrowCursor(10, 10);
        this.buttons = new ImageButton[2];
        // Indices 1 and 3 pick images from ImageButton's own path table, and onPointerPressed
        // decides each button's action from these indices.
        this.buttons[0] = new ImageButton(1);
        this.buttons[1] = new ImageButton(3);

        // 初始化光标
        if (!PlayerData.soundOn) {
            this.selectedIndex = 1;
        }
    }

    public final void render(Graphics g) {
        int centerX = GameCanvas.screenWidth / 2;
        // The panel is centred 120 pixels above the bottom edge; on a 320-high screen, centerY is
        // 200.
        int centerY = GameCanvas.screenHeight - 120;

        // 框
        UiDraw.drawNinePatch(g, ImageCache.getImage(imagePaths[0]),
                GameCanvas.screenWidth / 2, centerY, 128, 160, Graphics.HCENTER | Graphics.VCENTER);


        // 音乐
        g.drawImage(ImageCache.getImage(imagePaths[1]), centerX, centerY - 30, Graphics.TOP | Graphics.HCENTER);

        // 开关选项1
        g.drawImage(ImageCache.getImage(imagePaths[2]), centerX, centerY - 30 + 20, Graphics.TOP | Graphics.HCENTER);

        // 开关选项2
        g.drawImage(ImageCache.getImage(imagePaths[3]), centerX, centerY - 30 + 40, Graphics.TOP | Graphics.HCENTER);

        // 光标
        cursor.setPosition(centerX - 20 - 16, centerY - 10 + selectedIndex * 20);
        // The cursor y steps 20 per row from centerY - 10, lining up with the two option images
        // drawn at centerY - 10 and centerY + 10.
        cursor.draw(g, 3);

        // 按钮
        for (int i = 0; i < 2; i++) {
            // The left button sits at centerX - 58 and the right at centerX + 28; with centerX
            // 120, these are 62 and 148.
            int buttonX = (i == 0 ? (centerX - 40 - 18) : (centerX + 40 + 24 - 36));
            buttons[i].setPosition(buttonX, centerY + 60);
            buttons[i].draw(g);
        }

    }

    public final void onPointerPressed(int x, int y) {
        boolean buttonPressed = false;

        // 检测
        if (buttons != null) {
            for (int i = 0; i < buttons.length; ++i) {
                if (buttons[i] != null) {
                    // The button with index 1 sends 4096, which applies the selected row, and the
                    // one with index 3 sends 8192, which only calls push(null) without touching
                    // sound.
                    if (buttons[i].contains(x, y) && (buttons[i].index == 0 || buttons[i].index == 1)) {
                        onKeyPressed(4096);
                        buttonPressed = true;
                    } else if (buttons[i].contains(x, y) && (buttons[i].index == 2 || buttons[i].index == 3)) {
                        onKeyPressed(8192);
                        buttonPressed = true;
                    }
                }
            }
        }

        // 点击
        if (!buttonPressed) {
            // Only touches outside both buttons fall back to the screen-half rule: left sends 4096
            // and right sends 8192.
            if (x < (GameCanvas.screenWidth >> 1)) {
                onKeyPressed(4096);
            } else {
                onKeyPressed(8192);
            }
        }
    }

    public final void onKeyPressed(int keyCode) {
        // Codes 2/65536 and 128/131072 move the cursor with wraparound between the two rows; 8192
        // only calls SceneStack.push(null); 16, 4096 and 32768 apply the selected row first. Any
        // other code is ignored.
        switch (keyCode) {
            case 2:
            case 65536:
                // 上
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 1;
                }
                break;
            case 128:
            case 131072:
                // 下
                selectedIndex++;
                if (selectedIndex > 1) {
                    selectedIndex = 0;
                }
                break;
            case 8192:
                SceneStack.push(null);
                break;
            case 16:
            case 4096:
            case 32768:
                if (selectedIndex == 0) {
                    MusicPlayer.resume();
                    PlayerData.soundOn = true;  // 开启音效
                } else if (selectedIndex == 1) {
                    MusicPlayer.pause();
                    PlayerData.soundOn = false;  // 关闭音效
                }
                SceneStack.push(null);
                break;
        }
    }
}
