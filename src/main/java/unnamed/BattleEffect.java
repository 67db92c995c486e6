package unnamed;

final class SpriteInitializer {
	SpriteState data;

	public SpriteInitializer(int x, int y, int tier, byte layer, boolean hidden) {
		boolean hiddenFlag = hidden;
		byte layerValue = layer;
		int tierValue = tier;
		int yValue = y;
		int xValue = x;
		SpriteInitializer self = this;
		self.data = new SpriteState();
		self.data.screenX = (short) (xValue + PlayerData.cameraX);
		self.data.screenY = (short) yValue;
		self.data.alive = true;
		self.data.tier = (short) tierValue;
		self.data.layer = layerValue;
		self.data.hidden = hiddenFlag;
	}
}
