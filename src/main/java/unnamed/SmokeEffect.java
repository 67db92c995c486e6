/*
 * Plays short smoke puffs: each SmokePuff steps through six cached frames and is then dropped from
 * the list. addEffect appends a puff at a position. render draws each live puff with its X shifted
 * by PlayerData.cameraX, and advances its frame every other call while KeyActions.sceneRunning is
 * set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

//-----特效层
public final class SmokeEffect extends Layer
{
	//资源列表
	private String[] smokeFrames =
	{
		"/res/battle/smoke/0.png","/res/battle/smoke/1.png","/res/battle/smoke/2.png",
				"/res/battle/smoke/3.png","/res/battle/smoke/4.png","/res/battle/smoke/5.png"
	};
	/**
	 * Holds SmokePuff entries, added by addEffect and removed in render once invisible.
	 */
	private Vector effects;
	public SmokeEffect()
	{
		short[][] frameInfo=new short[6][5];
		//未使用的数据表
		short[][][] frameOffsets=new short[][][]
		{
				{
						{5,5,-6},
						{6,6,-6},
						{7,7,-8},
						{8,6,-9},
						{9,7,-9},
						{10,6,-7}
				}
		};
		frameInfo[0][3]=10;
		frameInfo[0][4]=11;

		frameInfo[1][0]=1;
		frameInfo[1][3]=14;
		frameInfo[1][4]=12;

		frameInfo[2][0]=2;
		frameInfo[2][3]=20;
		frameInfo[2][4]=16;

		frameInfo[3][0]=3;
		frameInfo[3][3]=20;
		frameInfo[3][4]=17;

		frameInfo[4][0]=4;
		frameInfo[4][3]=21;
		frameInfo[4][4]=17;

		frameInfo[5][0]=5;
		frameInfo[5][3]=16;
		frameInfo[5][4]=13;

		// Loads the six frames that render indexes by the sprite's segment.
		ImageCache.loadImages(smokeFrames);
		effects=new Vector();
	}

	public final void addEffect(int x, int y, byte type)
	{
		// Coordinates are narrowed to short.
		effects.addElement(new SmokePuff((short)x, (short)y, type));
	}

	public final void render(Graphics g) {
		UiDraw.resetClip(g);
		SmokePuff puff;
		for (int idx = 0; idx < effects.size(); idx++) {
			puff = (SmokePuff) effects.elementAt(idx);
			if (puff.visible) {
				int frameWidth;
				if (puff.sprite.alive) {
					//draw
					frameWidth=ImageCache.getImage(smokeFrames[puff.sprite.segment]).getWidth();
					int frameHeight=ImageCache.getImage(smokeFrames[puff.sprite.segment]).getHeight();
					int flip=0;
					// Layer 1 is passed as flip value 1; any other layer draws with 0.
					if(puff.sprite.layer==1)flip= 1;
					//点为中心点
					ImageCache.drawFlipped(g,ImageCache.getImage(smokeFrames[puff.sprite.segment]),puff.sprite.screenX-PlayerData.cameraX,puff.sprite.screenY,
							0,0,
							-ImageCache.getImage(smokeFrames[puff.sprite.segment]).getWidth()/2,-ImageCache.getImage(smokeFrames[puff.sprite.segment]).getHeight()/2,
							frameWidth,frameHeight,Graphics.HCENTER|Graphics.VCENTER,flip);
				}
				if (KeyActions.sceneRunning) {

					// delay works as a two-step timer: 0 goes to 1, and the next call advances the
					// frame and sets delay back to 0. A puff at delay 0 therefore shows each frame
					// for two calls.
					if(puff.delay>0)
					{
						if(puff.sprite.alive) {
							puff.sprite.segment++;
							// Segment 5 is the last frame; moving past it hides the puff, and the
							// next render removes it.
							if (puff.sprite.segment > 5) {
								puff.sprite.alive = false;
								puff.visible = false;
							}
						}
						puff.delay = 0;
					}
					else
						puff.delay++;
				}
			} else {
				// The post-decrement keeps the loop from skipping the element that shifts into
				// this slot.
				effects.removeElementAt(idx--);
			}
		}
	}
}
