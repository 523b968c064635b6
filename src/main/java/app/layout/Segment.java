/*
 * Immutable audio timeline segment covering frames from firstFrame up to, but not including,
 * endFrame; its first frame is presented at ptsUs. RankedBitSet creates these and maps frames
 * inside them to times.
 */
package app.layout;

import app.hash.CommonUtils;

public final class Segment {
    public final long firstFrame;
    public final long endFrame;
    public final long ptsUs;

    public Segment(long firstFrame, long endFrame, long ptsUs) {
        this.firstFrame = firstFrame;
        this.endFrame = endFrame;
        this.ptsUs = ptsUs;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Segment)) {
            return false;
        }
        Segment segment = (Segment) o;
        return this.firstFrame == segment.firstFrame && this.endFrame == segment.endFrame && this.ptsUs == segment.ptsUs;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes firstFrame, endFrame and ptsUs in that order, the same fields equals compares.
        return Long.hashCode(this.ptsUs) + CommonUtils.mixLongHash(this.endFrame, Long.hashCode(this.firstFrame) * 31, 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Segment(firstFrame=" + this.firstFrame + ", endFrame=" + this.endFrame + ", ptsUs=" + this.ptsUs + ")";
    }
}
