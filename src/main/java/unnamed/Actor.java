/*
 * Enemy actor driven by a state machine. update dispatches to the stand (0), walk (4), attack (5),
 * knockback (9), dying (10) and skill (13) handlers, and setState picks the next state, partly at
 * random through UiDraw. Positions are world coordinates two screens wide; getX and draw subtract
 * PlayerData.cameraX. knockBack makes the actor airborne and briefly invincible; if its hp is 0
 * when it lands, it blinks out and clears active. init must run before updates because it sets
 * attackEffect and particleLayer, and hpBar must be set before hp changes or the bar is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;

public abstract class Actor {
	/** 动画帧级标序数组 */
	int[] standFrames = new int[1];

	/** 摆姿态序列 */
	private int[] walkFrames = new int[] { 0, 1, 2, 3 };
	
	/** 攻击帧表 */
	private int[] attackFrames = new int[] { 0, 0, 0, 4, 5 };
	
	/** 被击退时的帧表 */
	private int[] knockFrames = new int[] { 6 };
	/** 行进速率 */
	int speed = 2;
	
	/** 水平坐标 */
	short x;
	
	/** 垂直坐标 */
	short y = (short) KeyActions.bottomY;
	
	/** 垂直补偿 */
	short offsetY;
	
	/** 击飞时的垂直偏移 */
	short liftY;
	
	/** 碰撞宽度 */
	short bodyWidth = 58;
	
	/**
	 * Collision height: the hp bar is drawn 15 pixels above it, and the dying particles cover
	 * bodyWidth by bodyHeight.
	 */
	short bodyHeight = 30;
	
	/** 人像方向旗标 */
	short facing = 1;
	
	/** 当前显示帧 */
	short frameIndex;
	
	/** 动画帧下标 */
	short animIndex;
	
	/** 状态变换节拍 */
	short knockTimer;
	
	/** 定时上限 */
	short knockLimit = 1;
	
	/** 站立计时 */
	short standTime;
	
	/** 站立时长上限 */
	short standTimeLimit = 10;
	
	/** 倒地计时 */
	short fadeTimer;
	
	/** 倒地时长上限 */
	short fadeLimit = 20;
	
	/** 闪烁态 */
	boolean blinking;
	
	boolean attackLanded;
	
	/** 当前状态 */
	byte state = 4;
	
	/** 随机切换的状态池 */
	short[] stateList = new short[] { 0, 4, 5 };
	
	/** 行走时长上限 */
	short walkTimeLimit = (short) UiDraw.randomRange(40, 10);
	
	/** 攻击计时 */
	short actionTimer;

	/** 攻击帧间隔 */
	short actionFrameDelay = 1;
	
	/** 攻击发力突进 */
	int burst;
	
	/** 击退速度 */
	int pushPower;

	/**
	 * Vertical velocity in state 9: negative while rising, and increased by 1 each tick under
	 * gravity.
	 */
	int liftSpeed;
	/**
	 * Counts ticks of invincibility up to invincibleLimit.
	 */
	private short invincibleTimer;
	
	/** 无敌状态 */
	boolean invincible;
	
	/**
	 * A boss always shows its hp bar, using the colours set in setBoss.
	 */
	boolean boss;
	
	/** 血条渲染控制器 */
	ProgressBar hpBar;
	
	/** 攻击特效 */
	SmokeEffect attackEffect;
	
	/** 无敌帧数 */
	private short invincibleLimit = 6;

	/** 发动攻击的帧号 */
	private byte attackHitFrame = 4;
	/**
	 * Ticks the hp bar has been visible since a hit, capped at 30.
	 */
	private byte hpBarTimer;
	private boolean showHpBar;
	/**
	 * Set by knockBack; while the actor is airborne it makes pushPower grow instead of decay.
	 */
	private boolean launched;
	public short walkFrameTimer;
	/**
	 * The walk frame advances every walkFrameDelay+2 updates, the same way as the stand timer.
	 */
	public short walkFrameDelay;
	short[][] bodyBoxes = new short[][] { new short[4] };
	
	short[][] attackBoxes = new short[][] { new short[4] };
	
	/** 粒子容器层 */
	ParticleLayer particleLayer;
	
	boolean hasSkill;
	
	/** 是否受重力影响 */
	boolean usesGravity = true;
	
	/**
	 * Kept within 0..maxHp by changeHp.
	 */
	public int hp;
	public int maxHp;
	public int attack;
	public int defense;
	public int exp;
	/**
	 * Drop table filled by loadStats; it is null when no stat row matches the id.
	 */
	public int[] drops;

	/** 目标水平位置 */
	private int targetX;
	/**
	 * The stand frame advances every standFrameDelay+2 updates: with a delay of 2, on every fourth
	 * update.
	 */
	int standFrameTimer = 0;
	int standFrameDelay = 2;
	
	/** 按编号载入属性与掉落表 */
	public final void loadStats(int enemyId) {
		StatTable statTable = new StatTable();
		// Hp, attack, defense and exp come from lookupStat columns 3 to 6 for this id.
		maxHp = statTable.lookupStat(enemyId, (byte) 3);
		attack = statTable.lookupStat(enemyId, (byte) 4);
		defense = statTable.lookupStat(enemyId, (byte) 5);
		exp = statTable.lookupStat(enemyId, (byte) 6);
		
		int lastStatColumn = 6;
		int i = 0;
		int[] drops;
		for (;;)
			if (i >= statTable.rows.length) {
				drops = null;
				break;
			} else if (statTable.rows[i][0] == enemyId) {
				int[] found = new int[statTable.rows[i].length
						- 1 - lastStatColumn];
				for (int j = 0; j < found.length; j++) {
					found[j] = statTable.rows[i][j + lastStatColumn + 1];
				} drops = found;
				break;
			} else { i++; }
		this.drops = drops;
	}
	
	/** 调整生命值并同步血条 */
	public final void changeHp(int amount) {
		// hp is clamped to the range 0..maxHp.
		hp = hp + amount;
		if (hp < 0) {
			hp = 0;
		} else if (hp > maxHp) { hp = maxHp;
		}
		hpBar.adjust(amount);
	}
	
	public final void setMaxHp(int newMaxHp) {
		// A zero argument keeps the current maxHp; hp is then refilled, because changeHp clamps hp
		// + maxHp down to maxHp.
		if (newMaxHp != 0) { maxHp = newMaxHp;
		} changeHp(maxHp);
		hpBar.setValue(maxHp);
	}
	
	public final void setBoss(boolean isBoss) {
		boss = isBoss;
		if (boss) {
			int[] barColors = hpBar.barColors;
			int light = 6737151;
			int dark = 39372;
			
			// A boss replaces the first two colours of its bar.
			barColors[0] = dark;
			barColors[1] = light;
		}
	}
	
	/** 挂载邻属资源 */
	public final void init(SmokeEffect attackEffect,
							int[] standFrames,
							int[] walkFrames,
							int[] attackFrames,
							int[] knockFrames,
							byte attackHitFrame) {
		this.attackEffect = attackEffect;
		
		this.standFrames = standFrames;
		this.walkFrames = walkFrames;
		this.attackFrames = attackFrames;
		this.knockFrames = knockFrames;
		this.attackHitFrame = attackHitFrame;
		
		particleLayer = new ParticleLayer();
	}
	
	/** 进入被击退状态 */
	public final void knockBack(short pushPower, short liftSpeed, boolean launched) {
		// Immobile actors (speed 0) keep their earlier push and lift values. liftSpeed is negated
		// so that a positive argument launches the actor upward, since liftY is negative above the
		// ground.
		if (speed != 0) {
			this.launched = launched;
			this.pushPower = pushPower;
			this.liftSpeed = -liftSpeed;
		} 
		if (!usesGravity) { this.liftSpeed = 0; }
		showHpBar = true;
		hpBarTimer = 0;
		
		// Enters state 9 on the first knock frame, with all timers cleared and invincibility
		// restarted.
		this.state = (byte) (9);
		animIndex = 0;
		this.frameIndex = (short) knockFrames[animIndex];
		standTime = 0;
		this.actionTimer = 0;
		walkTime = 0;
		knockTimer = 0;
		invincibleTimer = 0;
		invincible = true;
	}
	
	/** 行为状态更新 */
	public final void update(int playerX, int playerY) {
		targetX = playerX;
		// During the battle intro the actor is held in the stand state.
		if (GameState.battleIntro) { state = 0; }
		// The state handlers run only once the scene is ready, but the hp bar and invincibility
		// timers below still tick.
		if (PlayerData.sceneReady) {
			switch(state) {
		       	case 0:
		       		standUpdate(playerX);
		       		break;
				case 4:
		       		walkUpdate(playerX);
		       		break;
		       	case 5:
		       		attackUpdate();
		       		break;
				case 10:
				case 9:
					knockbackUpdate();
					break;
		       	case 13:
		       		skillUpdate();
		       		break;
		       	}
		}
		// The bar of a non-boss stays visible for at least 30 ticks after a hit and hides once
		// hpBar reports reached.
		if (showHpBar && !boss) {
			hpBarTimer = (byte) (hpBarTimer + 1);
			if (hpBarTimer > 30) {
				hpBarTimer = 30;
				if (hpBar.reached) {
					showHpBar = false;
					hpBarTimer = 0;
				}
			}
		}
		if (invincible) {
			// With invincibleLimit 6, invincibility clears on the seventh update after knockBack.
			if (invincibleTimer >= invincibleLimit) {
				invincible = false;
				invincibleTimer = 0;
			} else { invincibleTimer = (short) (invincibleTimer + 1);
			}
		}
	}
	
	/** 站立状态更新 */
	public void standUpdate(int playerX) {
		standTime = (short) (standTime + 1);
		if (standFrameTimer > standFrameDelay) {
			animIndex = (short) (animIndex + 1);
			standFrameTimer = 0;
		} else { standFrameTimer++; } 
		if (animIndex > standFrames.length-1) {
			animIndex = 0;
		}
		// Facing 0 points toward larger x; the standing actor turns toward the player on every
		// tick.
		if (getX() < playerX) {facing = 0;
		} else {facing = 1;
		}
		
		this.frameIndex = (short) standFrames[animIndex];
		// After standTimeLimit+1 ticks (11 with the default limit of 10), a random next state is
		// chosen.
		if (standTime > standTimeLimit) {
			standTime = 0;
			setState(-1);
		}
	}
	
	/** 行走状态更新 */
	public void walkUpdate(int playerX) {
		if (facing == 0) {
			move(speed);
		} else { move(-speed);
		}
		if (walkFrameTimer > walkFrameDelay) {
			animIndex = (short) (animIndex + 1);
			walkFrameTimer = 0;
		} else { walkFrameTimer = (short) (walkFrameTimer + 1);
		} walkTime = (short) (walkTime + 1);
		if (animIndex > walkFrames.length - 1) {
			animIndex = 0;
		}
		this.frameIndex = (short) walkFrames[animIndex];
		// On every tenth walk tick (walkTime 5, 15, ...), an actor within bodyWidth of the player
		// rolls for an attack.
		if (walkTime % 10 == 5 && Math.abs(getX() - playerX) < bodyWidth) {
			setState(5);
		}
		// The walk ends once walkTime exceeds walkTimeLimit.
		if (walkTime > walkTimeLimit) {
			setState(-1);
			walkTime = 0;
		}
	}
	
	/** 攻击状态更新 */
	public void attackUpdate() {
		// The attack animation holds on its last frame instead of wrapping around.
		if (actionTimer >= actionFrameDelay) {
			animIndex = (short) (animIndex + 1);
			if (animIndex > attackFrames.length - 1) {
				animIndex = (byte) (attackFrames.length - 1);
			}
			// Each step that lands on attackHitFrame spawns the attack effect at screen x on the
			// ground line.
			if (attackFrames[animIndex] == attackHitFrame) {
				attackEffect.addEffect(x - PlayerData.cameraX,
						KeyActions.bottomY, (byte) facing);
			}
			actionTimer = 0;
		} else {
			actionTimer = (short) (actionTimer + 1);
		} if (attackFrames[animIndex] >= attackHitFrame) {
			if (facing == 0) {
				move(burst);
			} else {
				move(-burst);
			}
			burst--;
		}
		this.frameIndex = (short) attackFrames[animIndex];
		if (burst <= 0) {
			setState(4);
		}
	}
	
	/** 绝招状态更新 */
	public void skillUpdate() {

	}
	
	/** 击退与倒地状态更新 */
	public void knockbackUpdate() {
		if (!boss || ((boss && state != 5) && state != 13)) {
			// Knockback pushes the actor away from the way it faces. pushPower grows by 1 per tick
			// while a launched actor is above the ground and otherwise decays by 1, and it stays
			// within 0..10.
			if (facing == 0) {
				move(-pushPower);
			} else { move(pushPower);
			}
			if (liftY < 0 && launched) {
				pushPower = pushPower + 1;
			} else {
				pushPower = pushPower - 1;
			} if (pushPower < 0) { pushPower = 0;
			} if (pushPower > 10) {pushPower = 10;
			}
		}
		if (this.state == 9) {
			if (usesGravity) {
				// Gravity: with liftSpeed -8, liftY goes -8, -15, -21, ... until the speed turns
				// positive, and liftY is clamped back to 0 on landing.
				liftY += this.liftSpeed;
				this.liftSpeed = this.liftSpeed + 1;
				if (liftY > 0) { liftY = 0; } 
			}
			knockTimer = (short) (knockTimer + 1);
			// Recovery needs more than knockLimit ticks, contact with the ground, zero push and
			// expired invincibility. An actor that survives then picks a random state; a dead one
			// moves to state 10 and emits particles over its body.
			if (knockTimer > knockLimit) {
				if (!usesGravity
						|| (liftY == 0 && usesGravity)) {
					if (pushPower == 0 && !invincible) {
						if (hp > 0) { 
							setState(-1);
							actionTimer += 1;
						} else {
							state = (byte) 10;
							fadeTimer = 0; 
							particleLayer.addEmitter(getX(),
									getY(),
									bodyWidth, bodyHeight, 10,
									(byte) 1);
						} launched = false; 
					}
				}
			}
		} else {
			// In state 10 the actor is hidden whenever fadeTimer % 5 is 3 or 4, and it is marked
			// inactive once fadeTimer passes fadeLimit.
			if (fadeTimer > fadeLimit) {
				active = false;
			} else {
				fadeTimer = (short) (fadeTimer + 1);
				if (fadeTimer % 5 < 3) {blinking = false;
				} else { blinking = true;
				}
			}
		}
	}

	/** 水平移动 */
	public final void move(int dx) {
		// x is clamped to the range bodyWidth/2 .. 2*screenWidth - bodyWidth/2, which is 29 to 451
		// with a width of 58 and a 240-pixel screen. Hitting an edge turns the actor inward unless
		// it is attacking.
		x = (short) (x + dx);
		if (x < bodyWidth / 2) {
			x = (short) (bodyWidth / 2);
			if (state != 5) {
				facing = 0;
			}
		} else if (x > 2 * GameCanvas.screenWidth - bodyWidth / 2) {
			x = (short) (2 * GameCanvas.screenWidth
							- bodyWidth / 2);
			if (state != 5) { facing = 1;
			}
		}
	}
	
	/**
	 * Screen x is the world x minus the camera offset.
	 */
	public final int getX() { return x - PlayerData.cameraX;
	}
	
	/**
	 * Screen y of the feet: the ground y plus offsetY plus the lift, which is negative while
	 * airborne.
	 */
	public final int getY() { return y + offsetY + liftY;
	}
	
	/** 设置状态机标志 */
	public void setState(int stateID) {
		// Leaving the attack state resets its animation index.
		if (this.state == 5) {
			animIndex = (byte) 0;
		}
		if (stateID == -1) {
			int previousState = this.state;
			// -1 picks a random state from stateList. If that repeats the previous state and the
			// state is not the attack, it is forced to the attack instead.
			this.state = (byte) stateList[UiDraw.randomRange(0, stateList.length - 1)];
			if (previousState == this.state && this.state != 5) {
				this.state = (byte) 5;
			}
		} else if (stateID == 5) {
			// An attack request succeeds only when the roll is below twice actionTimer; for
			// example, with actionTimer 20 the roll must be under 40. Each failure walks instead
			// and raises actionTimer.
			int roll = UiDraw.randomRange(0,100);
			if (roll < actionTimer << 1) { this.state = (byte) stateID;
			actionTimer = (short) 0;} else {
				this.state = (byte) (4);
				actionTimer += 1;
			} } else { this.state = (byte) stateID;
		} walkTime = (short) 0;
		if (this.state == 5) {
			// An actor with hasSkill may turn the attack into state 13 through a second roll
			// against 100 minus UiDraw.scaleProportion(hp, maxHp, 80).
			if (hasSkill) {
				int roll = UiDraw.randomRange(0,100); if (roll <= 100  
						- UiDraw.scaleProportion(hp,maxHp,80))
						{this.state = (byte) (13);}
			} if (speed != 0) {burst = 10;}
			attackLanded = false;
			actionTimer = (short) (0);
			animIndex = 0;
		} if (this.state == 4) {walkFrameTimer = 0;
		} else if (this.state == 0) {
			standFrameTimer = 0;
			standTime = 0;
			animIndex = 0;
		} byte[] facings = {0, 1};
		// Finally the actor turns toward targetX, the player x from the last update, and picks a
		// direction at random on an exact tie.
		if (getX() > targetX) {
			facing = 1;
		} else if (getX() == targetX) {
			facing = (byte) facings[UiDraw
			                             .randomRange(0,
			                                     facings.length - 1)];
		} else { facing = 0;
		}
	}

	/** 当前帧号 */
	public short getFrame() { return this.frameIndex; }

	/**
	 * Neither the actor nor its bar is drawn while blinking, but the particles always are. The
	 * image is anchored bottom-centre at the screen position offset by ox and oy; facing 1 passes
	 * 0 as drawFlipped's last argument, and other facings pass 1.
	 */
	public final void draw(Graphics graphics, String path, int ox, int oy) {
		if (!blinking) {
			if (showHpBar || boss) {hpBar.draw(graphics, x + ox -
					PlayerData.cameraX - 25, y + oy + offsetY + liftY
					- bodyHeight - 15);
			} if (facing == 1) { ImageCache.drawFlipped(graphics,
					ImageCache.getImage(path), x + ox - 
					PlayerData.cameraX,
					y + offsetY + oy + liftY, 0, 0, -ImageCache
							.getImage(path).getWidth() / 2,
							-ImageCache.getImage(path).getHeight(),
							ImageCache.getImage(path).getWidth(),
							ImageCache.getImage(path).getHeight(), Graphics.BOTTOM | Graphics.HCENTER,
							0);
			} else {
				ImageCache.drawFlipped(graphics,
						ImageCache.getImage(path), x + ox
								- PlayerData.cameraX,
						y + offsetY + oy + liftY, 0, 0,
						-ImageCache.getImage(path).getWidth() / 2,
						-ImageCache.getImage(path).getHeight(),
						ImageCache.getImage(path).getWidth(),
						ImageCache.getImage(path)
								.getHeight(), Graphics.BOTTOM | Graphics.HCENTER, 1);
			}
		} particleLayer.render(graphics);
	}

	/**
	 * Ticks spent in the walk state; every setState resets it.
	 */
	short walkTime;

	/** 角色是否仍在场 */
	boolean active;
}
