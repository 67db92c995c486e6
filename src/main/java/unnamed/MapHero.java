/*
 * Animated actor that starts in PlayerData.heroFacing and preloads framePaths.
 */
package unnamed;

public final class MapHero extends AnimatedActor {

    byte direction = -1;

    public MapHero() {
        state = PlayerData.heroFacing;
        ImageCache.loadImages(framePaths);
    }
}
