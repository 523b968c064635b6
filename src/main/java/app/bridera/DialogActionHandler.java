/*
 * Runs one of fourteen deferred UI and network actions when c() is called. Kind picks the branch,
 * and target, value and extra carry that branch's inputs, each cast to the type the branch needs.
 * Most branches return B2.j_2.a, either directly or by falling out of the switch; kind 12 returns
 * a Boolean instead. Several branches clean up after a dialog or panel, clearing a stored
 * reference only when it still points to this same instance, so a field that already holds another
 * dialog is left intact. Every Throwable leaves through rethrow unwrapped.
 */
package app.bridera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import app.account.AuthSession;
import app.account2.HomeThemeEditor;
import app.account2.SettingsPage;
import app.account3.AccountEditView;
import app.account3.UserCenterView;
import app.imagecrop.BottomSheetDialog;
import app.imagecrop.MediaPickerView;
import app.imagecrop.ViewFactory;
import app.json.JsonBuilder;
import app.lan.UiRunnable;
import app.ledger.task.LedgerActionHandler;
import app.login.BindAccountForm;
import app.login.LoginController;
import app.login.WechatQrLoginPanel;
import app.main.ActionTask;
import app.main.DeferredAction;
import app.main.ThunkSupplier;
import api.ApiClient;
import app.overlay.ClickRouter;
import app.theme.ThemeTokens;
import app.timetable.AccountForm;
import app.timetable.DraftMode;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogActionHandler implements app.function.Clock {
    /**
     * Selects the branch in c(). Values 0 to 12 have their own case, and any other value runs the
     * QR panel cleanup in default.
     */
    public final int kind;
    public final Object target;
    public final Object value;
    public final Object extra;

    public DialogActionHandler(Object target, Object value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final Object c() {
        try {
            switch (this.kind) {
                case 0:
                    // Kind 0 hands the whole address entry to the static submitManualAddress,
                    // passing both fields and the activity.
                    BrideRaActivity.submitManualAddress((EditText) this.target, (EditText) this.value,
                            (BrideRaActivity) this.extra);
                    break;
                case 1: {
                    WechatQrLoginPanel qrLoginPanel = (WechatQrLoginPanel) this.target;
                    LoginController loginController = (LoginController) this.value;
                    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.extra;
                    // The QR panel is cancelled first. loginController.dialog is cleared only if
                    // it is still this exact sheet, compared by identity.
                    qrLoginPanel.cancel();
                    if (loginController.dialog == bottomSheetDialog) {
                        loginController.dialog = null;
                    }
                    return B2.j_2.a;
                }
                case 2: {
                    MediaPickerView mediaPickerView = (MediaPickerView) this.target;
                    BottomSheetDialog bottomSheetDialog2 = (BottomSheetDialog) this.value;
                    P2.r_2 dateHolder = (P2.r_2) this.extra;
                    // The action sheet reference is cleared by identity before the choice is
                    // handled, and no choice is acted on once the picker is closed.
                    if (mediaPickerView.actionSheet == bottomSheetDialog2) {
                        mediaPickerView.actionSheet = null;
                    }
                    if (!mediaPickerView.closed) {
                        Integer selected = (Integer) dateHolder.a;
                        // An unset holder becomes -1, which matches no branch, so nothing starts.
                        // Selections 0, 1 and 2 start capture with the flag pairs (false, false),
                        // (true, false) and (true, true), and 3 opens the recording dialog.
                        int value = selected != null ? selected.intValue() : -1;
                        if (value == 0) {
                            mediaPickerView.startCapture(false, false);
                        } else if (value == 1) {
                            mediaPickerView.startCapture(true, false);
                        } else if (value == 2) {
                            mediaPickerView.startCapture(true, true);
                        } else if (value == 3) {
                            // Builds and shows the audio recording dialog.
                            Activity activity = mediaPickerView.activity;
                            ThemeTokens theme = mediaPickerView.theme;
                            ViewFactory viewFactory = mediaPickerView.viewFactory;
                            if (!mediaPickerView.closed) {
                                Dialog recordDialog = mediaPickerView.pickerSheet;
                                // A recording dialog is built only when none is stored or the
                                // stored one is not showing, so repeated choices do not stack
                                // dialogs.
                                if (recordDialog == null || !recordDialog.isShowing()) {
                                    LinearLayout content = mediaPickerView.createContentLayout();
                                    int topPadding = viewFactory.dp(16);
                                    double spacing = 24;
                                    content.setPadding(0, topPadding, 0, viewFactory.dp(spacing));
                                    TextView timerView = ViewFactory.createText(mediaPickerView.viewFactory, "00:00",
                                            32.0F, theme.textPrimary, false, true, null, 40);
                                    timerView.setLetterSpacing(0.0625F);
                                    // Each built control is also kept in a mediaPickerView field
                                    // (timerView, waveformRow, recordButton, hintView), not only
                                    // in the layout.
                                    mediaPickerView.timerView = timerView;
                                    content.addView(timerView);
                                    LinearLayout waveformRow = new LinearLayout(activity);
                                    // Gravity value 16 is Gravity.CENTER_VERTICAL, and -2 in the
                                    // layout params below is WRAP_CONTENT.
                                    waveformRow.setGravity(16);
                                    mediaPickerView.waveformRow = waveformRow;
                                    LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-2,
                                            viewFactory.dp(42));
                                    rowParams.topMargin = viewFactory.dp(spacing);
                                    rowParams.bottomMargin = viewFactory.dp(spacing);
                                    content.addView(waveformRow, rowParams);
                                    FrameLayout recordButton = new FrameLayout(activity);
                                    recordButton.setContentDescription("\u5f00\u59cb\u5f55\u97f3");
                                    recordButton.setOnClickListener(new ClickRouter(2, mediaPickerView));
                                    mediaPickerView.recordButton = recordButton;
                                    double buttonSize = 72;
                                    content.addView(recordButton, new LinearLayout.LayoutParams(
                                            viewFactory.dp(buttonSize), viewFactory.dp(buttonSize)));
                                    TextView hintView = mediaPickerView.hintView = ViewFactory.createText(
                                            mediaPickerView.viewFactory, "\u8f7b\u89e6\u5f00\u59cb\u5f55\u97f3", 13.0F,
                                            theme.textSecondary, false, false, null, 56);
                                    LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-2, -2);
                                    hintParams.topMargin = viewFactory.dp(12);
                                    content.addView(hintView, hintParams);
                                    // duration is reset to 0 before updateRecordControls runs on
                                    // the newly built controls.
                                    mediaPickerView.duration = 0;
                                    mediaPickerView.updateRecordControls();
                                    BottomSheetDialog dialog = new BottomSheetDialog(mediaPickerView.activity,
                                            mediaPickerView.theme, "\u5f55\u97f3", content, null);
                                    // The sheet is stored as pickerSheet before show(), and the
                                    // showing check above reads it on the next choice.
                                    // ThunkSupplier 11 and DeferredAction 10 are attached as its
                                    // dismiss hooks.
                                    mediaPickerView.pickerSheet = dialog;
                                    dialog.onDismiss = new ThunkSupplier(11, mediaPickerView);
                                    dialog.onDismissStarted = new DeferredAction(mediaPickerView, 10, dialog);
                                    dialog.show();
                                }
                            }
                        }
                    }
                    return B2.j_2.a;
                }
                case 3: {
                    O2.c_2 onTime = (O2.c_2) this.target;
                    P2.p_2 minutes = (P2.p_2) this.value;
                    P2.p_2 seconds = (P2.p_2) this.extra;
                    // Locale.ROOT keeps the digits ASCII whatever the device locale. %02d pads to
                    // at least two digits without truncating, so minutes 3 and seconds 7 give
                    // "03:07", and minutes 125 stays "125".
                    String minutesText = String.format(Locale.ROOT, "%02d",
                            Arrays.copyOf(new Object[]{minutes.a}, 1));
                    onTime.e(minutesText + ":" + String.format(Locale.ROOT, "%02d",
                            Arrays.copyOf(new Object[]{Integer.valueOf(seconds.a)}, 1)));
                    break;
                }
                case 4: {
                    LanActivity lanActivity = (LanActivity) this.target;
                    String nickname = (String) this.value;
                    AlertDialog alertDialog = (AlertDialog) this.extra;
                    int requestCode = LanActivity.REQUEST_CODE;
                    // configure is issued before the snapshot is requested, and the returned
                    // snapshot is posted to uiHandler together with the dialog in ActionTask kind
                    // 12.
                    lanActivity.call(LanActivity.command(new app.core.Pair2("op", "configure"),
                            new app.core.Pair2("nickname", nickname)));
                    JSONObject snapshot = (JSONObject) lanActivity.call(LanActivity.command(new app.core.Pair2("op", "snapshot")));
                    lanActivity.uiHandler.post(new ActionTask(lanActivity, snapshot, alertDialog, 12));
                    break;
                }
                case 5: {
                    LanActivity lanActivity = (LanActivity) this.target;
                    Handler uiHandler = lanActivity.uiHandler;
                    JSONObject peer = (JSONObject) this.value;
                    JSONArray files = (JSONArray) this.extra;
                    int requestCode = LanActivity.REQUEST_CODE;
                    try {
                        app.core.Pair2 op = new app.core.Pair2("op", "send");
                        // getString throws JSONException when the peer has no id, and in that case
                        // nothing is sent.
                        String peerId = peer.getString("id");
                        lanActivity.call(LanActivity.command(op, new app.core.Pair2("peerId", peerId), new app.core.Pair2("files", files)));
                        // UiRunnable 0 is posted only after a send that did not throw. The finally
                        // block posts UiRunnable 1 on every path, after 0 when both run, and a
                        // thrown error still propagates after that post.
                        uiHandler.post(new UiRunnable(lanActivity, 0));
                    } finally {
                        uiHandler.post(new UiRunnable(lanActivity, 1));
                    }
                    break;
                }
                case 6: {
                    ApiClient client = (ApiClient) this.target;
                    LedgerActivity ledgerActivity = (LedgerActivity) this.value;
                    JSONObject body = (JSONObject) this.extra;
                    int requestCode = LedgerActivity.REQUEST_CODE;
                    // The settlement POST goes to the ledger's own path plus "/settlement"; the
                    // two nulls and 24 are passed to ApiClient.request unchanged.
                    String path = ledgerActivity.ledgerPath() + "/settlement";
                    P2.i_2.c(body);
                    ApiClient.request(client, path, "POST", body, null, null, 24);
                    break;
                }
                case 7: {
                    ApiClient client = (ApiClient) this.target;
                    String token = (String) this.value;
                    LedgerActivity ledgerActivity = (LedgerActivity) this.extra;
                    int requestCode = LedgerActivity.REQUEST_CODE;
                    // The join body is built from a single token pair, and the response goes to
                    // LedgerActionHandler kind 7 for the same activity.
                    B2.d_2[] fields = new B2.d_2[]{new B2.d_2("token", token)};
                    ApiClient.request(client, "join", "POST", JsonBuilder.jsonOf(fields), null,
                            new LedgerActionHandler(ledgerActivity, 7), 8);
                    break;
                }
                case 8: {
                    HomeThemeEditor editor = (HomeThemeEditor) this.target;
                    // This is the write that ActivityActionHandler's default branch wraps in a
                    // BackgroundTask and runs on the editor's executor.
                    editor.store.put((String) this.value, this.extra);
                    break;
                }
                case 9: {
                    SettingsPage page = (SettingsPage) this.target;
                    // The same single put as kind 8, applied to a SettingsPage store.
                    page.store.put((String) this.value, this.extra);
                    break;
                }
                case 10: {
                    TimetableImportActivity importActivity = (TimetableImportActivity) this.target;
                    List entries = (List) this.value;
                    String batchId = (String) this.extra;
                    // No confirmation is shown while the import activity is busy. Otherwise the
                    // message includes entries.size(), the negative button only dismisses, and the
                    // positive button passes batchId to DialogClickHandler kind 11.
                    if (!importActivity.busy) {
                        new AlertDialog.Builder(importActivity)
                                .setTitle("\u5220\u9664\u6574\u4efd\u5bfc\u5165\u8bfe\u8868\uff1f")
                                .setMessage("\u5c06\u5220\u9664\u8be5\u6279\u6b21\u5168\u90e8" + entries.size()
                                        + "\u9879\uff0c\u5305\u542b\u5df2\u5355\u72ec\u4fee\u6539\u7684\u4e8b\u9879\u3002\u539f\u6709\u4e8b\u9879\u4e0d\u53d7\u5f71\u54cd\u3002")
                                .setNegativeButton("\u53d6\u6d88", null)
                                .setPositiveButton("\u5220\u9664", new DialogClickHandler(importActivity, 11, batchId))
                                .show();
                    }
                    return B2.j_2.a;
                }
                case 11: {
                    BindAccountForm bindForm = (BindAccountForm) this.target;
                    UserCenterView userCenterView = (UserCenterView) this.value;
                    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.extra;
                    // finished is set and every pending callback and message on the form's handler
                    // is removed (a null token matches all of them) before any reference is
                    // cleared.
                    bindForm.finished = true;
                    bindForm.handler.removeCallbacksAndMessages(null);
                    bindForm.messageView.setText("");
                    AuthSession session = bindForm.accounts;
                    String requestId = bindForm.requestId;
                    // The session's pending token is cleared only when P2.i_2.b(pendingToken,
                    // requestId) holds; otherwise it is left unchanged.
                    if (P2.i_2.b(session.pendingToken, requestId)) {
                        session.pendingToken = null;
                    }
                    if (userCenterView.recoverPanel == bindForm) {
                        userCenterView.recoverPanel = null;
                    }
                    if (userCenterView.dialog == bottomSheetDialog) {
                        userCenterView.dialog = null;
                    }
                    // refresh runs only after the recover panel and dialog references have been
                    // released.
                    userCenterView.refresh();
                    break;
                }
                case 12: {
                    AccountForm accountForm = (AccountForm) this.target;
                    UserCenterView userCenterView = (UserCenterView) this.value;
                    AccountEditView accountEditView = (AccountEditView) this.extra;
                    // Returns true unless the repository is DraftMode.DELETION and pendingTasks
                    // already contains this edit view. DELETION with the view queued gives false,
                    // DELETION without it gives true, and any other mode gives true.
                    return accountForm.repository != DraftMode.DELETION
                            || !userCenterView.pendingTasks.contains(accountEditView);
                }
                default: {
                    WechatQrLoginPanel qrLoginPanel = (WechatQrLoginPanel) this.target;
                    UserCenterView userCenterView = (UserCenterView) this.value;
                    BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) this.extra;
                    // Works like kind 1, except that the QR panel and sheet references cleared by
                    // identity live on userCenterView instead of a LoginController.
                    qrLoginPanel.cancel();
                    if (userCenterView.qrPanel == qrLoginPanel) {
                        userCenterView.qrPanel = null;
                    }
                    if (userCenterView.dialog == bottomSheetDialog) {
                        userCenterView.dialog = null;
                    }
                    return B2.j_2.a;
                }
            }
            return B2.j_2.a;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The same unchecked-cast rethrow as in ActivityActionHandler: the original Throwable leaves
     * c() unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
