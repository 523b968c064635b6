/*
 * Holds one lazily created AppExecutors per process through double-checked locking on the volatile
 * instance field. mainExecutor sends tasks to the ExecutorHub pool it reaches through
 * getInstance().
 */
package app.exec;

/**
 * Process-wide executor holder, created lazily on first use.
 */
public final class AppExecutors extends A2.a_2 {

    public static volatile AppExecutors instance;

    public static final DispatchExecutor mainExecutor = new DispatchExecutor(0);

    public final ExecutorHub handlers = new ExecutorHub();

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
        return instance;
    }
}
