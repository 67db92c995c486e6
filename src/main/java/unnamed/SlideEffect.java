package unnamed;

import engineModule.GameCanvas;

/**
 * 两段水平滑动的特效。
 */
final class SlideEffect {

    boolean active;
    SpriteState[] segments = new SpriteState[2];
    int direction;
    private int baseX;
    private int baseY;

    private int frameCount;

    /** direction 为 0 时向右移动，否则向左。 */
    public SlideEffect(final int aliveFlag, final int x, final int y,
                       final int direction) {
        this.direction = direction;
        baseX = x;
        baseY = y;
        active = true;
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new SpriteState();

            segments[i].score = (short) aliveFlag;
        }
    }

    /**
     * 更新单帧动画。
     * @param playerId 段索引(0/1)
     */
    public final void updateSegment(final int playerId) {

        if (!segments[playerId].alive
                && (playerId == 0 || (playerId > 0
                && segments[playerId - 1].frame != segments[playerId].frameDelay))) {
            segments[playerId].layer = 1;
            segments[playerId].alive = true;
            segments[playerId].frameDelay = 15;
            segments[playerId].worldX = (short) (baseX - PlayerData.cameraX);
            segments[playerId].worldY = (short) baseY;

            int offset = playerId * 15 - 20;
            if (direction == 0) {
                offset = -offset;
            }
            segments[playerId].screenX = (short) (segments[playerId].worldX + offset);
            segments[playerId].screenY = segments[playerId].worldY;
            segments[playerId].frame = segments[playerId].frameDelay;
        }

        if (frameCount > 3) {
            if (segments[playerId].alive) {
                if (playerId == 0 && segments[playerId].frame != segments[playerId].frameDelay) {
                    segments[playerId].layer = 0;
                }
                short lTemp = segments[playerId].frame;
                if (segments[playerId].velocity < segments[playerId].phase
                        && segments[playerId].rank < segments[playerId].score) {
                    segments[playerId].velocity++;
                    lTemp = (short) (segments[playerId].frame / 2);
                } else {
                    segments[playerId].velocity = 0;
                    segments[playerId].phase = 0;
                    segments[playerId].hidden = false;
                    segments[playerId].frame++;
                    if (segments[playerId].frame > 10) {
                        segments[playerId].frame = 10;
                    }
                }
                if (direction == 0) {
                    segments[playerId].screenX += lTemp;
                } else {
                    segments[playerId].screenX -= lTemp;
                }
                if (Math.abs(segments[playerId].screenX - segments[playerId].worldX) > GameCanvas.screenWidth) {
                    segments[playerId].alive = false;
                }
                if (!segments[playerId].alive && playerId == 0) {
                    active = false;

                    return;
                }
            }
        } else {
            frameCount++;
        }
    }
}
