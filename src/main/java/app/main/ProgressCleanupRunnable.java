/*
 * Runnable that ends a run shown with a spinner on the main activity. It always removes the
 * spinner from its container first and releases the activity's progressBar reference when that
 * reference is this spinner. Only when the activity is alive and the account still matches
 * expectedId does it report the outcome and redraw home.
 */
package app.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.account.SyncRunResult;
import app.picker2.ActionInboxSync;

import cn.elrotro.tie.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressCleanupRunnable
implements Runnable {
    public final MainActivity activity;
    public final ActionInboxSync state;
    public final String expectedId;
    public final Throwable error;
    public final SyncRunResult config;
    public final FrameLayout container;
    public final ProgressBar spinner;

    public ProgressCleanupRunnable(MainActivity activity, ActionInboxSync state, String expectedId, Throwable error, SyncRunResult config, FrameLayout container, ProgressBar spinner) {
        this.activity = activity;
        this.state = state;
        this.expectedId = expectedId;
        this.error = error;
        this.config = config;
        this.container = container;
        this.spinner = spinner;
    }

    public final void run() {
        this.container.removeView((View)this.spinner);
        final MainActivity mainActivity = this.activity;
        // The reference is cleared only if it still points at this spinner, so a spinner from a
        // newer run stays referenced.
        if (mainActivity.progressBar == this.spinner) {
            mainActivity.progressBar = null;
        }
        if (mainActivity.destroyed) {
            return;
        }
        final ActionInboxSync actionInboxSync = this.state;
        if (Intrinsics.areEqual(actionInboxSync.prefs.getAccountId(), this.expectedId)) {
            final Throwable throwable = this.error;
            // With no error, a result whose status is "disabled" still shows an error built from
            // the fixed message text; any other status shows nothing.
            if (throwable == null) {
                final SyncRunResult syncRunResult = this.config;
                if (Intrinsics.areEqual(syncRunResult.status, "disabled")) {
                    final String string = "云同步仅对会员开放";
                    final Exception exception = new Exception(string);
                    MainActivity.showError(mainActivity, exception);
                }
            } else {
                MainActivity.showError(mainActivity, throwable);
            }
            // Home is redrawn after either outcome, but only while its view is attached to a
            // window.
            final View view = mainActivity.home;
            if (view.isAttachedToWindow()) {
                mainActivity.refreshHome();
            }
        }
    }
}
