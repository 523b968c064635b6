/*
 * Bounded queue of keyed actions for a daemon thread named tie-controls, which the constructor
 * starts. offer and close share one lock, and close also interrupts that thread.
 */
package app.layout;

import java.io.Closeable;
import java.util.ArrayDeque;

import app.function.Clock;
import app.dispatch.DispatchRunnable;
import app.util.Intrinsics;

public final class TieControlQueue implements Closeable {
    public boolean closed;
    public final Object lock = new Object();
    public final ArrayDeque<MoveEntry> queue = new ArrayDeque<>();
    public final Thread thread;

    public TieControlQueue() {
        Thread thread = new Thread(new DispatchRunnable(2, this), "tie-controls");
        thread.setDaemon(true);
        thread.start();
        this.thread = thread;
    }

    // A new entry with the same move key replaces the last queued one.
    public final boolean offer(Integer moveKey, Clock action) {
        synchronized (this.lock) {
            if (this.closed) {
                return false;
            }
            // Only the newest entry is compared. With [k1], offer(1) replaces it, but after
            // offer(2), another offer(1) appends because the last key is 2.
            if (moveKey != null) {
                MoveEntry oldLast = this.queue.peekLast();
                if (Intrinsics.b(oldLast != null ? oldLast.moveKey : null, moveKey)) {
                    this.queue.removeLast();
                }
            }
            // The 128 cap is checked after any replacement, so replacing the last entry of a full
            // queue still succeeds.
            if (this.queue.size() >= 128) {
                return false;
            }
            this.queue.addLast(new MoveEntry(moveKey, action));
            this.lock.notifyAll();
            return true;
        }
    }

    @Override // java.io.Closeable
    public final void close() {
        synchronized (this.lock) {
            this.closed = true;
            this.queue.clear();
            this.lock.notifyAll();
        }
        this.thread.interrupt();
    }
}
