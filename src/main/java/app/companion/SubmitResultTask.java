/*
 * Carries a submission result from a background thread to the UI. Kind 0 runs a task and turns any
 * throwable into a failure value with Failures.wrap. It then posts a kind 1 copy of itself to the
 * presenter activity's UI thread, with the result in the first slot. Kind 1 gives any non-failure
 * value to onValue. Then, unless the presenter is closed, it clears the submitting state and calls
 * onSuccess or shows an error. Any other kind finishes an account edit on UserCenterView, choosing
 * titles and texts by the DraftMode ordinal.
 */
package app.companion;

import app.account3.AccountEditView;
import app.account3.UserCenterView;
import app.base.Failures;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Result.Failure;
import app.outcome.InvalidKindException;
import app.outcome.Outcomes;
import app.timetable.DraftMode;
import app.timetable.AccountForm;
import app.imagecrop.BottomSheetDialog;

import org.json.JSONObject;

public final class SubmitResultTask implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final Object sixth;

    /**
     * The slot types depend on the kind. Kind 0 expects the task, presenter, onSuccess, onValue,
     * error title and fallback message. Kind 1 takes the same slots with the result first. Other
     * kinds use the user center view, edit view, result, form, request and sheet.
     */
    public SubmitResultTask(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
        this.fifth = obj5;
        this.sixth = obj6;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    Function0 task = (Function0) this.first;
                    CheckinPresenter controller = (CheckinPresenter) this.second;
                    Function1 onSuccess = (Function1) this.third;
                    Function1 onValue = (Function1) this.fourth;
                    String errorTitle = (String) this.fifth;
                    String fallbackMessage = (String) this.sixth;
                    Object result;
                    try {
                        result = task.invoke();
                    } catch (Throwable th) {
                        // A failure from the task is kept as a value, so it crosses to the UI
                        // thread instead of being thrown on the worker thread.
                        result = Failures.wrap(th);
                    }
                    // Kind 1 keeps kind 0's slot order but puts the result first, which is where
                    // case 1 reads it.
                    controller.activity.runOnUiThread(new SubmitResultTask(result, controller, onSuccess, onValue, errorTitle, fallbackMessage, 1));
                    break;
                }
                case 1: {
                    CheckinPresenter controller = (CheckinPresenter) this.second;
                    Function1 onSuccess = (Function1) this.third;
                    Function1 onValue = (Function1) this.fourth;
                    String errorTitle = (String) this.fifth;
                    String fallbackMessage = (String) this.sixth;
                    Object result = this.first;
                    // A Failure is never given to onValue, and a null result is skipped as well.
                    Object value = result instanceof Failure ? null : result;
                    if (value != null) {
                        try {
                            onValue.invoke(value);
                        } catch (Throwable th) {
                            // An exception from onValue is wrapped and dropped, so the submitting
                            // state below is still reset.
                            Failures.wrap(th);
                        }
                    }
                    // A closed presenter gets no UI updates, though onValue has already run by
                    // this point.
                    if (!controller.closed) {
                        controller.submitting = false;
                        controller.view.setSubmitting(false);
                        Throwable error = Outcomes.errorOf(result);
                        if (error == null) {
                            onSuccess.invoke(result);
                        } else {
                            String message = error.getMessage();
                            // The error's own message is shown when it has one; otherwise the
                            // fallback message is used.
                            CheckinPresenter.showMessage$default(controller, errorTitle, message != null ? message : fallbackMessage, null, 12);
                        }
                    }
                    break;
                }
                default: {
                    UserCenterView userCenterView = (UserCenterView) this.first;
                    AccountEditView editView = (AccountEditView) this.second;
                    DraftMode editKind = ((AccountForm) this.fourth).mode;
                    JSONObject request = (JSONObject) this.fifth;
                    BottomSheetDialog sheet = (BottomSheetDialog) this.sixth;
                    // The edit view is removed from pendingTasks before the closed check, so this
                    // happens even when the view is closed.
                    userCenterView.pendingTasks.remove(editView);
                    if (!userCenterView.closed) {
                        editView.setBusy(false);
                        Object result = this.third;
                        Throwable error = Outcomes.errorOf(result);
                        if (error != null) {
                            String title;
                            // Titles follow the edit kind's ordinal. Ordinals outside 0 to 4
                            // throw, so a new DraftMode constant needs a case here and in
                            // the success switch below.
                            switch (editKind.ordinal()) {
                                case 0:
                                    title = "保存失败";
                                    break;
                                case 1:
                                case 2:
                                    title = "修改失败";
                                    break;
                                case 3:
                                    title = "绑定失败";
                                    break;
                                case 4:
                                    title = "暂时无法注销";
                                    break;
                                default:
                                    throw new InvalidKindException(0);
                            }
                            String message = error.getMessage();
                            // A null or empty error message is replaced with a generic retry text.
                            if (message == null || message.length() <= 0) {
                                message = "请稍后重试";
                            }
                            userCenterView.showMessage(title, message);
                        } else {
                            JSONObject response = (JSONObject) result;
                            // Only a profile edit copies the motto from the request into the view,
                            // and getString throws if the request lacks "motto".
                            if (editKind == DraftMode.PROFILE) {
                                userCenterView.motto = request.getString("motto");
                            }
                            // The sheet is dismissed only if it is still the view's current
                            // dialog, so a newer dialog opened in the meantime stays open.
                            if (userCenterView.dialog == sheet) {
                                if (sheet != null) {
                                    sheet.dismiss();
                                }
                                userCenterView.dialog = null;
                                userCenterView.editPanel = null;
                            }
                            userCenterView.renderProfile();
                            userCenterView.renderSections();
                            switch (editKind.ordinal()) {
                                case 0:
                                    userCenterView.showMessage("已保存", "资料更新成功");
                                    break;
                                case 1:
                                    userCenterView.showMessage("已修改", "用户名更新成功");
                                    break;
                                case 2:
                                    userCenterView.showMessage("已修改", "密码设置成功");
                                    break;
                                case 3:
                                    userCenterView.showMessage("已绑定", "邮箱绑定成功");
                                    break;
                                case 4:
                                    Object graceDays;
                                    if (response != null) {
                                        Object objOpt = response.opt("grace_days");
                                        // JSON null, false, an empty string and a numeric zero all
                                        // count as absent. So a grace_days of 0 or "" falls back
                                        // to 7 days, while 14 is shown as 14.
                                        if (objOpt == null || objOpt.equals(JSONObject.NULL) || objOpt.equals(Boolean.FALSE) || objOpt.equals("") || ((objOpt instanceof Number) && ((Number) objOpt).doubleValue() == 0.0d)) {
                                            objOpt = null;
                                        }
                                        graceDays = objOpt != null ? objOpt : 7;
                                    } else {
                                        graceDays = 7;
                                    }
                                    userCenterView.router.invoke("注销申请已提交", "账号已退出，将在约 " + graceDays + " 天后完成清理。撤销期内重新验证登录即可恢复。");
                                    // The sign-out callback runs only in this deletion branch,
                                    // after the notice is sent to the router.
                                    userCenterView.onSignedOut.get();
                                    break;
                                default:
                                    throw new InvalidKindException(0);
                            }
                        }
                        // onChanged runs after both success and failure, but only while the view
                        // is open.
                        userCenterView.onChanged.get();
                    }
                    break;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
