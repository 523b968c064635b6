/*
 * Background step of the merge flow that clears local data for an account and reports back on the
 * UI thread. With verified set, it also looks up the stored local workspace id (falling back to
 * "legacy"), clears the active session and deletes that workspace's attachment directory. Any
 * failure is captured rather than thrown. The outcome, Unit or a wrapped failure, goes to an
 * AuthResultHandler posted through runOnUiThread.
 */
package app.main;

import app.account.CheckinManager;
import app.attachment.AttachmentStore;
import app.function.Clock;
import app.picker.PickerUtils;
import app.picker2.ActionInboxSync;
import app.sysinfo.SessionManager;
import cn.elrotro.tie.MainActivity;
import kotlin.Unit;

public final class LocalWorkspaceSwitchTask implements Runnable {
    public final MainActivity activity;
    public final Clock callback;
    public final boolean forceMerge;
    public final ActionInboxSync session;
    public final long taskId;
    /**
     * True from the dialog listener's mode 0 and false from mode 1; only true triggers the
     * workspace-id lookup and the session and attachment cleanup.
     */
    public final boolean verified;
    public final String workspaceKey;

    public LocalWorkspaceSwitchTask(MainActivity mainActivity, boolean verified, ActionInboxSync actionInboxSync, long taskId, String workspaceKey, Clock callback, boolean forceMerge) {
        this.activity = mainActivity;
        this.verified = verified;
        this.session = actionInboxSync;
        this.taskId = taskId;
        this.workspaceKey = workspaceKey;
        this.callback = callback;
        this.forceMerge = forceMerge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object wrapFailure;
        String workspaceId;
        MainActivity mainActivity = this.activity;
        boolean verified = this.verified;
        ActionInboxSync actionInboxSync = this.session;
        long taskId = this.taskId;
        String workspaceKey = this.workspaceKey;
        Clock clock = this.callback;
        boolean forceMerge = this.forceMerge;
        int flag = MainActivity.DEFAULT_FLAG;
        try {
            if (verified) {
                String storedId = actionInboxSync.repository.getString("local_workspace_id");
                if (storedId == null) {
                    storedId = "legacy";
                }
                workspaceId = storedId;
            } else {
                workspaceId = null;
            }
            // Runs for both values of verified, so the unverified path also calls clearForAccount
            // with taskId and workspaceKey.
            actionInboxSync.fileCleaner.clearForAccount(taskId, workspaceKey, verified);
            if (workspaceId != null) {
                CheckinManager checkinManager = actionInboxSync.sessionStore;
                checkinManager.clearActive(null);
                SessionManager sessionManager = actionInboxSync.apiClient;
                // Deleting under the SessionManager monitor keeps the directory removal from
                // interleaving with other code locked on the same instance.
                synchronized (sessionManager) {
                    ((AttachmentStore) sessionManager.sessionId).deleteAttachmentDirectory(workspaceId);
                }
            }
            wrapFailure = Unit.INSTANCE;
        } catch (Throwable th) {
            wrapFailure = PickerUtils.wrapFailure(th);
        }
        // Posted after a failure as well, so the UI side receives a result on both paths.
        mainActivity.runOnUiThread(new AuthResultHandler(mainActivity, actionInboxSync, workspaceKey, wrapFailure, clock, forceMerge));
    }
}
