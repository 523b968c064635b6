/*
 * Runs a session action and records how long the run was delayed after startNanos. The delay and a
 * run count are added to the session's dispatch statistics every time, even for stale tasks. The
 * action itself runs only while the generation still matches and the activity is connected.
 */
package app.discovery;

import app.function.Callback;
import app.lang.Outcome;
import app.lang.UnitValue;
import app.picker.PickerUtils;
import app.remote.frame.RemoteScreenClient;

import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

public final class TimedSessionTask implements Runnable {
    public final Callback action;
    public final int generation;
    public final RemoteScreenClient session;
    public final long startNanos;
    public final RemoteDesktopActivity activity;

    public TimedSessionTask(RemoteScreenClient session, long startNanos, int generation, RemoteDesktopActivity activity, Callback action) {
        this.session = session;
        this.startNanos = startNanos;
        this.generation = generation;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        int classInit = RemoteDesktopActivity.CLASS_INIT;
        RemoteScreenClient session = this.session;
        // Example: a task created at 1,000,000 ns and run at 4,000,000 ns adds 3,000,000 ns to
        // dispatchNanos.
        long currentNanos = System.nanoTime() - this.startNanos;
        session.stats.dispatchNanos.addAndGet(currentNanos);
        session.stats.dispatchCount.incrementAndGet();
        // run the action only for the current session; close the session if it fails
        if (this.generation == this.activity.sessionGeneration && this.activity.connected) {
            Object result;
            try {
                this.action.invoke(session);
                result = UnitValue.INSTANCE;
            } catch (Throwable th) {
                // Any throwable, including unchecked I/O wrappers, is captured as a failure
                // outcome instead of escaping the task.
                result = PickerUtils.createFailure(th);
            }
            if (Outcome.exceptionOrNull(result) != null) {
                session.close();
            }
        }
    }
}
