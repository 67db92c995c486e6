/*
 * Shows the quest log: a main-quest row, rows for the side quest, a cursor over up to four visible
 * rows, and the selected quest's description below. Names and descriptions come from the parsed
 * tasklist entries, four per quest. onKeyPressed moves the cursor and scroll offset and calls
 * updateDescription only when the selected index changes. Taps are turned into key codes, and the
 * back code releases this screen's images and pushes null onto SceneStack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

public final class TaskListScreen extends Layer {
	
	private String[] imagePaths = {
		"/res/alluse/bigframe.png",//0 大框子背景
		"/res/alluse/1.png",//1
		"/res/alluse/num2.png",//2
		"/res/frame.png",//3
		"/res/alluse/yes.png",//4
		"/res/alluse/no.png",//5
		"/res/alluse/shuom.png",//6 说明
		"/res/quest/zhu.png",//7 主线任务
		"/res/quest/zhi.png",//8 支线任务
	};
	
	private String[] titleImagePaths = {
		"/res/quest/title.png",//0 任务标题
	};
	
	private ImageButton[] buttons;
	
	private ArrowCursor[] cursors;//箭头鼠标
	private String[] taskNames;//各任务名
	private String description;//描述
	private short cursorRow;//选中第几行
	private byte visibleCount = 4;//最多显示的条目数
	private byte scrollOffset = 0;//滚动偏移量
	private String[] taskList;
	
	public TaskListScreen() {
		
		ImageCache.loadImages(imagePaths);
		ImageCache.loadImages(titleImagePaths);
		
		//底部按钮
		buttons = new ImageButton[1];
		buttons[0] = new ImageButton(3);
		buttons[0].setPosition(GameCanvas.screenWidth - 45,GameCanvas.screenHeight - 38);

		if (cursors == null) {
			cursors = new ArrowCursor[2];
			cursors[0] = new ArrowCursor(GameCanvas.screenWidth / 2 - 16,GameCanvas.screenHeight - 16 - 5);
			cursors[1] = new ArrowCursor(GameCanvas.screenWidth / 2,GameCanvas.screenHeight - 16 - 5);
		}
		
		//分割字符串
		taskList = new ArrayStringParser().parseEntries("/talk/tasklist");//6支线
		
		//---------主线支线
		taskNames = new String[PlayerData.quests.length];
		for (int i = 0;i < PlayerData.quests.length;i++) {
			if (i == 0) {
				taskNames[i] = taskList[1 + (PlayerData.quests[0][0] << 2)];//使用主线任务表
			} else {
				//使用支线任务表
				if (PlayerData.quests[1][0] != 0) {
					taskNames[i] = taskList[1 + (((PlayerData.quests[1][0] - 1) + 6) << 2)];//使用支线任务表
				} else {
					taskNames[i] = "";
				}
			}
		}
		
		updateDescription();
	}
	
	private void updateDescription() {
		if (currentIndex() == 0) {//主线的
			description = taskList[3 + (PlayerData.quests[0][0] << 2)];//使用主线任务表
		} else {
			if (PlayerData.quests[1][0] == 0) {//没有支线
				description = "";
			} else {//支线
				// The side-quest text is the table description followed by the item name and a
				// count/total pair from quests[1][3] and quests[1][2].
				String itemName = new ItemTable().getItemName(PlayerData.quests[1][1]);
				itemName = new StringBuffer(String.valueOf(itemName)).append(PlayerData.quests[1][3]).append("/").append(PlayerData.quests[1][2]).toString();
				description = new StringBuffer(String.valueOf(taskList[3 + (((PlayerData.quests[1][0] - 1) + 6) << 2)])).append(itemName).toString();
			}
		}
	}
	
	public final void render(Graphics g) {
		UiDraw.resetClip(g);
		
		int x = GameCanvas.screenWidth / 2 - (ImageCache.getImage(imagePaths[0])).getWidth() / 2 + 30;
		int y = GameCanvas.screenHeight / 2 - (ImageCache.getImage(imagePaths[0])).getHeight() / 2 + 55;
		int width = (ImageCache.getImage(imagePaths[0])).getWidth() - 60;
		
		//大的背景
		g.drawImage(ImageCache.getImage(imagePaths[0]),GameCanvas.screenWidth / 2,GameCanvas.screenHeight / 2,Graphics.HCENTER | Graphics.VCENTER);
		
		//任务列表框
		UiDraw.drawBorderedRect(g,x,y,width,125,0xe2ae5b,0xbe845c);
		
		//说明
		int descLabelY = GameCanvas.screenHeight / 2 + 22;
		g.drawImage(ImageCache.getImage(imagePaths[6]),40,descLabelY + 20,Graphics.TOP | Graphics.LEFT);
		
		//子框子
		x = GameCanvas.screenWidth / 2 - (ImageCache.getImage(imagePaths[0])).getWidth() / 2 + 30;
		y = GameCanvas.screenHeight / 2 + 65;
		UiDraw.drawBorderedRect(g,x,y,width,50,0xe2ae5b,0xbe845c);
		
		//标题
		g.drawImage(ImageCache.getImage(titleImagePaths[0]),GameCanvas.screenWidth / 2 + 2,
			GameCanvas.screenHeight / 2 + 2 - (ImageCache.getImage(imagePaths[0])).getHeight() / 2 + 5,Graphics.HCENTER | Graphics.TOP);
		
		//底部的按钮
		int i = 0;
		buttons[i].draw(g);
		
		//任务名
		int itemNo;
		// Rows are 40 pixels apart; itemNo picks the name with scrolling, while the icon is chosen
		// by the visible row i, so row 0 shows the main icon at imagePaths[7].
		for (i = 0;i < visibleCount;i++) {
			itemNo = i + scrollOffset;
			if (taskNames.length == 0) {
				break;
			}
			if (itemNo >= taskNames.length) {
				break;
			}
			if (taskNames[itemNo] == null) {
				continue;
			}
			//具体的任务名
			g.setColor(0x7b2406);
			g.drawString(taskNames[itemNo],GameCanvas.screenWidth / 2 - 20,80 + i % visibleCount * 40 + 40 - 5,Graphics.TOP | Graphics.LEFT);
			//主支线标志
			g.drawImage(ImageCache.getImage(imagePaths[7 + i]),70,60 + i % visibleCount * 40 + 40 - 5,Graphics.HCENTER | Graphics.TOP);
		}
		
		//小箭头
		cursors[0].setPosition(GameCanvas.screenWidth / 2 - 40,80 + 37 + cursorRow * 40);
		cursors[0].draw(g,3);
		
		//具体
		UiDraw.drawPagedText(g,40,GameCanvas.screenHeight / 2 + 70,(ImageCache.getImage(imagePaths[0])).getWidth() - 60,50,0x7b2406,0x7b2406,description);
	}
	
	private int currentIndex() {
		// Wraps scrollOffset + cursorRow back by one list length and clamps below 0; with two
		// names, offset 0 and row 1 give index 1.
		int idx = scrollOffset + cursorRow + 1;
		if (idx > taskNames.length) {
			idx -= taskNames.length;
		}
		if (idx - 1 < 0) {
			idx = 1;
		}

		return idx - 1;
	}
	
	public final void onPointerPressed(int x, int y) {
		boolean clickIsButton = false;
		//点击按钮
		if (buttons != null) {
			for (int i=0;i<buttons.length;i++) {
				if (buttons[i] != null) {
					if (buttons[i].contains(x,y)) {
						// Button indexes 0 and 1 send 4096, which onKeyPressed ignores; 2 and 3
						// send the back code 8192.
						if (buttons[i].index==0 || buttons[i].index==1) {
							onKeyPressed(4096);
							clickIsButton=true;
						} 
						else if (buttons[i].contains(x,y) && (buttons[i].index == 2 || buttons[i].index == 3)) {
							onKeyPressed(8192);
							clickIsButton=true;
						}
					}
				}
			}
		}
		
		// Outside a button, left-half taps send 4096 and right-half taps go back.
		if (!clickIsButton) {
			if (x < GameCanvas.screenWidth >> 1) {
				onKeyPressed(4096);
			} else {
				onKeyPressed(8192);
			}
		}
	}
	
	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
			case 2:
			case 65536://上移
				if (taskNames != null) {
					int oldIndex = currentIndex();
					// At the top row, moving up scrolls the list back instead, stopping at offset
					// 0.
					cursorRow--;
					if (cursorRow < 0) {//到了最上面
						cursorRow = 0;
						scrollOffset--;
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
					}
					if (currentIndex() != oldIndex) {
						updateDescription();
					}
				}
				break;
			case 16:
			case 4096:
			case 32768:
				break;
			case 128:
			case 131072://下移
				if (taskNames != null) {
					int oldIndex = currentIndex();
					
					cursorRow++;
					//调整
					if (cursorRow > taskNames.length - 1) {//到最下
						cursorRow = (short)(taskNames.length - 1);
					}
					
					if (cursorRow > visibleCount - 1) {//超出屏幕
						cursorRow = (short)(visibleCount - 1);//to foot
						scrollOffset++;
						if (scrollOffset > taskNames.length - 1 - cursorRow) {//滚至最下
							scrollOffset = (byte)(taskNames.length - 1 - cursorRow);//to foot
							if (taskNames.length == 0) {
								scrollOffset = 0;
							}
						}
					}
					
					if (cursorRow < 0) {
						cursorRow = 0;
					}
					if (currentIndex() != oldIndex) {
						updateDescription();
					}
				}
				break;
			case 8192://返回
				// The images are released before leaving, so building the screen again reloads
				// them.
				ImageCache.releaseImages(imagePaths);
				ImageCache.releaseImages(titleImagePaths);
				SceneStack.push(null);
				break;
			default:
				break;
		}
	}
}
