/*
 * Runs the equipment screen. It opens on four worn-gear slots and the player's five stat values.
 * Key 4096, 16 or 32768 opens a scrolling list of the bag items whose id / 100 equals the selected
 * slot plus one, with a tooltip for the highlighted item. Confirming in that list moves the item
 * into PlayerData.wornGear, puts any item that was worn back in PlayerData.gear and shows a
 * message; the next key hides the message and recomputes the bonuses and stats. The flags
 * detailMode and messageVisible decide what render draws and how onKeyPressed reacts.
 */
package unnamed;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EquipmentMenu extends Layer {
	/**
	 * Row of the highlight inside the visible window, kept between 0 and rowsVisible - 1; the list
	 * index is scrollOffset + cursor.
	 */
	private short cursor;
	/**
	 * Index 0 is the big frame whose size places most of the layout, 2 is the strip of number
	 * glyphs, 8 is the picture drawn in list mode, and 10 to 13 are the icons for slots 0 to 3.
	 */
	private String[] uiImagePaths = {"/res/alluse/bigframe.png", "/res/alluse/4.png", "/res/alluse/num2.png", "/res/state/hp.png",
			"/res/frame.png", "/res/alluse/yes.png", "/res/alluse/no.png", "/res/alluse/money.png",
			"/res/alluse/shuom.png", "/res/drawweapon/wuxing.png", "/res/drawweapon/toushi.png",
			"/res/drawweapon/cloth.png", "/res/drawweapon/shoe.png", "/res/drawweapon/ring.png"};
	private String[] weaponImagePaths = {"/res/drawweapon/weapon.png"};
	private String[] statIconPaths = {"/res/state/hp.png", "/res/state/sp.png", "/res/state/atk.png", "/res/state/def.png",
			"/res/state/cri.png"};

	private ImageButton[] buttons;
	private ArrowCursor[] arrowSprites;
	/**
	 * Worn-gear slot from 0 to 3. Slots 0 and 1 form the left column and 2 and 3 the right column,
	 * and slot % 2 picks the row, so adding or subtracting 2 moves between columns.
	 */
	private short selectedSlot;
	private boolean messageVisible;
	private String message;
	private byte rowsVisible = 4;
	private byte scrollOffset = 0;
	private String[] equippedNames;
	private short[] statValues = new short[5];
	private String[] itemNames;
	/**
	 * One row for each matching bag item, in the form {item id, index in PlayerData.gear.entries,
	 * count}, kept parallel to itemNames.
	 */
	private int[][] entries;
	private boolean detailMode;
	/**
	 * Pixels the slot arrows are pushed outward; render cycles it through 0, 1 and 2.
	 */
	private byte arrowOffset;
	private byte arrowTick;
	private String tooltip;

	public EquipmentMenu() {
		ImageCache.loadImages(uiImagePaths);
		ImageCache.loadImages(weaponImagePaths);
		ImageCache.loadImages(statIconPaths);

		// Buttons are built with indices 1 and 3, the values onPointerPressed maps to keys 4096
		// and 8192.
		buttons = new ImageButton[2];
		buttons[0] = new ImageButton(1);
		buttons[1] = new ImageButton(3);

		buttons[0].setPosition(23, GameCanvas.screenHeight - 38);
		buttons[1].setPosition(GameCanvas.screenWidth - 45 , GameCanvas.screenHeight - 38);

		if (arrowSprites == null) {
			arrowSprites = new ArrowCursor[2];
			arrowSprites[0] = new ArrowCursor(GameCanvas.screenWidth / 2 - 16, GameCanvas.screenHeight - 16 - 5);
			arrowSprites[1] = new ArrowCursor(GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 16 - 5);
		}

		// Names, bonuses and stats are filled here so the first render has values.
		// applyEquipmentStats then loadStatValues is the same pair run when a message is
		// dismissed.
		refreshEquippedNames();
		applyEquipmentStats();
		loadStatValues();
	}

	// Sums the bonuses of all equipped items into PlayerData.equipBonus (columns 6 to 10 of the item table)
	static void applyEquipmentStats() {
		// Every bonus is zeroed first and then rebuilt from all worn slots, so calling this again
		// never counts an item twice. Columns 6 and 7 come from getItemValue. Columns 8 to 10 come
		// from scanning table rows from 1 upward for the row whose column 0 equals the id. An id
		// of 0 adds nothing, and a cell that is not numeric makes parseInt throw.
		ItemTable table = new ItemTable();
		for (int i = 0; i < PlayerData.equipBonus.length; i++) {
			PlayerData.equipBonus[i] = 0;
		}
		int equipSlotIndex = 0;
		for (; equipSlotIndex < PlayerData.wornGear.length; equipSlotIndex++) {
			int[] values = PlayerData.equipBonus;
			values[0] = values[0] + table.getItemValue(PlayerData.wornGear[equipSlotIndex], 6);
			values[1] = values[1] + table.getItemValue(PlayerData.wornGear[equipSlotIndex], 7);
			int itemId = PlayerData.wornGear[equipSlotIndex];
			int bonus = 0;
			if (itemId != 0) {
				for (int row = 1; row < table.items.length; row++) {
					if (table.items[row][0].equals(String.valueOf(itemId))) {
						bonus = Integer.parseInt(table.items[row][8]);
						break;
					}
				}
			}
			values[2] = values[2] + bonus;
			itemId = PlayerData.wornGear[equipSlotIndex];
			bonus = 0;
			if (itemId != 0) {
				for (int row = 1; row < table.items.length; row++) {
					if (table.items[row][0].equals(String.valueOf(itemId))) {
						bonus = Integer.parseInt(table.items[row][9]);
						break;
					}
				}
			}
			values[3] = values[3] + bonus;
			itemId = PlayerData.wornGear[equipSlotIndex];
			bonus = 0;
			if (itemId != 0) {
				for (int row = 1; row < table.items.length; row++) {
					if (table.items[row][0].equals(String.valueOf(itemId))) {
						bonus = Integer.parseInt(table.items[row][10]);
						break;
					}
				}
			}
			values[4] = values[4] + bonus;
		}
	}

	private void refreshEquippedNames() {
		// The array is built once and later calls only overwrite it, so names always line up with
		// the first four wornGear slots.
		if (equippedNames == null) {
			equippedNames = new String[4];
			int i = 0;
			while (i < equippedNames.length) {
				equippedNames[i] = "";
				i++;
			}
		}
		ItemTable itemTable = new ItemTable();
		int slot = 0;
		while (slot < equippedNames.length) {
			int itemId = PlayerData.wornGear[slot];
			equippedNames[slot] = itemTable.getItemName(itemId);
			slot++;
		}
	}

	public final void render(Graphics gfx) {
		UiDraw.resetClip(gfx);
		// The text box sits 20 px inside each side of the big frame, which is why 40 is taken off
		// its width.
		int frameX = GameCanvas.screenWidth / 2 - ImageCache.getImage(uiImagePaths[0]).getWidth() / 2 + 20;
		int frameY = GameCanvas.screenHeight / 2 - ImageCache.getImage(uiImagePaths[0]).getHeight() / 2 + 55;
		int boxWidth = ImageCache.getImage(uiImagePaths[0]).getWidth() - 40;
		gfx.drawImage(ImageCache.getImage(uiImagePaths[0]), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		UiDraw.drawBorderedRect(gfx, frameX, frameY, boxWidth, 80, 14855771, 12485724);
		gfx.drawImage(ImageCache.getImage(weaponImagePaths[0]), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - ImageCache.getImage(uiImagePaths[0]).getHeight() / 2 + 5, Graphics.TOP | Graphics.HCENTER);
		if (!detailMode) {
			int statY = GameCanvas.screenHeight / 2 + 20;
			gfx.setColor(8070150);
			int i = 0;
			while (i < statIconPaths.length) {
				// The stats form two columns 83 px apart with rows 20 px apart; for example i = 3
				// lands at x 123 and y statY + 20.
				gfx.drawImage(ImageCache.getImage(statIconPaths[i]), 40 + i % 2 * 83, statY + i / 2 * 20, Graphics.TOP | Graphics.LEFT);
				Image numImg = ImageCache.getImage(uiImagePaths[2]);
				int iconRight = 40 + i % 2 * 83 + ImageCache.getImage(statIconPaths[i]).getWidth();
				int numberX = iconRight + 2;
				int numberY = statY + i / 2 * 20 + 2;
				// The number image is a strip of 11 equal glyphs, so one digit is its width
				// divided by 11.
				int digitWidth = ImageCache.getImage(uiImagePaths[2]).getWidth() / 11;
				int digitHeight = ImageCache.getImage(uiImagePaths[2]).getHeight();
				int value = 0;
				switch (i) {
					case 0:
						value = statValues[0];
						break;
					case 1:
						value = statValues[1];
						break;
					case 2:
						value = statValues[2];
						break;
					case 3:
						value = statValues[3];
						break;
					case 4:
						value = statValues[4];
						break;
				}
				UiDraw.drawNumberImage(gfx, numImg, numberX, numberY, digitWidth, digitHeight, 0, String.valueOf(value));
				i++;
			}
		}
		int i = 0;
		while (i < 2) {
			buttons[i].draw(gfx);
			i++;
		}
		if (!detailMode) {
			int slot = 0;
			while (slot < 4) {
				// Slot centres are at x 54 or 139 and y 94 or 131; for example slot 3 is at (139,
				// 131). The frame is drawn first and the slot icon over it.
				gfx.drawImage(ImageCache.getImage(uiImagePaths[1]), 54 + (slot > 1 ? 1 : 0) * 85, 62 + slot % 2 * 37 + 37 - 5, Graphics.HCENTER | Graphics.VCENTER);
				gfx.drawImage(ImageCache.getImage(uiImagePaths[slot + 10]), 54 + (slot > 1 ? 1 : 0) * 85, 62 + slot % 2 * 37 + 37 - 5, Graphics.HCENTER | Graphics.VCENTER);
				gfx.setColor(8070150);
				gfx.drawString(equippedNames[slot], 54 + (slot > 1 ? 1 : 0) * 85 + 20, 62 + slot % 2 * 37 + 37 - 5 - 7, Graphics.TOP | Graphics.LEFT);
				slot++;
			}
			// The two arrows are mirrored around the selected slot. Frame 3 is drawn shifted right
			// by arrowOffset and frame 2 shifted left by it.
			arrowSprites[0].setPosition(32 + (selectedSlot > 1 ? 1 : 0) * 85 + 32 + arrowOffset, 62 + selectedSlot % 2 * 37 + 37 - 5 - 7);
			arrowSprites[0].draw(gfx, 3);
			arrowSprites[0].setPosition(32 + (selectedSlot > 1 ? 1 : 0) * 85 - arrowOffset, 62 + selectedSlot % 2 * 37 + 37 - 5 - 7);
			arrowSprites[0].draw(gfx, 2);
			// the arrows bounce by one pixel every few frames
			if (arrowTick > 2) {
				arrowOffset = (byte) (arrowOffset + 1);
				arrowTick = 0;
			} else {
				arrowTick = (byte) (arrowTick + 1);
			}
			if (arrowOffset > 2) {
				arrowOffset = 0;
			}
		}
		if (detailMode) {
			int panelX = GameCanvas.screenWidth / 2 - ImageCache.getImage(uiImagePaths[0]).getWidth() / 2 + 30;
			int panelY = GameCanvas.screenHeight / 2 - ImageCache.getImage(uiImagePaths[0]).getHeight() / 2 + 55;
			int panelWidth = ImageCache.getImage(uiImagePaths[0]).getWidth() - 60;
			UiDraw.drawBorderedRect(gfx, panelX, panelY, panelWidth, 125, 14855771, 12485724);
			int descY = GameCanvas.screenHeight / 2 + 22;
			gfx.drawImage(ImageCache.getImage(uiImagePaths[8]), 40, descY + 20, Graphics.TOP | Graphics.LEFT);
			UiDraw.drawBorderedRect(gfx, GameCanvas.screenWidth / 2 - ImageCache.getImage(uiImagePaths[0]).getWidth() / 2 + 30, GameCanvas.screenHeight / 2 + 65, panelWidth, 50, 14855771, 12485724);
			gfx.drawImage(ImageCache.getImage(weaponImagePaths[0]), GameCanvas.screenWidth / 2 + 2, GameCanvas.screenHeight / 2 + 2 - ImageCache.getImage(uiImagePaths[0]).getHeight() / 2 + 5, Graphics.TOP | Graphics.HCENTER);
			// Rows run from scrollOffset through scrollOffset + rowsVisible - 1 and stop at the
			// end of itemNames. Each row shows the name on the left and the count right-aligned.
			if (PlayerData.gear.entries != null) {
				int row = 0;
				while (row < rowsVisible) {
					int index = scrollOffset + row;
					if (itemNames != null && itemNames.length != 0 && index < itemNames.length) {
						gfx.setColor(8070150);
						gfx.drawString(itemNames[index], 67, 70 + row % rowsVisible * 20 + 20 - 5, Graphics.TOP | Graphics.LEFT);
						gfx.drawString(String.valueOf(entries[index][2]), GameCanvas.screenWidth - 70, 70 + row % rowsVisible * 20 + 20 - 5, Graphics.TOP | Graphics.RIGHT);
					}
					row++;
				}
			}
			arrowSprites[0].setPosition(49, 70 + cursor % rowsVisible * 20 + 20 - 5);
			arrowSprites[0].draw(gfx, 3);
			if (itemNames != null) {
				// Scroll arrows appear only when the items outnumber the visible rows. The down
				// arrow shows while the selected index is below the last item, and the up arrow
				// while it is above 0.
				if (rowsVisible < itemNames.length) {
					int arrowY = GameCanvas.screenHeight / 2 + 20;
					int arrowX = GameCanvas.screenWidth - 40 - 20;
					if (scrollOffset + cursor < itemNames.length - 1) {
						arrowSprites[1].setPosition(arrowX, arrowY);
						arrowSprites[1].draw(gfx, 1);
					}
					if (cursor + scrollOffset > 0) {
						arrowSprites[1].setPosition(arrowX, arrowY - 16);
						arrowSprites[1].draw(gfx, 0);
					}
				}
			}
			if (tooltip != null) {
				UiDraw.drawPagedText(gfx, 52, GameCanvas.screenHeight / 2 + 70, ImageCache.getImage(uiImagePaths[0]).getWidth() - 60, 50, 8070150, 8070150, tooltip);
			}
		}
		// Drawn last so the message box covers both modes.
		if (messageVisible) {
			int centerX = GameCanvas.screenWidth / 2;
			UiDraw.drawBorderedRect(gfx, centerX - 50, 90, 100, 60, 14855771, 12485724);
			gfx.setColor(8070150);
			gfx.drawString(message, centerX, 110, Graphics.TOP | Graphics.HCENTER);
		}
	}

	private void buildItemList() {
		// Two passes: the first counts matches so the arrays can be sized exactly, and the second
		// fills them. For example, with selectedSlot 2 only bag ids from 300 to 399 match.
		int matchCount = 0;
		if (PlayerData.gear.entries != null && PlayerData.gear.entries.length != 0) {
			ItemTable itemTable = new ItemTable();
			int bagIndex = 0;
			while (bagIndex < PlayerData.gear.entries.length) {
				if (PlayerData.gear.entries[bagIndex][0] / 100 == selectedSlot + 1) {
					matchCount++;
				}
				bagIndex++;
			}
			if (matchCount != 0) {
				entries = new int[matchCount][3];
				itemNames = new String[entries.length];
				int index = 0;
				int j = 0;
				while (j < PlayerData.gear.entries.length) {
					if (PlayerData.gear.entries[j][0] / 100 == selectedSlot + 1) {
						entries[index][0] = PlayerData.gear.entries[j][0];
						entries[index][1] = j;
						entries[index][2] = PlayerData.gear.entries[j][1];
						index++;
						if (index > entries.length - 1) {
							break;
						}
					}
					j++;
				}
				int i = 0;
				while (i < entries.length) {
					itemNames[i] = itemTable.getItemName(entries[i][0]);
					i++;
				}
			} else {
				// A null itemNames stops list drawing and makes the list-mode keys ignore movement
				// and confirm.
				itemNames = null;
			}
		} else {
			itemNames = null;
		}
	}

	private void showItemInfo(int itemId) {
		int slotIndex;
		ItemTable itemTable = new ItemTable();
		// An empty bag clears the tooltip.
		if (PlayerData.gear.entries == null || PlayerData.gear.entries.length == 0) {
			tooltip = "";
			return;
		}
		slotIndex = -1;
		if (itemId != 0) {
			for (int row = 1; row < itemTable.items.length; row++) {
				if (itemTable.items[row][0].equals(String.valueOf(itemId))) {
					// Column 1 of the item's row holds its slot type, which must equal
					// selectedSlot + 3 for a tooltip; for example type 5 matches slot 2. Any other
					// type, or an id with no row, leaves the tooltip empty.
					slotIndex = Integer.parseInt(itemTable.items[row][1]);
					break;
				}
				if (row == itemTable.items.length - 1) {
					break;
				}
			}
		}
		if (slotIndex - 3 != selectedSlot) {
			tooltip = "";
			return;
		}
		// The description is followed by a label and value for each nonzero bonus in columns 6 to
		// 10.
		tooltip = itemTable.getItemDesc(itemId);
		int i = 0;
		while (i < 5) {
			if (itemTable.getItemValue(itemId, i + 6) != 0) {
				int baseStat = itemTable.getItemValue(itemId, i + 6);
				switch (i + 6) {
					case 6:
						tooltip = tooltip + "生命+" + baseStat + " ";
						break;
					case 7:
						tooltip = tooltip + "气力+" + baseStat + " ";
						break;
					case 8:
						tooltip = tooltip + "攻击+" + baseStat + " ";
						break;
					case 9:
						tooltip = tooltip + "防御+" + baseStat + " ";
						break;
					case 10:
						tooltip = tooltip + "会心+" + baseStat;
						break;
				}
			}
			i++;
		}
	}

	private void loadStatValues() {
		statValues[0] = (short) PlayerData.computeMaxHp();
		statValues[1] = (short) PlayerData.computeMaxMp();
		statValues[2] = PlayerData.computeAttack();
		statValues[3] = PlayerData.computeDefense();
		statValues[4] = PlayerData.computeSpeed();
	}

	private int selectedRow() {
		// Turns the window position into an index into entries. An index past the end wraps back
		// by the list length, and a negative one becomes 0. For example, scrollOffset 2 and cursor
		// 3 with 5 items gives 6, which wraps to 1 and returns 0.
		int index = scrollOffset + cursor + 1;
		if (itemNames != null && index > itemNames.length) {
			index -= itemNames.length;
		}
		if (index - 1 < 0) {
			index = 1;
		}
		return index - 1;
	}

	public final void onPointerPressed(int x, int y) {
		boolean consumed = false;
		if (buttons != null) {
			int i = 0;
			while (i < buttons.length) {
				if (buttons[i] != null) {
					// A hit on a button with index 0 or 1 acts as key 4096, and one with index 2
					// or 3 acts as key 8192. A press that hits no button acts by screen half
					// instead.
					if (buttons[i].contains(x, y) && (buttons[i].index == 0 || buttons[i].index == 1)) {
						onKeyPressed(4096);
						consumed = true;
					} else if (buttons[i].contains(x, y) && (buttons[i].index == 2 || buttons[i].index == 3)) {
						onKeyPressed(8192);
						consumed = true;
					}
				}
				i++;
			}
		}
		if (!consumed) {
			if (x < GameCanvas.screenWidth >> 1) {
				onKeyPressed(4096);
			} else {
				onKeyPressed(8192);
			}
		}
	}

	public final void onKeyPressed(int key) {
		int previous;
		// While a message is up, any key only hides it and refreshes bonuses and stats, so the key
		// itself is not handled.
		if (messageVisible) {
			messageVisible = false;
			applyEquipmentStats();
			loadStatValues();
			return;
		}
		switch (key) {
			case 2:
			case 65536:
				if (detailMode && itemNames != null) {
					previous = selectedRow();
					cursor = (short) (cursor - 1);
					if (cursor < 0) {
						cursor = 0;
						scrollOffset = (byte) (scrollOffset - 1);
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
					}
					// The tooltip is rebuilt only when the selected item really changes, which
					// skips the lookup when the cursor is stuck at an edge.
					if (selectedRow() != previous) {
						showItemInfo(entries[selectedRow()][0]);
					}
				} else if (!detailMode) {
					selectedSlot = (short) (selectedSlot - 1);
					if (selectedSlot < 0) {
						selectedSlot = 0;
					}
				}
				break;
			case 8:
			case 262144:
				// In slot mode this moves from the right column to the matching row of the left
				// column.
				if (!messageVisible && !detailMode && selectedSlot > 1) {
					selectedSlot = (short) (selectedSlot - 2);
				}
				break;
			case 16:
			case 4096:
			case 32768:
				// Entering list mode resets the window to the top and shows the first item's
				// tooltip if the list built before has entries.
				if (!detailMode) {
					detailMode = true;
					cursor = 0;
					scrollOffset = 0;
					buildItemList();
					if (entries != null) {
						showItemInfo(entries[0][0]);
					}
				} else if (!messageVisible && itemNames != null) {
					messageVisible = true;
					// The chosen entry is read before buildItemList runs, because the rebuild
					// renumbers entries and the bag indices. The old item goes back to the bag
					// first, then the chosen item is taken out by its bag index and becomes the
					// worn item.
					message = "装备" + itemNames[selectedRow()];
					if (PlayerData.wornGear[selectedSlot] != 0) {
						PlayerData.gear.add(PlayerData.wornGear[selectedSlot], 1);
					}
					PlayerData.gear.consume(entries[selectedRow()][1], 1);
					PlayerData.wornGear[selectedSlot] = entries[selectedRow()][0];
					buildItemList();
					// After the rebuild the list may be one shorter, so the window steps back one
					// row and the cursor is clamped to the new last item or to 0.
					scrollOffset = (byte) (scrollOffset - 1);
					if (scrollOffset < 0) {
						scrollOffset = 0;
					}
					if (itemNames != null && cursor > itemNames.length - 1) {
						cursor = (short) (itemNames.length - 1);
					}
					if (cursor < 0 || itemNames == null) {
						cursor = 0;
					}
					showItemInfo(entries[selectedRow()][0]);
				}
				break;
			case 32:
			case 524288:
				if (!messageVisible && !detailMode && selectedSlot <= 1) {
					selectedSlot = (short) (selectedSlot + 2);
				}
				break;
			case 128:
			case 131072:
				if (detailMode && itemNames != null) {
					previous = selectedRow();
					cursor = (short) (cursor + 1);
					// The cursor first stops at the last item and then at the bottom visible row,
					// after which the window scrolls instead. scrollOffset is capped so the last
					// item stays in view; for example 6 items and 4 rows cap it at 2.
					if (cursor > itemNames.length - 1) {
						cursor = (short) (itemNames.length - 1);
					}
					if (cursor > rowsVisible - 1) {
						cursor = (short) (rowsVisible - 1);
						scrollOffset = (byte) (scrollOffset + 1);
						if (scrollOffset > itemNames.length - 1 - cursor) {
							scrollOffset = (byte) (itemNames.length - 1 - cursor);
							if (itemNames.length == 0) {
								scrollOffset = 0;
							}
						}
					}
					if (cursor < 0) {
						cursor = 0;
					}
					if (selectedRow() != previous) {
						showItemInfo(entries[selectedRow()][0]);
					}
				} else if (!detailMode) {
					// In slot mode this steps through slots 0 to 3, clamped at both ends.
					selectedSlot = (short) (selectedSlot + 1);
					if (selectedSlot > 3) {
						selectedSlot = 3;
					}
				}
				break;
			case 8192:
				// Backing out of the list returns to the slots and refreshes their names, since an
				// equip may have changed them. Otherwise the UI and weapon images are released and
				// null is pushed onto SceneStack.
				if (detailMode) {
					detailMode = false;
					refreshEquippedNames();
				} else if (messageVisible) {
					messageVisible = false;
				} else {
					ImageCache.releaseImages(uiImagePaths);
					ImageCache.releaseImages(weaponImagePaths);
					SceneStack.push(null);
				}
				break;
		}
	}
}
