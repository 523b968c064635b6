/*
 * Holds atomic counters that different threads can add to without a lock; a total is turned into a
 * per-event figure through average. Each pair declared together, such as decodeNanos and
 * decodeTime, is one AtomicLong under two names, so adding through either name changes both.
 */
package app.remote.frame;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of one remote session, in nanoseconds, counts and bytes. The connection-statistics
 * dialog reads several of them under a second name.
 */
public final class FrameStats {
    /**
     * Fixed at construction; System.nanoTime values only mean something as differences, so this is
     * the reference point for elapsed time.
     */
    public final long startNanos = System.nanoTime();
    public final AtomicLong receivedBytes = new AtomicLong();
    public final AtomicLong ioNanos = new AtomicLong();
    public final AtomicLong decodeNanos = new AtomicLong(), decodeTime = decodeNanos;
    public final AtomicLong rawCount = new AtomicLong();
    public final AtomicLong copyRectCount = new AtomicLong();
    public final AtomicLong hextileCount = new AtomicLong();
    public final AtomicLong zlibCount = new AtomicLong();
    public final AtomicLong zrleCount = new AtomicLong();
    public final AtomicLong rectCount = new AtomicLong();
    public final AtomicLong pixelCount = new AtomicLong(), bitmapPixels = pixelCount;
    public final AtomicLong dirtyTileCount = new AtomicLong();
    public final AtomicLong frameCount = new AtomicLong(), updateCount = frameCount;
    public final AtomicLong frameNanos = new AtomicLong(), processTime = frameNanos;
    public final AtomicLong snapshotTime = new AtomicLong();
    public final AtomicLong dispatchNanos = new AtomicLong(), inputQueueTime = dispatchNanos;
    public final AtomicLong dispatchCount = new AtomicLong(), inputQueueCount = dispatchCount;
    public final AtomicLong batchCount = new AtomicLong(), displayCount = batchCount;
    public final AtomicLong latencyNs = new AtomicLong(), displayWaitTime = latencyNs;
    public final AtomicLong applyNs = new AtomicLong(), bitmapUpdateTime = applyNs;
    public final AtomicLong drawNs = new AtomicLong(), drawTime = drawNs;
    public final AtomicLong drawCount = new AtomicLong();

    /** Milliseconds per event; 0 when nothing was counted. */
    public static double average(long totalNanos, long count) {
        // Divides nanoseconds by 1e6 and then by count; for example, 50,000,000 ns over 4 events
        // gives 12.5 ms. Without the zero check, a count of 0 would give NaN or Infinity instead
        // of 0.
        return count == 0 ? 0.0 : totalNanos / 1e6 / count;
    }
}
