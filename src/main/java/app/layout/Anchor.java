package app.layout;

/** A sample time (µs) played at a clock time (ns): later samples follow at 1000 ns per µs. */
public final class Anchor {
    public final long sampleBase;
    public final long timeBase;

    public Anchor(long sampleBase, long timeBase) {
        this.sampleBase = sampleBase;
        this.timeBase = timeBase;
    }
}
