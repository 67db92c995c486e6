package unnamed;

public final class StateHolder extends AnimatedActor {

    byte direction = -1;

    public StateHolder() {
        state = PlayerData.heroFacing;
        ImageCache.loadImages(framePaths);
    }
}
