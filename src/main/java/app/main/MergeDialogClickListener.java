/*
 * Dispatches a merge-dialog button press by mode. Modes 0 and 1 mark the activity as merging and
 * queue a LocalWorkspaceSwitchTask on the application's data executor, with verified set to true
 * and false respectively. Any other mode hands all the stored context to
 * MainActivity.mergeWorkspace.
 */
package app.main;

import android.content.DialogInterface;

import app.function.Clock;
import app.picker2.ActionInboxSync;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;

public final class MergeDialogClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Clock callback;
    public final boolean forceMerge;
    public final MainApplication mainApplication;
    /**
     * Fixed per button when the listener is built; the branch taken comes from this field, not
     * from onClick's which argument.
     */
    public final int mode;
    public final ActionInboxSync session;
    public final long taskId;
    public final String workspaceKey;

    public MergeDialogClickListener(MainActivity mainActivity, MainApplication mainApplication, ActionInboxSync actionInboxSync, long taskId, String workspaceKey, Clock callback, boolean forceMerge, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.mainApplication = mainApplication;
        this.session = actionInboxSync;
        this.taskId = taskId;
        this.workspaceKey = workspaceKey;
        this.callback = callback;
        this.forceMerge = forceMerge;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Set before queuing, so the flag is already up when the background task starts.
                mainActivity.mergeInProgress = true;
                this.mainApplication.dataExecutor.execute(new LocalWorkspaceSwitchTask(mainActivity, true, this.session, this.taskId, this.workspaceKey, this.callback, this.forceMerge));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                mainActivity2.mergeInProgress = true;
                this.mainApplication.dataExecutor.execute(new LocalWorkspaceSwitchTask(mainActivity2, false, this.session, this.taskId, this.workspaceKey, this.callback, this.forceMerge));
                return;
            default:
                // Modes other than 0 and 1, including 2 from the negative button, leave
                // mergeInProgress unchanged here.
                MainActivity.mergeWorkspace(this.activity, this.mainApplication, this.session, this.taskId, this.workspaceKey, this.callback, this.forceMerge);
                return;
        }
    }
}
