package unnamed;

final class FloatText {
	String name;
	int x;
	int y;
	int offsetY = -20;
	int amount;

	public FloatText(String string, int frameX, int frameY, int amount, int offsetY) {
		x = frameX + PlayerData.cameraX;
		this.amount = amount;
		name = string;
		y = frameY;
		this.offsetY = offsetY;
	}
}
