package app.work;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Steps of the constraint-tracking worker. Kind 3, the one made, runs once the delegate's work is
 * done: it hands the delegate's outcome to the worker, or a retry when the constraints went unmet
 * meanwhile.
 */
public final class ConstraintAction implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final int kind;
    public final ListenableFuture future;

    public ConstraintAction(ConstraintTrackingWorker worker, int kind, ListenableFuture future) {
        this.worker = worker;
        this.kind = kind;
        this.future = future;
    }

    @Override
    public final void run() {
        synchronized (worker.g) {
            if (worker.h) {
                worker.i.set(new ListenableWorker.Result.Retry());
            } else {
                worker.i.setFuture(future);
            }
        }
    }
}
