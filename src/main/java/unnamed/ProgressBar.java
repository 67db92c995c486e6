/*
 * Draws a bar that eases toward a target value. When the value drops, the front fill jumps down
 * and a back fill drains toward it; when it rises, the back jumps up and the front fill climbs.
 * adjust moves the target and sets the step per draw, and each draw call advances the animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Layer;

/**
 * Reusable progress bar.
 * Two-layer rectangle: background + progress fill.
 * Call {@link #adjust(int)} to change the target value smoothly.
 */
public final class ProgressBar extends Layer {

	private Image[] images = null;
	private int currentValue;
	private int displayedValue;
	private int maxValue;
	int targetValue;
	private int[] barSize = {50, 5};
	int[] barColors = {0xa51212, 0xdc0000};
	boolean reached;
	boolean instant = false;
	private int speed = 0;

	public ProgressBar(Image[] barImages) {
		this.images = null;
	}

	public final void draw(Graphics g, int x, int y) {
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// speed is in value units per draw; instant skips the drain.
		if (currentValue > targetValue) {
			displayedValue = targetValue;

			if (instant) {
				currentValue = displayedValue;
			} else {
				currentValue -= speed;
			}

			if (currentValue < targetValue) {
				currentValue = targetValue;
			}
		} else if (displayedValue < targetValue) {
			currentValue = targetValue;
			displayedValue += speed;

			if (displayedValue > targetValue) {
				displayedValue = targetValue;
			}
		} else {
			currentValue = displayedValue;
		}

		if (images != null) {
			g.setClip(x, y, scale(currentValue, maxValue, images[1].getWidth()), images[1].getHeight());
			g.drawImage(images[1], x, y, Graphics.TOP | Graphics.LEFT);
			g.setClip(x, y, scale(displayedValue, maxValue, images[0].getWidth()), images[0].getHeight());
			g.drawImage(images[0], x, y, Graphics.TOP | Graphics.LEFT);
			return;
		}

		g.setColor(0xffcc00);//画边框
		g.drawRect(x - 1, y - 1, barSize[0] + 1, barSize[1] + 1);

		int backWidth = scale(currentValue, maxValue, barSize[0]);
		g.setColor(barColors[0]);
		g.fillRect(x, y, backWidth, barSize[1]);

		int frontWidth = scale(displayedValue, maxValue, barSize[0]);
		g.setColor(barColors[1]);
		g.fillRect(x, y, frontWidth, barSize[1]);

		// reached is cleared only by adjust.
		if (currentValue == targetValue) {
			reached = true;
		}
	}

	/**
	 * Also sets the maximum, so the bar starts full and adjust cannot raise the target above this
	 * value.
	 */
	public final void setValue(int value) {

		displayedValue = value;
		targetValue = value;
		currentValue = value;
		maxValue = value;
	}

	/**
	 * Scales {@code progress / goal * maxLength}.
	 * If {@code goal} is 0, it defaults to 1 to avoid divide-by-zero.
	 * Example: progress=3, goal=10, maxLength=50 → 150/10 = 15.
	 */
	private static int scale(int progress, int goal, int maxLength) {
		if (goal == 0) {
			goal = 1;
		}
		return progress * maxLength / goal;
	}

	public final void adjust(int value) {
		targetValue += value;

		if (targetValue < 0) {
			targetValue = 0;
		}

		if (targetValue > maxValue) {
			targetValue = maxValue;
		}

		reached = false;
		int targetWidth = scale(targetValue, maxValue, barSize[0]);
		int currentWidth = scale(currentValue, maxValue, barSize[0]);
		int gap = targetWidth - currentWidth;
		if (gap < 0) {
			gap = -gap;
		}
		// The step converts the gap in bar width back into value units spread over about 15 draws,
		// with a floor of 1. For example, maxValue 200 dropping by 100 gives widths 25 and 50, a
		// gap of 25, 50 percent, 100 units, and a speed of 6.
		speed = scale(gap, barSize[0], 100);
		speed = speed * maxValue / 100;
		speed = speed / 15;
		if (speed < 1) {
			speed = 1;
		}
	}
}
