package unnamed;

public final class LionMonster extends Actor {
	private int[] keyFrames;
	private int[] frameSequence;
	private int[] attackFrames2;
	byte attackFrame;
	String[] frameImagePaths = {"/res/battle/monster/lion/0.png", "/res/battle/monster/lion/1.png", "/res/battle/monster/lion/2.png", "/res/battle/monster/lion/3.png", "/res/battle/monster/lion/4.png", "/res/battle/monster/lion/5.png", "/res/battle/monster/lion/6.png", "/res/battle/monster/lion/7.png", "/res/battle/monster/lion/8.png", "/res/battle/monster/lion/9.png"};

	public LionMonster(int statsId, int maxHp, SmokeEffect smoke, int startX, int startY) {
		keyFrames = new int[]{0, 1, 2, 3, 4};
		frameSequence = new int[]{5, 5, 5, 5, 6, 7, 8};
		attackFrames2 = new int[]{9};
		attackFrame = 7;
		init(smoke, frames, keyFrames, frameSequence, attackFrames2, attackFrame);
		hpBar = new ProgressBar(null);
		ImageCache.loadImages(frameImagePaths);
		waitLimit = 20;
		active = true;
		blinking = false;
		speed = 3;
		maxTicks = (short) (50 + UiDraw.randomRange(0, 20));
		groundY = 68;
		hitHeight = 50;
		x = (short) startX;
		y = (short) startY;
		loadStats(statsId);
		setMaxHp(maxHp);
		frames[0] = 4;
	}

	public final void attackUpdate() {
		if (subTimer >= subLimit) {
			if (velocityY == 0 || gravity > 4) {
				animIndex = (byte) (animIndex + 1);
			}
			if (animIndex > frameSequence.length - 1) {
				animIndex = (byte) (frameSequence.length - 1);
			}
			if (frameSequence[animIndex] == attackFrame && velocityY == 0) {
				level.addEffect(x - PlayerData.cameraX, y, (byte) facing);
				gravity = -UiDraw.randomRange(8, 5);
			}
			subTimer = 0;
		} else {
			subTimer++;
		}
		if (frameSequence[animIndex] >= attackFrame) {
			if (facing == 0) {
				move(burst);
			} else {
				move(-burst);
			}
			velocityY += gravity;
			if (velocityY < 0) {
				gravity += 2;
			}
			if (velocityY > 0) {
				velocityY = 0;
				setState(4);
			}
		}
		frameIndex = (short) frameSequence[animIndex];
	}

	public final short getFrame() {
		short rawFrame = frameIndex;
		if (GameState.flagA) {
			rawFrame = (short) frames[0];
		}
		return rawFrame;
	}
}
