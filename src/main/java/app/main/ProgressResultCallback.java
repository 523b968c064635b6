/*
 * Receives a sync run's result and error as a two-argument callback and replays them on the UI
 * thread. It bundles the progress container and bar into a ProgressCleanupRunnable, so the view
 * work happens there rather than on the caller's thread.
 */
package app.main;

import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.account.SyncRunResult;
import kotlin.jvm.functions.Function2;
import app.picker2.ActionInboxSync;
import cn.elrotro.tie.MainActivity;
import kotlin.Unit;

public final class ProgressResultCallback implements Function2 {
    public final MainActivity activity;
    public final FrameLayout container;
    public final ProgressBar progressBar;
    public final ActionInboxSync session;
    public final String workspaceKey;

    public ProgressResultCallback(MainActivity mainActivity, ActionInboxSync actionInboxSync, String workspaceKey, FrameLayout frameLayout, ProgressBar progressBar) {
        this.activity = mainActivity;
        this.session = actionInboxSync;
        this.workspaceKey = workspaceKey;
        this.container = frameLayout;
        this.progressBar = progressBar;
    }

    @Override // app.function.Function2
    public final Object invoke(Object first, Object second) {
        SyncRunResult syncRunResult = (SyncRunResult) first;
        // Both arguments are passed through without checks, so a null result or a null error
        // reaches the runnable as it is.
        Throwable error = (Throwable) second;
        int flag = MainActivity.DEFAULT_FLAG;
        this.activity.runOnUiThread(new ProgressCleanupRunnable(this.activity, this.session, this.workspaceKey, error, syncRunResult, this.container, this.progressBar));
        return Unit.INSTANCE;
    }
}
