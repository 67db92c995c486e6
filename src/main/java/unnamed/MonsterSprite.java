package unnamed;

import java.util.Vector;

public final class MonsterSprite extends Actor {
	String[] imagePaths = {
			"/res/battle/monster/yaojing/0.png",
			"/res/battle/monster/yaojing/1.png",
			"/res/battle/monster/yaojing/2.png",
			"/res/battle/monster/yaojing/3.png",
			"/res/battle/monster/yaojing/4.png",
			"/res/battle/monster/yaojing/5.png",
			"/res/battle/monster/yaojing/6.png",
			"/res/battle/monster/yaojing/7.png",
			"/res/battle/monster/yaojing/8.png"
	};

	private int[] frames1 = {
			2, 1, 0
	};

	private int[] frames2 = {
			0, 1, 2
	};

	private int[] sequence1 = {
			3, 4, 3, 5, 6, 7
	};

	private int[] sequence2 = {
			3, 4, 3, 5, 6, 7, 7, 7, 7, 7
			,7, 7, 7, 7, 7, 7, 7, 7, 6, 5
	};

	private int[] sequence3 = {
			8
	};

	private byte frameDelay = 4;

	private Vector attacks;

	boolean attacking;

	int x2;

	public MonsterSprite(int statsId, int maxHp, Vector projectileList, SmokeEffect smoke, int x, int y) {
		init(smoke, frames1, frames2, sequence1, sequence3, frameDelay);
		attacks = projectileList;
		state = 4;
		speed = 2;
		walkTimeLimit = 30;
		stateList = new short[] {
			0, 4, 5
		};
		hpBar = new ProgressBar(null);
		ImageCache.loadImages(imagePaths);
		fadeLimit = 20;
		active = true;
		blinking = false;
		this.x = (short) x;
		this.y = (short) y;
		hasSkill = true;
		bodyWidth = 24;
		bodyHeight = 48;
		loadStats(statsId);
		setMaxHp(maxHp);
	}

	public final void skillUpdate() {
		int v;
		if (actionTimer >= actionFrameDelay) {
			animIndex++;
			// on the seventh frame one of three bomb patterns is spawned
			if (animIndex == 7) {
				if ((v = UiDraw.randomRange(0, 2)) == 0) {
					for (int i = 0; i < 6; i++) attacks.addElement(new Bomb(attack, (byte) 1, x2 + i * 30, 100 + i % 2 * 30, 8578814, 31724, (byte) 2, (byte) facing, 10, 5));
				} else
				if (v == 1) {
					attacks.addElement(new Bomb(attack, (byte) 1, x2, 100, 8578814, 31724, (byte) 4, (byte) facing, 10, 5));
					attacks.addElement(new Bomb(attack, (byte) 1, x2 + UiDraw.randomRange(62 - 4, 30), 100, 8578814, 31724, (byte) 4, (byte) facing, 10, 5));
				} else
				if (v == 2) attacks.addElement(new Bomb(attack, (byte) 1, x2, 130, 8578814, 31724, (byte) 0, (byte) facing, 10, 5));
			}
			actionTimer = 0;
		} else {
			actionTimer++;
		}
		if (animIndex > sequence2.length - 1) {
			animIndex = (byte) (sequence2.length - 1);
			setState(-1);
		}
		frameIndex = (short) sequence2[animIndex];
	}

	public final void standUpdate(int playerX) {
		standTime++;
		if (standFrameTimer > standFrameDelay) {
			animIndex++;
			standFrameTimer = 0;
		} else {
			standFrameTimer++;
		}
		if (animIndex > frames1.length - 1) animIndex = (short) (frames1.length - 1);
		if (getX() < playerX) facing = 0; else facing = 1;
		frameIndex = (short) frames1[animIndex];
		if (standTime > standTimeLimit) {
			standTime = 0;
			animIndex = 0;
			setState(4);
		}
	}

	public final void walkUpdate(int playerX) {
		if (walkFrameTimer > walkFrameDelay) {
			animIndex++;
			walkFrameTimer = 0;
		} else {
			walkFrameTimer++;
		}
		walkTime++;
		if (animIndex >= frames2.length - 1) {
			animIndex = (short) (frames2.length - 1);
			if (facing == 0) move(speed); else move(-speed);
		}
		frameIndex = (short) frames2[animIndex];
		if (walkTime % 10 == 5 && Math.abs(getX() - playerX) < bodyWidth) setState(5);
		if (walkTime > walkTimeLimit) {
			setState(-1);
			walkTime = 0;
		}
	}

	public final short getFrame() {
		return frameIndex;
	}

}
