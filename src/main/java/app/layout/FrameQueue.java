/*
 * Bounded producer-consumer buffer of data chunks, measured in 4-byte samples and guarded by one
 * lock. offer appends a chunk and evicts the oldest ones when the total would pass 4800 samples.
 * poll removes the head after a short timed wait, and clear closes the queue and wakes any waiter.
 * After close, offer silently discards frames and poll returns null without waiting.
 */
package app.layout;

import java.util.ArrayDeque;

import app.stream.DataChunk;

public final class FrameQueue {
    public boolean closed;
    public volatile long droppedSamples;
    /**
     * Counts offers that evicted, not chunks removed: one offer that drops three chunks adds 1.
     */
    public long evictions;
    public int sampleCount;
    public final Object lock = new Object();
    public final ArrayDeque queue = new ArrayDeque();

    // Waits up to 50 ms for a frame; returns null when none is queued.
    public static FrameEntry poll(FrameQueue frameQueue) {
        try {
            FrameEntry entry;
            synchronized (frameQueue.lock) {
                if (frameQueue.queue.isEmpty() && !frameQueue.closed) {
                    // Waits once rather than in a loop, so an early wakeup with nothing queued
                    // also yields null.
                    frameQueue.lock.wait(50L);
                }
                if (frameQueue.queue.isEmpty()) {
                    entry = null;
                } else {
                    DataChunk frame = (DataChunk) frameQueue.queue.removeFirst();
                    // Keeps sampleCount equal to the total queued bytes divided by 4.
                    frameQueue.sampleCount -= frame.data.length / 4;
                    entry = new FrameEntry(frame, frameQueue.evictions);
                }
            }
            return entry;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void clear() {
        synchronized (this.lock) {
            this.closed = true;
            this.queue.clear();
            this.sampleCount = 0;
            this.lock.notifyAll();
        }
    }

    // Drops the oldest frames while the queue would exceed 4800 samples.
    public final void offer(DataChunk frame) {
        synchronized (this.lock) {
            byte[] data = frame.data;
            if (data.length % 4 != 0) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int frameSamples = data.length / 4;
            // Each chunk must hold 1 to 4800 samples (960 bytes is 240 samples), so it always fits
            // once older chunks are evicted.
            if (1 > frameSamples || frameSamples >= 4801) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            if (!this.closed) {
                boolean evicted = false;
                int size = data.length / 4;
                // Example: with 4700 samples queued and a 240-sample chunk offered, heads are
                // removed until the total is at most 4800.
                while (this.sampleCount + size > 4800 && !this.queue.isEmpty()) {
                    DataChunk oldHead = (DataChunk) this.queue.removeFirst();
                    int removedSamples = oldHead.data.length / 4;
                    this.sampleCount -= removedSamples;
                    this.droppedSamples += ((long) removedSamples);
                    evicted = true;
                }
                if (evicted) {
                    this.evictions++;
                }
                this.queue.addLast(frame);
                this.sampleCount += size;
                this.lock.notifyAll();
            }
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
