package app.sysinfo;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Makes the numbered threads of a worker pool (kind 1: ExecutorHub's pool). */
public final class WorkerThreadFactory implements ThreadFactory {
    public final int kind;
    private final AtomicInteger count = new AtomicInteger();

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "tie_worker_" + kind + "_" + count.getAndIncrement());
    }
}
