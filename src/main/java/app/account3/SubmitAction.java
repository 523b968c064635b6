/*
 * A no-argument callback that starts one account submission for an AccountEditView, guarded
 * against running twice. It acts only while the UserCenterView is open and the editor is not
 * already in pendingTasks. It then adds the editor to pendingTasks, marks it busy and, when a
 * dialog exists, installs a DialogActionHandler as the dialog's canDismiss hook. Finally it hands
 * every captured value unchanged to a SubmitTask on the owner's worker. A call made while the
 * editor is still in pendingTasks does nothing.
 */
package app.account3;

import app.bridera.DialogActionHandler;

import app.timetable.AccountForm;

import app.imagecrop.BottomSheetDialog;

import org.json.JSONObject;

public final class SubmitAction implements O2.a_2 {
    public final /* synthetic */ JSONObject $data;
    public final /* synthetic */ BottomSheetDialog $dialog;
    public final /* synthetic */ AccountForm $kind;
    public final /* synthetic */ String $token;
    public final /* synthetic */ AccountEditView $truncated;
    public final /* synthetic */ String $url;
    public final /* synthetic */ String $uuid;
    public final /* synthetic */ String $text;
    public final /* synthetic */ String $file;
    public final /* synthetic */ String $title;
    public final /* synthetic */ String $caption;
    public final /* synthetic */ String $onConfirm;
    public final /* synthetic */ UserCenterView this$0;

    public SubmitAction(AccountForm accountForm, BottomSheetDialog bottomSheetDialog, String url, String token, String uuid, String text, String file, String title, String caption, String onConfirm, JSONObject data, UserCenterView userCenterView, AccountEditView accountEditView) {
        this.this$0 = userCenterView;
        this.$truncated = accountEditView;
        this.$dialog = bottomSheetDialog;
        this.$kind = accountForm;
        this.$data = data;
        this.$url = url;
        this.$token = token;
        this.$uuid = uuid;
        this.$text = text;
        this.$file = file;
        this.$title = title;
        this.$caption = caption;
        this.$onConfirm = onConfirm;
    }

    @Override
    public final Object c() {
        UserCenterView userCenterView = this.this$0;
        // Nothing here removes the editor from pendingTasks, so later submits for it stay blocked
        // until other code removes it.
        if (!userCenterView.closed && !userCenterView.pendingTasks.contains(this.$truncated)) {
            userCenterView.pendingTasks.add(this.$truncated);
            this.$truncated.setBusy(true);
            final BottomSheetDialog bottomSheetDialog = this.$dialog;
            final AccountForm accountForm = this.$kind;
            if (bottomSheetDialog != null) {
                // With no dialog the canDismiss hook is skipped, and the task runs with a null
                // dialog.
                bottomSheetDialog.canDismiss = new DialogActionHandler(accountForm, userCenterView, this.$truncated, 12);
            }
            userCenterView.worker.execute(new SubmitTask(accountForm, bottomSheetDialog, this.$url, this.$token, this.$uuid, this.$text, this.$file, this.$title, this.$caption, this.$onConfirm, this.$data, userCenterView, this.$truncated));
        }
        return B2.j_2.a;
    }
}
