/*
 * Shows the player's held items as a scrolling four-row list with HP, money and a description box.
 * It lets the player use an item, or assign it to one of two auto-recover slots that have HP and
 * stamina percentage thresholds. onKeyPressed drives a nested mode chain: the list, then
 * inItemAction (use/set panel), then autoRecoverPanelOpen (slot choice), then adjustingThreshold
 * (left/right edits a percentage). Cancel backs out of these one level at a time. render reads the
 * same flags to pick which panel to draw, and update adds key repeat while a threshold is being
 * edited. Touches are turned into the confirm and cancel key codes. Item ids and counts come from
 * PlayerData.items.entries, and names and descriptions come from ItemTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * 道具菜单场景层
 * 
 * 显示玩家持有的道具列表，支持道具使用和自动回复设置。
 * 包含道具描述界面和自动回复设置面板两大功能模块。
 * 支持物理按键和触摸交互。
 */
public final class ItemMenuScreen extends Layer {

    /** 框架和消耗品图片路径 */
    private String[] frameImagePaths = { 
        "/res/alluse/bigframe.png",              // 0: 主边框大图
        "/res/alluse/1.png",                      // 1
        "/res/alluse/num2.png",                   // 2: 数字字体
        "/res/state/hp.png",                      // 3: HP标签
        "/res/frame.png",                         // 4: 小边框
        "/res/alluse/yes.png",                    // 5: 确认按钮
        "/res/alluse/no.png",                     // 6: 取消按钮
        "/res/alluse/money.png",                  // 7: 金钱标签
        "/res/alluse/shuom.png",                  // 8: 说明标签
        "/res/drawitem/use.png",                  // 9: 使用按钮
        "/res/drawitem/set.png"                   // 10: 设置按钮
    };
    
    /** 道具图标图片路径 */
    private String[] itemImagePaths = { 
        "/res/drawitem/item.png"                  // 0: 道具图标
    };

    // ==================== 触摸区域 ====================
    
    /** 屏幕底部的触摸按钮（确认/返回） */
    private ImageButton[] touchAreas;
    
    /** 箭头按钮数组（用于导航） */
    private ArrowCursor[] arrowButtons;

    // ==================== 核心数据 ====================
    
    /** 道具名称列表 */
    private String[] itemNames;
    
    /** 当前选中道具的描述文本 */
    private String description;

    /** 光标当前行索引 */
    private short cursorRow;
    
    /** 当前选中的选项（0=使用, 1=设置） */
    private short optionIndex;
    
    /** 每页显示的行数 */
    private byte visibleRows = 4;
    
    /** 滚动偏移量 */
    private byte scrollOffset = 0;
    
    /** 是否处于道具操作模式 */
    private boolean inItemAction;
    
    /** 操作步骤（暂未使用） */
    private byte actionStep;
    
    /** 是否处于自动回复阈值调整模式 */
    private boolean adjustingThreshold;
    
    /** 阈值选择行号（0=生命, 1=气力） */
    private int thresholdRow;
    
    /** 自动回复道具名称数组 */
    private String[] autoRecoverNames;
    
    /** 自动回复设置面板是否打开 */
    private boolean autoRecoverPanelOpen;

    /** 待处理的调整方向（用于长按连发） */
    private byte heldDirection = 0;
    
    /** 长按重复次数计数器 */
    private int repeatCounter = 0;

    // ==================== 构造函数 ====================

