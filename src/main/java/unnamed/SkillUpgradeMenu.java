/*
 * Shows one of two skill lists and lets the player spend talent points to raise a skill's rank,
 * and, for group 0, put a learned skill into one of two quick slots. The constructor loads the
 * images; render draws the frame, the talent total, the scrolling list or the selected skill's
 * detail, any open submenu, the stat line and finally the popup. onKeyPressed acts as a state
 * machine over learnMenuOpen, showingDetail, replaceMenuOpen and popupOpen/popupState, reading and
 * changing PlayerData, while onPointerPressed only turns taps into the 4096 and 8192 codes.
 * Backing out of every layer releases the images and calls SceneStack.push(null).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * 技能修炼界面。
 *
 * {@link #skillType} 选择使用哪一组技能列表（0 或 1）。
 */
public final class SkillUpgradeMenu extends Layer {

    /** 界面图片路径。 */
    private String[] imagePaths = {
            "/res/alluse/bigframe.png",
            "/res/alluse/3.png",
            "/res/alluse/num0.png",
            "/res/alluse/num1.png",
            "/res/state/gift.png",
            "/res/drawskill/0.png",
            "/res/drawskill/1.png",
            "/res/drawskill/2.png",
            "/res/alluse/shuom.png",
            "/res/drawskill/xiulian.png",
            "/res/drawskill/lv.png",
            "/res/frame.png",
            "/res/drawskill/nogift.png",
            "/res/drawskill/nolv.png",
            "/res/alluse/yes.png",
            "/res/alluse/no.png",
            "/res/drawskill/lvmax.png",
            "/res/drawskill/nolearn.png",
            "/res/drawskill/learn.png",
            "/res/drawitem/set.png"
    };

    /** 每组技能的标题图片。 */
    private String[] headerImagePaths = {
            "/res/drawskill/4.png",
            "/res/drawskill/3.png",
    };

    /** 技能组（0 或 1），作为 skillImages / statLabels 等表的下标。 */
    private byte skillType;

    /** 每组技能的图标路径。 */
    private String[][] skillImages = {
            {
                    "/res/drawskill/skill/skill1.png",
                    "/res/drawskill/skill/skill2.png",
                    "/res/drawskill/skill/skill3.png",
                    "/res/drawskill/skill/skill4.png",
            },
            {
                    "/res/drawskill/neiskill/0.png",
                    "/res/drawskill/neiskill/1.png",
                    "/res/drawskill/neiskill/2.png",
                    "/res/drawskill/neiskill/3.png",
                    "/res/drawskill/neiskill/4.png",
                    "/res/drawskill/neiskill/5.png",
                    "/res/drawskill/neiskill/6.png",
            },
    };

    /** 当前技能组的标题图片路径。 */
    private String headerImagePath;

    /** 属性说明文字 */
    private String[][] statLabels = {
            {
                    "消耗:",
                    "攻击:",
                    "必杀:",
            },
            {
                    "必杀", "气力消耗", "生命上限", "气力上限", "攻击", "防御", "必杀伤害"
            },
    };

    /**
     * Cursor row inside the visible window, kept in 0..visibleRows-1; the skill it points at is
     * scrollOffset + cursorIndex, as resolved by getSelectedIndex.
     */
    private short cursorIndex;
    /**
     * Index of the first skill drawn in the window; down-key handling caps it at list length - 1 -
     * cursorIndex so the bottom row never runs past the list.
     */
    private byte scrollOffset = 0;
    /**
     * Rows shown at once; group 1 has seven skills, more than this, so only that list scrolls and
     * shows the scroll hints in render.
     */
    private byte visibleRows = 4;
    /**
     * When true the list gives way to the selected skill's detail panel, and the next confirm
     * opens the upgrade popup instead of a submenu.
     */
    private boolean showingDetail;

