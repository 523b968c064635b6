/*
 * Holds the per-stream state shared by the reader thread, StreamInput and StreamOutput. This state
 * is the device's id from the first OKAY, a latch that openStream waits on, write permits fed by
 * OKAYs, and a queue of up to 8 received payloads. markClosed wakes all three waiting points;
 * close also sends CLSE to the device and unregisters the stream.
 */
package adb;

import app.picker.PickerUtils;
import java.io.Closeable;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AdbStream implements Closeable {
    public final AdbConnection connection;
    public final int localId;
    public final long timeoutMs;
    /**
     * Written by the reader thread and read by caller threads; 0 means the device has not accepted
     * the stream yet.
     */
    public volatile int remoteId;
    public final CountDownLatch openLatch;
    public final AtomicBoolean closed;
    public final Semaphore writePermits;
    public final ArrayBlockingQueue incomingQueue;
    /**
     * The chunk StreamInput is reading and its position in it; when readOffset equals the chunk
     * length, the next chunk must be taken from the queue.
     */
    public byte[] currentBuffer;
    public int readOffset;
    public final StreamInput inputStream;
    public final StreamOutput outputStream;

    public AdbStream(AdbConnection adbConnection, int i, long j) {
        this.connection = adbConnection;
        this.localId = i;
        this.timeoutMs = j;
        this.openLatch = new CountDownLatch(1);
        this.closed = new AtomicBoolean();
        // Starts at zero, so the first permit comes from the device's reply to OPEN.
        this.writePermits = new Semaphore(0);
        this.incomingQueue = new ArrayBlockingQueue(8);
        this.currentBuffer = new byte[0];
        this.inputStream = new StreamInput(this, adbConnection);
        this.outputStream = new StreamOutput(this, adbConnection);
    }

    public final void markClosed() {
        this.closed.set(true);
        this.openLatch.countDown();
        this.writePermits.release();
        // Empty chunk wakes up a blocked reader
        ((ArrayBlockingQueue) this.incomingQueue).offer(new byte[0]);
    }

    @Override
    public final void close() {
        if (!this.closed.get()) {
            AdbConnection adbConnection = this.connection;
            try {
                // With remoteId 0 the device never accepted the stream, so there is no id a CLSE
                // could address.
                if (this.remoteId != 0) {
                    AdbConnection.sendCommand(adbConnection, "CLSE", this.localId, this.remoteId);
                }
            } catch (Throwable th) {
                PickerUtils.wrapFailure(th);
            }
        }
        markClosed();
        this.connection.streams.remove(this.localId);
    }
}
