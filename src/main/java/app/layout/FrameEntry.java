/*
 * Value pair of a dequeued data chunk and a revision number. FrameQueue.poll sets the revision to
 * its eviction count, so a consumer can tell whether frames were dropped between two polls.
 */
package app.layout;

import app.stream.DataChunk;
import app.util.Intrinsics;

public final class FrameEntry {
    public final DataChunk frame;
    public final long revision;

    public FrameEntry(DataChunk frame, long revision) {
        this.frame = frame;
        this.revision = revision;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FrameEntry)) {
            return false;
        }
        FrameEntry frameEntry = (FrameEntry) o;
        return Intrinsics.b(this.frame, frameEntry.frame) && this.revision == frameEntry.revision;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // frame is dereferenced directly, so hashing an entry with a null frame throws.
        return Long.hashCode(this.revision) + (this.frame.hashCode() * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Entry(frame=" + this.frame + ", revision=" + this.revision + ")";
    }
}
