/*
 * Draws a skill's effect waves, moves them, and sends their hits to the battle scene. The kind
 * given to the constructor, 0 or 1, picks one of two image pairs and the rules used inside draw.
 * addEffect appends a SkillSpriteGroup, passing a count of 8 for kind 0 and 1 otherwise. Each draw
 * call renders every alive sprite of each active wave, rebuilds that sprite's hit rectangle from
 * the drawn size and passes it to BattleScene.hitEnemies. It then updates the wave only while
 * KeyActions.sceneRunning is set. Inactive waves are dropped from the list during the same pass,
 * and the clip is reset after each wave.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

public final class SkillEffect extends Layer {
	/**
	 * Frames for kind 0; each sprite's layer field indexes into this pair.
	 */
	private String[] spriteFramesA =
	{
		"/res/battle/player/skilleffect/skill2/sj1.png", "/res/battle/player/skilleffect/skill2/sj2.png"
	};
	/**
	 * Frames for kind 1, indexed the same way by sprite layer.
	 */
	private String[] spriteFramesB =
		{
			"/res/battle/player/skilleffect/skill2/jj.png", "/res/battle/player/skilleffect/skill2/jj2.png"

		};
	/**
	 * Is 0 or 1, and selects the frame pair, the branch rules in draw and the values passed to
	 * hitEnemies.
	 */
	private byte kind;
	/**
	 * Holds SkillSpriteGroup entries, appended by addEffect and removed by draw once inactive.
	 */
	private Vector effects;
	/**
	 * Set by draw when a kind-0 wave reaches state 2; nothing in this class clears it.
	 */
	public boolean done;

	/**
	 * Only kinds 0 and 1 load images here; any other kind loads nothing, yet draw would still read
	 * spriteFramesA for it.
	 */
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
			// Kind 1 switches to its own frame pair; every other kind reads pair A.
			String[] frames = spriteFramesA;
			if (this.kind == 1)
				frames = spriteFramesB;
			// clipLength is the visible length along screen Y, and it is reused below as the hit
			// rectangle's height.
			int k,clipLength = 0;
			if (wave.active) {
				k= 0;
				while (k < wave.sprites.length)
				{
					if (wave.sprites[k].alive)
					{
						// For kind 0 the draw style depends on the sprite's index k within the
						// wave; for kind 1 it depends on the sprite's own kind field. Index 0 or 7
						// of a kind-0 wave goes straight to the plain draw in the outer else.
						if (((k != 0) && (k != 7)) || this.kind == 1)
						{
							// A kind-1 sprite whose own kind is 0 or 7 takes the plain clipped
							// draw in the else below.
							if ((this.kind != 1) || ((wave.sprites[k].kind != 0) && (wave.sprites[k].kind != 7)))
							{
								// Index 1 for kind 0, or sprite kind 1 for kind 1, uses
								// drawFlipped with mode 4. The image height is passed as the drawn
								// width and clipLength as the drawn height, with offsets of minus
								// half the height and minus half the width, so the box has width
								// and height swapped.
								if (((k == 1) && (this.kind != 1)) || ((this.kind == 1) && (wave.sprites[k].kind == 1)))
								{
									clipLength=(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth());
									// Only kind 1 is cut at the floor. When the box top (screenY
									// minus half the width) plus clipLength passes
									// KeyActions.bottomY, clipLength shrinks so the box ends
									// exactly at bottomY. Example: screenY 100, width 40 and
									// bottomY 110 give a top of 80; 80+40=120 > 110, so clipLength
									// becomes 30.
									if((wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth()/2)+clipLength>KeyActions.bottomY)&&this.kind==1)
									{
										clipLength=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth()/2 ));
									}
									//裁减旋转后的图片
									ImageCache.drawFlipped(g,
										ImageCache.getImage(
											frames[wave.sprites[k].layer]),
										wave.sprites[k].screenX,
										wave.sprites[k].screenY, 0, 0,
										-(ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getHeight() / 2),
										-(ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getWidth() / 2),
										ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getHeight(),
										clipLength, Graphics.HCENTER
										| Graphics.VCENTER,
										4);


								} else if (((k == 2) || (k == 3))
									&& (this.kind != 1)
									|| ((this.kind == 1)
									&& ((wave.sprites[k].kind == 2) || (wave.sprites[k].kind == 3)))) {

									//剪切矩形 n为长度
									clipLength=(ImageCache.getImage(
										frames[wave.sprites[k].layer])
										.getWidth());
                                    //如果比地板还低的话
									if((wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth()/2)+clipLength>KeyActions.bottomY)&&this.kind==1)
									{
										// Same floor cut as in the mode-4 branch.
										clipLength=KeyActions.bottomY-
												(wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth()/2));
									}


									// Indices 2 and 3, or sprite kinds 2 and 3, use mode 5 with
									// the same swapped box.
									ImageCache.drawFlipped(g,
										ImageCache.getImage(
											frames[wave.sprites[k].layer]),
										wave.sprites[k].screenX,
										wave.sprites[k].screenY, 0, 0,
										-(ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getHeight() / 2),
										-(ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getWidth() / 2),
										ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getHeight(),
											clipLength,
										Graphics.HCENTER
											| Graphics.VCENTER,
										5);
								} else if ((((k != 4) && (k != 5))
											|| (this.kind == 1))
											&& ((this.kind != 1)
											|| ((wave.sprites[k].kind != 4)
											&& (wave.sprites[k].kind != 5)))) {
										// Reached for every index except 4 and 5. Only index 6, or
										// sprite kind 6, draws here, with mode 7; any other sprite
										// kind of a kind-1 wave draws nothing.
										if (((k == 6) && (this.kind != 1))
												|| ((this.kind == 1)
														&& (wave.sprites[k].kind == 6))) {

											clipLength=(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth());
											if((wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth()/2)+clipLength>KeyActions.bottomY)&&this.kind==1)
											{
												clipLength=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getWidth()/2 ));
											}

											ImageCache.drawFlipped(g,
										ImageCache.getImage(
											frames[wave.sprites[k].layer]),
										wave.sprites[k].screenX,
										wave.sprites[k].screenY, 0, 0,
										-(ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getHeight() / 2),
										-(ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getWidth() / 2),
										ImageCache.getImage(
											frames[wave.sprites[k].layer])
											.getHeight(),
										clipLength, Graphics.HCENTER
										| Graphics.VCENTER,
										7);


								 }
								} else {
									// Indices 4 and 5, or sprite kinds 4 and 5, keep the box
									// unswapped: image width by clipLength, with clipLength taken
									// from the height, drawn with mode 1.
									clipLength=(ImageCache.getImage(frames[wave.sprites[k].layer]).
										getHeight());
									if((wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight()/2)+clipLength>KeyActions.bottomY)&&this.kind==1)
									{
										clipLength = KeyActions.bottomY - (wave.sprites[k].screenY - (ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight()/2));
									}
									ImageCache.drawFlipped(g,
													ImageCache.getImage(
														frames[wave.sprites[k].layer]),
													wave.sprites[k].screenX,
													wave.sprites[k].screenY, 0, 0,
													-(ImageCache.getImage(
														frames[wave.sprites[k].layer])
														.getWidth() / 2),
													-(ImageCache.getImage(
														frames[wave.sprites[k].layer])
														.getHeight() / 2),
													ImageCache.getImage(
														frames[wave.sprites[k].layer])
														.getWidth(),
													clipLength,
													Graphics.HCENTER
													| Graphics.VCENTER,
													1);


							    }
							} else {

								// Plain draw without a transform. The clip rectangle is centred on
								// the sprite and clipLength tall, so after the floor cut the part
								// below bottomY is clipped off.
								clipLength=(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight());
								if((wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight()/2)+clipLength>KeyActions.bottomY)&&this.kind==1)
								{
									clipLength=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight()/2 ));
								}


								g.setClip((wave.sprites[k].screenX -
									(ImageCache.getImage(
										frames[wave.sprites[k].layer]).getWidth() / 2)),
									(wave.sprites[k].screenY -
										(ImageCache.getImage(
											frames[wave.sprites[k].layer]).getHeight() / 2)),
									ImageCache.getImage(
										frames[wave.sprites[k].layer]).getWidth(),
									clipLength);
								g.drawImage(ImageCache.getImage(
									frames[wave.sprites[k].layer]),
									wave.sprites[k].screenX,
									wave.sprites[k].screenY,
									Graphics.HCENTER
										| Graphics.VCENTER);
							}
						} else {

							// Reached only for kind 0 at index 0 or 7, so clipLength stays the
							// full image height here.
							clipLength=(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight());
							if((wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight()/2)+clipLength>KeyActions.bottomY)&&this.kind==1)
							{
								clipLength=KeyActions.bottomY-(wave.sprites[k].screenY-(ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight()/2));
							}

							g.setClip((wave.sprites[k].screenX -
								(ImageCache.getImage(
									frames[wave.sprites[k].layer]).getWidth() / 2)),
								(wave.sprites[k].screenY -
									(ImageCache.getImage(
										frames[wave.sprites[k].layer]).getHeight() / 2)),
								ImageCache.getImage(
									frames[wave.sprites[k].layer]).getWidth(),
								clipLength);
							g.drawImage(ImageCache.getImage(
								frames[wave.sprites[k].layer]),
								wave.sprites[k].screenX,
								wave.sprites[k].screenY,
								Graphics.HCENTER | Graphics.VCENTER);
						}
						// The kind-0 hit width is the image width, or its height for sprite kinds
						// 2 and 6. Either branch of the height test leaves hitHeight equal to
						// clipLength.
						if (kind == 0) {
							int hitWidth = ImageCache
								.getImage(frames[wave.sprites[k].layer])
								.getWidth();
							if (wave.sprites[k].kind == 2
								|| wave.sprites[k].kind == 6) {
								hitWidth = ImageCache
									.getImage(frames[wave.sprites[k].layer])
									.getHeight();
							}
							int hitHeight=0;
							//判断是否有高度
							if(clipLength!=ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight())
								hitHeight=clipLength;
							else
								hitHeight=ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight();
							// frames[0] becomes the left, top, right and bottom of a rectangle
							// centred on the sprite, with each value cast to short; screenX 100
							// with hitWidth 40 gives 80 and 120.
							wave.sprites[k].frames[0][0] = (short) (wave.sprites[k].screenX - hitWidth / 2);
							wave.sprites[k].frames[0][1] = (short) (wave.sprites[k].screenY - hitHeight / 2);
							wave.sprites[k].frames[0][2] = (short) (wave.sprites[k].screenX - hitWidth / 2 + hitWidth);
							wave.sprites[k].frames[0][3] = (short) (wave.sprites[k].screenY - hitHeight / 2 + hitHeight);

							// jitter is random only while the wave is in state 0, and it is passed
							// negated. hitEnemies runs on every draw for each alive sprite,
							// whether or not sceneRunning is set. Kind 0 passes
							// innerArtTable[0][1] * 20 first and false as the last flag.
							int jitter = 0;
							if (wave.state == 0)
								jitter = UiDraw.randomRange(-5, 3);
							//通过范围
							scene.hitEnemies(
									PlayerData.innerArtTable[0][1] * 20,
									PlayerData.getSkillValue(0, 1, 5),
									wave.sprites[k].frames, 2, -jitter, false);
						}
						// Kind 1 builds its rectangle the same way after the floor cut, so a
						// clipped sprite's hit area also ends at bottomY. It draws jitter from
						// randomRange(-12, 3) and passes getSkillValue(0, 3, 3), 5 and true.
						if (kind == 1) {



							int hitWidth = ImageCache
								.getImage(frames[wave.sprites[k].layer])
								.getWidth();
							if (wave.sprites[k].kind == 2
								|| wave.sprites[k].kind == 6) {
								hitWidth = ImageCache
									.getImage(frames[wave.sprites[k].layer])
									.getHeight();
							}

							//处理地板问题

							int hitHeight=0;
							//判断是否有高度
							if(clipLength!=ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight())
								hitHeight=clipLength;
							else
								hitHeight=ImageCache.getImage(frames[wave.sprites[k].layer]).getHeight();

							// Same left, top, right, bottom layout as for kind 0.
							wave.sprites[k].frames[0][0] = (short) (wave.sprites[k].screenX - hitWidth / 2);
							wave.sprites[k].frames[0][1] = (short) (wave.sprites[k].screenY - hitHeight / 2);
							wave.sprites[k].frames[0][2] = (short) (wave.sprites[k].screenX - hitWidth / 2 + hitWidth);
							wave.sprites[k].frames[0][3] = (short) (wave.sprites[k].screenY - hitHeight / 2 + hitHeight);


							int jitter = 0;
							if (wave.state == 0)
								jitter = UiDraw.randomRange(-12, 3);
							//通过范围
							scene.hitEnemies(
									PlayerData.getSkillValue(0, 3, 3),
									PlayerData.getSkillValue(0, 1, 5),
									wave.sprites[k].frames, 5, -jitter, true);
						}
					}
					// k also advances past dead sprites, so each slot is checked once per draw.
					k++;
				}

				// Movement waits while the scene is paused, but the drawing and hit tests above
				// still run.
				if (KeyActions.sceneRunning) {
					wave.update();
				}

				// Only kind 0 reports completion; a kind-1 wave never sets done.
				if (wave.state == 2 && this.kind == 0)
					done = true;
			} else {
				// The post-decrement makes the next loop step revisit this index, which now holds
				// the following wave.
				effects.removeElementAt(idx--);
			}

			// The branches above set clips, so the full clip is restored before the next wave.
			UiDraw.resetClip(g);

		}
	}

	/**
	 * Kind 0 passes a count of 8, which matches the index branches 0 to 7 in draw; any other kind
	 * passes 1.
	 */
	public final void addEffect(int pathType, int screenX, int screenY, int speed, int targetY) {
		int count = 1;
		if (kind == 0) {
			count = 8;
		}
		effects.addElement(new SkillSpriteGroup((byte) count, kind, pathType, screenX, screenY, speed,
				targetY));
	}
}
