package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import engineModule.Layer;

public final class SkillEffect extends Layer {
	private String[] spriteFramesA =
	{
		"/res/battle/player/skilleffect/skill2/sj1.png", "/res/battle/player/skilleffect/skill2/sj2.png"
	};
	private String[] spriteFramesB =
		{
			"/res/battle/player/skilleffect/skill2/jj.png", "/res/battle/player/skilleffect/skill2/jj2.png"

		};
	private byte kind;
	private Vector effects;
	public boolean done;

	public SkillEffect(byte kind) {
		this.kind = kind;
		if (this.kind == 0) {
			ImageCache.loadImages(spriteFramesA);
		}
		if (this.kind == 1) {
			ImageCache.loadImages(spriteFramesB);
		}
		effects = new Vector();
		done = false;
	}

	public final void draw(Graphics g, BattleScene scene) {
		for (int idx = 0; idx < effects.size(); idx++) {
			SkillSpriteGroup wave = (SkillSpriteGroup) effects.elementAt(idx);
			String[] array = spriteFramesA;
			if (this.kind == 1)
				array = spriteFramesB;
			int k,n = 0;
			if (wave.active) {
				k= 0;
				while (k < wave.sprites.length)
				{
					if (wave.sprites[k].alive)
					{
						if (((k != 0) && (k != 7)) || this.kind == 1)
						{
							if ((this.kind != 1) || ((wave.sprites[k].kind != 0) && (wave.sprites[k].kind != 7)))
							{
								if (((k == 1) && (this.kind != 1)) || ((this.kind == 1) && (wave.sprites[k].kind == 1)))
								{
									n=(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth());
									if((wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth()/2)+n>KeyActions.bottomY)&&this.kind==1)
									{
										n=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth()/2 ));
									}
									//裁减旋转后的图片
									ImageCache.drawFlipped(g,
										ImageCache.getImage(
											array[wave.sprites[k].layer]),
										wave.sprites[k].screenX,
										wave.sprites[k].screenY, 0, 0,
										-(ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getHeight() / 2),
										-(ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getWidth() / 2),
										ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getHeight(),
										n, Graphics.HCENTER
										| Graphics.VCENTER,
										Sprite.TRANS_MIRROR_ROT270);


								} else if (((k == 2) || (k == 3))
									&& (this.kind != 1)
									|| ((this.kind == 1)
									&& ((wave.sprites[k].kind == 2) || (wave.sprites[k].kind == 3)))) {

									//剪切矩形 n为长度
									n=(ImageCache.getImage(
										array[wave.sprites[k].layer])
										.getWidth());
                                    //如果比地板还低的话
									if((wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth()/2)+n>KeyActions.bottomY)&&this.kind==1)
									{
										n=KeyActions.bottomY-
												(wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth()/2));
									}


									ImageCache.drawFlipped(g,
										ImageCache.getImage(
											array[wave.sprites[k].layer]),
										wave.sprites[k].screenX,
										wave.sprites[k].screenY, 0, 0,
										-(ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getHeight() / 2),
										-(ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getWidth() / 2),
										ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getHeight(),
											n,
										Graphics.HCENTER
											| Graphics.VCENTER,
										Sprite.TRANS_ROT90);
								} else if ((((k != 4) && (k != 5))
											|| (this.kind == 1))
											&& ((this.kind != 1)
											|| ((wave.sprites[k].kind != 4)
											&& (wave.sprites[k].kind != 5)))) {
										if (((k == 6) && (this.kind != 1))
												|| ((this.kind == 1)
														&& (wave.sprites[k].kind == 6))) {

											n=(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth());
											if((wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth()/2)+n>KeyActions.bottomY)&&this.kind==1)
											{
												n=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getWidth()/2 ));
											}

											ImageCache.drawFlipped(g,
										ImageCache.getImage(
											array[wave.sprites[k].layer]),
										wave.sprites[k].screenX,
										wave.sprites[k].screenY, 0, 0,
										-(ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getHeight() / 2),
										-(ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getWidth() / 2),
										ImageCache.getImage(
											array[wave.sprites[k].layer])
											.getHeight(),
										n, Graphics.HCENTER
										| Graphics.VCENTER,
										Sprite.TRANS_MIRROR_ROT90);


								 }
								} else {
									n=(ImageCache.getImage(array[wave.sprites[k].layer]).
										getHeight());
									if((wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight()/2)+n>KeyActions.bottomY)&&this.kind==1)
									{
										n = KeyActions.bottomY - (wave.sprites[k].screenY - (ImageCache.getImage(array[wave.sprites[k].layer]).getHeight()/2));
									}
									ImageCache.drawFlipped(g,
													ImageCache.getImage(
														array[wave.sprites[k].layer]),
													wave.sprites[k].screenX,
													wave.sprites[k].screenY, 0, 0,
													-(ImageCache.getImage(
														array[wave.sprites[k].layer])
														.getWidth() / 2),
													-(ImageCache.getImage(
														array[wave.sprites[k].layer])
														.getHeight() / 2),
													ImageCache.getImage(
														array[wave.sprites[k].layer])
														.getWidth(),
													n,
													Graphics.HCENTER
													| Graphics.VCENTER,
													Sprite.TRANS_MIRROR_ROT180);


							    }
							} else {

								n=(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight());
								if((wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight()/2)+n>KeyActions.bottomY)&&this.kind==1)
								{
									n=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight()/2 ));
								}


								g.setClip((wave.sprites[k].screenX -
									(ImageCache.getImage(
										array[wave.sprites[k].layer]).getWidth() / 2)),
									(wave.sprites[k].screenY -
										(ImageCache.getImage(
											array[wave.sprites[k].layer]).getHeight() / 2)),
									ImageCache.getImage(
										array[wave.sprites[k].layer]).getWidth(),
									n);
								g.drawImage(ImageCache.getImage(
									array[wave.sprites[k].layer]),
									wave.sprites[k].screenX,
									wave.sprites[k].screenY,
									Graphics.HCENTER
										| Graphics.VCENTER);
							}
						} else {

							n=(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight());
							if((wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight()/2)+n>KeyActions.bottomY)&&this.kind==1)
							{
								n=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(array[wave.sprites[k].layer]).getHeight()/2));
							}

							g.setClip((wave.sprites[k].screenX -
								(ImageCache.getImage(
									array[wave.sprites[k].layer]).getWidth() / 2)),
								(wave.sprites[k].screenY -
									(ImageCache.getImage(
										array[wave.sprites[k].layer]).getHeight() / 2)),
								ImageCache.getImage(
									array[wave.sprites[k].layer]).getWidth(),
								n);
							g.drawImage(ImageCache.getImage(
								array[wave.sprites[k].layer]),
								wave.sprites[k].screenX,
								wave.sprites[k].screenY,
								Graphics.HCENTER | Graphics.VCENTER);
						}
						if (kind == 0) {
							int webWidth = ImageCache
								.getImage(array[wave.sprites[k].layer])
								.getWidth();
							if (wave.sprites[k].kind == 2
								|| wave.sprites[k].kind == 6) {
								webWidth = ImageCache
									.getImage(array[wave.sprites[k].layer])
									.getHeight();
							}
							int webHeight=0;
							//判断是否有高度
							if(n!=ImageCache.getImage(array[wave.sprites[k].layer]).getHeight())
								webHeight=n;
							else
								webHeight=ImageCache.getImage(array[wave.sprites[k].layer]).getHeight();
							wave.sprites[k].frames[0][0] = (short) (wave.sprites[k].screenX - webWidth / 2);
							wave.sprites[k].frames[0][1] = (short) (wave.sprites[k].screenY - webHeight / 2);
							wave.sprites[k].frames[0][2] = (short) (wave.sprites[k].screenX - webWidth / 2 + webWidth);
							wave.sprites[k].frames[0][3] = (short) (wave.sprites[k].screenY - webHeight / 2 + webHeight);

							int value = 0;
							if (wave.state == 0)
								value = UiDraw.randomRange(-5, 3);
							//通过范围
							scene.hitEnemies(
									PlayerData.innerArtTable[0][1] * 20,
									PlayerData.getSkillValue(0, 1, 5),
									wave.sprites[k].frames, 2, -value, false);
						}
						if (kind == 1) {



							int webWidth = ImageCache
								.getImage(array[wave.sprites[k].layer])
								.getWidth();
							if (wave.sprites[k].kind == 2
								|| wave.sprites[k].kind == 6) {
								webWidth = ImageCache
									.getImage(array[wave.sprites[k].layer])
									.getHeight();
							}

							//处理地板问题

							int webHeight=0;
							//判断是否有高度
							if(n!=ImageCache.getImage(array[wave.sprites[k].layer]).getHeight())
								webHeight=n;
							else
								webHeight=ImageCache.getImage(array[wave.sprites[k].layer]).getHeight();

							wave.sprites[k].frames[0][0] = (short) (wave.sprites[k].screenX - webWidth / 2);
							wave.sprites[k].frames[0][1] = (short) (wave.sprites[k].screenY - webHeight / 2);
							wave.sprites[k].frames[0][2] = (short) (wave.sprites[k].screenX - webWidth / 2 + webWidth);
							wave.sprites[k].frames[0][3] = (short) (wave.sprites[k].screenY - webHeight / 2 + webHeight);


							int value = 0;
							if (wave.state == 0)
								value = UiDraw.randomRange(-12, 3);
							//通过范围
							scene.hitEnemies(
									PlayerData.getSkillValue(0, 3, 3),
									PlayerData.getSkillValue(0, 1, 5),
									wave.sprites[k].frames, 5, -value, true);
						}
					}
					k++;
				}

				if (KeyActions.sceneRunning) {
					wave.update();
				}

				if (wave.state == 2 && this.kind == 0)
					done = true;
			} else {
				effects.removeElementAt(idx--);
			}

			UiDraw.resetClip(g);

		}
	}

	public final void addEffect(int x, int y, int pathID, int mode, int speed) {
		int t = 1;
		if (kind == 0) {
			t = 8;
		}
		effects.addElement(new SkillSpriteGroup((byte) t, kind, x, y, pathID, mode,
				speed));
	}
}
