/*
 * Wraps the session's input and, on every read, adds the time spent inside the underlying read to
 * ioNanos and the bytes it returned to receivedBytes.
 */
package app.remote.frame;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and the time spent blocked in reads into the session's stats.
 */
public final class MeteredInputStream extends FilterInputStream {
    public final FrameStats stats;

    public MeteredInputStream(InputStream in, FrameStats stats) {
        super(in);
        this.stats = stats;
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads go through the array read, so they are timed and counted as well.
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        long start = System.nanoTime();
        int read = in.read(buffer, offset, length);
        stats.ioNanos.addAndGet(System.nanoTime() - start);
        // End of stream (-1) and zero-length reads add time but no bytes.
        if (read > 0) {
            stats.receivedBytes.addAndGet(read);
        }
        return read;
    }
}
