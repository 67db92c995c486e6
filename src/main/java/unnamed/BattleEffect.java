/*
 * Wraps a fresh SpriteState at the given position, adding the camera offset to x, and marks it
 * alive.
 */
package unnamed;

final class BattleEffect {
	SpriteState data;

	public BattleEffect(int x, int y, int tier, byte layer, boolean hidden) {
		data = new SpriteState();
		data.screenX = (short) (x + PlayerData.cameraX);
		data.screenY = (short) y;
		data.alive = true;
		data.tier = (short) tier;
		data.layer = layer;
		data.hidden = hidden;
	}
}
