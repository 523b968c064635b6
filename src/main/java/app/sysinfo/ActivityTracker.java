/*
 * Tracks app-wide activity lifecycle through one shared instance so the app can be treated as idle
 * after it goes to the background. A pause marks the tracker paused and schedules the idle task on
 * the main-thread handler 3000 ms later. A resume before that delay cancels the task, so it runs
 * only after three seconds with no resume. Only the pause and resume callbacks do any work; the
 * others are empty.
 */
package app.sysinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import app.hash.TaskRunner;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    public static final ActivityTracker instance;
    public boolean paused;
    public Handler handler;
    public TaskRunner idleTask;
    public ArrayList pendingTasks;
    public boolean resumed;

    static {
        // Built in the static initializer so the handler, task list and idle task all exist before
        // any callback can fire; the tracker starts paused and not yet resumed.
        ActivityTracker tracker = new ActivityTracker();
        tracker.resumed = false;
        tracker.paused = true;
        tracker.handler = new Handler(Looper.getMainLooper());
        tracker.pendingTasks = new ArrayList();
        tracker.idleTask = new TaskRunner(8, tracker);
        instance = tracker;
    }

    @Override
    public final void onActivityCreated(Activity act, Bundle saved) {
    }

    @Override
    public final void onActivityDestroyed(Activity act) {
    }

    @Override
    public final void onActivityPaused(Activity act) {
        this.paused = true;

        // Run the idle task once no activity has resumed for three seconds
        if (this.idleTask != null) {
            this.handler.removeCallbacks(this.idleTask);
            this.handler.postDelayed(this.idleTask, 3000L);
        }
    }

    @Override
    public final void onActivityResumed(Activity act) {
        this.paused = false;
        this.resumed = true;

        if (this.idleTask != null) {
            this.handler.removeCallbacks(this.idleTask);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity act, Bundle state) {
    }

    @Override
    public final void onActivityStarted(Activity act) {
    }

    @Override
    public final void onActivityStopped(Activity act) {
    }
}
