package unnamed;

import javax.microedition.lcdui.Graphics;

import engineModule.GameCanvas;

public abstract class Actor {
	/** 动画帧级标序数组 */
	int[] frames = new int[1];

	/** 摆姿态序列 */
	private int[] walkFrames = new int[] { 0, 1, 2, 3 };
	
	/** 攻击帧表 */
	private int[] attackFrames = new int[] { 0, 0, 0, 4, 5 };
	
	/** 被击退时的帧表 */
	private int[] idleFrames = new int[] { 6 };
	/** 行进速率 */
	int speed = 2;
	
	/** 水平坐标 */
	short x;
	
	/** 垂直坐标 */
	short y = (short) KeyActions.bottomY;
	
	/** 垂直补偿 */
	short offsetY;
	
	/** 击飞时的垂直偏移 */
	short velocityY;
	
	/** 碰撞宽度 */
	short groundY = 58;
	
	short hitHeight = 30;
	
	/** 人像方向旗标 */
	short facing = 1;
	
	/** 当前显示帧 */
	short frameIndex;
	
	/** 动画帧下标 */
	short animIndex;
	
	/** 状态变换节拍 */
	short idleTimer;
	
	/** 定时上限 */
	short idleLimit = 1;
	
	/** 行走计时 */
	short stepCounter;
	
	/** 行走时长上限 */
	short stepLimit = 10;
	
	/** 倒地计时 */
	short waitTimer;
	
	/** 倒地时长上限 */
	short waitLimit = 20;
	
	/** 闪烁态 */
	boolean blinking;
	
	boolean visible;
	
	/** 当前状态 */
	byte state = 4;
	
	/** 随机切换的状态池 */
	short[] stateList = new short[] { 0, 4, 5 };
	
	/** 奔跑时长上限 */
	short maxTicks = (short) UiDraw.randomRange(40, 10);
	
	/** 攻击计时 */
	short subTimer;

	/** 攻击帧间隔 */
	short subLimit = 1;
	
	/** 攻击发力突进 */
	int burst;
	
	/** 击退速度 */
	int pushPower;

	int gravity;
	private short counter;
	
	/** 无敌状态 */
	boolean invincible;
	
	boolean dead;
	
	/** 血条渲染控制器 */
	ProgressBar hpBar;
	
	/** 攻击特效 */
	SmokeEffect level;
	
	/** 无敌帧数 */
	private short counterLimit = 6;

	/** 发动攻击的帧号 */
	private byte attackThreshold = 4;
	private byte pauseTimer;
	private boolean hurtFlash;
	private boolean facingRight;
	public short stepIndex;
	public short stepMax;
	short[][] hitboxes = new short[][] { new short[4] };
	
	short[][] hurtboxes = new short[][] { new short[4] };
	
	/** 粒子容器层 */
	ParticleLayer particleLayer;
	
	boolean flag;
	
	/** 是否受重力影响 */
	boolean grounded = true;
	
	public int hp;
	public int maxHp;
	public int attack;
	public int defense;
	public int gold;
	public int[] drops;

	/** 目标水平位置 */
	private int targetX;
	int moveCount = 0;
	int moveLimit = 2;
	
	/** 按编号载入属性与掉落表 */
	public final void loadStats(int enemyId) {
		StatTable statTable = new StatTable();
		maxHp = statTable.lookupStat(enemyId, (byte) 3);
		attack = statTable.lookupStat(enemyId, (byte) 4);
		defense = statTable.lookupStat(enemyId, (byte) 5);
		gold = statTable.lookupStat(enemyId, (byte) 6);
		
		int n_stats = 6;
		int i = 0;
		int[] drops;
		for (;;)
			if (i >= statTable.rows.length) {
				drops = null;
				break;
			} else if (statTable.rows[i][0] == enemyId) {
				int[] found = new int[statTable.rows[i].length
						- 1 - n_stats];
				for (int j = 0; j < found.length; j++) {
					found[j] = statTable.rows[i][j + n_stats + 1];
				} drops = found;
				break;
			} else { i++; }
		this.drops = drops;
	}
	
	/** 调整生命值并同步血条 */
	public final void hurt(int hpDamage) {
		hp = hp + hpDamage;
		if (hp < 0) {
			hp = 0;
		} else if (hp > maxHp) { hp = maxHp;
		}
		hpBar.adjust(hpDamage);
	}
	
	public final void setMaxHp(int param) {
		if (param != 0) { maxHp = param;
		} hurt(maxHp);
		hpBar.setValue(maxHp);
	}
	