    // ---- Sub-menus ----
    /** 学习/装备选择菜单是否打开。 */
    private boolean learnMenuOpen;
    /**
     * Quick-slot picker; opened only from the learn menu's second entry for a group-0 skill with
     * rank above 0, and confirm writes into PlayerData.quickSlots while it stays open.
     */
    private boolean replaceMenuOpen;
    /**
     * Any popup; with popupState other than 0 it is a message that the next key press closes
     * without doing anything else.
     */
    private boolean popupOpen;
    /** 弹窗类型: 0=confirm-是/否, 1=点数不足, 2=等级不足, 3=等级已满, 4=尚未学习。 */
    private byte popupState;
    /** 弹窗选中项 (0=是 / 1=否)。 */
    private short popupChoice;

    /** 学习/装备菜单的选中项 (0=学习 / 1=装备)。 */
    private int learnChoice;
    /**
     * Slot under the cursor in the quick-slot picker, wrapping between 0 and 1; it indexes both
     * PlayerData.quickSlots and slotIconPaths.
     */
    private int selectedSlot;

    /** 装备槽中技能的图标路径。 */
    private String[] slotIconPaths;
    /**
     * Two on-screen buttons drawn near the bottom corners; onPointerPressed maps a hit on a button
     * whose index is 0 or 1 to confirm and 2 or 3 to back.
     */
    private ImageButton[] buttons;
    /**
     * Element 0 is reused as the selection cursor for the list, the learn menu, the slot picker
     * and the yes/no popup, repositioned before each draw; element 1 draws the scroll hints and
     * may be drawn twice per frame at two positions.
     */
    private ArrowCursor[] scrollArrows;

    /**
     * skillType must be 0 or 1: it indexes headerImagePaths and skillImages here, and later
     * skillRanks and statLabels.
     */
    public SkillUpgradeMenu(byte skillType) {
        this.skillType = skillType;
        ImageCache.loadImages(imagePaths);
        headerImagePath = headerImagePaths[skillType];
        ImageCache.loadImage(headerImagePath);
        ImageCache.loadImages(skillImages[this.skillType]);

        buttons = new ImageButton[2];
        buttons[0] = new ImageButton(1);
        buttons[1] = new ImageButton(3);
        buttons[0].setPosition(23, GameCanvas.screenHeight - 38);
        buttons[1].setPosition(GameCanvas.screenWidth - 45,
                GameCanvas.screenHeight - 38);
        if (scrollArrows == null) {
            scrollArrows = new ArrowCursor[2];
            scrollArrows[0] = new ArrowCursor(GameCanvas.screenWidth / 2 - 16,
                    GameCanvas.screenHeight - 16 - 5);
            scrollArrows[1] = new ArrowCursor(GameCanvas.screenWidth / 2,
                    GameCanvas.screenHeight - 16 - 5);
        }
        // Builds slotIconPaths from PlayerData.quickSlots now; it is rebuilt after each slot
        // assignment so the picker shows the current icons.
        refreshSlotIcons();
    }

