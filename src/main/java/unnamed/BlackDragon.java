/*
 * Drives a floating boss actor through walk, lunge attack, bomb-firing skill, knockback and fade
 * phases, with setState choosing each transition. walkUpdate bobs offsetY and sways offsetX, and
 * every 20 ticks it requests state 5 when the hero is within bodyWidth horizontally. setState may
 * refuse that request and return to state 4, or turn the attack into skill state 13 by an hp-based
 * roll. attackUpdate reuses offsetX for a slide-out, pause and dash, and skillUpdate appends Bomb
 * objects to the projectiles Vector shared with the caller. Each update writes frameIndex, which
 * getFrame returns.
 */
package unnamed;

import engineModule.GameCanvas;
import java.util.Vector;

public final class BlackDragon extends Actor {
	
	/**
	 * The constructor measures index 7 for segmentWidth, so that entry must keep its position.
	 */
	String[] imagePaths = {
		"/res/battle/monster/heilong/0.png",
		"/res/battle/monster/heilong/1.png",
		"/res/battle/monster/heilong/2.png",
		"/res/battle/monster/heilong/3.png",
		"/res/battle/monster/heilong/4.png",
		"/res/battle/monster/heilong/5.png",
		"/res/battle/monster/heilong/6.png",
		"/res/battle/monster/heilong/7.png",
		"/res/arrow.png",
	};
	
	private int[] standSequence;
	private int[] walkSequence;
	private int[] attackSequence;
	private int[] skillSequence;
	private int[] knockSequence;
	private byte attackFrame;
	/**
	 * Vector supplied by the caller; bombs are appended to it here.
	 */
	private Vector projectiles;
	private boolean returning;
	private boolean sinking;
	private boolean charging;
	boolean warning;
	int segmentWidth;
	/**
	 * Horizontal draw offset shared by the walk sway (0 to about 11) and the attack lunge (150
	 * down to -50 with bodyWidth 100); attackUpdate leaves it at 0 so walking resumes from rest.
	 */
	int offsetX;
	private boolean swayingBack;

	public BlackDragon(int statsId, int maxHp, Vector projectiles,
			SmokeEffect smokeEffect, int screenX, int screenY) {

		standSequence = new int[] { 0,0,0,1,1,1,2,2,2,2,1,1,1,1,1,0 };
		walkSequence = new int[] { 0,0,0,1,1,1,2,2,2,2,1,1,1,1,1,0 };
		attackSequence = new int[] { 3, 0 };
		skillSequence = new int[] { 5,5,6,6,6,6,6,6,6,6,6,6,6,6 };
		knockSequence = new int[] { 2 };
		
		attackFrame = 4;

		init(smokeEffect, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);
		this.projectiles = projectiles;

		state = 4;
		speed = 2;
		walkTimeLimit = 30;
		stateList = new short[] { 4, 5 };
		hpBar = new ProgressBar(null);
		walkTimeLimit = (short) (50 + UiDraw.randomRange(0, 20));
		usesGravity = false;
		
		// The images have to be cached before the width of imagePaths[7] is read below.
		ImageCache.loadImages(imagePaths);
		fadeLimit = 20;
		active = true;
		blinking = false;
		x = (short)(screenX - 15);
		y = (short)(screenY - 40);
		hasSkill = true;
		segmentWidth = (ImageCache.getImage(imagePaths[7])).getWidth();
		bodyWidth = 100;
		bodyHeight = 80;
		loadStats(statsId);
		setMaxHp(maxHp);
	}

