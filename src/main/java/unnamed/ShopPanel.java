/*
 * Runs a full-screen shop: the player picks buying or selling, browses a paged list in one of two
 * tabs, picks a quantity and confirms the trade. Key codes drive a small mode machine held in
 * onBuySellMenu, showQuantity and showMessage, and pointer taps are turned into the same confirm
 * or back key codes. rebuildRows fills rows from the map's stock list or from the player's items
 * or gear bag. selectedIndex maps the cursor row and page offset into that array, and
 * updateDescription, updateOwnedCount and the transaction methods all read it. render draws
 * whichever mode is active on each call.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;

/**
 * Extends Layer so the scene stack can pass render, key and pointer calls to it; it closes itself
 * by releasing its images and navigating to null.
 */
public final class ShopPanel extends Layer {
    /**
     * render reads these by position: 0 is the frame, 1 a strip of 11 digit glyphs, 2 to 4 the tab
     * headers, 7 the money icon, 8 a label in the lower panel, 9 the label before the owned count,
     * and 10 and 11 the buy and sell choices. Reordering the array breaks those lookups.
     */
    private String[] imagePaths = new String[]{"/res/alluse/bigframe.png", "/res/alluse/num2.png", "/res/drawshop/item0.png", "/res/drawshop/item1.png", "/res/drawshop/item2.png", "/res/alluse/yes.png", "/res/alluse/no.png", "/res/alluse/money.png", "/res/alluse/shuom.png", "/res/drawshop/have.png", "/res/drawshop/buy.png", "/res/drawshop/sell.png"};
    /**
     * Loaded and released together with imagePaths; index 0 is drawn centred near the top of the
     * frame.
     */
    private String[] shopImagePaths = new String[]{"/res/drawshop/shop.png"};
    private ImageButton[] buttons;
    private ArrowCursor[] cursors;
    private String description;
    /**
     * Selected tab. When selling, 0 reads PlayerData.items and a value equal to
     * PlayerData.gearKind reads PlayerData.gear; when buying, it selects the row of itemIds.
     */
    private byte tab;
    /**
     * Cursor line within the visible page, from 0 to rowsPerPage - 1; the absolute row is
     * pageOffset + cursorRow.
     */
    private short cursorRow;
    /**
     * 0 means buy and 1 means sell on the opening menu; it also picks the heading shown in the
     * quantity dialog and in the result message.
     */
    private short buySellChoice;
    /**
     * Number of list rows drawn at once; moving down starts scrolling once cursorRow would pass
     * rowsPerPage - 1.
     */
    private byte rowsPerPage = 4;
    /**
     * Index of the first visible row; scrolling down keeps it no larger than rows.length - 1 -
     * cursorRow.
     */
    private byte pageOffset = 0;
    /**
     * True while the quantity dialog is open; the arrow keys then change quantity instead of
     * moving the cursor.
     */
    private boolean showQuantity;
    /**
     * Set from buySellChoice when leaving the opening menu; it switches the row source, the price
     * column and the direction money moves.
     */
    private boolean buying = true;
    /**
     * Set false in the constructor; when true, render draws a third tab, the right key allows tab
     * 2, and updateOwnedCount does nothing.
     */
    private boolean threeTabs;
    /**
     * True on the opening buy/sell screen, where up and down set buySellChoice and back closes the
     * shop.
     */
    private boolean onBuySellMenu;
    /**
     * Row 0 is the stock for tab 0 and row 1 the stock for tab 1; every path of the constructor
     * replaces this default.
     */
    private int[][] itemIds = new int[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {100, 200, 300, 400}};
    /**
     * One entry per list row: the item name and its price as a decimal string, which updateTotal,
     * beginTransaction and the confirm handler parse back with Integer.parseInt.
     */
    private String[][] rows;
    private String message;
    /**
     * Units in the pending trade; adjustQuantity keeps it between 1 and maxQuantity.
     */
    private int quantity;
    /**
     * Units held of the selected item; a value of 99 counts as a full stack and blocks buying.
     */
    private int ownedCount;
    /**
     * Upper bound for quantity, set by beginTransaction from stack room and money, or from the
     * slot's stack size when selling.
     */
    private int maxQuantity;
    /**
     * quantity times the selected row's price; updateTotal recomputes it after every change.
     */
    private int totalCost;
    /**
     * When true, the next key press does nothing but hide the message box.
     */
    private boolean showMessage;
    /**
     * With 1 or 2, render picks a fixed text; with 4, it keeps the text built after a trade and
     * adds a buy or sell heading.
     */
    private byte messageCode;

