package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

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
	private Vector effects;
	public SmokeEffect()
	{
		short[][] short1=new short[6][5];
		//未使用的数据表
		short[][][] short2=new short[][][]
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
		short1[0][3]=10;
		short1[0][4]=11;

		short1[1][0]=1;
		short1[1][3]=14;
		short1[1][4]=12;

		short1[2][0]=2;
		short1[2][3]=20;
		short1[2][4]=16;

		short1[3][0]=3;
		short1[3][3]=20;
		short1[3][4]=17;

		short1[4][0]=4;
		short1[4][3]=21;
		short1[4][4]=17;

		short1[5][0]=5;
		short1[5][3]=16;
		short1[5][4]=13;

		ImageCache.loadImages(smokeFrames);
		effects=new Vector();
	}

	public final void addEffect(int x, int y, byte type)
	{
		effects.addElement(new Bullet((short)x, (short)y, type));
	}

	public final void render(Graphics g) {
		UiDraw.resetClip(g);
		Bullet b;
		for (int idx = 0; idx < effects.size(); idx++) {
			b = (Bullet) effects.elementAt(idx);
			if (b.visible) {
				int frH;
				if (b.sprite.alive) {
					//draw
					frH=ImageCache.getImage(smokeFrames[b.sprite.segment]).getWidth();
					int frV=ImageCache.getImage(smokeFrames[b.sprite.segment]).getHeight();
					int frameFlag=Sprite.TRANS_NONE;
					if(b.sprite.layer==1)frameFlag= Sprite.TRANS_MIRROR_ROT180;
					//点为中心点
					ImageCache.drawFlipped(g,ImageCache.getImage(smokeFrames[b.sprite.segment]),b.sprite.screenX-PlayerData.cameraX,b.sprite.screenY,
							0,0,
							-ImageCache.getImage(smokeFrames[b.sprite.segment]).getWidth()/2,-ImageCache.getImage(smokeFrames[b.sprite.segment]).getHeight()/2,
							frH,frV,Graphics.HCENTER|Graphics.VCENTER,frameFlag);
				}
				if (KeyActions.sceneRunning) {

					if(b.delay>0)
					{
						if(b.sprite.alive) {
							b.sprite.segment++;
							if (b.sprite.segment > 5) {
								b.sprite.alive = false;
								b.visible = false;
							}
						}
						b.delay = 0;
					}
					else
						b.delay++;
				}
			} else {
				effects.removeElementAt(idx--);
			}
		}
	}
}