	public final void flash(boolean flash) {
		dead = flash;
		if (dead) {
			int[] barColors = hpBar.barColors;
			int light = 6737151;
			int dark = 39372;
			
			barColors[0] = dark;
			barColors[1] = light;
		}
	}
	
	/** 挂载邻属资源 */
	public final void init(SmokeEffect level,
							int[] frames,
							int[] walkFrames,
							int[] attackFrames,
							int[] idleFrames,
							byte attackThreshold) {
		this.level = level;
		
		this.frames = frames;
		this.walkFrames = walkFrames;
		this.attackFrames = attackFrames;
		this.idleFrames = idleFrames;
		this.attackThreshold = attackThreshold;
		
		particleLayer = new ParticleLayer();
	}
	
	/** 进入被击退状态 */
	public final void reset(short pushPower, short gravity, boolean facingRight) {
		if (speed != 0) {
			this.facingRight = facingRight;
			this.pushPower = pushPower;
			this.gravity = -gravity;
		} 
		if (!grounded) { this.gravity = 0; }
		hurtFlash = true;
		pauseTimer = 0;
		
		this.state = (byte) (9);
		animIndex = 0;
		this.frameIndex = (short) idleFrames[animIndex];
		stepCounter = 0;
		this.subTimer = 0;
		tickCount = 0;
		idleTimer = 0;
		counter = 0;
		invincible = true;
	}
	
	/** 行为状态更新 */
	public final void update(int cameraX, int rotations) {
		targetX = cameraX;
		if (GameState.flagA) { state = 0; }
		if (PlayerData.sceneReady) {
			switch(state) {
		       	case 0:
		       		walkUpdate(cameraX);
		       		break;
				case 4:
		       		runUpdate(cameraX);
		       		break;
		       	case 5:
		       		attackUpdate();
		       		break;
				case 10:
				case 9:
					idleUpdate();
					break;
		       	case 13:
		       		hurtUpdate();
		       		break;
		       	}
		}
		if (hurtFlash && !dead) {
			pauseTimer = (byte) (pauseTimer + 1);
			if (pauseTimer > 30) {
				pauseTimer = 30;
				if (hpBar.reached) {
					hurtFlash = false;
					pauseTimer = 0;
				}
			}
		}
		if (invincible) {
			if (counter >= counterLimit) {
				invincible = false;
				counter = 0;
			} else { counter = (short) (counter + 1);
			}
		}
	}
	
	/** 行走状态更新 */
	public void walkUpdate(int playerX) {
		stepCounter = (short) (stepCounter + 1);
		if (moveCount > moveLimit) {
			animIndex = (short) (animIndex + 1);
			moveCount = 0;
		} else { moveCount++; } 
		if (animIndex > frames.length-1) {
			animIndex = 0;
		}
		if (getX() < playerX) {facing = 0;
		} else {facing = 1;
		}
		
		this.frameIndex = (short) (short) frames[animIndex];
		if (stepCounter > stepLimit) {
			stepCounter = 0;
			setState(-1);
		}
	}
	
	/** 奔跑状态更新 */
	public void runUpdate(int playerX) {
		if (facing == 0) {
			move(speed);
		} else { move(-speed);
		}
		if (stepIndex > stepMax) {
			animIndex = (short) (animIndex + 1);
			stepIndex = 0;
		} else { stepIndex = (short) (stepIndex + 1);
		} tickCount = (short) (tickCount + 1);
		if (animIndex > walkFrames.length - 1) {
			animIndex = 0;
		}
		this.frameIndex = (short) (short) walkFrames[animIndex];
		if (tickCount % 10 == 5 && Math.abs(getX() - playerX) < groundY) {
			setState(5);
		}
		if (tickCount > maxTicks) {
			setState(-1);
			tickCount = 0;
		}
	}
	
	/** 攻击状态更新 */
	public void attackUpdate() {
		if (subTimer >= subLimit) {
			animIndex = (short) (animIndex + 1);
			if (animIndex > attackFrames.length - 1) {
				animIndex = (byte) (attackFrames.length - 1);
			}
			if (attackFrames[animIndex] == attackThreshold) {
				level.addEffect(x - PlayerData.cameraX,
						KeyActions.bottomY, (byte) facing);
			}
			subTimer = 0;
		} else {
			subTimer = (short) (subTimer + 1);
		} if (attackFrames[animIndex] >= attackThreshold) {
			if (facing == 0) {
				move(burst);
			} else {
				move(-burst);
			}
			burst--;
		}
		this.frameIndex = (short) (short) attackFrames[animIndex];
		if (burst <= 0) {
			setState(4);
		}
	}
	
	/** 受击状态更新 */
	public void hurtUpdate() {

	}
	
