/*
 * Defines a lion enemy as an Actor. The constructor sets its frame sequences, body size, speed, a
 * randomised walk time and its stats. In attackUpdate, reaching frame 7 while on the ground spawns
 * the attack effect and sets a negative liftSpeed, so liftY drops below 0. After that liftSpeed
 * grows by 2 each tick until liftY passes 0, which snaps it back to 0 and switches to state 4.
 * getFrame returns the stand frame while the battle intro runs.
 */
package unnamed;

public final class LionMonster extends Actor {
	private int[] walkSequence;
	private int[] attackSequence;
	private int[] knockSequence;
	byte attackFrame;
	String[] frameImagePaths = {"/res/battle/monster/lion/0.png", "/res/battle/monster/lion/1.png", "/res/battle/monster/lion/2.png", "/res/battle/monster/lion/3.png", "/res/battle/monster/lion/4.png", "/res/battle/monster/lion/5.png", "/res/battle/monster/lion/6.png", "/res/battle/monster/lion/7.png", "/res/battle/monster/lion/8.png", "/res/battle/monster/lion/9.png"};

	public LionMonster(int statsId, int maxHp, SmokeEffect smoke, int startX, int startY) {
		walkSequence = new int[]{0, 1, 2, 3, 4};
		attackSequence = new int[]{5, 5, 5, 5, 6, 7, 8};
		knockSequence = new int[]{9};
		attackFrame = 7;
		init(smoke, standFrames, walkSequence, attackSequence, knockSequence, attackFrame);
		hpBar = new ProgressBar(null);
		ImageCache.loadImages(frameImagePaths);
		fadeLimit = 20;
		active = true;
		blinking = false;
		speed = 3;
		// The walk time is 50 plus a random value from UiDraw.randomRange(0, 20), so lions do not
		// all turn at once.
		walkTimeLimit = (short) (50 + UiDraw.randomRange(0, 20));
		bodyWidth = 68;
		bodyHeight = 50;
		x = (short) startX;
		y = (short) startY;
		loadStats(statsId);
		setMaxHp(maxHp);
		standFrames[0] = 4;
	}

	public final void attackUpdate() {
		if (actionTimer >= actionFrameDelay) {
			// During a leap the frame holds until liftSpeed is above 4, so the last frames play
			// near landing.
			if (liftY == 0 || liftSpeed > 4) {
				animIndex = (byte) (animIndex + 1);
			}
			// The index is clamped so the sequence stays on its last frame, 8, instead of running
			// past the array.
			if (animIndex > attackSequence.length - 1) {
				animIndex = (byte) (attackSequence.length - 1);
			}
			if (attackSequence[animIndex] == attackFrame && liftY == 0) {
				attackEffect.addEffect(x - PlayerData.cameraX, y, (byte) facing);
				liftSpeed = -UiDraw.randomRange(8, 5);
			}
			actionTimer = 0;
		} else {
			actionTimer++;
		}
		// From frame 7 onward the lion slides by burst each tick, to the right when facing is 0
		// and to the left otherwise.
		if (attackSequence[animIndex] >= attackFrame) {
			if (facing == 0) {
				move(burst);
			} else {
				move(-burst);
			}
			liftY += liftSpeed;
			if (liftY < 0) {
				liftSpeed += 2;
			}
			if (liftY > 0) {
				liftY = 0;
				setState(4);
			}
		}
		frameIndex = (short) attackSequence[animIndex];
	}

	public final short getFrame() {
		short rawFrame = frameIndex;
		if (GameState.battleIntro) {
			rawFrame = (short) standFrames[0];
		}
		return rawFrame;
	}
}
