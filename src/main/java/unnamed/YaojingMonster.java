/*
 * Drives a battle monster built on Actor: per-tick update methods step animIndex through fixed
 * frame sequences and set frameIndex, which getFrame returns. It starts in state 4. Standing turns
 * it toward the player and switches to state 4 after standTimeLimit. Walking moves it and switches
 * to state 5 when it is close. The skill sequence spawns Bomb projectiles into the Vector passed
 * to the constructor.
 */
package unnamed;

import java.util.Vector;

public final class YaojingMonster extends Actor {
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

	private int[] standSequence = {
			2, 1, 0
	};

	private int[] walkSequence = {
			0, 1, 2
	};

	private int[] attackSequence = {
			3, 4, 3, 5, 6, 7
	};

	private int[] skillSequence = {
			3, 4, 3, 5, 6, 7, 7, 7, 7, 7
			,7, 7, 7, 7, 7, 7, 7, 7, 6, 5
	};

	private int[] knockSequence = {
			8
	};

	private byte attackFrame = 4;

	/**
	 * The constructor stores the Vector it is given; skillUpdate appends Bomb objects to it.
	 */
	private Vector projectiles;

	boolean sinking;

	/**
	 * skillUpdate uses this as the base x of every bomb; this class never assigns it.
	 */
	int bombX;

	public YaojingMonster(int statsId, int maxHp, Vector projectileList, SmokeEffect smoke, int x, int y) {
		// Field initializers have already run, so the sequences passed here are filled in.
		init(smoke, standSequence, walkSequence, attackSequence, knockSequence, attackFrame);
		projectiles = projectileList;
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
		int pattern;
		// Each frame is held for actionFrameDelay + 1 updates before animIndex advances.
		if (actionTimer >= actionFrameDelay) {
			animIndex++;
			// on the seventh frame one of three bomb patterns is spawned
			if (animIndex == 7) {
				if ((pattern = UiDraw.randomRange(0, 2)) == 0) {
					// Six bombs are placed 30 px apart from bombX, with y alternating 100, 130,
					// 100 and so on.
					for (int i = 0; i < 6; i++) projectiles.addElement(new Bomb(attack, (byte) 1, bombX + i * 30, 100 + i % 2 * 30, 8578814, 31724, (byte) 2, (byte) facing, 10, 5));
				} else
				if (pattern == 1) {
					projectiles.addElement(new Bomb(attack, (byte) 1, bombX, 100, 8578814, 31724, (byte) 4, (byte) facing, 10, 5));
					projectiles.addElement(new Bomb(attack, (byte) 1, bombX + UiDraw.randomRange(62 - 4, 30), 100, 8578814, 31724, (byte) 4, (byte) facing, 10, 5));
				} else
				if (pattern == 2) projectiles.addElement(new Bomb(attack, (byte) 1, bombX, 130, 8578814, 31724, (byte) 0, (byte) facing, 10, 5));
			}
			actionTimer = 0;
		} else {
			actionTimer++;
		}
		// After the last of the 20 frames, the index stays on the final frame and the state is set
		// to -1; frame 7 is reached only once per cast.
		if (animIndex > skillSequence.length - 1) {
			animIndex = (byte) (skillSequence.length - 1);
			setState(-1);
		}
		frameIndex = (short) skillSequence[animIndex];
	}

	public final void standUpdate(int playerX) {
		standTime++;
		if (standFrameTimer > standFrameDelay) {
			animIndex++;
			standFrameTimer = 0;
		} else {
			standFrameTimer++;
		}
		// The sequence plays once and then holds its last frame, frame 0.
		if (animIndex > standSequence.length - 1) animIndex = (short) (standSequence.length - 1);
		// Facing 0 means the player is to the right, and walkUpdate moves by +speed for that
		// facing.
		if (getX() < playerX) facing = 0; else facing = 1;
		frameIndex = (short) standSequence[animIndex];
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
		// Movement begins only once the last walk frame is reached, then continues by speed on
		// each update.
		if (animIndex >= walkSequence.length - 1) {
			animIndex = (short) (walkSequence.length - 1);
			if (facing == 0) move(speed); else move(-speed);
		}
		frameIndex = (short) walkSequence[animIndex];
		// This check runs only when walkTime is 5, 15, 25 and so on, and triggers when the player
		// is within bodyWidth (24 px).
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
