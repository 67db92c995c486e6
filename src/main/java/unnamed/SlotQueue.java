/*
 * Releases a fixed number of SpriteState items one by one along a horizontal row and ages each
 * through five segments. update alternates ticks, and on every second call the next item starts
 * once the one before it has reached segment 1. Each new item is placed 30 px further from the
 * origin in the chosen direction. Every live item gains a segment every second call, sets a
 * vertical screen shake at its first segment, and dies after segment 4. The death of the last item
 * clears active.
 */
package unnamed;

final class SlotQueue {
    public SpriteState[] items;
    private int originY;
    boolean active;
    private int direction;
    private int tick;
    private int originX;
    private int remaining;

    public SlotQueue(int originX, int originY, int count, int direction) {
        this.originX = originX;
        this.originY = originY;
        this.direction = direction;
        remaining = count;
        items = new SpriteState[count];
        active = true;

        for (int i = 0; i < items.length; i++) {
            items[i] = new SpriteState();
        }
    }

    public final void update() {
        if (active) {
            for (int i = 0; i < items.length; i++) {
                if (items[i].alive) {
                    // startX toggles between 0 and 1, so a live item gains a segment on every
                    // second update.
                    if (items[i].startX > 0) {
                        items[i].segment++;
                        if (items[i].segment == 1) {
                            // Set once per item, when it reaches its first segment.
                            PlayerData.shakeYCount = 2;
                        }

                        if (items[i].segment > 4) {
                            items[i].alive = false;
                            if (active && i == items.length - 1) {
                                active = false;
                            }
                        }

                        items[i].startX = 0;
                    } else {
                        items[i].startX++;
                    }
                }
            }

            // every other tick, release the next item once the previous one has started
            if (tick > 0) {
                // items.length - remaining is the next index. The first item needs no predecessor;
                // later ones wait until the previous item's segment is above 0.
                if (remaining > 0
                    && !items[items.length - remaining].alive
                    && (
                        items.length - remaining == 0
                            ? true
                            : items.length - remaining > 0 && items[items.length - remaining - 1].segment > 0
                    )) {
                    items[items.length - remaining].alive = true;
                    // Direction 1 places items leftward, so originX 100 gives x 80, 50, 20 for
                    // indices 0 to 2. Any other value mirrors this to 120, 150, 180.
                    if (direction == 1) {
                        items[items.length - remaining].screenX = (short)(
                            originX - 20 - (items.length - remaining) * 30
                        );
                    } else {
                        items[items.length - remaining].screenX = (short)(
                            originX + 20 + (items.length - remaining) * 30
                        );
                    }

                    items[items.length - remaining].screenY = (short)originY;
                    remaining--;
                }

                tick = 0;
            } else {
                tick++;
            }
        }
    }
}