    /**
     * 构造函数
     * 加载资源、初始化触摸区域和箭头按钮、加载道具名称
     */
    public ItemMenuScreen() {
        // 加载界面图片
        ImageCache.loadImages(frameImagePaths);
        ImageCache.loadImages(itemImagePaths);
        
        // 初始化触摸区域
        this.touchAreas = new ImageButton[2];
        
        // The constructor indices 1 and 3 matter to onPointerPressed, which treats index 0 or 1 as
        // confirm and index 2 or 3 as cancel.
        this.touchAreas[0] = new ImageButton(1);  // 左侧按钮
        this.touchAreas[1] = new ImageButton(3);  // 右侧按钮
        
        // Both buttons sit 38 pixels above the bottom edge; the right one starts 45 pixels in from
        // the right edge.
        this.touchAreas[0].setPosition(23, GameCanvas.screenHeight - 38);
        this.touchAreas[1].setPosition(GameCanvas.screenWidth - 45, GameCanvas.screenHeight - 38);

        // Index 0 serves as the row cursor and as the left threshold arrow, and index 1 as the
        // scroll arrows and the right threshold arrow. Each is repositioned before every draw, so
        // these starting positions are only defaults.
        if (this.arrowButtons == null) {
            this.arrowButtons = new ArrowCursor[2];
            this.arrowButtons[0] = new ArrowCursor(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
            this.arrowButtons[1] = new ArrowCursor(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
        }
        
        // Names are loaded before the description because getSelectedIndex reads itemNames.length.
        loadItemNames();
        updateDescription();
    }
    
    /**
     * 加载道具名称列表
     * 从PlayerData中读取持有的道具，并从ItemTable获取名称
     */
    private void loadItemNames() {
        // With no item container the method returns early and itemNames keeps its previous value,
        // which is null on first construction.
        if (PlayerData.items == null) return;
        
        ItemTable table = new ItemTable();
        int count = 0;
        
        // Cleared first so that a rebuild after an item is consumed starts from scratch.
        this.itemNames = null;
        
        // 统计持有的道具数量
        if (PlayerData.items.entries != null) {
            for (int i = 0; i < PlayerData.items.entries.length; i++) {
                // An entry counts as held when its id in column 0 is non-zero; column 1 holds the
                // quantity.
                if (PlayerData.items.entries[i][0] != 0) {
                    count++;
                }
            }
        }
        
        // 获取道具名称
        this.itemNames = new String[count];
        // Names are taken from the first count entries in order, so list row i corresponds to
        // entries[i].
        for (int i = 0; i < this.itemNames.length; i++) {
            this.itemNames[i] = table.getItemName(PlayerData.items.entries[i][0]);
        }
    }

    /**
     * 更新道具描述
     */
    private void updateDescription() {
        // An empty or missing entry array gives an empty description instead of indexing into it.
        if (PlayerData.items.entries == null || PlayerData.items.entries.length == 0) {
            description = "";
            return;
        }
        
        ItemTable table = new ItemTable();
        // The description follows the highlighted item, so the key handlers call this whenever
        // getSelectedIndex changes.
        description = table.getItemDesc(PlayerData.items.entries[getSelectedIndex()][0]);
    }

    /**
     * 渲染界面
     */
    public final void render(Graphics g) {
        // Clip is reset so this layer can draw over the whole screen.
        UiDraw.resetClip(g);

        // ==================== 绘制背景框 ====================
        int bigFrameX = GameCanvas.screenWidth / 2
                - ImageCache.getImage(frameImagePaths[0]).getWidth() / 2 + 30;
        // The list box is anchored 30 pixels right and 55 pixels down from the big frame's
        // top-left corner. It is 60 pixels narrower than the frame, which leaves a 30-pixel margin
        // on each side.
        int bigFrameY = GameCanvas.screenHeight / 2
                - ImageCache.getImage(frameImagePaths[0]).getHeight() / 2 + 55;
        int infoFrameWidth = ImageCache.getImage(frameImagePaths[0]).getWidth() - 60;
        
        // The frame is drawn centered on the screen; the offsets computed above depend on that
        // centering.
        g.drawImage(ImageCache.getImage(frameImagePaths[0]), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        
        // ==================== 绘制HP信息框 ====================
        UiDraw.drawBorderedRect(g, bigFrameX, 
                bigFrameY, 
                infoFrameWidth, 
                125,
                0xE2AE5B,
                0xBE845C);
        
        // The HP label is at a fixed (70, 50), and the "current/max" digits start 12 pixels past
        // its right edge. The digit sheet is treated as 11 equal-width glyphs, which is why its
        // width is divided by 11.
        g.drawImage(ImageCache.getImage(frameImagePaths[3]), 70, 50, Graphics.TOP | Graphics.LEFT);

        // 显示HP数字
        UiDraw.drawNumberImage(g, ImageCache.getImage(frameImagePaths[2]), 82 + ImageCache.getImage(frameImagePaths[3]).getWidth(), 53, 
                ImageCache.getImage(frameImagePaths[2]).getWidth() / 11, 
                ImageCache.getImage(frameImagePaths[2]).getHeight(), 
                0, 
                PlayerData.getHp() + "/" + PlayerData.computeMaxHp());

        // ==================== 绘制金币信息 ====================
        int infoRowY = GameCanvas.screenHeight / 2 + 22;
        // The description label sits on the left of the info row, 20 pixels below infoRowY.
        g.drawImage(ImageCache.getImage(frameImagePaths[8]), 40, infoRowY + 20, Graphics.TOP | Graphics.LEFT);
        // moneyX right-aligns the money label plus its digits by subtracting the label width, a
        // 50-pixel margin and one glyph width per digit. For example, four digits with 8-pixel
        // glyphs take 32 pixels off x.
        int moneyX = GameCanvas.screenWidth
                - ImageCache.getImage(frameImagePaths[7]).getWidth()
                - 50
                - String.valueOf(PlayerData.getMoney()).length()
                * ImageCache.getImage(frameImagePaths[2]).getWidth() / 11;
        g.drawImage(ImageCache.getImage(frameImagePaths[7]), 
                moneyX,
                infoRowY + 20,
                Graphics.TOP | Graphics.LEFT);

       
        // 显示分数
        UiDraw.drawNumberImage(g, ImageCache.getImage(frameImagePaths[2]), 
                moneyX + 3 + ImageCache.getImage(frameImagePaths[7]).getWidth(), 
                infoRowY + 23, 
                ImageCache.getImage(frameImagePaths[2]).getWidth() / 11, 
                ImageCache.getImage(frameImagePaths[2]).getHeight(),
                0, 
                String.valueOf(PlayerData.getMoney()) );

       
        // This second bordered box, 50 pixels high, frames the paged description text drawn at the
        // end of render.
        UiDraw.drawBorderedRect(g, GameCanvas.screenWidth
                / 2
                - ImageCache.getImage(frameImagePaths[0]).getWidth() / 2 + 30, 
                GameCanvas.screenHeight / 2 + 65,
                infoFrameWidth, 
                50, 
                0xE2AE5B,
                0xBE845C
                );
       
        // The item icon is horizontally centered just below the top edge of the big frame.
        g.drawImage(ImageCache.getImage(itemImagePaths[0]),GameCanvas.screenWidth/2 + 2, GameCanvas.screenHeight/2+2-ImageCache.getImage(frameImagePaths[0]).getHeight()/2+5, Graphics.TOP|Graphics.HCENTER);
        
        drawTouchAreas(g);

        
        // inItemAction chooses between the browsable list and the option or auto-recover panel.
        if (!inItemAction) {
            drawItemList(g);
        } else if (inItemAction) {
            drawOptionPanel(g);
        }

        // ==================== 绘制道具描述 ====================
        UiDraw.drawPagedText(g, 42, GameCanvas.screenHeight/2 + 70, ImageCache.getImage(frameImagePaths[0]).getWidth()-60, 50, 0x7B2406, 0x7B2406, description);
    }

    /**
     * 更新逻辑（每帧调用）
     * 
     * 处理自动回复阈值调整的长按连发功能
     */
    public final void update() {
        // While a threshold is being edited, the first three frames after a left or right press
        // only count repeatCounter up from 0 to 3. After that, every frame steps the threshold
        // once in heldDirection until onKeyReleased zeroes both fields.
        if (adjustingThreshold) {
            if (repeatCounter > 2) {
                if (heldDirection == 1) {
                    adjustThreshold(-1);
                }
                else if (heldDirection == 2) {
                    adjustThreshold(1);
                }
            }
            else {
                repeatCounter++;
            }
        }
    }

    /**
     * 绘制道具列表
     * 显示可滚动的道具名称和持有数量
     * 
     * @param g Graphics对象
     */
    private void drawItemList(Graphics g) {
        int row = 0;
        int index = 0;

        // 绘制道具名称和数量
        if (PlayerData.items.entries != null) {
        // Screen row r shows entry scrollOffset + r; rows that fall past the end of the list are
        // skipped.
        for (row = 0; row < visibleRows; row++) {
            index = scrollOffset + row;
            if (itemNames.length == 0 || index >= itemNames.length || itemNames[index] == null) {
                continue;
            }

            // 绘制道具名称
            g.setColor(0x7B2406);
            // Rows are 20 pixels apart starting at y 95 (80 + 20 - 5). The count comes from column
            // 1 of the same entry and is right-aligned 70 pixels in from the screen's right edge.
            g.drawString(itemNames[index], 52, 80 + row % visibleRows * 20 + 20 - 5, Graphics.TOP | Graphics.LEFT);
            // 绘制道具数量
            g.drawString(String.valueOf(PlayerData.items.entries[index][1]), GameCanvas.screenWidth - 70, 80 + row
                    % visibleRows * 20 + 20 - 5, Graphics.TOP | Graphics.RIGHT);
        }
        }

        // 绘制光标
        arrowButtons[0].setPosition(34, 97 + cursorRow * 20);
        // The cursor uses the same 20-pixel pitch, placed at 97 so it sits 2 pixels below each
        // row's text top.
        arrowButtons[0].draw(g, 3);

        // 绘制滚动箭头
        if (visibleRows < itemNames.length) {
            // Scroll arrows appear only when there are more items than visible rows. They depend
            // on the selected position scrollOffset + cursorRow, not on which rows are on screen.
            int y = GameCanvas.screenHeight / 2 + 20;
            int x = GameCanvas.screenWidth - 40 - 20;

            // 向下箭头（还有更多道具）
            if (scrollOffset + cursorRow < itemNames.length - 1) {
                arrowButtons[1].setPosition(x, y);
                arrowButtons[1].draw(g, 1);
            }

            // 向上箭头（顶部道具不可见）
            if (cursorRow + scrollOffset > 0) {
                // arrowButtons[1] is moved 16 pixels up and drawn a second time, so one object
                // serves as both the down and the up arrow.
                arrowButtons[1].setPosition(x, y - 16);
                arrowButtons[1].draw(g, 0);
            }

        }

    }

   

    /**
     * 绘制选项面板
     * 
     * 根据模式显示使用/设置选项面板或自动回复设置面板
     * 
     * @param g Graphics对象
     */
    private void drawOptionPanel(Graphics g) {
        int x = GameCanvas.screenWidth / 2;

        if (autoRecoverPanelOpen) {

            // 绘制自动回复设置面板
            UiDraw.drawBorderedRect(g, x - 50, 80, 100, 115, 0xE2AE5B, 0xBE845C);

            // bg is 120, so every "bg - 120" term below adds nothing to its y position.
            int bg = 120;
            // x is shifted 15 pixels left so the key digits and names start left of center; the
            // later "x + 15" terms recenter the title and the threshold text.
            x = x - 15;

            g.drawImage(ImageCache.getImage(frameImagePaths[10]), x + 15, 85, Graphics.TOP | Graphics.HCENTER);
            // Indices 2 and 3 of quickSlots hold the two auto-recover item ids. With a quickSlots
            // length of 8 this loop draws exactly those two rows, labelled with the digit images
            // "7" and "9".
            for (int i = 2; i < PlayerData.quickSlots.length - 4; i++) {
                String keyLabel = "7";
                if (i == 3) {
                    keyLabel = "9";
                }

                UiDraw.drawNumberImage(g, ImageCache.getImage(frameImagePaths[2]), 
                        x,
                        105 + (i - 2) * 20, 
                        ImageCache.getImage(frameImagePaths[2]).getWidth() / 11, 
                        ImageCache.getImage(frameImagePaths[2]).getHeight(), 
                        0, 
                        keyLabel);

                g.setColor(0x7B2406);
                // autoRecoverNames is filled by loadAutoRecoverNames, which runs before the panel
                // is opened.
                g.drawString(autoRecoverNames[i - 2], x + 10, 102 + (i - 2) * 20, Graphics.TOP | Graphics.LEFT);
            }

            // 绘制选择光标
            arrowButtons[0].setPosition(x - 20, 103 + optionIndex * 20);
            // Here optionIndex selects the slot (0 or 1), reusing the same field as the use/set
            // choice; it is reset to 0 when this panel opens and when it closes.
            arrowButtons[0].draw(g, 3);

            // 绘制提示文本
            g.setColor(0x7B2406);
            g.drawString("自动回复", x + 15, 139, Graphics.TOP | Graphics.HCENTER);
            // Each slot owns two thresholds: HP at quickSlots[4 + 2*slot] and stamina at [5 +
            // 2*slot]. For slot 1 these are indices 6 and 7.
            g.drawString("生命<" + PlayerData.quickSlots[optionIndex * 2 + 4] + "%", x + 15,
                    139 + bg - 120 + 20, Graphics.TOP | Graphics.HCENTER);
            g.drawString("气力<" + PlayerData.quickSlots[optionIndex * 2 + 5] + "%", x + 15,
                    139 + bg - 120 + 40, Graphics.TOP | Graphics.HCENTER);

            // 绘制阈值调整箭头
            if (adjustingThreshold) {
                // In editing mode, two arrows bracket the row chosen by thresholdRow: style 2 sits
                // 50 pixels left of center and style 3 sits 40 pixels right.
                arrowButtons[0].setPosition(x + 15 - 50, 139 + bg - 120 + 20 + thresholdRow * 20);
                arrowButtons[0].draw(g, 2);
                arrowButtons[1].setPosition(x + 15 + 40, 139 + bg - 120 + 20 + thresholdRow * 20);
                arrowButtons[1].draw(g, 3);
            }

        } else {

            // In the use/set panel the two button images are frameImagePaths 9 and 10, drawn 20
            // pixels apart, with the cursor 30 pixels left of center.
            UiDraw.drawBorderedRect(g, x - 50, 90, 100, 60, 0xE2AE5B, 0xBE845C);

            for (int i = 0; i < 2; i++) {
                g.drawImage(ImageCache.getImage(frameImagePaths[i + 9]), x, 100 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }

            arrowButtons[0].setPosition(x - 30, 100 + optionIndex * 20);
            arrowButtons[0].draw(g, 3);

        }

    }

    /**
     * 加载自动回复道具名称
     * 
     * 从ItemTable获取两个自动回复栏位中道具的名称，用于设置面板显示
     */
    private void loadAutoRecoverNames() {
        // The array is created once and refilled on every call, so the panel shows updated names
        // right after a slot is reassigned.
        ItemTable table = new ItemTable();
        if (autoRecoverNames == null) {
            autoRecoverNames = new String[2];
        }

        autoRecoverNames[0] = table.getItemName(PlayerData.quickSlots[2]);
        autoRecoverNames[1] = table.getItemName(PlayerData.quickSlots[3]);
    }

    /**
     * 绘制触摸区域
     */
    private void drawTouchAreas(Graphics g) {
        for (int i = 0; i < 2; i++) {
            touchAreas[i].draw(g);
        }
    }

    /**
     * 获取当前选中道具的索引
     */
    private int getSelectedIndex() {
        // Returns scrollOffset + cursorRow, wrapped back by itemNames.length when it runs past the
        // end, and floored at 0. With 5 items, offset 1 and row 3 give 4; offset 2 and row 3 give
        // 6 - 5 - 1 = 0; an empty list gives 0.
        int index;
        if ((index = scrollOffset + cursorRow + 1) > itemNames.length) {
            index = index - itemNames.length;
        }
        if (index - 1 < 0) {
            index = 1;
        }
        return index - 1;
    }

    /**
     * 调整自动回复阈值（限制在0到100之间）
     * 
     * @param delta 调整量（正数增加，负数减少）
     */
    private void adjustThreshold(int delta) {
        // The index (optionIndex << 1) + 4 + thresholdRow selects the slot's HP threshold (row 0)
        // or stamina threshold (row 1); for example, slot 1, row 1 is index 7. The new value is
        // clamped to 0..100, so holding a direction stops at the bound.
        PlayerData.quickSlots[(optionIndex << 1) + 4 + thresholdRow] += delta;
        if (PlayerData.quickSlots[(optionIndex << 1) + 4 + thresholdRow] < 0) {
            PlayerData.quickSlots[(optionIndex << 1) + 4 + thresholdRow] = 0;
        }
        if (PlayerData.quickSlots[(optionIndex << 1) + 4 + thresholdRow] > 100) {
            PlayerData.quickSlots[(optionIndex << 1) + 4 + thresholdRow] = 100;
        }
        
    }

    /**
     * 指针按下事件处理
     * 左侧按钮或左半屏视为确认，右侧按钮或右半屏视为返回
     */
    public final void onPointerPressed(int x, int y) {
        // Touches are converted to key codes: 0x1000 (confirm) for buttons with index 0 or 1, and
        // 0x2000 (cancel) for index 2 or 3.
        boolean pressed = false;
        if (touchAreas != null) {
            for (int i = 0; i < touchAreas.length; i++) {
                if (touchAreas[i] != null) {
                    if (touchAreas[i].contains(x, y) && (touchAreas[i].index == 0 || touchAreas[i].index == 1)) {
                        onKeyPressed(0x1000);
                        pressed = true;
                        
                    }
                    else if (touchAreas[i].contains(x, y) && (touchAreas[i].index == 2 || touchAreas[i].index == 3)) {
                        onKeyPressed(0x2000);
                        pressed = true;
                    }
                }

            }
        }

        // A touch that hits no button falls back to screen halves. On a 240-pixel-wide screen, x
        // 119 confirms and x 120 cancels.
        if (!pressed) {
            if (x < GameCanvas.screenWidth >> 1) {
                onKeyPressed(0x1000);
            } else {
                onKeyPressed(0x2000);
            }
        }

    }


    /**
     * 按键释放事件处理
     */
    public final void onKeyReleased(int keyCode) {
        // Releasing any key stops threshold repeat and restarts the three-frame delay before
        // repeating begins.
        heldDirection = 0;
        repeatCounter = 0;
    }


    /**
     * 按键事件处理
     * 
     * 上下键：导航光标
     * 左右键：调整自动回复阈值
     * 确认键：选择道具/选项
     * 取消键：返回上级
     * 
     * @param keyCode 按键代码
     */
    public final void onKeyPressed(int keyCode) {
        // Each direction accepts two codes. Confirm accepts 16, 0x8000 and 0x1000 (the code sent
        // by touch), while cancel is only 0x2000.
        switch (keyCode) {
        // 下：移动光标
        case 128:
        case 0x20000:
            // In editing mode, up and down only toggle thresholdRow between HP (0) and stamina
            // (1), wrapping around.
            if (adjustingThreshold) {
                thresholdRow++;
                if (thresholdRow > 1) {
                    thresholdRow = 0;
                }
                return;
            }
            if (!inItemAction) {
                if (itemNames != null) {
                    // The previous selection is kept so the description is reloaded only when the
                    // selected item actually changes.
                    int selected = getSelectedIndex();
                    cursorRow++;
                    if (cursorRow > itemNames.length - 1) {
                        cursorRow = (short)(itemNames .length - 1);
                    }
                    // Past the last visible row the cursor stays put and the list scrolls, with
                    // scrollOffset capped at length - 1 - cursorRow. With 6 items, a down press at
                    // row 3 and offset 2 leaves row 3 and offset 2, since 6 - 1 - 3 = 2.
                    if (cursorRow > visibleRows - 1) {
                        cursorRow = (short)(visibleRows - 1);
                        scrollOffset++;
                        if (scrollOffset > itemNames.length - 1 -cursorRow) {
                            scrollOffset = (byte)(itemNames.length - 1 - cursorRow);
                            if (itemNames.length == 0) {
                                scrollOffset = 0;
                            }
                        }  
                    }
                    // With an empty list, the cap above drives cursorRow to -1, and this resets it
                    // to 0.
                    if (cursorRow < 0) {
                        cursorRow = 0;
                    }
                    if (getSelectedIndex() != selected) {
                        updateDescription();
                    }
                }
                
            } else {
                // Inside either panel, down cycles optionIndex between 0 and 1.
                optionIndex++;
                if (optionIndex > 1) {
                    optionIndex = 0;
                }
                
            }
            return;
            
        // 上：移动光标
        case 2:
        case 0x10000:
            if (adjustingThreshold) {
                thresholdRow--;
                if (thresholdRow < 0) {
                    thresholdRow = 1;
                }
                return;
            }
            if (!inItemAction) {
                if (itemNames != null) {
                    int selected = getSelectedIndex();
                    // Moving up from row 0 scrolls the list up by one instead, stopping at offset
                    // 0.
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = 0; 
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
            
                    } 
                    
                    if (getSelectedIndex() != selected) {
                        updateDescription();
                    }
                }
                
            } else {
                optionIndex--;
                if (optionIndex < 0) {
                    optionIndex = 1;
                }
                
            }
            return;
        
        // 取消：返回上级
        case 0x2000:
            // Cancel backs out one level at a time: threshold editing, then the auto-recover
            // panel, then the option panel, and finally the screen itself.
            if (adjustingThreshold) {
                adjustingThreshold = false;
                return;
            }
            // 关闭自动回复设置面板
            if (autoRecoverPanelOpen) {
                autoRecoverPanelOpen = false;
                optionIndex = 0;
                return;
            }
            // 返回道具列表
            if (inItemAction) {
                inItemAction = false;
                return;
            }

          
            // Leaving releases both image sets loaded in the constructor, then pushes null onto
            // SceneStack.
            ImageCache.releaseImages(frameImagePaths);
            ImageCache.releaseImages(itemImagePaths);
            SceneStack.push(null);
            break;
            
        // 确认
        case 16:
        case 0x1000:
        case 0x8000:
            // Confirm during editing only ends editing, because each left/right press has already
            // written its value.
            if (adjustingThreshold) {
                adjustingThreshold = false;
                return;
            }
            if (autoRecoverPanelOpen) {
                // Stores the highlighted item's id in auto-recover slot optionIndex (quickSlots 2
                // or 3), refreshes the shown names, and goes straight into threshold editing.
                PlayerData.quickSlots[optionIndex + 2] = PlayerData.items.entries[getSelectedIndex()][0];
                loadAutoRecoverNames();
                adjustingThreshold = true;
                return;
            }
            if (inItemAction) {
                if (optionIndex == 0) {
                    inItemAction = false;
                    boolean isLastItem = false;
                    // Using an item with id 15 only closes the option panel.
                    if (PlayerData.items.entries[getSelectedIndex()][0] != 15) {

                        String message = "";   
                        if (PlayerData.items.entries[getSelectedIndex()][0] == 16) {
                            // Ids 16 to 22 each apply a fixed effect: addBonus on stats 0 to 4
                            // with the amounts shown, 10 talent points for id 20, and one extra
                            // level for id 22.
                            PlayerData.addBonus(0,  300);

                        }else if (PlayerData.items.entries[getSelectedIndex()][0] == 17) {
                            PlayerData.addBonus(1,  50);
                        
                        }else if (PlayerData.items.entries[getSelectedIndex()][0] == 18) {
                            PlayerData.addBonus(2,  5);
                      
                        }else if (PlayerData.items.entries[getSelectedIndex()][0] == 19) {
                            PlayerData.addBonus(3,  5);
                        }else if (PlayerData.items.entries[getSelectedIndex()][0] == 21) {
                            PlayerData.addBonus(4,  1);
                        }else if (PlayerData.items.entries[getSelectedIndex()][0] == 20) {
                            PlayerData.addTalentPoints(10);
                        }else if (PlayerData.items.entries[getSelectedIndex()][0] == 22) {
                            PlayerData.setLevel(PlayerData.getLevel() + 1);
                        }
                        ItemTable table = new ItemTable();
                        
                        boolean keepItem = false;
                        // Ids 23 to 27 teach the skill at skillRanks[1][id - 21], that is indices
                        // 2 to 6. If the skill is already learned, the item is kept and only a
                        // message is shown.
                        if (PlayerData.items.entries[getSelectedIndex()][0] >= 23 && PlayerData.items.entries[getSelectedIndex()][0] <= 27 && PlayerData.skillRanks[1][PlayerData.items.entries[getSelectedIndex()][0] - 21] == 0 ) {
                            
                            PlayerData.skillRanks[1][PlayerData.items.entries[getSelectedIndex()][0] - 21] = 1;
                            message = "习得"+ table.getItemName(PlayerData.items.entries[getSelectedIndex()][0]);
                            
                        }
                        else if (PlayerData.items.entries[getSelectedIndex()][0] >= 23 && PlayerData.items.entries[getSelectedIndex()][0] <= 27 && PlayerData.skillRanks[1][PlayerData.items.entries[getSelectedIndex()][0] - 21] == 1){
                            message = "已习得"+table.getItemName(PlayerData.items.entries[getSelectedIndex()][0]);
                          
                            keepItem = true;
                        }
                        else {
                            // Ids below 15 are HP items; at full HP the item is kept and a "life
                            // full" message is shown.
                            if (PlayerData.items.entries[getSelectedIndex()][0] < 15 && PlayerData.getHp() == PlayerData.computeMaxHp()) {
                               message = "生命全满";
                               keepItem = true;
                            
                            }
                            // Java precedence groups this as (id below 15 and HP not full) or (id
                            // 16 to 22), and both cases show the item description.
                            if (PlayerData.items.entries[getSelectedIndex()][0] < 15 && PlayerData.getHp() != PlayerData.computeMaxHp() || PlayerData.items.entries[getSelectedIndex()][0] > 15 && PlayerData.items.entries[getSelectedIndex()][0] <= 22) {
                               
                               message = table.getItemDesc(PlayerData.items.entries[getSelectedIndex()][0]);
                            }
                            
                        }
                        
                        // The dialog is given the line "-1" followed by the message. It opens
                        // before the item is consumed.
                        String dialogLines[] = new String[] {
                           "-1", message
                        }; 
                        SceneStack.navigate(new TaskDialog(dialogLines, true));
                        

                        if (!keepItem) {
        
                            // isLastItem is computed before consume, while the entry still holds
                            // its old count; it is true when exactly one was held.
                            isLastItem = PlayerData.items.entries[getSelectedIndex()][1] - 1 == 0;
                            // The HP amount comes from ItemTable for every consumed item, not only
                            // for ids below 15.
                            PlayerData.addHp(table.getHpRestore(PlayerData.items.entries[getSelectedIndex()][0]) );
                    
                            PlayerData.items.consume(getSelectedIndex(), 1);
                            // Names are rebuilt after consume because the list may have become
                            // shorter.
                            loadItemNames();
                        }

                        if (isLastItem) {
                            // When an item runs out, the list scrolls up by one, the cursor is
                            // clamped into the shorter list, and the description is refreshed.
                            // Using the last of an item at offset 1, row 3 in a 5-item list leaves
                            // offset 0, row 3 in a 4-item list.
                            scrollOffset--;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            if (cursorRow > itemNames.length - 1) {
                                cursorRow = (short)(itemNames.length - 1);
                            }
                            if (cursorRow < 0) {
                                cursorRow = 0;
                            }
                        
                            updateDescription();
                            return;
                        }
                    }
                }
                else if (optionIndex == 1 && PlayerData.items.entries[getSelectedIndex()][0] < 15) {
                        // Only items with id below 15 can be set as auto-recover items; choosing
                        // "set" on any other item leaves the option panel open.
                        optionIndex = 0;
                        loadAutoRecoverNames();
                        autoRecoverPanelOpen = true;
                        return;
                    
                }
                return;
            }
            // From the list, confirm opens the option panel only when an entry exists and its
            // count is non-zero.
            if (!inItemAction) {
                if (PlayerData.items.entries != null
                        && PlayerData.items.entries.length != 0 && PlayerData.items.entries[getSelectedIndex()][1] != 0) {
                    inItemAction = true;
                    actionStep = 0;
                    optionIndex = 0;
                }

            }
            return;
        // 左：减少阈值
        case 8:
        case 0x40000:
            if (adjustingThreshold) {
                // heldDirection records left (1) or right (2) so update can repeat the step while
                // the key stays down.
                heldDirection = 1;
                adjustThreshold(-1);
                return;
            }
            return;
        // 右：增加阈值
        case 32:
        case 0x80000:
            if (adjustingThreshold) {
                heldDirection = 2;
                adjustThreshold(1);
                return;
            }
            return;
            
        default:
            return;
        }  
    }

}
