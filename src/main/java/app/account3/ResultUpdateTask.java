/*
 * Applies a background result to a UserCenterView on the UI thread; the mode given at construction
 * says what the body holds. A failure is spotted either by an instanceof check on
 * kotlin.Result.Failure or by B2.f_2.a returning a non-null Throwable. Every mode first checks
 * that the view is not closed, so results arriving after close are dropped. Modes 1 and 2 clear
 * their busy flag and the header's busy state before they look at the result, so the reset happens
 * on success and failure alike.
 */
package app.account3;

import app.account.DownloadPrompt;

import app.main.DeferredAction;

import org.json.JSONObject;

public final class ResultUpdateTask implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object $body;
    public final /* synthetic */ UserCenterView this$0;

    public ResultUpdateTask(UserCenterView owner, Object body, int mode) {
        this.$r8$classId = mode;
        this.this$0 = owner;
        this.$body = body;
    }

    @Override
    public final void run() {
        int mode = this.$r8$classId;
        UserCenterView ownerView = this.this$0;
        switch (mode) {
            case 0:
                // Mode 0 also requires the store's current user to equal the view's userName, so a
                // result fetched for an account that is no longer current is dropped.
                if (!ownerView.closed && P2.i_2.b(ownerView.profileStore.currentUser(), ownerView.userName)) {
                    Object body = this.$body;
                    // A kotlin.Result.Failure body counts as a failure. In that case bindInfo becomes null and
                    // loadFailed is set.
                    boolean failed = body instanceof kotlin.Result.Failure;
                    ownerView.bindInfo = (JSONObject) (failed ? null : body);
                    ownerView.loadFailed = failed;
                    ownerView.refreshHeader();
                }
                break;
            case 1:
                if (!ownerView.closed) {
                    ownerView.downloading = false;
                    ownerView.headerView.setDownloadBusy(false);
                    Object result = this.$body;
                    // A null error takes the success path, where the body is cast to
                    // DownloadPrompt.
                    Throwable error = B2.f_2.a(result);
                    if (error == null) {
                        DownloadPrompt prompt = (DownloadPrompt) result;
                        String title = prompt.title;
                        String message = prompt.message;
                        String cancelText = prompt.cancel;
                        String confirmText = prompt.confirm;
                        // The DeferredAction built with code 27 and the prompt is handed to
                        // showConfirm together with the prompt's title, message and button labels.
                        DeferredAction deferredAction = new DeferredAction(ownerView, 27, prompt);
                        ownerView.showConfirm(deferredAction, title, message, cancelText, confirmText);
                    } else {
                        ownerView.showMessage("\u83b7\u53d6\u5931\u8d25", "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u5b98\u7f51\u7248\u672c\u4fe1\u606f\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5\u3002");
                    }
                }
                break;
            case 2:
                if (!ownerView.closed) {
                    ownerView.avatarBusy = false;
                    ownerView.headerView.setAvatarBusy(false);
                    Object result2 = this.$body;
                    Throwable error2 = B2.f_2.a(result2);
                    if (error2 == null) {
                        JSONObject profile = (JSONObject) result2;
                        ownerView.refreshHeader();
                        ownerView.showMessage("\u6210\u529f", "\u5934\u50cf\u66f4\u65b0\u6210\u529f");
                    } else {
                        // The error message replaces the default text only when it is non-null and
                        // non-empty; for example a message of length 0 is set to null and the
                        // default text is shown.
                        String message = error2.getMessage();
                        String text = "\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5";
                        if (message != null) {
                            if (!(message.length() > 0)) {
                                message = null;
                            }
                            if (message != null) {
                                text = message;
                            }
                        }
                        ownerView.showMessage("\u5931\u8d25", text);
                    }
                }
                break;
            default:
                if (!ownerView.closed) {
                    Object result3 = this.$body;
                    // In this mode a failure is silent: the body becomes null, and nothing is
                    // shown or refreshed.
                    JSONObject profile3 = (JSONObject) (result3 instanceof kotlin.Result.Failure ? null : result3);
                    if (profile3 != null) {
                        String motto;
                        // isNull is true for a missing key or a JSON null, and both cases store an
                        // empty motto; join_time falls back to 0.0 when it is missing or not
                        // numeric.
                        if (profile3.isNull("motto")) {
                            motto = "";
                        } else {
                            motto = profile3.optString("motto");
                            P2.i_2.e("optString(...)", motto);
                        }
                        ownerView.localMotto = motto;
                        ownerView.joinTime = profile3.optDouble("join_time", 0.0d);
                        ownerView.refreshHeader();
                    }
                }
                break;
        }
    }
}
