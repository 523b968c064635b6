/*
 * Runs one account submission on a worker thread and posts the outcome to the UI thread as a
 * SubmitResultTask with mode 2. The ordinal of the form's repository value picks one ApiClient
 * call: profile update, contact update, password change, identity check or phone binding. Each of
 * these calls is passed the captured url. Only phone binding produces a value; the other cases
 * leave the result null. Any Throwable, including the one thrown for an unknown ordinal, is
 * wrapped and still posted, so each run posts one result.
 */
package app.account3;

import app.api.ApiClient;

import app.companion.SubmitResultTask;

import app.picker.PickerUtils;

import app.timetable.AccountForm;

import app.imagecrop.BottomSheetDialog;

import org.json.JSONObject;

public final class SubmitTask implements Runnable {
    public final /* synthetic */ JSONObject $data;
    public final /* synthetic */ BottomSheetDialog $dialog;
    public final /* synthetic */ AccountForm $kind;
    public final /* synthetic */ String $token;
    public final /* synthetic */ AccountEditView $truncated;
    public final /* synthetic */ String $uuid;
    public final /* synthetic */ String $url;
    public final /* synthetic */ String $text;
    public final /* synthetic */ String $file;
    public final /* synthetic */ String $title;
    public final /* synthetic */ String $caption;
    public final /* synthetic */ String $onConfirm;
    public final /* synthetic */ UserCenterView this$0;

    public SubmitTask(AccountForm accountForm, BottomSheetDialog bottomSheetDialog, String url, String token, String uuid, String text, String file, String title, String caption, String onConfirm, JSONObject data, UserCenterView userCenterView, AccountEditView accountEditView) {
        this.this$0 = userCenterView;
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
        this.$truncated = accountEditView;
        this.$dialog = bottomSheetDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object wrapped;
        try {
            switch (this.$kind.repository.ordinal()) {
                case 0:
                    ApiClient apiClient = this.this$0.imageLoader;
                    JSONObject data = this.$data;
                    // Only the profile case sends data; P2.i_2.c is applied to it first, and the
                    // other cases ignore data.
                    P2.i_2.c(data);
                    apiClient.updateProfile(data, this.$url);
                    wrapped = null;
                    break;
                case 1:
                    this.this$0.imageLoader.updateContact(this.$token, this.$url);
                    wrapped = null;
                    break;
                case 2:
                    // The password change passes uuid, text and file in that order, followed by
                    // url.
                    this.this$0.imageLoader.changePassword(this.$uuid, this.$text, this.$file, this.$url);
                    wrapped = null;
                    break;
                case 3:
                    this.this$0.imageLoader.verifyIdentity(this.$title, this.$url);
                    wrapped = null;
                    break;
                case 4:
                    // bindPhone's return value becomes the posted result, so the UI side gets it
                    // instead of null.
                    wrapped = this.this$0.imageLoader.bindPhone(this.$caption, this.$onConfirm, this.$url);
                    break;
                default:
                    // An ordinal above 4 throws inside the try, so it arrives on the UI side as a
                    // wrapped failure rather than escaping the worker thread.
                    throw new B2.b_2(0);
            }
        } catch (Throwable t) {
            wrapped = PickerUtils.wrapFailure(t);
        }
        this.this$0.activity.runOnUiThread(new SubmitResultTask(this.this$0, this.$truncated, wrapped, this.$kind, this.$data, this.$dialog, 2));
    }
}
