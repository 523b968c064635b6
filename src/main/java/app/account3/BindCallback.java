/*
 * Runs an action on a UserCenterView, chosen by the mode value given at construction. Mode 0
 * queues a header refresh through AccountLoadTask mode 1. The other modes first dismiss the
 * owner's dialog if there is one. Mode 1 then starts a TaskRunnable on the worker with the account
 * API and shows a message. Mode 3 routes a message and calls analytics. Mode 2 and the default log
 * a "FeedbackContact" event. Every branch returns B2.j_2.a.
 */
package app.account3;

import app.account2.TaskRunnable;

import app.api.ApiClient;

import app.imagecrop.BottomSheetDialog;

public final class BindCallback implements app.function.Clock {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ UserCenterView owner;

    public BindCallback(UserCenterView owner, int mode) {
        this.$r8$classId = mode;
        this.owner = owner;
    }

    @Override
    public final Object c() {
        int mode = this.$r8$classId;
        UserCenterView ownerView = this.owner;
        switch (mode) {
            case 0:
                // Going through AccountLoadTask mode 1 puts the refresh on the UI thread and skips
                // it once the view is closed.
                ownerView.activity.runOnUiThread(new AccountLoadTask(ownerView, 1));
                break;
            case 1:
                BottomSheetDialog sheet = ownerView.dialog;
                // The dialog field may be null when no sheet is shown; the check lets these modes
                // run either way.
                if (sheet != null) {
                    sheet.dismiss();
                }
                ApiClient apiConfig = ownerView.accountApi;
                ownerView.worker.execute(new TaskRunnable(ownerView, 3, apiConfig));
                ownerView.showMessage("\u5fae\u4fe1\u5df2\u7ed1\u5b9a", "\u4e0b\u6b21\u53ef\u76f4\u63a5\u7528\u5fae\u4fe1\u626b\u7801\u767b\u5f55\u6b64\u8d26\u53f7\u3002");
                break;
            case 2:
                BottomSheetDialog sheet2 = ownerView.dialog;
                if (sheet2 != null) {
                    sheet2.dismiss();
                }
                ownerView.eventLogger.invoke("FeedbackContact");
                break;
            case 3:
                BottomSheetDialog sheet3 = ownerView.dialog;
                if (sheet3 != null) {
                    sheet3.dismiss();
                }
                ownerView.router.invoke("\u5df2\u627e\u56de\u539f\u8d26\u53f7", "\u5fae\u4fe1\u5df2\u7ed1\u5b9a\uff0c\u4e0b\u6b21\u626b\u7801\u5373\u53ef\u767b\u5f55\u539f\u8d26\u53f7\u3002");
                ownerView.analytics.c();
                break;
            default:
                BottomSheetDialog sheet4 = ownerView.dialog;
                if (sheet4 != null) {
                    sheet4.dismiss();
                }
                ownerView.eventLogger.invoke("FeedbackContact");
                break;
        }
        return B2.j_2.a;
    }
}
