/*
 * Makes threads for the network and sync executors and names each one by kind: 0 and 1 each get a
 * network name, and any other value gets the schedule name. Every thread is marked daemon, so
 * threads that are still running do not keep the process from exiting.
 */
package app.main;

import cn.elrotro.tie.MainApplication;

import java.util.concurrent.ThreadFactory;

/** Creates named daemon threads for the network and sync executors. */
public final class DaemonThreadFactory implements ThreadFactory {
    /**
     * Fixed at construction. It selects only the thread name.
     */
    public final int kind;

    public DaemonThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0:
                {
                    int state = MainApplication.stateFlag;
                    Thread thread = new Thread(runnable, "TieApiNetwork");
                    // setDaemon must be called before start, so it is set here on the thread
                    // before it is returned unstarted.
                    thread.setDaemon(true);
                    return thread;
                }
            case 1:
                {
                    int state = MainApplication.stateFlag;
                    Thread thread = new Thread(runnable, "TieSyncNetwork");
                    thread.setDaemon(true);
                    return thread;
                }
            default:
                {
                    Thread thread = new Thread(runnable, "TieSyncSchedule");
                    thread.setDaemon(true);
                    return thread;
                }
        }
    }
}
