/*
 * UI-thread continuation of SyncCheckTask that turns a workspace binding check into a decision. It
 * first clears mergeInProgress, then drops the result if the activity is finished or the signed-in
 * account no longer equals workspaceKey. A check that found local items owned by someone other
 * than taskId opens a non-cancelable dialog whose buttons hand off to MergeDialogClickListener. A
 * clean check starts the merge when verified is set, and a failed check shows a merge error.
 */
package app.main;

import android.app.AlertDialog;

import app.function.Clock;
import app.picker2.ActionInboxSync;
import app.sync.WorkspaceBindingStatus;
import app.text.StringSplitter;
import app.util.Intrinsics;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import app.core.Result;

public final class MergeConflictDialogTask implements Runnable {
    public final MainActivity activity;
    public final Clock callback;
    public final boolean forceMerge;
    public final MainApplication mainApplication;
    /**
     * Either a WorkspaceBindingStatus or a failure wrapped by PickerUtils.wrapFailure, told apart
     * by Result.exceptionOrNull.
     */
    public final Object result;
    public final ActionInboxSync session;
    public final long taskId;
    public final boolean verified;
    public final String workspaceKey;

    public MergeConflictDialogTask(MainActivity mainActivity, ActionInboxSync actionInboxSync, String workspaceKey, Object result, long taskId, boolean verified, MainApplication mainApplication, Clock callback, boolean forceMerge) {
        this.activity = mainActivity;
        this.session = actionInboxSync;
        this.workspaceKey = workspaceKey;
        this.result = result;
        this.taskId = taskId;
        this.verified = verified;
        this.mainApplication = mainApplication;
        this.callback = callback;
        this.forceMerge = forceMerge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        // Cleared before the finished and account checks, so the flag is reset on every exit path.
        mainActivity.mergeInProgress = false;
        if (!mainActivity.finished) {
            ActionInboxSync actionInboxSync = this.session;
            if (!Intrinsics.areEqual(actionInboxSync.prefs.getAccountId(), this.workspaceKey)) {
                return;
            }
            Throwable failure = Result.exceptionOrNull(this.result);
            if (failure == null) {
                WorkspaceBindingStatus workspaceBindingStatus = (WorkspaceBindingStatus) this.result;
                // Example: itemCount 3 with an owner id other than taskId asks the user, while
                // itemCount 0 or an owner matching taskId falls through to the verified check.
                if (workspaceBindingStatus.itemCount > 0 && !Intrinsics.areEqualDouble(workspaceBindingStatus.ownerUserId, this.taskId)) {
                    long taskId = this.taskId;
                    String nickname = actionInboxSync.prefs.getProfile().optString("nickname");
                    // A blank nickname falls back to the numeric taskId for the dialog text.
                    String displayName = StringSplitter.isBlank(nickname) ? String.valueOf(taskId) : nickname;
                    MainActivity mainActivity2 = this.activity;
                    // The positive button maps to listener mode 1 and the negative button to mode
                    // 2, and setCancelable(false) means one of them must be chosen.
                    mainActivity2.mergeDialog = new AlertDialog.Builder(mainActivity2).setTitle("本机有 " + workspaceBindingStatus.itemCount + " 条事项").setMessage("要合并到「" + displayName + "」吗？").setCancelable(false).setPositiveButton("保留并合并", new MergeDialogClickListener(mainActivity2, this.mainApplication, this.session, taskId, this.workspaceKey, this.callback, this.forceMerge, 1)).setNegativeButton("清除本机事项", new MergeDialogClickListener(mainActivity2, this.mainApplication, this.session, taskId, this.workspaceKey, this.callback, this.forceMerge, 2)).show();
                    return;
                }
                if (this.verified) {
                    MainActivity.startMerge(this.activity, this.session, this.workspaceKey);
                    return;
                }
                return;
            }
            MainActivity.showMergeError(this.activity, failure);
        }
    }
}
