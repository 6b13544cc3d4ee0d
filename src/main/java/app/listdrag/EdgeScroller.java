/*
 * Holds edge auto-scroll state for a dragged row: startEdgeScroll activates it, records the start
 * time only on first activation and tracks the edge (0 top, 1 bottom).
 */
package app.listdrag;

import android.os.SystemClock;

public final class EdgeScroller {
    private static final float MAX_SPEED = 1.5f;
    private static final float MIN_SPEED = 0.4f;

    public long startTime;
    public long lastTime;
    public boolean active = false;
    public int direction;
    public int edgeIndex;
    public float scale = 0.4f;
    public float offset;

    public void startEdgeScroll(int edge, float progress) {
        if (!active) {
            active = true;
            startTime = SystemClock.uptimeMillis();
            direction = edge;
        } else if (direction != edge) {
            direction = edge;
        }

        // Speed is clamped to 0.4..1.5, so 0.2 becomes 0.4.
        scale = Math.max(MIN_SPEED, progress);
        scale = Math.min(MAX_SPEED, scale);
    }
}