	/** 击退与倒地状态更新 */
	public void idleUpdate() {
		if (!dead || ((dead && state != 5) && state != 13)) {
			if (facing == 0) {
				move((short) (-pushPower));
			} else { move(pushPower);
			}
			if (velocityY < 0 && facingRight) {
				pushPower = pushPower + 1;
			} else {
				pushPower = pushPower - 1;
			} if (pushPower < 0) { pushPower = 0;
			} if (pushPower > 10) {pushPower = 10;
			}
		}
		if (this.state == 9) {
			if (grounded) {
				velocityY += this.gravity;
				this.gravity = this.gravity + 1;
				if (velocityY > 0) { velocityY = 0; } 
			}
			idleTimer = (short) (idleTimer + 1);
			if (idleTimer > idleLimit) {
				if (!grounded
						|| (velocityY == 0 && grounded)) {
					if (pushPower == 0 && !invincible) {
						if (hp > 0) { 
							setState(-1);
							subTimer += 1;
						} else {
							state = (byte) 10;
							waitTimer = 0; 
							particleLayer.addEmitter(getX(),
									getY(),
									groundY, hitHeight, 10,
									(byte) 1);
						} facingRight = false; 
					}
				}
			}
		} else {
			if (waitTimer > waitLimit) {
				active = false;
			} else {
				waitTimer = (short) (waitTimer + 1);
				if (waitTimer % 5 < 3) {blinking = false;
				} else { blinking = true;
				}
			}
		}
	}

	/** 水平移动 */
	public final void move(int dx) {
		x = (short) (x + dx);
		if (x < groundY / 2) {
			x = (short) (groundY / 2);
			if (state != 5) {
				facing = 0;
			}
		} else if (x > 2 * GameCanvas.screenWidth - groundY / 2) {
			x = (short) (2 * GameCanvas.screenWidth
							- groundY / 2);
			if (state != 5) { facing = 1;
			}
		}
	}
	
	public final int getX() { return x - PlayerData.cameraX;
	}
	
	public final int getY() { return y + offsetY + velocityY;
	}
	
	/** 设置状态机标志 */
	public void setState(int stateID) {
		if (this.state == 5) {
			animIndex = (byte) 0;
		}
		if (stateID == -1) {
			int i = this.state;
			this.state = (byte) stateList[UiDraw.randomRange(0, stateList.length - 1)];
			if (i == this.state && this.state != 5) {
				this.state = (byte) 5;
			}
		} else if (stateID == 5) {
			int i = UiDraw.randomRange(0,100);
			if (i < subTimer << 1) { this.state = (byte) stateID;
			subTimer = (short) 0;} else {
				this.state = (byte) (4);
				subTimer += 1;
			} } else { this.state = (byte) stateID;
		} tickCount = (short) 0;
		if (this.state == 5) {
			if (flag) {
				int i = UiDraw.randomRange(0,100); if (i <= 100  
						- UiDraw.scaleProportion(hp,maxHp,80))
						{this.state = (byte) (13);}
			} if (speed != 0) {burst = 10;}
			visible = false;
			subTimer = (short) (0);
			animIndex = 0;
		} if (this.state == 4) {stepIndex = 0;
		} else if (this.state == 0) {
			moveCount = 0;
			stepCounter = 0;
			animIndex = 0;
		} byte[] facings = {0, 1};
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

	public final void draw(Graphics graphics, String path, int ox, int oy) {
		if (!blinking) {
			if (hurtFlash || dead) {hpBar.draw(graphics, x + ox -
					PlayerData.cameraX - 25, y + oy + offsetY + velocityY
					- hitHeight - 15);
			} if (facing == 1) { ImageCache.drawFlipped(graphics,
					ImageCache.getImage(path), x + ox - 
					PlayerData.cameraX,
					y + offsetY + oy + velocityY, 0, 0, -ImageCache
							.getImage(path).getWidth() / 2,
							-ImageCache.getImage(path).getHeight(),
							ImageCache.getImage(path).getWidth(),
							ImageCache.getImage(path).getHeight(), 33,
							0);
			} else {
				ImageCache.drawFlipped(graphics,
						ImageCache.getImage(path), x + ox
								- PlayerData.cameraX,
						y + offsetY + oy + velocityY, 0, 0,
						-ImageCache.getImage(path).getWidth() / 2,
						-ImageCache.getImage(path).getHeight(),
						ImageCache.getImage(path).getWidth(),
						ImageCache.getImage(path)
								.getHeight(), 33, 1);
			}
		} particleLayer.render(graphics);
	}

	short tickCount;

	/** 角色是否仍在场 */
	boolean active;
}
