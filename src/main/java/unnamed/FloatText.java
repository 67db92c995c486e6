/*
 * Holds one floating label with an amount, storing x plus PlayerData.cameraX.
 */
package unnamed;

final class FloatText {
	String text;
	int x;
	int y;
	int offsetY = -20;
	int amount;

	public FloatText(String text, int x, int y, int amount, int offsetY) {
		this.x = x + PlayerData.cameraX;
		this.amount = amount;
		this.text = text;
		this.y = y;
		this.offsetY = offsetY;
	}
}
