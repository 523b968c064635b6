package app.exec;

import java.util.concurrent.Executor;

/**
 * Executor that either hands tasks to the shared thread pool (kind 0)
 * or runs them directly on the calling thread.
 */
public final class DispatchExecutor implements Executor {
    /**
     * Kind 0 sends tasks to the shared pool; every other value runs them inline.
     */
    public final int kind;

    public DispatchExecutor(int kind) { this.kind = kind; }

    @Override
    public final void execute(Runnable task) {
        switch (kind) {
            // The first call here also creates the AppExecutors singleton and its pool.
            case 0: {
                AppExecutors.getInstance().handlers.threadPool.execute(task);
                break;
            }
            // Runs synchronously, so exceptions from the task reach the caller of execute.
            default: {
                task.run();
                break;
            }
        }
    }
}