	public final void skillUpdate() {
		if (actionTimer >= actionFrameDelay) {
			animIndex++;
			// 第7帧时随机选一种方式放出炮弹
			if (animIndex == 7) {
				int pattern;
				// Pattern 0 puts bombs at j = 0 and 2 (x 50 and 170, y 100) with the
				// seven-argument constructor and one at j = 1 with the ten-argument one; pattern 2
				// puts five at x 50, 80, 110, 140, 170 with y alternating 100 and 130.
				if ((pattern = UiDraw.randomRange(0, 2)) == 0) {
					for (int j = 0; j < 3; j++) {
						if (j % 2 == 0) {
							projectiles.addElement(new Bomb(attack, 
									50 + j * 60, 100, (byte) 3, 
									(byte) facing, 10, 5) );
						} else {
							projectiles.addElement(
									new Bomb(attack, (byte) 1, 
									50 + UiDraw.randomRange(40, 20),
									130 + UiDraw.randomRange(0, 30),
									 0x82e6fe, 0x7bec, (byte) 0,
									 (byte) 1, 1, 5) );
						}
					}
				} else if (pattern == 1) {
					// 中间
					projectiles.addElement(new Bomb(attack, 
							GameCanvas.screenWidth / 2, 130, 
							(byte) 0, (byte) 0, 1, 5));
					projectiles.addElement(new Bomb(attack, 
							(byte) 1, GameCanvas.screenWidth / 2,
							160, 0x82e6fe, 0x7bec, (byte) 4, 
							(byte) 1, 1, 5) );
				} else if (pattern == 2) {
					for (int j = 0; j < 5; j++) {
						projectiles.addElement(new Bomb(attack, 50 + j * 30, 
								100 + j % 2 * 30, (byte) 2,
								(byte) facing, 10, 5));
					}
				}
			}
			actionTimer = 0;
		} else {
			actionTimer++;
		}

		// The skill ends when the index passes 13; it is clamped first so the lookup below stays
		// in bounds, then setState(4) returns to walking.
		if (animIndex > skillSequence.length - 1) {
			animIndex = (byte) (skillSequence.length - 1);
			setState(4);
		}

		frameIndex = (short) skillSequence[animIndex];
	}

	public final void attackUpdate(){
		// Phase order: slide out by 5 per tick until offsetX passes bodyWidth + 50, hold a 21-tick
		// warning, dash back by burst (10, rising to 20 per tick) until below -50, wait 21 ticks
		// there with attackLanded set, then creep back by 3 per tick in the returning branch.
		if (!returning) {
			if (!(charging)) {
				offsetX = offsetX + 5;
				if (offsetX > bodyWidth + 50) {
					offsetX = bodyWidth + 50;
					charging = true;
					warning = true;
					int roll = UiDraw.randomRange(0, 100);
					// Rolls at or below 50 set liftY to 40 for the dash; others set 0.
					if (roll <= 50) {
						liftY = 40;
					} else {
						liftY = 0;
					}
					burst = 10;
				}
				animIndex = 1;
			} else {
				animIndex = 0;
				if (warning) {
					actionTimer++;
					if (actionTimer > 20) {
						actionTimer = 0;
						warning = false;
					}
				} else {
					offsetX = offsetX - burst;
					burst++;
					if (burst > 20) {
						burst = 20;
					}
				}
				if (offsetX < -50) {
					offsetX = -50;
					actionTimer++;
					attackLanded = true;
					if (actionTimer > 20) {
						returning = true;
						animIndex = 1;
					}
				}
			}
			frameIndex = (short) attackSequence[animIndex];
			return;
		}
		offsetX = offsetX + 3;
		if (offsetX > 0) {
			offsetX = 0;
			swayingBack = true;
			setState(4);
		}
	}

	public final void knockbackUpdate() {
		// pushPower is zeroed first, so the exit test below turns only on knockTimer, landing and
		// invincible.
		this.pushPower = 0;
		if (this.state == 9) {
			// usesGravity is false from the constructor, so liftY stays unchanged unless gravity
			// is switched on elsewhere.
			if (this.usesGravity) {
				this.liftY += this.liftSpeed;
				this.liftSpeed++;
				if (this.liftY > 0) {
					this.liftY = 0;
				}
			}
			this.knockTimer++;
			if (this.knockTimer > this.knockLimit
					&& ((!this.usesGravity) || (((this.liftY == 0) && this.usesGravity))) 
					&& this.pushPower == 0 && (!this.invincible)) {
				// A survivor picks a random state and gets one more actionTimer step, which raises
				// the next setState(5) threshold by 5 unless that state is already 5.
				if (hp > 0) {
					this.setState(-1);//随机切换状态
					this.actionTimer++;
					return;
				}
				//消失
				this.state = 0x0a;
				this.fadeTimer = 0;
				particleLayer.addEmitter(
						this.getX() + 50, this.getY(), 
						this.bodyWidth + 100, this.bodyHeight, 
						10, (byte)1
				);
				return;
			}
		} else {
			// Any state other than 9 is treated as the fade: fadeTimer%5 gives three visible and
			// two blinking ticks, and once fadeTimer passes fadeLimit (20) active goes false.
			if (this.fadeTimer > this.fadeLimit) {
				this.active = false;
				return;
			}
			this.fadeTimer++;
			if ((this.fadeTimer % 5) < 3) {
				this.blinking = false;
			} else {
				this.blinking = true;
			}
		}
	}

