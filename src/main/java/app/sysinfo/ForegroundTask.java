/*
 * Handles the switch to foreground through static state shared on SessionManager. It always sets
 * the foreground flag. In work mode 1 it dispatches any pending event with code 203. In mode -1 it
 * only switches the mode to 1, so dispatching happens from the next foreground event on.
 */
package app.sysinfo;

import android.content.Context;

import environment.AppEnvironment;
import app.picker.PickerUtils;

public final class ForegroundTask {
    public final SessionManager manager;

    public ForegroundTask(SessionManager sm) {
        this.manager = sm;
    }

    public final void run() {
        SessionManager.foreground = true;
        PickerUtils.logInfo("MobclickRT", "[ncc]: App switched to foreground");

        if (SessionManager.workMode == 1) {
            Context ctx = (Context) AppEnvironment.contextHolder.context;
            // With no context nothing can be dispatched, so the processing flag is cleared rather
            // than left set.
            if (ctx == null) {
                synchronized (SessionManager.foregroundLock) {
                    SessionManager.processing = false;
                }
                return;
            }
            synchronized (SessionManager.dispatchLock) {
                if (SessionManager.pendingEvent != null) {
                    synchronized (SessionManager.foregroundLock) {
                        // This flag, guarded by its own lock inside the dispatch lock, drops a
                        // second foreground event while one dispatch is under way.
                        if (SessionManager.processing) {
                            PickerUtils.logInfo("MobclickRT", "[ncc]: Foreground processing is already in progress, ignore new foreground event");
                            return;
                        }
                        SessionManager.processing = true;
                    }
                    ReportDispatcher.dispatch(ctx, 203, SessionManagerHolder.instance, SessionManager.pendingEvent);
                } else {
                    synchronized (SessionManager.foregroundLock) {
                        SessionManager.processing = false;
                    }
                }
            }
        } else if (SessionManager.workMode == -1) {
            SessionManager.workMode = 1;
            PickerUtils.logInfo("MobclickRT", "[ncc]: Work mode set to foreground dispatch");
        }
    }
}