    /**
     * Draw order matters: the frame and boxes first, then the list or detail, submenus and stat
     * line, with the popup last so it covers everything beneath it.
     */
    public final void render(Graphics g) {
        UiDraw.resetClip(g);

        // ---- Large frame ----
        int frameX = (GameCanvas.screenWidth / 2)
                - (ImageCache.getImage(imagePaths[0]).getWidth() / 2) + 30;
        // frameX sits 30 px right of the big frame's left edge and frameY 50 px below its top;
        // with frameW being the frame width minus 60, the description box is inset 30 px on both
        // sides.
        int frameY = (GameCanvas.screenHeight / 2)
                - (ImageCache.getImage(imagePaths[0]).getHeight() / 2) + 50;
        int frameW = ImageCache.getImage(imagePaths[0]).getWidth() - 60;
        g.drawImage(ImageCache.getImage(imagePaths[0]), GameCanvas.screenWidth / 2,
                GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.drawImage(ImageCache.getImage(imagePaths[4]),
                frameX + ImageCache.getImage(imagePaths[4]).getWidth() / 2, frameY - 20,
                Graphics.HCENTER | Graphics.TOP);
        // The talent total uses num1.png cut into 12 equal glyph cells, while the list's rank
        // numbers use num0.png cut into 10.
        UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]), frameX + 35,
                frameY - 18,
                ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                ImageCache.getImage(imagePaths[3]).getHeight(), 0,
                String.valueOf(PlayerData.getTalentPoints()));

        // 说明框
        UiDraw.drawBorderedRect(g, frameX, frameY, frameW, 115, 0xE2AE5B, 0xBE845C);

        g.drawImage(ImageCache.getImage(imagePaths[8]), frameX + 30, frameY + 120,
                Graphics.HCENTER | Graphics.TOP);

        // Lower box for the selected skill's stats; it starts 45 px below screen centre, and the
        // stat block drawn later begins at centre + 50 inside it.
        int typeFrameY = (GameCanvas.screenHeight / 2) + 45;
        int typeFrameW = frameW;
        UiDraw.drawBorderedRect(g, frameX,
                typeFrameY, typeFrameW, 70, 0xE2AE5B, 0xBE845C);
        // The header is centred horizontally and its top sits 7 px (2 + 5) below the big frame's
        // top edge.
        g.drawImage(ImageCache.getImage(headerImagePath), (GameCanvas.screenWidth / 2) + 2,
                (GameCanvas.screenHeight / 2) + 2
                        - ImageCache.getImage(imagePaths[0]).getHeight() / 2 + 5,
                Graphics.HCENTER | Graphics.TOP);

        for (int i = 0; i < 2; i++) {
            buttons[i].draw(g);
        }

        // ===== 中央主面板 =====
        if (!showingDetail) {
            int panelFrameX = GameCanvas.screenWidth / 2;
            int panelFrameY = 80;
            for (int i = 0; i < visibleRows; i++) {
                // Row i shows the skill at scrollOffset + i; indices past the list end are
                // skipped, so a short list just leaves empty rows.
                int absIndex = scrollOffset + i;
                if (skillImages[skillType].length == 0 || absIndex >= skillImages[skillType].length) {
                    continue;
                }
                if (skillImages[skillType][absIndex] == null) {
                    continue;
                }
                // An unlearned skill (rank 0) is hidden behind four '?' glyphs, 16 px apart
                // starting 28 px left of centre, instead of its icon.
                if (PlayerData.skillRanks[skillType][absIndex] == 0) {
                    for (int col = 0; col < 4; col++) {
                        UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]),
                                panelFrameX + col * 16 - 28,
                                panelFrameY + i * 21,
                                ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                                ImageCache.getImage(imagePaths[3]).getHeight(), 0, "?");
                    }
                    continue;
                }
                g.drawImage(ImageCache.getImage(skillImages[skillType][absIndex]), panelFrameX,
                        panelFrameY + i * 20,
                        Graphics.HCENTER | Graphics.TOP);
                // Rank digits start 8 px right of the icon's right edge; the lv label follows
                // after one num0 cell per digit plus 5 px, so rank 3 with an 8 px cell puts it 8 +
                // 8 + 5 = 21 px past the icon.
                UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[2]),
                        panelFrameX + ImageCache.getImage(skillImages[skillType][absIndex]).getWidth() / 2 + 8, panelFrameY + 4 + i * 20,
                        ImageCache.getImage(imagePaths[2]).getWidth() / 10,
                        ImageCache.getImage(imagePaths[2]).getHeight(), 0,
                        String.valueOf(PlayerData.skillRanks[skillType][absIndex]));
                g.drawImage(ImageCache.getImage(imagePaths[10]),
                        panelFrameX + ImageCache.getImage(skillImages[skillType][absIndex]).getWidth() / 2 + 8
                                + String.valueOf(PlayerData.skillRanks[skillType][absIndex]).length()
                                * ImageCache.getImage(imagePaths[2]).getWidth() / 10 + 5,
                        panelFrameY + 3 + i * 20,
                        Graphics.LEFT | Graphics.TOP);
            }

            // The cursor's x uses the first icon's width for every row, and its y follows
            // cursorIndex rather than the absolute index because it marks a window row.
            scrollArrows[0].setPosition(panelFrameX
                    - ImageCache.getImage(skillImages[skillType][0]).getWidth() / 2 - 20, panelFrameY + cursorIndex * 20);
            scrollArrows[0].draw(g, 3);

            // Scroll hints appear only for a list longer than the window; the lower one is hidden
            // on the last skill and the upper one on the first, judged by scrollOffset +
            // cursorIndex.
            if (visibleRows < skillImages[skillType].length) {
                int arrowY = GameCanvas.screenHeight / 2;
                int arrowX = GameCanvas.screenWidth / 2 + 66;
                if (cursorIndex + scrollOffset < skillImages[skillType].length - 1) {
                    scrollArrows[1].setPosition(arrowX
                            - ImageCache.getImage(skillImages[skillType][0]).getWidth() / 2 + 20, arrowY);
                    scrollArrows[1].draw(g, 1);
                }
                if (cursorIndex + scrollOffset > 0) {
                    scrollArrows[1].setPosition(arrowX
                            - ImageCache.getImage(skillImages[skillType][0]).getWidth() / 2 + 20, arrowY - 16);
                    scrollArrows[1].draw(g, 0);
                }
            }
        }

        // ------ 学习/装备 submenu ------
        if (learnMenuOpen && !showingDetail && !replaceMenuOpen) {
            // The learn menu shows learn.png and set.png as two entries 20 px apart, with the
            // cursor at learnChoice.
            int menuCentreX = GameCanvas.screenWidth / 2;
            UiDraw.drawBorderedRect(g, menuCentreX - 50, 90, 100, 60,
                    0xE2AE5B, 0xBE845C);
            for (int i = 0; i < 2; i++) {
                g.drawImage(ImageCache.getImage(imagePaths[18 + i]), menuCentreX,
                        100 + i * 20,
                        Graphics.HCENTER | Graphics.TOP);
            }

            scrollArrows[0].setPosition(menuCentreX - 32,
                    100 + learnChoice * 20);
            scrollArrows[0].draw(g, 3);
        } else if (showingDetail) {
            int detailX = GameCanvas.screenWidth / 2;
            int detailY = 80;
            // The detail panel mirrors the list: '?' glyphs for an unlearned skill, otherwise its
            // icon.
            if (PlayerData.skillRanks[skillType][getSelectedIndex()] == 0) {
                for (int i = 0; i < 4; i++) {
                    UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]),
                            detailX + i * 16 - 28,
                            detailY,
                            ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                            ImageCache.getImage(imagePaths[3]).getHeight(), 0, "?");
                }
            } else {
                g.drawImage(ImageCache.getImage(skillImages[skillType][getSelectedIndex()]), detailX,
                        detailY,
                        Graphics.HCENTER | Graphics.TOP);
            }

            int descFrameX = 55;
            int descFrameY = 104;
            // Three rows 22 px apart: row 0 shows the current rank, row 1 the points one upgrade
            // costs and row 2 the level needed, each behind a label from imagePaths 5..7.
            for (int i = 0; i < 3; i++) {
                g.drawImage(ImageCache.getImage(imagePaths[5 + i]), descFrameX, descFrameY + i * 22,
                        Graphics.LEFT | Graphics.TOP);
                g.drawImage(ImageCache.getImage(imagePaths[1]), descFrameX + ImageCache.getImage(imagePaths[5]).getWidth() + 2,
                        descFrameY + i * 22,
                        Graphics.LEFT | Graphics.TOP);
                int displayValue = PlayerData.skillRanks[skillType][getSelectedIndex()];
                if (i == 1) {
                    displayValue = getRequiredPoints(); // 升级消耗
                } else if (i == 2) {
                    displayValue = getRequiredLevel(); // 需要的等级
                }
                UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]),
                        descFrameX + ImageCache.getImage(imagePaths[5]).getWidth() + 10,
                        2 + descFrameY + i * 22,
                        ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                        ImageCache.getImage(imagePaths[3]).getHeight(), 0,
                        String.valueOf(displayValue));
            }

        } else if (replaceMenuOpen) {
            // Slot picker: two rows 20 px apart, each with a digit label and, when the slot holds
            // a skill, that skill's icon.
            int menuCentreX = GameCanvas.screenWidth / 2;
            UiDraw.drawBorderedRect(g, menuCentreX - 70, 80, 140, 80,
                    0xE2AE5B, 0xBE845C);
            g.drawImage(ImageCache.getImage(imagePaths[19]), menuCentreX,
                    90, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < 2; i++) {
                String slotLabel = "1";
                if (i == 1) {
                    slotLabel = "3";
                }
                UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]),
                        menuCentreX - 30, 110 + i * 20,
                        ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                        ImageCache.getImage(imagePaths[3]).getHeight(), 0, slotLabel);
                g.setColor(0x7B2406);
                // refreshSlotIcons stores an empty path for an unassigned slot, which skips the
                // icon here.
                if (!slotIconPaths[i].equals("")) {
                    g.drawImage(ImageCache.getImage(slotIconPaths[i]),
                            menuCentreX + 10, 3 + 104 + i * 20,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }

            scrollArrows[0].setPosition(menuCentreX - 50,
                    3 + 105 + selectedSlot * 20);
            scrollArrows[0].draw(g, 3);
        }

        // 当前技能的属性说明 (bottom of frame)
        {
            // This block is drawn in every mode, under the list, detail or menus, always for the
            // skill at getSelectedIndex().
            int statCenterX = GameCanvas.screenWidth / 2;
            int statStartY = (GameCanvas.screenHeight / 2) + 50;
            if (PlayerData.skillRanks[skillType][getSelectedIndex()] == 0) {
                // Unlearned group-1 skills show '?' glyphs; unlearned group-0 skills show the
                // level needed to learn them instead.
                if (skillType == 1) {
                    // 未学习
                    for (int i = 0; i < 4; i++) {
                        UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]),
                                statCenterX + i * 16 - 28,
                                statStartY,
                                ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                                ImageCache.getImage(imagePaths[3]).getHeight(), 0, "?");
                    }
                } else {
                    int reqLv = getRequiredLevel();

                    // 学习所需等级
                    g.drawImage(ImageCache.getImage(imagePaths[7]), statCenterX
                                    - ImageCache.getImage(imagePaths[5]).getWidth(), statStartY + 24,
                            Graphics.LEFT | Graphics.TOP);
                    UiDraw.drawNumberImage(g, ImageCache.getImage(imagePaths[3]),
                            statCenterX + 10, statStartY + 26,
                            ImageCache.getImage(imagePaths[3]).getWidth() / 12,
                            ImageCache.getImage(imagePaths[3]).getHeight(), 0,
                            String.valueOf(reqLv));
                }
            } else {
                if (skillType == 0) {
                    // --- One line per stat ---
                    String sign;
                    for (int i = 0; i < statLabels[skillType].length; i++) {
                        sign = "";
                        // Each group-0 skill owns five consecutive rows of swordSkillTable, one
                        // per rank 1..5, so the row is index * 5 + rank - 1; skill 2 at rank 3
                        // reads row 12, and column i matches statLabels[0][i].
                        if (PlayerData.swordSkillTable[getSelectedIndex() * 5
                                + PlayerData.skillRanks[skillType][getSelectedIndex()] - 1][i] >= 0) {
                            // '+' is added only for non-negative values; a negative number already
                            // prints its own '-'.
                            sign = "+";
                        }
                        String line = statLabels[skillType][i]
                                + sign
                                + PlayerData.swordSkillTable[getSelectedIndex() * 5
                                + PlayerData.skillRanks[skillType][getSelectedIndex()] - 1][i];
                        g.setColor(0x7B2406);
                        g.drawString(line, statCenterX, statStartY + i * 20,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    // ---- Single line per skill stat ----
                    String sign = "";
                    // Group 1 has one stat per skill: innerArtTable is indexed by skill, then rank
                    // - 1, and the label comes from statLabels[1] at the same skill index.
                    if (PlayerData.innerArtTable[getSelectedIndex()][PlayerData.skillRanks[skillType][getSelectedIndex()] - 1]
                            >= 0) {
                        sign = "+";
                    }
                    String combined = statLabels[skillType][getSelectedIndex()] + sign
                            + PlayerData.innerArtTable[getSelectedIndex()][PlayerData.skillRanks[skillType][getSelectedIndex()] - 1];
                    // The last group-1 skill's value is shown as a percentage.
                    if (skillType == 1 && getSelectedIndex() == PlayerData.skillRanks[skillType].length - 1) {
                        combined += "%";
                    }
                    g.setColor(0x7B2406);
                    g.drawString(combined, statCenterX, statStartY,
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

        // ===== Popup =====
        if (popupOpen) {
            drawPopup(g);
        }
    }

    /**
     * quickSlots hold 1-based skill indices into group 0, with 0 or less meaning empty; icons come
     * from skillImages[0] whatever skillType is. The array is created once and refilled in place.
     */
    private void refreshSlotIcons() {
        if (slotIconPaths == null) {
            slotIconPaths = new String[2];
        }
        for (int i = 0; i < slotIconPaths.length; i++) {
            if (PlayerData.quickSlots[i] > 0) {
                slotIconPaths[i] = skillImages[0][PlayerData.quickSlots[i] - 1];
            } else {
                slotIconPaths[i] = "";
            }
        }
    }

    /**
     * The popup is a 160 x 96 nine-patch centred at (screen centre, 120); state 0 draws the title
     * image from imagePaths[9] with yes/no entries and a cursor, and states 1 to 4 each draw one
     * message image.
     */
    private void drawPopup(Graphics g) {
        UiDraw.drawNinePatch(g,
                ImageCache.getImage(imagePaths[11]),
                GameCanvas.screenWidth / 2,
                120, 160, 96,
                Graphics.HCENTER | Graphics.VCENTER);
        if (popupState == 0) {
            g.drawImage(ImageCache.getImage(imagePaths[9]),
                    GameCanvas.screenWidth / 2, 90,
                    Graphics.HCENTER | Graphics.TOP);

            // 是 / 否
            for (int i = 0; i < 2; i++) {

                g.drawImage(ImageCache.getImage(imagePaths[14 + i]),
                        GameCanvas.screenWidth / 2, 110 + i * 20,
                        Graphics.HCENTER | Graphics.TOP);
            }

            scrollArrows[0].setPosition(GameCanvas.screenWidth / 2 - 22,
                    110 + popupChoice * 20);
            scrollArrows[0].draw(g, 3);
        } else if (popupState == 1) {
            // 点数不足
            g.drawImage(ImageCache.getImage(imagePaths[12]),
                    GameCanvas.screenWidth / 2, 120,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (popupState == 2) {
            // 等级不足
            g.drawImage(ImageCache.getImage(imagePaths[13]),
                    GameCanvas.screenWidth / 2, 120,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (popupState == 3) {
            // 等级达最大
            g.drawImage(ImageCache.getImage(imagePaths[16]),
                    GameCanvas.screenWidth / 2, 120,
                    Graphics.HCENTER | Graphics.TOP);
        } else if (popupState == 4) {
            // 尚未学习
            g.drawImage(ImageCache.getImage(imagePaths[17]),
                    GameCanvas.screenWidth / 2, 120,
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    // ================================================================
    // Strengthen / Upgrade calculations
    // ================================================================

    private int getRequiredLevel() {
        // Group 1 always needs level 1. For group 0, skill 0 needs rank * 6 (rank 3 gives 18), and
        // any later skill needs rank * 2, plus 4 once learned, plus index * 10: skill 2 at rank 3
        // gives 6 + 4 + 20 = 30, and unlearned skill 1 gives 10.
        int requiredLevel = 1;
        if (skillType == 0) {
            requiredLevel = PlayerData.skillRanks[skillType][getSelectedIndex()] * 6 + 15 * getSelectedIndex();
            if (getSelectedIndex() > 0) {
                requiredLevel = (PlayerData.skillRanks[skillType][getSelectedIndex()] << 1)
                        + (4 * (PlayerData.skillRanks[skillType][getSelectedIndex()] == 0 ? 0 : 1))
                        + getSelectedIndex() * 10;
            }
        }
        // When PlayerData.flags[0] is 1 the requirement drops to level 1, overriding both
        // formulas.
        if (PlayerData.flags[0] == 1) {
            requiredLevel = 1;
        }
        return requiredLevel;
    }

    /** 升级一次所需的点数 */
    private int getRequiredPoints() {
        // Group 1 costs 15 points; group 0 costs 25 + 10 * index, so skill 3 costs 55. Rank does
        // not enter the price.
        int points = 15;
        if (skillType == 0) {
            points = getSelectedIndex() * 10 + 25;
        }
        return points;
    }

    /** 当前光标所指技能的索引。 */
    private int getSelectedIndex() {
        // Wraps scrollOffset + cursorIndex back by one list length if it reaches past the end and
        // floors a negative result at 0; with 7 skills, offset 3 and cursor 3 give 6.
        int index;
        if ((index = scrollOffset + cursorIndex + 1) > skillImages[skillType].length) {
            index -= skillImages[skillType].length;
        }
        if (index - 1 < 0) {
            index = 1;
        }
        return index - 1;
    }

    // ================================================================
    // Input: 2/65536 上, 128/131072 下, 16/4096/32768 确认, 8192 返回.
    // ================================================================

    /** 点击按钮或左半屏视为确认，右半屏视为返回。 */
    public final void onPointerPressed(int x, int y) {
        // Each button containing the point fires confirm (4096) for index 0 or 1, or back (8192)
        // for index 2 or 3; only when no button matched does the tap fall back to screen halves.
        boolean matched = false;
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] != null) {
                    if (buttons[i].contains(x, y)
                            && (buttons[i].index == 0 || buttons[i].index == 1)) {
                        onKeyPressed(4096);
                        matched = true;
                    } else if (buttons[i].contains(x, y)
                            && (buttons[i].index == 2 || buttons[i].index == 3)) {
                        onKeyPressed(8192);
                        matched = true;
                    }
                }
            }
        }
        if (!matched) {
            // Left half confirms, right half goes back: on a 240 px wide screen, x < 120 confirms.
            if (x < (GameCanvas.screenWidth >> 1)) {
                onKeyPressed(4096);
            } else {
                onKeyPressed(8192);
            }
        }
    }

    public final void onKeyPressed(int key) {
        // ---- message popups close on any key ----
        if (popupOpen && popupState != 0) {
            // A message popup consumes the key that closes it, so that press does not also move a
            // cursor or confirm.
            popupOpen = false;
            return;
        }

        // For up and down the innermost open layer takes the key: slot picker, then learn menu,
        // then popup, then list; the popup is reached after the learn menu because the learn menu
        // is tested only while the detail panel is closed.
        switch (key) {
            case 2:
            case 65536:
                if (replaceMenuOpen) {
                    selectedSlot--;
                    if (selectedSlot < 0) {
                        selectedSlot = 1;
                    }
                    break;
                }
                if (learnMenuOpen && !showingDetail) {
                    learnChoice--;
                    if (learnChoice < 0) {
                        learnChoice = 1;
                    }
                    break;
                }
                if (popupOpen) {
                    popupChoice--;
                    if (popupChoice < 0) {
                        popupChoice = 1;
                    }
                    break;
                }
                if (!showingDetail && skillImages[skillType] != null) {
                    // Moving up past the top row scrolls the window instead: the cursor stays at 0
                    // and scrollOffset drops, stopping at 0.
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = 0;
                        scrollOffset--;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                    }
                    break;
                }
                break;

            case 128:
            case 131072:
                if (replaceMenuOpen) {
                    selectedSlot++;
                    if (selectedSlot > 1) {
                        selectedSlot = 0;
                    }
                    break;
                }
                if (learnMenuOpen && !showingDetail) {
                    learnChoice++;
                    if (learnChoice > 1) {
                        learnChoice = 0;
                    }
                    break;
                }
                if (popupOpen) {
                    popupChoice++;
                    if (popupChoice > 1) {
                        popupChoice = 0;
                    }
                    break;
                }
                // Down clamps the cursor to the last skill and then to the last window row; at the
                // bottom row the window scrolls, capped so the last skill sits in that row: 7
                // skills and 4 rows allow scrollOffset 0..3.
                if (!showingDetail && skillImages[skillType] != null) {
                    cursorIndex++;
                    if (cursorIndex > skillImages[skillType].length - 1) {
                        cursorIndex = (short) (skillImages[skillType].length - 1);
                    }
                    if (cursorIndex > (visibleRows - 1)) {
                        cursorIndex = (short) (visibleRows - 1);
                        scrollOffset++;
                        if (scrollOffset > (skillImages[skillType].length - 1 - cursorIndex)) {

                            scrollOffset = (byte) (skillImages[skillType].length - 1 - cursorIndex);
                            if (skillImages[skillType].length == 0) {
                                scrollOffset = 0;
                            }
                        }
                    }
                    if (cursorIndex < 0) {
                        cursorIndex = 0;
                    }
                    break;
                }
                break;

            // Confirm walks the same layers: assign a quick slot, open the learn menu or detail
            // from the list, act on the learn menu choice, resolve a yes/no popup, or else open
            // the upgrade popup from the detail panel.
            case 16:
            case 4096:
            case 32768:
                if (replaceMenuOpen) {
                    // Stores the 1-based skill index; the picker stays open so the other slot can
                    // be set before going back.
                    PlayerData.quickSlots[selectedSlot] = getSelectedIndex() + 1;
                    refreshSlotIcons();
                    break;
                }
                if (!learnMenuOpen && !showingDetail) {
                    // Enter selection of strengthen item
                    if (skillType == 0) {
                        learnMenuOpen = true;
                        showingDetail = false;
                        replaceMenuOpen = false;
                        break;
                    }
                    // Group 1 skips the learn menu: a learned skill opens its detail, an unlearned
                    // one opens message popup 4.
                    if (PlayerData.skillRanks[skillType][getSelectedIndex()] > 0) {
                        showingDetail = true;
                        break;
                    }
                    popupOpen = true;
                    popupState = 4;
                    break;
                }
                if (learnMenuOpen && !showingDetail && !replaceMenuOpen) {
                    if (learnChoice == 0) {
                        showingDetail = true;
                        break;
                    }
                    // The equip entry opens the slot picker only for a learned skill; for an
                    // unlearned one confirm does nothing.
                    if (PlayerData.skillRanks[0][getSelectedIndex()] > 0) {
                        replaceMenuOpen = true;
                        break;
                    }
                    break;
                }

                // Confirm popup: 是 upgrades, 否 closes
                if (popupOpen && popupState == 0) {
                    if (popupChoice == 0) {
                        // Yes spends the cost and raises the rank by one, so from rank 0 this
                        // learns the skill; the rank, level and points checks ran when the popup
                        // was opened, not here.
                        PlayerData.addTalentPoints(-getRequiredPoints());
                        PlayerData.skillRanks[skillType][getSelectedIndex()]++;
                        popupOpen = false;
                    } else if (popupChoice == 1) {
                        popupOpen = false;
                    }
                    break;
                }

                // Only allow strengthening if within max levels
                if (!popupOpen) {
                    // The popup opens as a yes/no confirm and is then switched to the first
                    // failing message, checked in order: rank already 5, level too low, not enough
                    // points.
                    popupOpen = true;
                    popupState = 0;
                    popupChoice = 0;

                    // Ranks stop at 5, matching the five swordSkillTable rows per skill.
                    if (PlayerData.skillRanks[skillType][getSelectedIndex()] >= 5) {
                        popupState = 3;
                        break;
                    }
                    int needLv = getRequiredLevel();
                    if (PlayerData.getLevel() < needLv) {
                        popupState = 2;
                        break;
                    }
                    int needPoints = getRequiredPoints();
                    if (PlayerData.getTalentPoints() < needPoints) {
                        popupState = 1;
                        break;
                    }
                }
                break;

            case 8192:
                // Back handling
                if (popupOpen) {
                    popupOpen = false;
                    break;
                }
                // Back closes one layer per press, innermost first; only with everything closed
                // does it leave the screen.
                if (showingDetail) {
                    showingDetail = false;
                    break;
                }
                if (replaceMenuOpen) {
                    replaceMenuOpen = false;
                    break;
                }
                if (learnMenuOpen) {
                    learnMenuOpen = false;
                    break;
                }
                // Leaving releases the image sets the constructor loaded, including both header
                // paths, before calling SceneStack.push(null).
                ImageCache.releaseImages(imagePaths);
                ImageCache.releaseImages(headerImagePaths);
                ImageCache.releaseImages(skillImages[skillType]);
                SceneStack.push(null);
                break;

            default:
                break;
        }
    }
}
