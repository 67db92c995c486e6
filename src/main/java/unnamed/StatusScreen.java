/*
 * Shows the player's status screen: a framed window with an upper panel for level, experience and
 * talent points. A lower panel shows HP, max MP, attack, defense and speed, each value drawn from
 * a digit-strip image. All positions come from the screen size, the frame image size or fixed
 * pixel values. Key 8192 releases the screen's images and pushes null onto SceneStack; taps on the
 * back button in state 2 or 3, or on the right half of the screen, send that key. A tap on the
 * left half sends 4096, which onKeyPressed ignores.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

//自己的状态界面
public final class StatusScreen extends Layer
{
	/**
	 * Order matters: 0 is the frame, 1 and 2 are value boxes, and 3 is a digit strip split into 12
	 * equal glyphs. Indices 5 to 7 and 8 to 12 are the row labels, read as imagePaths[5 + i] and
	 * [8 + i].
	 */
	private String[] imagePaths =
	{
		"/res/alluse/bigframe.png",
		"/res/alluse/3.png",
		"/res/alluse/2.png",
		"/res/alluse/num1.png",
		"/res/state/name.png",
		"/res/state/lv.png",
		"/res/state/exp.png",
		"/res/state/gift.png",
		"/res/state/hp.png",
		"/res/state/sp.png",
		"/res/state/atk.png",
		"/res/state/def.png",
		"/res/state/cri.png",
		"/res/battle/player/wait/d1.png",
		"/res/state/state.png"
	};

	private ImageButton backButton;
	public StatusScreen()
	{
		ImageCache.loadImages(imagePaths);
		// Built with 3; onPointerPressed acts on it only while its index is 2 or 3.
		backButton = new ImageButton(3);//返回
	}

	public final void render(Graphics g) {

		UiDraw.resetClip(g);
		int panelX,panelY, fillColor, borderColor;
		// Both panels start 30 px inside the frame's left edge and are 60 px narrower than the
		// frame, leaving equal margins. The upper panel starts 50 px below the frame's top.
		panelX = GameCanvas.screenWidth / 2 - ImageCache.getImage(imagePaths[0]).getWidth() / 2 + 30;
		//获得高度
		panelY = GameCanvas.screenHeight / 2 - ImageCache.getImage(imagePaths[0]).getHeight() / 2 + 50;
		fillColor = 0xe2ae5b;
		borderColor = 0xbe845c;

		int panelWidth = ImageCache.getImage(imagePaths[0]).getWidth() - 60;
		g.drawImage(ImageCache.getImage(imagePaths[0]),
								GameCanvas.screenWidth / 2,
								GameCanvas.screenHeight / 2,
								Graphics.HCENTER | Graphics.VCENTER);
		UiDraw.drawBorderedRect(g, panelX, panelY, panelWidth,
														70, fillColor, borderColor);
		// The lower panel starts at the screen's vertical centre and is 120 px tall.
		UiDraw.drawBorderedRect(g,
														GameCanvas.screenWidth / 2 - ImageCache.getImage(imagePaths[0]).getWidth() / 2 + 30, GameCanvas.screenHeight / 2,
														panelWidth,
														120, fillColor, borderColor);
		// The title sits 7 px below the frame's top edge.
		g.drawImage(ImageCache.getImage(imagePaths[14]),
												GameCanvas.screenWidth / 2 + 2,
												GameCanvas.screenHeight / 2+2
													- ImageCache.getImage(imagePaths[0]).getHeight() / 2+5,
												Graphics.HCENTER | Graphics.TOP);
		// The portrait and name use fixed coordinates, not the frame position.
		g.drawImage(ImageCache.getImage(imagePaths[13]),
		50, 70, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(ImageCache.getImage(imagePaths[4]),
												60,
												70+ImageCache.getImage(imagePaths[13]).getHeight(),
												Graphics.HCENTER | Graphics.TOP);
		int rowSpacing;
		// The row pitch is the level label's height plus 8 px, and both panels use it.
		rowSpacing = ImageCache.getImage(imagePaths[5]).getHeight() +8;
		for (int i = 0; i < 3; i++) {

			g.drawImage(ImageCache.getImage(imagePaths[5 + i]),
									100,
									70+  i * rowSpacing,
								Graphics.HCENTER | Graphics.TOP);
			g.drawImage(ImageCache.getImage(imagePaths[1]),
									100+ImageCache.getImage(imagePaths[5 + i]).getWidth()+25,  70+i*rowSpacing ,
									Graphics.HCENTER | Graphics.TOP);
			//数字
			int num=0;
			if(i==0)
				num=PlayerData.getLevel();
			else if(i==1)
				num=PlayerData.getExp();
			else
				num=PlayerData.getTalentPoints();
			// Glyph width is the strip width / 12, and x moves left by half the text's glyph
			// width. Example: a 120 px strip and value 25 give 2*120/12/2 = 10, so x = 148.
			UiDraw.drawNumberImage(g, ImageCache.getImage(
				imagePaths[3]),
				158-String.valueOf(num).length()*ImageCache.getImage(imagePaths[3]).getWidth()/12/2,
				72+i*rowSpacing,
				ImageCache.getImage(imagePaths[3])
					.getWidth() / 12,
				ImageCache.getImage(imagePaths[3])
					.getHeight(), 0,
				String.valueOf(num));
		}
		//画第二个面板
		rowSpacing=ImageCache.getImage(imagePaths[5]).getHeight() +8;
		// Lower rows start 8 px below the lower panel's top.
		int lowerPanelY=GameCanvas.screenHeight / 2+8;
		for(int i = 0; i < 5; i++)
		{
			g.drawImage(ImageCache.getImage(imagePaths[8 + i]),
									60,
									lowerPanelY+ i * rowSpacing,
									Graphics.HCENTER | Graphics.TOP);
			g.drawImage(ImageCache.getImage(imagePaths[2]),
									60+ImageCache.getImage(imagePaths[8 + i]).getWidth()+48,
									lowerPanelY+ i * rowSpacing,
									Graphics.HCENTER | Graphics.TOP);

			// HP is shown as current/max; the other rows show a single computed value.
			String num="";
			//上面的数字区域
			if(i==0)
				num=PlayerData.getHp()+"/"+PlayerData.computeMaxHp();
			else if(i==1)
				num=PlayerData.computeMaxMp()+"";
			else if(i==2)
				num=PlayerData.computeAttack()+"";
			else if(i==3)
				num=PlayerData.computeDefense()+"";
			else if(i==4)
				num=PlayerData.computeSpeed()+"";

			// Same centring as in the upper panel, here around x 140.
			UiDraw.drawNumberImage(g, ImageCache.getImage(
				imagePaths[3]),
				140-num.length()*ImageCache.getImage(imagePaths[3]).getWidth()/12/2,
				lowerPanelY+2+i*rowSpacing,
				ImageCache.getImage(imagePaths[3])
					.getWidth() / 12,
				ImageCache.getImage(imagePaths[3])
					.getHeight(), 0,
				num);
		}

		// The button is repositioned from the screen size on every render.
		backButton.setPosition(GameCanvas.screenWidth - 45,
						GameCanvas.screenHeight - 38);
		backButton.draw(g);

	}
	public final void onPointerPressed(int x, int y) {
		boolean handled = false;
		if (backButton != null && backButton.contains(x, y))
		{
			// A hit on the button counts only at index 2 or 3; otherwise the tap falls through to
			// the half-screen test.
			if (backButton.index == 2 || backButton.index == 3) {
				handled = true;
				onKeyPressed(8192);
			}
		}
		if (!handled) {
			// The left half sends 4096, which onKeyPressed ignores; the right half closes the
			// screen as the back button does.
			if (x < (GameCanvas.screenWidth >>1)) {
				onKeyPressed(4096);
			} else {
				onKeyPressed(8192);
			}
		}
	}

	public final void onKeyPressed(int key) {
		if (key == 8192) {
			// The images are released first, then SceneStack.push(null) runs.
			ImageCache.releaseImages(imagePaths);


			SceneStack.push(null);
		}
	}
}
