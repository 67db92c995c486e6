/*
 * Shows a vertical column of menu buttons above a fixed menu image and opens a screen for the
 * chosen entry. The constructor maps each label to its index in menuNames in reverse order and
 * loads only the icons those indices need. render stacks the buttons upward from the bottom and
 * bobs two arrow cursors on either side of the selected row. Key and pointer input move
 * selectedIndex with wrap-around, push the matching screen, or hide the column.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class MainMenu extends Layer {
    private String[] menuNames = new String[]{"商城", "状态", "装备", "道具", "剑法", "心法", "任务", "系统"};
    private byte cursorOffset = 0;
    private byte frameCounter = 0;
    boolean visible;
    private int selectedIndex = 0;
    private int bottomMargin = 6;
    private int itemSpacing = 0;
    /**
     * Icon index for each row, where row 0 is the bottom button and the last row holds the first
     * label.
     */
    private int[] order;
    private String[] menuIcons = new String[]{
        "/res/menu/1.png",
        "/res/menu/2.png",
        "/res/menu/3.png",
        "/res/menu/4.png",
        "/res/menu/5.png",
        "/res/menu/6.png",
        "/res/menu/7.png",
        "/res/menu/8.png",
        "/res/menu/menu.png",
        "/res/menu/button.png"
    };
    private ArrowCursor cursor;
    private int x = 25;
    private int y = GameCanvas.screenHeight - 5;

    public MainMenu(String[] labels) {
        order = new int[labels.length];
        String[] reversed = new String[labels.length];

        // Reversing puts the first label on top: labels A, B, C fill the rows bottom to top as C,
        // B, A.
        for (int i = 0; i < labels.length; i++) {
            reversed[i] = labels[labels.length - 1 - i];
        }

        // map each label to its icon index
        for (int i = 0; i < reversed.length; i++) {
            // A label not found in menuNames leaves its row at index 0.
            for (int j = 0; j < menuNames.length; j++) {
                if (reversed[i].equals(menuNames[j])) {
                    order[i] = j;
                    break;
                }
            }
        }

        for (int i = 0; i < order.length; i++) {
            ImageCache.loadImage(menuIcons[order[i]]);
        }

        // Indices 8 and 9 are the menu image and the button image, needed regardless of the
        // labels.
        ImageCache.loadImage(menuIcons[menuIcons.length - 2]);
        ImageCache.loadImage(menuIcons[menuIcons.length - 1]);
        // Row pitch is the button height plus 5 px; a 30-px button gives 35.
        itemSpacing = ImageCache.getImage(menuIcons[9]).getHeight() + 5;
        cursor = new ArrowCursor(
            x + ImageCache.getImage(menuIcons[9]).getWidth() - 16,
            y - bottomMargin - order.length * itemSpacing
        );
    }

    public final void render(Graphics graphics) {
        if (visible) {
            // i counts rows from the bottom starting at 1. Button i has its bottom at y -
            // bottomMargin - i * itemSpacing, and the icon is shifted so its centre matches the
            // button's centre.
            for (int i = 0; i <= order.length; i++) {
                if (i != 0) {
                    graphics.drawImage(
                        ImageCache.getImage(menuIcons[9]), x, y - bottomMargin - i * itemSpacing, Graphics.BOTTOM | Graphics.HCENTER
                    );
                    graphics.drawImage(
                        ImageCache.getImage(menuIcons[order[i - 1]]),
                        x,
                        y
                            - bottomMargin
                            - i * itemSpacing
                            - ImageCache.getImage(menuIcons[9]).getHeight() / 2
                            + ImageCache.getImage(menuIcons[order[i - 1]]).getHeight() / 2,
                        Graphics.BOTTOM | Graphics.HCENTER
                    );
                }
            }

            // selectedIndex 0 is the top row, so the cursor steps down one pitch per index from
            // the top button's centre, raised another 8 px. The right arrow uses direction 3, the
            // left arrow direction 2, and cursorOffset moves them apart by one pixel.
            cursor.setPosition(
                x + ImageCache.getImage(menuIcons[9]).getWidth() - 20 - 12 + cursorOffset,
                y - bottomMargin - order.length * itemSpacing + selectedIndex * itemSpacing
                    - ImageCache.getImage(menuIcons[9]).getHeight() / 2
                    - 8
            );
            cursor.draw(graphics, 3);
            cursor.setPosition(
                x - 16 - 12 - cursorOffset,
                y - bottomMargin - order.length * itemSpacing + selectedIndex * itemSpacing
                    - ImageCache.getImage(menuIcons[9]).getHeight() / 2
                    - 8
            );
            cursor.draw(graphics, 2);
            // frameCounter runs 1, 2, 3, 4, 0, and cursorOffset toggles when it reaches 3 or 0,
            // giving two flips every five frames.
            if (frameCounter > 3) {
                frameCounter = 0;
            } else {
                frameCounter++;
            }

            if (frameCounter % 3 == 0) {
                cursorOffset++;
                if (cursorOffset > 1) {
                    cursorOffset = 0;
                }
            }
        }

        // The menu image is drawn even while the button column is hidden.
        graphics.drawImage(ImageCache.getImage(menuIcons[8]), x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Left half of the screen acts as confirm and right half as hide, the same as keys 4096 and
     * 8192.
     */
    public final void onPointerPressed(int x, int y) {
        if (x < GameCanvas.screenWidth >> 1) {
            onKeyPressed(4096);
        } else {
            onKeyPressed(8192);
        }
    }

    public final void onKeyPressed(int key) {
        switch (key) {
            case 2:
            case 65536:
                // Moving up from the top row wraps to the bottom row, index order.length - 1.
                if (--selectedIndex < 0) {
                    selectedIndex = order.length - 1;
                }
                break;
            case 16:
            case 4096:
            case 32768:
                // The row index is reversed back into order, so selectedIndex 0 reads order[n -
                // 1], the top button. Values 1 to 7 push a screen; 0 pushes nothing.
                switch (order[order.length - 1 - selectedIndex]) {
                    case 1:
                        SceneStack.push(new StatusScreen());
                        break;
                    case 2:
                        SceneStack.push(new EquipmentMenu());
                        break;
                    case 3:
                        SceneStack.push(new ItemMenuScreen());
                        break;
                    case 4:
                        SceneStack.push(new SkillUpgradeMenu((byte)0));
                        break;
                    case 5:
                        SceneStack.push(new SkillUpgradeMenu((byte)1));
                        break;
                    case 6:
                        SceneStack.push(new TaskListScreen());
                        break;
                    case 7:
                        SceneStack.push(new SystemMenu());
                }
                break;
            case 128:
            case 131072:
                if (++selectedIndex > order.length - 1) {
                    selectedIndex = 0;
                }
                break;
            case 8192:
                visible = false;
        }
    }
}
