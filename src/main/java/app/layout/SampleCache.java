package app.layout;

/**
 * The clock the phone's sound sets and the video follows: the anchor of the sound last played,
 * and whether the sound is playing audibly (synced).
 */
public final class SampleCache {
    public volatile boolean synced;
    public Anchor anchor;

    /** The clock time at which the sample time plays, or null before any anchor. */
    public synchronized Long lookup(long sample, long time) {
        Anchor current = anchor;
        return current == null ? null : (sample - current.sampleBase) * 1000 + current.timeBase;
    }

    public synchronized void reset() {
        anchor = null;
        synced = false;
    }
}
