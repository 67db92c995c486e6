/*
 * Drives a two-segment sprite effect that slides horizontally away from a start point, with one
 * updateSegment call per segment per tick. Segment 0 spawns at once, and segment 1 waits until
 * segment 0's frame no longer equals its own frameDelay. After four warm-up calls, counted across
 * both segments, each call moves a live segment by its frame value, and the whole effect ends when
 * segment 0 is more than a screen width from its start.
 */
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
    public SlideEffect(final int maxHits, final int x, final int y,
                       final int direction) {
        this.direction = direction;
        baseX = x;
        baseY = y;
        active = true;
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new SpriteState();

            // maxHits becomes each segment's score, the limit that rank is compared with when
            // deciding whether a move is halved.
            segments[i].score = (short) maxHits;
        }
    }

    /**
     * 更新单帧动画。
     * @param index 段索引(0/1)
     */
    public final void updateSegment(final int index) {

        if (!segments[index].alive
                && (index == 0 || (index > 0
                && segments[index - 1].frame != segments[index].frameDelay))) {
            segments[index].layer = 1;
            segments[index].alive = true;
            segments[index].frameDelay = 15;
            // worldX is stored relative to the camera at spawn time, so later camera moves do not
            // shift the start point.
            segments[index].worldX = (short) (baseX - PlayerData.cameraX);
            segments[index].worldY = (short) baseY;

            // The start offset is -20 for segment 0 and -5 for segment 1, flipped to +20 and +5
            // when moving right, so the two segments begin 15 px apart.
            int offset = index * 15 - 20;
            if (direction == 0) {
                offset = -offset;
            }
            segments[index].screenX = (short) (segments[index].worldX + offset);
            segments[index].screenY = segments[index].worldY;
            segments[index].frame = segments[index].frameDelay;
        }

        // The first four calls only count; frameCount is shared, so they may be split between the
        // two segments.
        if (frameCount > 3) {
            if (segments[index].alive) {
                if (index == 0 && segments[index].frame != segments[index].frameDelay) {
                    segments[index].layer = 0;
                }
                // Step starts at the spawn frame of 15; frame++ then passes 10 and is clamped, so
                // a segment moves 15 px once and 10 px per call after that, or half the frame
                // while velocity is below phase and rank below score.
                short step = segments[index].frame;
                if (segments[index].velocity < segments[index].phase
                        && segments[index].rank < segments[index].score) {
                    segments[index].velocity++;
                    step = (short) (segments[index].frame / 2);
                } else {
                    segments[index].velocity = 0;
                    segments[index].phase = 0;
                    segments[index].hidden = false;
                    segments[index].frame++;
                    if (segments[index].frame > 10) {
                        segments[index].frame = 10;
                    }
                }
                if (direction == 0) {
                    segments[index].screenX += step;
                } else {
                    segments[index].screenX -= step;
                }
                // A segment dies once it is more than one screen width from where it spawned; only
                // segment 0's death ends the effect.
                if (Math.abs(segments[index].screenX - segments[index].worldX) > GameCanvas.screenWidth) {
                    segments[index].alive = false;
                }
                if (!segments[index].alive && index == 0) {
                    active = false;

                    return;
                }
            }
        } else {
            frameCount++;
        }
    }
}