    /**
     * Chooses the stock by PlayerData.currentMap. Maps 3, 21 and 30 share items 1 to 10 in tab 0
     * and each get their own tab 1 list; any other map leaves itemIds null. The panel opens on the
     * buy/sell menu with both image sets loaded, so render can draw at once.
     */
    public ShopPanel(boolean gameActive) {
        switch (PlayerData.currentMap) {
            case 3:
                this.itemIds = new int[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {100, 101, 200, 201, 300, 301, 400, 401}};
                break;
            case 21:
                this.itemIds = new int[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {103, 104, 203, 204, 303, 304, 403, 404}};
                break;
            case 30:
                this.itemIds = new int[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {101, 102, 103, 201, 202, 203, 301, 302, 303, 401, 402, 403}};
                break;
            default:
                this.itemIds = null;
                break;
        }
        this.threeTabs = false;
        this.onBuySellMenu = true;
        ImageCache.loadImages(this.imagePaths);
        ImageCache.loadImages(this.shopImagePaths);
        this.buttons = new ImageButton[2];
        this.buttons[0] = new ImageButton(1);
        this.buttons[1] = new ImageButton(3);
        // The two buttons sit in the bottom corners, 38 pixels above the screen bottom;
        // onPointerPressed tests taps against them.
        this.buttons[0].setPosition(23, GameCanvas.screenHeight - 38);
        this.buttons[1].setPosition(GameCanvas.screenWidth - 45, GameCanvas.screenHeight - 38);
        // Cursor 0 marks the tab, the menu choice or the list row, and cursor 1 draws the scroll
        // and quantity arrows. render moves both before each draw, so these positions are only a
        // starting point.
        if (this.cursors == null) {
            this.cursors = new ArrowCursor[2];
            this.cursors[0] = new ArrowCursor(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
            this.cursors[1] = new ArrowCursor(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
        }
    }

    /**
     * Refills rows for the current tab and mode. When buying, it lists itemIds[tab] with value
     * column 11 as the price; when selling, it lists the player's bag with value column 12 as the
     * price.
     */
    private void rebuildRows() {
        if (this.buying) {
            ItemTable itemTable = new ItemTable();
            this.rows = new String[this.itemIds[this.tab].length][2];
            for (int row = 0; row < this.rows.length; row++) {
                this.rows[row][0] = itemTable.getItemName(this.itemIds[this.tab][row]);
                this.rows[row][1] = String.valueOf(itemTable.getItemValue(this.itemIds[this.tab][row], 11));
            }
            return;
        }
        // When selling, a tab that is neither 0 nor gearKind, or a null items bag, keeps this
        // array of two null rows, which the list drawing skips.
        this.rows = new String[2][];
        int count;
        int slot;
        if (this.tab == 0) {
            if (PlayerData.items != null) {
                ItemTable itemTable = new ItemTable();
                // Counts the filled slots, meaning those whose id in column 0 is not 0.
                count = 0;
                if (PlayerData.items.entries != null) {
                    for (slot = 0; slot < PlayerData.items.entries.length; slot++) {
                        if (PlayerData.items.entries[slot][0] != 0) {
                            count++;
                        }
                    }
                }
                // Rows are read from the first count slots in order, so filled slots are expected
                // to sit at the front of entries. For example, entries {5,3},{9,1},{0,0} give two
                // rows, for items 5 and 9.
                this.rows = new String[count][2];
                for (int row = 0; row < this.rows.length; row++) {
                    this.rows[row][0] = itemTable.getItemName(PlayerData.items.entries[row][0]);
                    this.rows[row][1] = String.valueOf(itemTable.getItemValue(PlayerData.items.entries[row][0], 12));
                }
                return;
            }
            return;
        }
        if (this.tab == PlayerData.gearKind) {
            // rows stays null when the gear bag has no entries array; the cursor movement code
            // checks for null before it moves.
            this.rows = null;
            if (PlayerData.gear.entries != null) {
                ItemTable itemTable = new ItemTable();
                count = 0;
                for (slot = 0; slot < PlayerData.gear.entries.length; slot++) {
                    if (PlayerData.gear.entries[slot][0] != 0) {
                        count++;
                    }
                }
                this.rows = new String[count][2];
                for (int row = 0; row < this.rows.length; row++) {
                    this.rows[row][0] = itemTable.getItemName(PlayerData.gear.entries[row][0]);
                    this.rows[row][1] = String.valueOf(itemTable.getItemValue(PlayerData.gear.entries[row][0], 12));
                }
            }
        }
    }

    /**
     * When buying, asks PlayerData.getItemCount with the stock id and the tab as the kind. When
     * selling, reads the stack size in column 1 of the selected bag slot. A missing or empty bag
     * leaves ownedCount at 0.
     */
    private void updateOwnedCount() {
        if (!this.threeTabs) {
            if (this.buying) {
                this.ownedCount = PlayerData.getItemCount(this.itemIds[this.tab][selectedIndex()], this.tab);
                return;
            }
            this.ownedCount = 0;
            if (this.tab == 0) {
                if (!(PlayerData.items == null || PlayerData.items.entries == null || PlayerData.items.entries.length == 0)) {
                    this.ownedCount = PlayerData.items.entries[selectedIndex()][1];
                }
            } else if (this.tab == PlayerData.gearKind && PlayerData.gear != null && PlayerData.gear.entries != null && PlayerData.gear.entries.length != 0) {
                this.ownedCount = PlayerData.gear.entries[selectedIndex()][1];
            }
        }
    }

    /**
     * Resolves the selected item id from the stock list or the bag slot, loads its description and
     * refreshes ownedCount; on tab 1 it then appends the bonus text. When the bag is empty the id
     * stays 0, and the description for id 0 is used.
     */
    private void updateDescription() {
        ItemTable itemTable = new ItemTable();
        int itemId = 0;
        if (!this.buying) {
            if (this.tab == 0) {
                if (!(PlayerData.items == null || PlayerData.items.entries == null || PlayerData.items.entries.length == 0)) {
                    itemId = PlayerData.items.entries[selectedIndex()][0];
                }
            } else if (this.tab == PlayerData.gearKind && PlayerData.gear != null && PlayerData.gear.entries != null && PlayerData.gear.entries.length != 0) {
                itemId = PlayerData.gear.entries[selectedIndex()][0];
            }
        } else {
            itemId = this.itemIds[this.tab][selectedIndex()];
        }
        this.description = itemTable.getItemDesc(itemId);
        updateOwnedCount();
        if (this.tab == 1) {
            // Append the non-zero stat bonuses (value columns 6..10) to the description
            for (int i = 0; i < 5; i++) {
                if (itemTable.getItemValue(itemId, i + 6) != 0) {
                    int bonus = itemTable.getItemValue(itemId, i + 6);
                    switch (i + 6) {
                        case 6:
                            this.description += new StringBuffer("生命+").append(bonus).append(" ").toString();
                            break;
                        case 7:
                            this.description += new StringBuffer("气力+").append(bonus).append(" ").toString();
                            break;
                        case 8:
                            this.description += new StringBuffer("攻击+").append(bonus).append(" ").toString();
                            break;
                        case 9:
                            this.description += new StringBuffer("防御+").append(bonus).append(" ").toString();
                            break;
                        // The column 10 bonus is always the last one appended, so it gets no
                        // trailing space.
                        case 10:
                            this.description += new StringBuffer("会心+").append(bonus).toString();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Draws the frame, tab headers, money, shop title and buttons on every call. It then draws one
     * of the buy/sell menu, message box, item list or quantity dialog, checked in that order. The
     * description text follows for every mode except the menu, which returns early.
     */
    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        UiDraw.resetClip(graphics);
        graphics.drawImage(ImageCache.getImage(this.imagePaths[0]), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        // List box: inset 30 pixels from the frame's left and right edges and 55 pixels below its
        // top, 125 pixels tall.
        int x = GameCanvas.screenWidth / 2 - ImageCache.getImage(this.imagePaths[0]).getWidth() / 2 + 30;
        int y = GameCanvas.screenHeight / 2 - ImageCache.getImage(this.imagePaths[0]).getHeight() / 2 + 55;
        int width = ImageCache.getImage(this.imagePaths[0]).getWidth() - 60;
        int height = 125;
        UiDraw.drawBorderedRect(graphics, x, y, width, height, 14855771, 12485724);
        y = (GameCanvas.screenHeight / 2) + 22;
        int j;
        graphics.drawImage(ImageCache.getImage(this.imagePaths[8]), 40, y + 20, Graphics.TOP | Graphics.LEFT);
        int i;
        // The owned count appears only after leaving the buy/sell menu.
        if (!this.threeTabs && !this.onBuySellMenu) {
            i = y + 20;
            int ownedX = 140;
            graphics.drawImage(ImageCache.getImage(this.imagePaths[9]), ownedX, i, Graphics.TOP | Graphics.LEFT);
            ownedX += ImageCache.getImage(this.imagePaths[9]).getWidth() + 2;
            // The digit strip holds 11 glyphs, so a single digit is the strip width divided by 11.
            UiDraw.drawNumberImage(graphics, ImageCache.getImage(this.imagePaths[1]), ownedX, i + 2, ImageCache.getImage(this.imagePaths[1]).getWidth() / 11, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, new StringBuffer(String.valueOf(this.ownedCount)).toString());
        }
        height = 35;
        y = 50;
        i = 2;
        if (this.threeTabs) {
            i = 3;
        }
        // Tab headers sit 32 pixels apart from x 35; the height variable is reused to hold that x.
        // The tab cursor at 35 + tab * 32 - 16 sits just left of the selected header.
        for (j = 0; j < i; j++) {
            graphics.drawImage(ImageCache.getImage(this.imagePaths[j + 2]), height + (j << 5), y, Graphics.TOP | Graphics.LEFT);
        }
        this.cursors[0].setPosition(((this.tab << 5) + 35) - 16, 50);
        this.cursors[0].draw(graphics, 3);
        y = 50;
        // Money icon and digits are right-aligned against the screen edge
        String text = new StringBuffer(String.valueOf(PlayerData.getMoney())).toString();
        // For example, on a 240-pixel-wide screen with a 20-pixel icon, 8-pixel digits and money
        // 1500, the icon starts at 240 - 20 - 50 - 4 * 8 = 138.
        j = GameCanvas.screenWidth - ImageCache.getImage(this.imagePaths[7]).getWidth() - 50 - text.length() * ImageCache.getImage(this.imagePaths[1]).getWidth() / 11;
        graphics.drawImage(ImageCache.getImage(this.imagePaths[7]), j, y, Graphics.TOP | Graphics.LEFT);
        UiDraw.drawNumberImage(graphics, ImageCache.getImage(this.imagePaths[1]), j + 3 + ImageCache.getImage(this.imagePaths[7]).getWidth(), y + 3, ImageCache.getImage(this.imagePaths[1]).getWidth() / 11, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, new StringBuffer(String.valueOf(PlayerData.getMoney())).toString());
        // Description box below the list, with the same left inset and width as the list box.
        UiDraw.drawBorderedRect(graphics, GameCanvas.screenWidth / 2 - ImageCache.getImage(this.imagePaths[0]).getWidth() / 2 + 30, GameCanvas.screenHeight / 2 + 65, width, 50, 14855771, 12485724);
        height = (GameCanvas.screenHeight / 2) + 2;
        y = height - ImageCache.getImage(this.imagePaths[0]).getHeight() / 2;
        x = (GameCanvas.screenWidth / 2) + 2;
        graphics.drawImage(ImageCache.getImage(this.shopImagePaths[0]), x, y + 5, Graphics.TOP | Graphics.HCENTER);
        for (j = 0; j < 2; j++) {
            this.buttons[j].draw(graphics);
        }
        // Menu mode: the buy and sell images stack 25 pixels apart from y 120, and the cursor sits
        // 36 pixels left of centre beside the chosen one. Returning here skips the description.
        if (this.onBuySellMenu) {
            x = GameCanvas.screenWidth / 2;
            for (j = 0; j < 2; j++) {
                graphics.drawImage(ImageCache.getImage(this.imagePaths[j + 10]), x, 120 + (j * 25), Graphics.TOP | Graphics.HCENTER);
            }
            this.cursors[0].setPosition((x - 16) - 20, 120 + this.buySellChoice * 25);
            this.cursors[0].draw(graphics, 3);
            return;
        } else if (this.showMessage) {
            x = GameCanvas.screenWidth / 2;
            UiDraw.drawBorderedRect(graphics, x - 50, 90, 100, 60, 14855771, 12485724);
            // Codes 1 and 2 overwrite message with a fixed text. Code 4 keeps the name-and-count
            // text set by the confirm handler and gets a heading from buySellChoice.
            switch (this.messageCode) {
                case 1:
                    this.message = "金钱不够";
                    break;
                case 2:
                    this.message = "背包已满";
                    break;
                default:
                    break;
            }
            graphics.setColor(8070150);
            if (this.messageCode == 4 && this.buySellChoice == 0) {
                graphics.drawString("购买", x, 100, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(this.message, x, 130, Graphics.TOP | Graphics.HCENTER);
            } else if (this.messageCode == 4 && this.buySellChoice == 1) {
                graphics.drawString("出售", x, 100, Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(this.message, x, 130, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawString(this.message, x, 110, Graphics.TOP | Graphics.HCENTER);
            }
        } else if (!this.showQuantity) {
            // Draws rowsPerPage slots starting at pageOffset and skips indexes past the end and
            // null rows. Page line n sits at y 95 + 20n, and the cursor at 97 + 20 * cursorRow
            // lines up with it.
            int rowY;
            graphics.setColor(8070150);
            graphics.drawString("物品", 52, 75, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("价格", GameCanvas.screenWidth - 70, 76, Graphics.TOP | Graphics.RIGHT);
            for (int row = 0; row < this.rowsPerPage; row++) {
                i = this.pageOffset + row;
                if (this.rows.length != 0 && i < this.rows.length && this.rows[i] != null) {
                    rowY = 80 + ((row % this.rowsPerPage) * 20) + 20 - 5;
                    graphics.drawString(this.rows[i][0], 52, rowY, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(this.rows[i][1], GameCanvas.screenWidth - 70, rowY, Graphics.TOP | Graphics.RIGHT);
                }
            }
            this.cursors[0].setPosition(34, 97 + (this.cursorRow * 20));
            this.cursors[0].draw(graphics, 3);
            // Scroll arrows appear only when the rows overflow one page. The lower arrow shows
            // while the absolute position is before the last row, the upper one while it is after
            // the first.
            if (this.rowsPerPage < this.rows.length) {
                x = (GameCanvas.screenWidth - 40) - 20;
                height = (GameCanvas.screenHeight / 2) + 20;
                y = height - 16;
                if ((this.pageOffset + this.cursorRow) < this.rows.length - 1) {
                    this.cursors[1].setPosition(x, height);
                    this.cursors[1].draw(graphics, 1);
                }
                if ((this.cursorRow + this.pageOffset) > 0) {
                    this.cursors[1].setPosition(x, y);
                    this.cursors[1].draw(graphics, 0);
                }
            }
        } else if (this.showQuantity) {
            x = GameCanvas.screenWidth / 2;
            UiDraw.drawBorderedRect(graphics, x - 60, 80, 120, 110, 14855771, 12485724);
            graphics.setColor(8070150);
            text = "购买";
            if (this.buySellChoice == 1) {
                text = "出售";
            }
            graphics.drawString(text, x, 100, Graphics.BOTTOM | Graphics.HCENTER);
            // Centres the quantity digits. The digit count is halved with integer division first,
            // so one digit shifts by no glyph and two or three digits shift by one.
            j = x - new StringBuffer(String.valueOf(this.quantity)).toString().length() / 2 * ImageCache.getImage(this.imagePaths[1]).getWidth() / 11;
            UiDraw.drawNumberImage(graphics, ImageCache.getImage(this.imagePaths[1]), j, 122, ImageCache.getImage(this.imagePaths[1]).getWidth() / 11, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, new StringBuffer(String.valueOf(this.quantity)).toString());
            graphics.drawString("合计:", x - 50, 160, Graphics.TOP | Graphics.LEFT);
            UiDraw.drawNumberImage(graphics, ImageCache.getImage(this.imagePaths[1]), (x - 50) + 40, 163, ImageCache.getImage(this.imagePaths[1]).getWidth() / 11, ImageCache.getImage(this.imagePaths[1]).getHeight(), 0, new StringBuffer(String.valueOf(this.totalCost)).toString());
            // Four arrows surround the number: draw receives 2 and 3 for those 20 pixels left and
            // right, and 0 and 1 for those above and below.
            this.cursors[1].setPosition((x - 8) - 20, 120);
            this.cursors[1].draw(graphics, 2);
            this.cursors[1].setPosition((x - 8) + 20, 120);
            this.cursors[1].draw(graphics, 3);
            this.cursors[1].setPosition(x - 8, 100);
            this.cursors[1].draw(graphics, 0);
            this.cursors[1].setPosition(x - 8, 140);
            this.cursors[1].draw(graphics, 1);
        }
        UiDraw.drawPagedText(graphics, 52, GameCanvas.screenHeight / 2 + 70, ImageCache.getImage(this.imagePaths[0]).getWidth() - 60, 50, 8070150, 8070150, this.description);
    }

    /**
     * Turns pageOffset + cursorRow into a row index, wrapping once past the end and never going
     * below 0. For example, with 3 rows, offset 1 and cursor 3, i is 5, which exceeds 3, so i
     * becomes 2 and the result is 1. With 0 rows the sum is returned unchanged.
     */
    private int selectedIndex() {
        int i;
        if ((i = (this.pageOffset + this.cursorRow) + 1) > this.rows.length) {
            i -= this.rows.length;
        }
        if (i - 1 < 0) {
            i = 1;
        }
        return i - 1;
    }

    /**
     * A tapped button whose index is 0 or 1 acts as confirm (key 4096), and one whose index is 2
     * or 3 acts as back (key 8192). A tap on no button confirms on the left half of the screen and
     * goes back on the right half.
     */
    public final void onPointerPressed(int x, int y) {
        int handled = 0;
        if (this.buttons != null) {
            for (int i = 0; i < this.buttons.length; i++) {
                if (this.buttons[i] != null) {
                    if (this.buttons[i].contains(x, y) && (this.buttons[i].index == 0 || this.buttons[i].index == 1)) {
                        onKeyPressed(4096);
                        handled = 1;
                    } else if (this.buttons[i].contains(x, y) && (this.buttons[i].index == 2 || this.buttons[i].index == 3)) {
                        onKeyPressed(8192);
                        handled = 1;
                    }
                }
            }
        }
        if (handled == 0) {
            if (x < (GameCanvas.screenWidth >> 1)) {
                onKeyPressed(4096);
            } else {
                onKeyPressed(8192);
            }
        }
    }

    /**
     * Several codes share each action: 2 and 65536 are up, 128 and 131072 down, 8 and 262144 left,
     * 32 and 524288 right, 16, 4096 and 32768 confirm, and 8192 back. While a message is showing,
     * any key only hides it.
     */
    public final void onKeyPressed(int key) {
        int previous;
        if (this.showMessage) {
            this.showMessage = false;
        } else {
            switch (key) {
                case 2:
                case 65536:
                    // Up picks buy on the menu, adds 10 in the quantity dialog, or moves the list
                    // cursor up.
                    if (this.onBuySellMenu) {
                        this.buySellChoice = 0;
                        return;
                    } else if (this.showQuantity) {
                        adjustQuantity(3);
                        return;
                    } else if (!this.showQuantity) {
                        if (this.rows != null) {
                            previous = selectedIndex();
                            this.cursorRow = (short) (this.cursorRow - 1);
                            if (this.cursorRow < 0) {
                                this.cursorRow = 0;
                                this.pageOffset = (byte) (this.pageOffset - 1);
                                if (this.pageOffset < 0) {
                                    this.pageOffset = 0;
                                }
                            }
                            // The description is rebuilt only when the selection actually moved,
                            // so pressing up on the first row does no work.
                            if (selectedIndex() != previous) {
                                updateDescription();
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 8:
                case 262144:
                    if (!this.onBuySellMenu) {
                        if (!this.showQuantity) {
                            // Left goes to the previous tab. At tab 0 it returns before resetting
                            // the cursor or rebuilding, so the list stays as it was.
                            this.tab = (byte) (this.tab - 1);
                            if (this.tab < 0) {
                                this.tab = 0;
                                return;
                            }
                            this.cursorRow = 0;
                            this.pageOffset = 0;
                            rebuildRows();
                            updateDescription();
                            return;
                        }
                        // In the quantity dialog, left subtracts 1.
                        adjustQuantity(0);
                        return;
                    } else {
                        return;
                    }
                case 32:
                case 524288:
                    if (!this.onBuySellMenu) {
                        if (!this.showQuantity) {
                            // Right goes to the next tab, up to lastTab (1, or 2 with threeTabs);
                            // changing tabs resets the list to its top.
                            this.tab = (byte) (this.tab + 1);
                            int lastTab = 1;
                            if (this.threeTabs) {
                                lastTab = 2;
                            }
                            if (this.tab > lastTab) {
                                this.tab = (byte) lastTab;
                                return;
                            }
                            this.cursorRow = 0;
                            this.pageOffset = 0;
                            rebuildRows();
                            updateDescription();
                            return;
                        }
                        // In the quantity dialog, right adds 1.
                        adjustQuantity(1);
                        return;
                    } else {
                        return;
                    }
                case 128:
                case 131072:
                    // Down picks sell on the menu, subtracts 10 in the quantity dialog, or moves
                    // the list cursor down.
                    if (this.onBuySellMenu) {
                        this.buySellChoice = 1;
                        return;
                    } else if (this.showQuantity) {
                        adjustQuantity(2);
                        return;
                    } else if (!this.showQuantity) {
                        if (this.rows != null) {
                            previous = selectedIndex();
                            this.cursorRow = (short) (this.cursorRow + 1);
                            // Down first stops at the last row, then holds the cursor on the last
                            // visible line and scrolls instead. For example, with 6 rows and 4 per
                            // page, pressing down at cursor 3 and offset 0 gives offset 1; the
                            // offset can reach at most 6 - 1 - 3 = 2.
                            if (this.cursorRow > this.rows.length - 1) {
                                this.cursorRow = (short) (this.rows.length - 1);
                            }
                            if (this.cursorRow > this.rowsPerPage - 1) {
                                this.cursorRow = (short) (this.rowsPerPage - 1);
                                this.pageOffset = (byte) (this.pageOffset + 1);
                                if (this.pageOffset > (this.rows.length - 1) - this.cursorRow) {
                                    this.pageOffset = (byte) ((this.rows.length - 1) - this.cursorRow);
                                    if (this.rows.length == 0) {
                                        this.pageOffset = 0;
                                    }
                                }
                            }
                            // In an empty list rows.length - 1 is -1, so the cursor is pulled back
                            // to 0 here.
                            if (this.cursorRow < 0) {
                                this.cursorRow = 0;
                            }
                            if (selectedIndex() != previous) {
                                updateDescription();
                                return;
                            }
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                case 16:
                case 4096:
                case 32768:
                    // Leaving the menu commits the buy or sell choice and opens tab 0 at the top
                    // of a freshly built list.
                    if (this.onBuySellMenu) {
                        if (buySellChoice == 1) {
                            buying = false;
                        } else if (this.buySellChoice == 0) {
                            this.buying = true;
                        }
                        this.onBuySellMenu = false;
                        this.cursorRow = 0;
                        this.pageOffset = 0;
                        this.tab = 0;
                        rebuildRows();
                        updateDescription();
                        return;
                    } else if (!this.showQuantity) {
                        // Buying is refused with code 2 when 99 are owned, and with code 1 when
                        // the money is below one unit's price; otherwise the quantity dialog
                        // opens.
                        if (buying) {
                            updateOwnedCount();
                            if (ownedCount == 99) {
                                this.showMessage = true;
                                this.messageCode = 2;
                                return;
                            } else if (PlayerData.getMoney() >= Integer.parseInt(this.rows[selectedIndex()][1])) {
                                beginTransaction();
                                return;
                            } else {
                                this.showMessage = true;
                                this.messageCode = 1;
                                return;
                            }
                        } else if (!buying && ((this.tab == 0 && PlayerData.items != null && PlayerData.items.entries[0][0] != 0) || (this.tab == PlayerData.gearKind && PlayerData.gear != null && PlayerData.gear.entries[0][0] != 0))) {
                            beginTransaction();
                            return;
                        } else {
                            return;
                        }
                    } else if (this.showQuantity) {
                        // Confirming the dialog moves money by totalCost and adds or consumes
                        // quantity units at the selected slot. A true result from consume is
                        // treated as the row having gone, which the view handles further down.
                        boolean shouldRemove = false;
                        updateOwnedCount();
                        if (this.buying) {
                            PlayerData.addMoney(-totalCost);
                            if (this.tab == 0) {
                                PlayerData.items.add(this.itemIds[this.tab][selectedIndex()], this.quantity);
                            } else if (this.tab == PlayerData.gearKind) {
                                PlayerData.gear.add(this.itemIds[this.tab][selectedIndex()], this.quantity);
                            }
                        } else {
                            PlayerData.addMoney(this.totalCost);
                            if (this.tab == 0) {
                                shouldRemove = PlayerData.items.consume(selectedIndex(), this.quantity);
                            } else if (this.tab == PlayerData.gearKind) {
                                shouldRemove = PlayerData.gear.consume(selectedIndex(), this.quantity);
                            }
                        }
                        // The result text is built from the row name before rebuildRows runs,
                        // because a sold-out row is gone after the rebuild.
                        this.message = new StringBuffer(String.valueOf(this.rows[selectedIndex()][0])).append(this.quantity).append("个").toString();
                        rebuildRows();
                        if (shouldRemove) {
                            // After a row is removed, the page scrolls up one row, the cursor is
                            // clamped into the shorter list, and the description follows the new
                            // selection.
                            this.pageOffset = (byte) (this.pageOffset - 1);
                            if (this.pageOffset < 0) {
                                this.pageOffset = 0;
                            }
                            if (this.cursorRow > this.rows.length - 1) {
                                this.cursorRow = (short) (this.rows.length - 1);
                            }
                            if (this.cursorRow < 0) {
                                this.cursorRow = 0;
                            }
                            updateDescription();
                        }
                        updateOwnedCount();
                        this.showMessage = true;
                        this.messageCode = 4;
                        this.showQuantity = false;
                        return;
                    } else {
                        return;
                    }
                case 8192:
                    // Back closes the dialog; from the list it returns to the menu at tab 0; from
                    // the menu it frees both image sets and navigates to null to leave the shop.
                    if (this.showQuantity) {
                        this.showQuantity = false;
                        return;
                    } else if (this.onBuySellMenu) {
                        ImageCache.releaseImages(this.imagePaths);
                        ImageCache.releaseImages(this.shopImagePaths);
                        SceneStack.navigate(null);
                        return;
                    } else {
                        this.onBuySellMenu = true;
                        this.tab = 0;
                        return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Opens the quantity dialog at 1 unit and sets maxQuantity. When buying, the limit is the room
     * left under 99 of that item, capped by how many units the money covers: 90 owned, price 50
     * and money 300 give min(9, 6) = 6. When selling, the limit is the stack size in the selected
     * slot, and kind is reused to hold that count.
     */
    private void beginTransaction() {
        this.showQuantity = true;
        this.quantity = 1;
        // updateTotal can run before maxQuantity is set because it depends only on quantity and
        // the row price.
        updateTotal();
        int kind = 0;
        if (this.tab == 1) {
            kind = PlayerData.gearKind;
        }
        if (this.buying) {
            // Buying is capped by the free stack space (99) and by the money available
            this.maxQuantity = 99 - PlayerData.getItemCount(this.itemIds[this.tab][selectedIndex()], kind);
            if (this.maxQuantity > PlayerData.getMoney() / Integer.parseInt(this.rows[selectedIndex()][1])) {
                this.maxQuantity = PlayerData.getMoney() / Integer.parseInt(this.rows[selectedIndex()][1]);
            }
        } else {
            if (this.tab == PlayerData.gearKind) {
                kind = PlayerData.gear.entries[selectedIndex()][1];
            } else if (this.tab == 0) {
                kind = PlayerData.items.entries[selectedIndex()][1];
            }
            this.maxQuantity = kind;
        }
    }

    /**
     * Directions 0 and 1 step by one, and 2 and 3 by ten. The result is clamped to at least 1 and
     * then to at most maxQuantity, so a maxQuantity of 0 yields 0. For example, quantity 5 with
     * max 12 and direction 3 becomes 12.
     */
    private void adjustQuantity(int direction) {
        if (direction == 0) {
            this.quantity--;
        } else if (direction == 1) {
            this.quantity++;
        } else if (direction == 2) {
            this.quantity -= 10;
        } else if (direction == 3) {
            this.quantity += 10;
        }
        if (this.quantity < 1) {
            this.quantity = 1;
        }
        if (this.quantity > this.maxQuantity) {
            this.quantity = this.maxQuantity;
        }
        updateTotal();
    }

    /**
     * The price comes from the row string, so when selling, the total is the column 12 value times
     * quantity, and it is paid to the player.
     */
    private void updateTotal() {
        this.totalCost = this.quantity * Integer.parseInt(this.rows[selectedIndex()][1]);
    }
}
