/*
 * Turns a sample position and a caller time into a timestamp. It first tries the shared source
 * cache, then a private cache, then extrapolates from a stored anchor. The private cache's anchor
 * is only read and replaced while its lock is held.
 */
package app.layout;

public final class AudioTimestamps {
    public final SampleCache audioSource;
    /**
     * Created here and also used as the lock guarding its own anchor.
     */
    public final SampleCache cache;
    /**
     * Times earlier than this skip every lookup and come back unchanged.
     */
    public volatile long lastAnchorTime;

    public AudioTimestamps(SampleCache audio) {
        P2.i_2.f("audio", audio);
        this.audioSource = audio;
        this.cache = new SampleCache();
    }

    /**
     * Returns null unless the source is synced, time is not before lastAnchorTime, and the stamp
     * lies within 5,000,000,000 of time on either side, inclusive.
     */
    public final Long findTimestamp(long sample, long time) {
        if (this.audioSource.synced && time >= this.lastAnchorTime) {
            Long stamp = this.audioSource.lookup(sample, time);
            if (stamp != null) {
                long delta = stamp.longValue() - time;
                // accept only stamps within about five seconds of the given time
                if (-5000000000L <= delta && delta < 5000000001L) {
                    return stamp;
                }
            }
        }
        return null;
    }

    public final long resolveTimestamp(long sample, long time) {
        if (time < this.lastAnchorTime) {
            return time;
        }
        Long found = this.findTimestamp(sample, time);
        if (found != null) {
            return found;
        }
        SampleCache sampleCache = this.cache;
        synchronized (sampleCache) {
            Number cached = sampleCache.lookup(sample, time);
            if (cached != null) {
                // The private cache is accepted over a narrower window, a delta from -300,000,000
                // up to 500,000,000 inclusive.
                long delta = cached.longValue() - time;
                if (-300000000L > delta || delta >= 500000001L) {
                    cached = null;
                }
                if (cached != null) {
                    return cached.longValue();
                }
            }
            Anchor anchor = sampleCache.anchor;
            // keep the current anchor while it stays within half a second of the given time
            if (anchor != null && Math.abs((sample - anchor.sampleBase) * 1000 + anchor.timeBase - time) <= 500000000L) {
                // Each sample step adds 1000 time units, so an anchor at sample 100 and time
                // 2,000,000 gives 2,050,000 for sample 150.
                return (sample - anchor.sampleBase) * 1000 + anchor.timeBase;
            }
            // A fresh anchor at (sample, time) makes this call return time itself.
            anchor = new Anchor(sample, time);
            sampleCache.anchor = anchor;
            return (sample - anchor.sampleBase) * 1000 + anchor.timeBase;
        }
    }
}