	public final void walkUpdate(int heroX) {
		// offsetY moves by 1 only on odd walkFrameTimer values, bobbing between 0 and -10.
		if (sinking) {
			offsetY += (short) (walkFrameTimer % 2);
			if (offsetY > 0) {
				offsetY = 0;
				sinking = false;
			}
		} else {
			offsetY -= (short) (walkFrameTimer % 2);
			if (offsetY < -10) {
				offsetY = -10;
				sinking = true;
			}
		}
		if (walkFrameTimer > walkFrameDelay) {
			animIndex++;
			walkFrameTimer = 0;
		} else {
			walkFrameTimer++;
		}
		walkTime++;
		if (animIndex >= walkSequence.length - 1) {
			animIndex = 0;
		}
		if (swayingBack) {
			offsetX -= walkTime % 2;
			if (offsetX < 0) {
				offsetX = 0;
				swayingBack = false;
			}
		} else {
			offsetX += walkTime % 2;
			if (offsetX > 10) {
				swayingBack = true;
			}
		}
		
		frameIndex = (short) walkSequence[animIndex];
		// 判断攻击
		if (walkTime % 20 == 10) {
			if (Math.abs(getX() - heroX) < bodyWidth) {
				this.setState(5);
			}
		}
		// 判断跑完
		if (walkTime > walkTimeLimit) {
			this.setState(-1);
			walkTime = 0;
		}
	}

	public final void setState(int newState) {
		// Leaving the attack state restarts the animation index, whatever state comes next.
		if (this.state == 5) {
			this.animIndex = 0;
		}

		// -1 picks from stateList; a repeat of state 4 becomes 5 directly, bypassing the odds
		// applied to a requested 5.
		if (newState == -1) {
			byte lastState = this.state;
			int index = UiDraw.randomRange(0, stateList.length - 1);
			this.state = (byte) stateList[index];
			//重复时，防止不动
			if (lastState == this.state && this.state != 5) {
				this.state = 5;
			}

		} else if (newState == 5) {
			int roll = UiDraw.randomRange(0, 100);
			// Odds grow with refusals: actionTimer 0 never passes, and actionTimer 4 passes on
			// rolls below 20; each refusal adds 1 and drops back to walking.
			if (roll < this.actionTimer * 5) {
				this.state = (byte) newState;
				this.actionTimer = 0;
			} else {
				this.state = (byte) 4;
				this.actionTimer++;
			}
		} else {
			this.state = (byte) newState;
		}

		// 攻击
		if (this.state == 5) {
			// An accepted attack becomes skill state 13 when the roll is at or below 100 minus
			// scaleProportion(hp, maxHp, 80); the flags reset below are attackUpdate's phase
			// state, so both attack and skill start fresh.
			if (hasSkill) {
				int roll = UiDraw.randomRange(0, 100);
				if (roll <= 100 - UiDraw.scaleProportion(
						this.hp, this.maxHp, 80)
				) {
					this.state = 13;
				}
			}
			burst = 10;
			returning = false;
			attackLanded = false;
			actionTimer = 0;
			animIndex = 0;
			warning = false;
			charging = false;
		}
		if (this.state == 4) {
			// The facing list holds one value, so the pick always yields 1.
			byte[] facings = { 1 };
			facing = facings[UiDraw.randomRange(0, facings.length - 1)];
			walkTimeLimit = (short) (50 + UiDraw.randomRange(0, 20));
			walkFrameTimer = 0;
			walkTime = 0;
		}
		if (this.state == 0) {
			standFrameTimer = 0;
			standTime = 0;
			animIndex = 0;
		}
	}

	public final short getFrame() {
		return frameIndex;
	}
}
