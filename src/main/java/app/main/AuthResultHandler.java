/*
 * Runnable that applies the outcome of an account operation to the main activity. It always clears
 * the activity's authPending flag first. After that it acts only while the activity is alive and
 * the signed-in account still matches expectedId. On success it clears the inbox, refreshes, and
 * redraws home if that view is attached, then runs the callback or, with no callback, may start
 * cloud sync. On failure it shows the error.
 */
package app.main;

import android.view.View;

import app.picker2.ActionInboxSync;

import cn.elrotro.tie.MainActivity;

import app.core.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AuthResultHandler
implements Runnable {
    public final MainActivity activity;
    public final ActionInboxSync state;
    public final String expectedId;
    public final Object result;
    public final Function0 callback;
    public final boolean skipVip;

    public AuthResultHandler(MainActivity activity, ActionInboxSync state, String expectedId, Object result, Function0 callback, boolean skipVip) {
        this.activity = activity;
        this.state = state;
        this.expectedId = expectedId;
        this.result = result;
        this.callback = callback;
        this.skipVip = skipVip;
    }

    public final void run() {
        final MainActivity mainActivity = this.activity;
        // This is cleared before the destroyed check, so the pending flag is released even when
        // nothing else runs.
        mainActivity.authPending = false;
        if (mainActivity.destroyed) {
            return;
        }
        final ActionInboxSync actionInboxSync = this.state;
        // A result that arrives after the account has changed is dropped without a message.
        if (Intrinsics.areEqual(actionInboxSync.prefs.getAccountId(), this.expectedId)) {
            final Object object = this.result;
            final Throwable throwable = Result.a(object);
            // A null throwable is the success path: the inbox value is reset to null before the
            // refresher runs.
            if (throwable == null) {
                actionInboxSync.inboxStore.setValue(null);
                actionInboxSync.refresher.refresh();
                final View view = mainActivity.home;
                if (view.isAttachedToWindow()) {
                    mainActivity.refreshHome();
                }
                final Function0 function0 = this.callback;
                if (function0 != null) {
                    function0.invoke();
                } else if (!this.skipVip && actionInboxSync.prefs.getProfile().optInt("vip") > 0) {
                    final String expectedId = this.expectedId;
                    MainActivity.startCloudSync(mainActivity, actionInboxSync, expectedId);
                }
            } else {
                MainActivity.showError(mainActivity, throwable);
            }
        }
    }
}
