/*
 * Detects sustained lag. observe keeps the smallest lag seen since the last reset, plus an anchor
 * time set when the lag first rises too far above that minimum. Both methods lock the same
 * monitor.
 */
package app.layout;

import java.util.ArrayDeque;

public final class ThrottleState {
    public Long anchor;
    public boolean armed;
    public long elapsed;
    public int hits;
    public long lastTime;
    public Long minOffset;
    public final ArrayDeque history = new ArrayDeque();
    public long sampleCount;

    // True once the lag has stayed more than 500 ms above its minimum for at least one second.
    public final synchronized boolean observe(long offset, long nowMs) {
        // nowMs is scaled by 1000 to share units with offset and the 500000 threshold.
        long lag = 1000 * nowMs - offset;
        Long currentMin = this.minOffset;
        long min = Math.min(currentMin != null ? currentMin.longValue() : lag, lag);
        this.minOffset = min;
        if (lag - min <= 500000L) {
            this.anchor = null;
            return false;
        }
        Long currentAnchor = this.anchor;
        long anchorMs;
        if (currentAnchor != null) {
            anchorMs = currentAnchor;
        } else {
            // Example: if the lag first exceeds the minimum by more than 500000 at nowMs 10000, a
            // still-high reading at 11000 returns true. Any dip in between clears the anchor and
            // restarts the wait.
            this.anchor = nowMs;
            anchorMs = nowMs;
        }
        return nowMs - anchorMs >= 1000L;
    }

    public final synchronized void reset() {
        this.minOffset = null;
        this.anchor = null;
        this.sampleCount = 0L;
        this.lastTime = 0L;
        this.hits = 0;
        this.armed = false;
        this.elapsed = 0L;
    }
}
