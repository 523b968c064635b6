/*
 * Background check that starts the merge flow. It reads the local workspace binding status through
 * the file cleaner's change builder, may schedule a sync for taskId, and posts the status or the
 * wrapped failure to the UI thread as a MergeConflictDialogTask. Exceptions never escape run; they
 * travel to the UI step as the result instead.
 */
package app.main;

import app.function.Clock;
import app.picker.PickerUtils;
import app.picker2.ActionInboxSync;
import app.sync.SyncChangeBuilder;
import app.sync.WorkspaceBindingStatus;
import app.util.Intrinsics;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;

public final class SyncCheckTask implements Runnable {
    public final MainActivity activity;
    public final Clock callback;
    public final boolean forceMerge;
    public final MainApplication mainApplication;
    public final ActionInboxSync session;
    /**
     * Forwarded unchanged as MergeConflictDialogTask's verified flag.
     */
    public final boolean success;
    public final long taskId;
    public final String workspaceKey;

    public SyncCheckTask(MainActivity mainActivity, ActionInboxSync actionInboxSync, String workspaceKey, long taskId, boolean success, MainApplication mainApplication, Clock callback, boolean forceMerge) {
        this.activity = mainActivity;
        this.session = actionInboxSync;
        this.workspaceKey = workspaceKey;
        this.taskId = taskId;
        this.success = success;
        this.mainApplication = mainApplication;
        this.callback = callback;
        this.forceMerge = forceMerge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object wrapFailure;
        ActionInboxSync actionInboxSync = this.session;
        String workspaceKey = this.workspaceKey;
        long taskId = this.taskId;
        int flag = MainActivity.DEFAULT_FLAG;
        try {
            SyncChangeBuilder syncChangeBuilder = (SyncChangeBuilder) actionInboxSync.fileCleaner.store.changeBuilder.getValue();
            // The status comes from a TaskFunction run inside the builder's database access.
            WorkspaceBindingStatus workspaceBindingStatus = (WorkspaceBindingStatus) syncChangeBuilder.database.withDatabase(new TaskFunction(syncChangeBuilder));
            wrapFailure = workspaceBindingStatus;
            // A sync is scheduled only when the account is still workspaceKey, the local workspace
            // holds zero items and its owner differs from taskId. For example, owner 5, taskId 9
            // and zero items schedules one, while a single item leaves the decision to the dialog.
            if (Intrinsics.areEqual(actionInboxSync.prefs.getAccountId(), workspaceKey)) {
                wrapFailure = workspaceBindingStatus;
                if (workspaceBindingStatus.itemCount == 0) {
                    wrapFailure = workspaceBindingStatus;
                    if (!Intrinsics.areEqualDouble(workspaceBindingStatus.ownerUserId, taskId)) {
                        // Scheduling uses the repository's change builder, not the file cleaner's
                        // one used for the read above.
                        SyncChangeBuilder.scheduleSync((SyncChangeBuilder) actionInboxSync.repository.changeBuilder.getValue(), taskId, 2);
                        wrapFailure = workspaceBindingStatus;
                    }
                }
            }
        } catch (Throwable th) {
            wrapFailure = PickerUtils.wrapFailure(th);
        }
        this.activity.runOnUiThread(new MergeConflictDialogTask(this.activity, this.session, this.workspaceKey, wrapFailure, this.taskId, this.success, this.mainApplication, this.callback, this.forceMerge));
    }
}
