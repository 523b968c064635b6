/*
 * Runs one of many small jobs, with kind selecting the branch and target and argument cast to that
 * branch's types. Most cases come in pairs. A worker-side case runs blocking work in a try block,
 * turns any throwable into a wrapped failure with PickerUtils.wrapFailure, and posts the value or
 * failure to a UI-thread runnable. That runnable may be this class again: case 4 feeds case 5, and
 * the default case feeds case 11. The UI-side cases first check that their screen or presenter is
 * still open or active, then clear a busy flag, show a dialog or toast, and re-render.
 */
package app.account2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.account.AuthSession;
import app.account.ItemJsonMapper;
import app.account.ProfileNormalizer;
import app.account.SyncService;
import app.account3.ResultUpdateTask;
import app.account3.UserCenterView;
import app.main.ActionTask;
import app.api.ApiClient2;
import app.util.Intrinsics;
import app.collect.Lists;
import app.collect.TaggedLambda;
import app.store.OaidHolder;
import app.dialogs.CancelListener;
import app.state.AttributionStore;
import app.feedback.FormTextWatcher;
import app.function.Clock;
import app.imagecrop.ViewFactory;
import app.ledger.task.SpinnerVisibilityListener;
import app.membership.MembershipPresenter;
import app.membership.ResultUiTask;
import app.picker2.ActionInboxSync;
import kotlin.Result.Failure;
import app.core.Result;
import kotlin.Unit;
import app.state2.ThemeDraft;
import app.sync.NativeSettingsStore;
import app.theme.ThemeTokens;
import app.timetable.TimetableImportPreview;
import app.timetableui.BatchLoadTask;
import app.timetableui.ImportAction;
import app.timetableui.ImportResultTask;
import app.picker.PickerUtils;
import app.bridera.ThemedTitleBar;
import app.voice.DialogClickListener;
import app.voice.RecordingController;
import app.widget.WidgetSettingsScreen;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    /**
     * Picks the branch in run; values above 12 all fall to the default widget-config save.
     */
    public final int kind;
    /**
     * Owner of the job, cast per case to SettingsPage's task, an activity, a view, a presenter, a
     * recorder or a widget screen.
     */
    public final Object target;
    /**
     * Per-case input: a result to deliver, an account id, a JSON payload, a file list or an import
     * preview.
     */
    public final Object argument;

    public TaskRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object arg = this.argument;
        Object obj = this.target;

        switch (i) {
            case 0: {
                Clock task = (Clock) obj;
                SettingsPage t = (SettingsPage) arg;
                Object value;
                try {
                    // The Clock task does the save work here; whatever it returns or throws is
                    // handed to ResultRunnable kind 1 on the host activity's UI thread.
                    value = task.invoke();
                } catch (Throwable th) {
                    value = PickerUtils.wrapFailure(th);
                }

                ((MainActivity) t.host.activity).runOnUiThread(new ResultRunnable(t, value, 1));
                return;
            }
            case 1: {
                TimetableImportActivity activity = (TimetableImportActivity) obj;
                TimetableImportPreview preview = (TimetableImportPreview) arg;
                Object outcome;
                try {
                    // lastCode is set to the current account id when case 2 builds the screen, so
                    // switching accounts after opening the screen makes this import fail with the
                    // account-switched message instead of writing into the other account.
                    String accountId = activity.lastCode;
                    // the import belongs to the account that opened the screen
                    if (!Intrinsics.areEqual(accountId, activity.viewModel.prefs.currentAccountId())) {
                        throw new IllegalStateException("账号已切换，请重新导入");
                    }
                    outcome = activity.viewModel.repository.importTimetable(preview);
                } catch (Throwable th) {
                    outcome = PickerUtils.wrapFailure(th);
                }
                // Sync scheduling, scheduler refresh and inbox notification happen only after a
                // successful import, but ImportResultTask runs for success and failure alike.
                if (!(outcome instanceof Failure)) {
                    SyncService.scheduleSync(activity.viewModel.fileCleaner);
                    activity.viewModel.scheduler.refresh();
                    activity.viewModel.inboxStore.notifyChanged(null);
                }
                activity.runOnUiThread(new ImportResultTask(activity, outcome, 0));
                return;
            }
            case 2: {
                final TimetableImportActivity activity = (TimetableImportActivity) obj;
                final Object result = arg;

                // A finishing or destroyed activity is skipped entirely, including the failure
                // toast below.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (!(result instanceof Failure)) {
                        // On success the argument is the loaded runtime; it becomes the activity's
                        // viewModel and fixes lastCode for the account check in case 1.
                        ActionInboxSync runtime = (ActionInboxSync) result;
                        activity.viewModel = runtime;
                        activity.lastCode = runtime.prefs.currentAccountId();
                        activity.uiScale = new ViewFactory(activity);

                        JSONObject settings = runtime.legacyPrefs.readSettings();
                        activity.theme = new ThemeTokens(activity, settings);

                        String batchCode = activity.getIntent().getStringExtra("batch");
                        String name = activity.getIntent().getStringExtra("name");
                        if (name == null) {
                            name = "导入课表";
                        }

                        LinearLayout vLinearLayout = new LinearLayout(activity);
                        // Orientation 1 is vertical; the title bar sits above a scroll view that
                        // takes the remaining height.
                        vLinearLayout.setOrientation(1);
                        vLinearLayout.setFitsSystemWindows(true);
                        vLinearLayout.setBackgroundColor(activity.theme.parchment);

                        ThemeTokens themeVal = activity.theme;
                        String titleText = batchCode == null ? "导入课程表" : name;
                        ImportAction cb = new ImportAction(activity, 0);
                        ThemedTitleBar titleBar = new ThemedTitleBar(
                                activity,
                                themeVal,
                                titleText,
                                cb
                        );
                        // Width -1 is MATCH_PARENT and the bar height is 44dp scaled through
                        // uiScale.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                -1,
                                activity.uiScale.dp(44)
                        );
                        vLinearLayout.addView(titleBar, params);

                        LinearLayout bodyNode = new LinearLayout(activity);
                        bodyNode.setOrientation(1);
                        double padding = 20;
                        bodyNode.setPadding(activity.uiScale.dp(padding), activity.uiScale.dp(padding),
                                activity.uiScale.dp(padding), activity.uiScale.dp(32));
                        activity.bodyLayout = bodyNode;

                        ScrollView scrollView = new ScrollView(activity);
                        scrollView.addView(activity.bodyLayout);

                        // Zero height with weight 1 lets the scroll view fill whatever space the
                        // title bar leaves.
                        LinearLayout.LayoutParams scvParams = new LinearLayout.LayoutParams(
                                -1,
                                0,
                                1.0f
                        );
                        vLinearLayout.addView(scrollView, scvParams);

                        activity.setContentView(vLinearLayout);

                        // With a batch extra the manual form is never built; BatchLoadTask kind 1
                        // loads that batch on the app executor, and the title uses the name extra
                        // or its default.
                        if (batchCode != null) {
                            activity.getAppInstance().executor.execute(new BatchLoadTask(activity, batchCode, 1));
                        } else {
                            activity.addText("分享码或链接", 14.0f);
                            (activity.codeInput = activity.addInput("课程表的22位分享码"))
                                    .setContentDescription("课表分享码");
                            activity.addButton("扫描课表二维码", new ImportAction(activity, 1));
                            activity.addButton("选择课表文件", new ImportAction(activity, 4));

                            activity.addText("开学日期", 14.0f);
                            activity.startInput = activity.addInput("分享中缺少日期时填写，例如2026-09-01");

                            activity.addText("导入事项提醒", 14.0f);

                            Spinner spinner = new Spinner(activity);
                            // Three reminder choices are shown in this order, so the selected
                            // index 0–2 maps to them.
                            List remindList = Lists.listOf(new String[]{"不提醒", "准时", "提前15分钟"});
                            ArrayAdapter adapter = new ArrayAdapter(
                                    activity,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    remindList
                            );
                            spinner.setAdapter(adapter);
                            activity.reminderSpinner = spinner;

                            activity.bodyLayout.addView(spinner);

                            activity.addText("导入后可独立修改，不自动跟随原课表更新。", 12.0f);

                            // The error and preview text views start empty and are kept on the
                            // activity for later updates.
                            TextView errorView = activity.addText("", 13.0f);
                            errorView.setTextColor(activity.theme.accent);
                            activity.errorView = errorView;

                            TextView previewView = activity.addText("", 14.0f);
                            activity.previewView = previewView;

                            Button readBtn = activity.addButton(
                                    "预览课表",
                                    new ImportAction(activity, 2)
                            );
                            activity.readButton = readBtn;

                            Button saveBtn = activity.addButton(
                                    "确认导入",
                                    new ImportAction(activity, 3)
                            );
                            // Visibility 8 is GONE, so the confirm-import button starts hidden.
                            saveBtn.setVisibility(8);
                            activity.saveButton = saveBtn;

                            // One watcher instance is shared by both inputs, and the spinner gets
                            // its own listener, so editing either field or changing the reminder
                            // reaches the form logic.
                            final FormTextWatcher watcher = new FormTextWatcher(activity, 2);
                            activity.codeInput.addTextChangedListener(watcher);
                            activity.startInput.addTextChangedListener(watcher);
                            activity.reminderSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(2, activity));
                        }
                    }

                    // Runs after the success branch; a wrapped failure from loading shows a long
                    // toast and finishes the activity.
                    Throwable err = Result.exceptionOrNull(result);
                    if (err != null) {
                        Toast.makeText(activity, "无法读取本地数据，请重试", 1).show();
                        activity.finish();
                    }
                }
                return;
            }
            case 3: {
                UserCenterView view = (UserCenterView) obj;
                app.api.ApiClient client = (app.api.ApiClient) arg;
                Object resolvedValue;
                try {
                    // The request sends view.userName as the token to the account endpoint with
                    // GET and no body; the parsed account or the failure goes to ResultUpdateTask
                    // kind 0.
                    String token = view.userName;
                    Object callResult = app.api.ApiClient.request(client.baseUrl, "/api/v2/auth/wechat/account", "GET", null, token);
                    resolvedValue = app.api.ApiClient.parseAccount(callResult);
                } catch (Throwable t) {
                    resolvedValue = PickerUtils.wrapFailure(t);
                }

                view.activity.runOnUiThread(new ResultUpdateTask(view, resolvedValue, 0));
                return;
            }
            case 4: {
                UserCenterView view = (UserCenterView) obj;
                String accountId = (String) arg;

                Object jobResult;

                boolean changed = false;
                try {
                    AuthSession authSession = view.accounts;

                    // only sign out when the session still belongs to this account
                    if (Intrinsics.areEqual(authSession.tokenStore.currentAccountId(), accountId)) {
                        // a failed server logout does not stop the local sign-out
                        try {
                            authSession.api.send(null, "logout", accountId);
                        } catch (Throwable ignored) {
                            PickerUtils.wrapFailure(ignored);
                        }

                        // resetIfCurrent decides whether anything changed; session state is
                        // cleared only when it reports true, and that boolean is the job result.
                        changed = authSession.tokenStore.resetIfCurrent(ProfileNormalizer.defaultProfile(), accountId);
                        if (changed) {
                            authSession.clearState();
                        }
                    }

                    // If the account no longer matches, changed stays false and case 5 receives
                    // false, so onSignedOut is not called.
                    jobResult = changed;
                } catch (Throwable t) {
                    jobResult = PickerUtils.wrapFailure(t);
                }

                // The boolean or wrapped failure is passed to case 5 of this class on the UI
                // thread.
                view.activity.runOnUiThread(new TaskRunnable(view, 5, jobResult));
                return;
            }
            case 5: {
                UserCenterView view = (UserCenterView) obj;
                Serializable outcome = (Serializable) arg;

                // A closed view ignores the result, so loggingOut stays set and onChanged is not
                // called.
                if (view.closed) return;

                view.loggingOut = false;

                Throwable err = Result.exceptionOrNull(outcome);

                if (err == null) {
                    if ((Boolean) outcome) {
                        // Only a true result, meaning the local session was actually reset,
                        // triggers onSignedOut; onChanged below runs after both success and
                        // failure.
                        view.onSignedOut.get();
                    }
                } else {
                    String message = err.getMessage();
                    view.showMessage("退出失败", message != null ? message : "请稍后重试");
                }
                view.onChanged.get();
                return;
            }
            case 6: {
                MembershipPresenter presenter = (MembershipPresenter) obj;
                JSONObject response = (JSONObject) arg;

                if (!presenter.isActive()) return;

                Object actionResult;
                try {
                    // getString throws when agreement_url is missing, which lands in the catch and
                    // shows the payment-incomplete dialog.
                    String urlStr = response.getString("agreement_url");
                    presenter.uiDispatcher.invoke(urlStr);
                    actionResult = Unit.INSTANCE;
                } catch (Throwable th) {
                    actionResult = PickerUtils.wrapFailure(th);
                }

                Throwable err = Result.exceptionOrNull(actionResult);

                if (err != null) {
                    presenter.showDialog("支付未完成", MembershipPresenter.errorMessage(err, "请稍后重试"));
                }
                return;
            }
            case 7: {
                MembershipPresenter presenter = (MembershipPresenter) obj;
                Serializable outcome = (Serializable) arg;
                if (presenter.isActive()) {
                    // The loading flag is cleared before any dialog; a false result shows nothing,
                    // and renderState runs in every active case.
                    presenter.state.loading = false;

                    Throwable errorVar = Result.exceptionOrNull(outcome);

                    if (errorVar == null) {
                        if ((Boolean) outcome) {
                            presenter.showDialog("开通成功", "会员权益已经到账");
                        }
                    } else {
                        presenter.showDialog("支付未完成", MembershipPresenter.errorMessage(errorVar, "请稍后重试"));
                    }

                    presenter.renderState();
                }
                return;
            }
            case 8: {
                MembershipPresenter presenter = (MembershipPresenter) obj;
                String code = (String) arg;
                Object evalResult;
                try {
                    presenter.requireActive();
                    String accId = presenter.accountId;

                    ApiClient2 apiClient = presenter.apiClient;
                    // The activation code is sent with a fixed android platform field under the
                    // presenter's account id.
                    JSONObject requestBody = new JSONObject().put("code", code).put("platform", "android");
                    Object apiResp = apiClient.call("redeemActivationCode", "POST", requestBody, accId);
                    evalResult = ApiClient2.parseResponse(apiResp);

                    // The second requireActive check comes after the network call, so
                    // planStore.invoke is skipped when that check throws, and the failure goes to
                    // ResultUiTask like any other.
                    presenter.requireActive();
                    presenter.planStore.invoke(accId);
                } catch (Throwable th) {
                    evalResult = PickerUtils.wrapFailure(th);
                }

                presenter.activity.runOnUiThread(new ResultUiTask(presenter, evalResult, 0));
                return;
            }
            case 9: {
                RecordingController recorder = (RecordingController) obj;
                Serializable outcome = (Serializable) arg;

                // An inactive recorder only clears paused; active is left as it was.
                if (!recorder.isActive()) {
                    recorder.paused = false;
                    return;
                }

                Throwable check = Result.exceptionOrNull(outcome);
                if (check == null) {
                    // True means consent is already given, so audio permission is requested;
                    // active is checked again and both flags are reset if the recorder has
                    // stopped.
                    if ((Boolean) outcome) {
                        if (!recorder.isActive()) {
                            recorder.paused = false;
                            recorder.active = false;
                        } else {
                            TaggedLambda actionCallback = new TaggedLambda(16, recorder);
                            recorder.uploader.requestAudioPermission(actionCallback);
                        }
                    } else {
                        // consent dialog before the first recording
                        Dialog existing = recorder.dialog;
                        // Any dialog still showing is dismissed first, so only one consent dialog
                        // exists at a time.
                        if (existing != null) {
                            existing.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(recorder.activity);
                        builder.setTitle("语音处理说明");

                        String content = "录音将经结绳记服务器发送至云端语音识别服务，用于转写并整理为待确认事项草稿；原始录音不长期保存。请勿录入与事项无关的敏感信息。";
                        builder.setMessage(content);

                        DialogClickListener negListener = new DialogClickListener(recorder, 0);
                        builder.setNegativeButton("暂不使用", negListener);

                        DialogClickListener neutralListener = new DialogClickListener(recorder, 1);
                        builder.setNeutralButton("查看隐私政策", neutralListener);

                        DialogClickListener posListener = new DialogClickListener(recorder, 2);
                        builder.setPositiveButton("同意并继续", posListener);

                        // Cancelling the dialog, for example with back, goes to CancelListener 2;
                        // each button has its own DialogClickListener kind.
                        CancelListener onCancel = new CancelListener(2, recorder);
                        recorder.dialog = builder.setOnCancelListener(onCancel).show();
                    }
                    return;
                }

                // A failed consent check resets both flags before showing the error message.
                recorder.paused = false;
                recorder.active = false;

                RecordingController.showMessage(
                        recorder,
                        "无法开始录音",
                        AttributionStore.messageOf(check),
                        null,
                        28
                );
                return;
            }
            case 10: {
                RecordingController recorder = (RecordingController) obj;
                JSONObject event = (JSONObject) arg;

                Object jobOutcome;
                try {
                    // The event is recorded on the current thread, and the outcome is posted with
                    // the same event to the recorder's handler as ActionTask kind 19.
                    recorder.logger.record(event);
                    jobOutcome = Unit.INSTANCE;
                } catch (Throwable t) {
                    jobOutcome = PickerUtils.wrapFailure(t);
                }

                ActionTask runnableWrapper = new ActionTask(recorder, jobOutcome, event, 19);
                recorder.handler.post(runnableWrapper);
                return;
            }
            case 11: {
                WidgetSettingsScreen wss = (WidgetSettingsScreen) obj;
                Object outcome = arg;
                boolean isClosed = wss.closed;
                ThemeDraft stateObj = wss.state;
                if (isClosed) return;

                // Clears saving before reporting so the re-render reflects the finished save.
                stateObj.saving = false;

                Throwable errCheck = Result.exceptionOrNull(outcome);
                if (errCheck == null) {
                    // synced is set only on success, and render runs either way.
                    stateObj.synced = true;
                    String sTitle = "组件已刷新";
                    String sMsg = "样式和内容设置已同步到当前设备的桌面与锁屏组件。";
                    wss.showAlert(sTitle, sMsg);
                } else {
                    String message = errCheck.getMessage();
                    wss.showAlert("保存失败", message != null ? message : "请稍后重试");
                }
                wss.render();
                return;
            }
            case 12: {
                WidgetSettingsScreen screen = (WidgetSettingsScreen) obj;
                List<File> files = (List<File>) arg;

                Object mask;
                try {
                    // Reads the stored widget settings to find the background image in use;
                    // missing background or imageUri falls back to an empty string.
                    JSONObject configJson = ((OaidHolder) screen.theme.prefs).read();

                    JSONObject background = configJson.optJSONObject("background");
                    String picked = null;
                    if (background != null) {
                        picked = background.optString("imageUri");
                    }
                    mask = (picked != null) ? picked : "";
                } catch (Throwable th) {
                    mask = PickerUtils.wrapFailure(th);
                }

                // remove stored background images other than the one in use
                Object maskValue = mask;
                // If reading failed nothing is deleted. Otherwise each file whose file URI differs
                // from imageUri is removed. For example, with a.jpg and b.jpg where imageUri is
                // the URI of b.jpg, only a.jpg goes; with an empty imageUri every file goes.
                if (!(maskValue instanceof Failure)) {
                    // Matches are collected first and deleted in a second loop, so the list is not
                    // changed while it is being read.
                    ArrayList<File> toDelete = new ArrayList<>();
                    for (File file : files) {
                        String fileUri = Uri.fromFile(file).toString();
                        PickerUtils.rethrowIfFailed(maskValue);

                        boolean matches = fileUri.equals(maskValue);
                        if (!matches) {
                            toDelete.add(file);
                        }
                    }

                    for (File del : toDelete) {
                        // The boolean from File.delete is not checked, so a file that cannot be
                        // deleted is left in place without notice.
                        del.delete();
                    }
                }
                return;
            }
            default: {
                WidgetSettingsScreen screen = (WidgetSettingsScreen) obj;
                JSONObject config = (JSONObject) arg;

                Object res;
                try {
                    OaidHolder holder = (OaidHolder) screen.theme.prefs;

                    // The config is mapped into the widget form, stored as JSON text under the
                    // versioned widget key, and then applied to the holder, in that order.
                    JSONObject widgetConfig = ItemJsonMapper.buildWidgetConfig(config);

                    NativeSettingsStore settingsStore = (NativeSettingsStore) holder.settingsStore;
                    String configText = widgetConfig.toString();

                    settingsStore.putValue("tie.widget.config.v3", configText);
                    holder.apply(widgetConfig);

                    res = Unit.INSTANCE;
                } catch (Throwable th) {
                    res = PickerUtils.wrapFailure(th);
                }

                // Unit or the wrapped failure goes to case 11 of this class on the screen's UI
                // thread, which clears saving and shows the result.
                screen.activity.runOnUiThread(new TaskRunnable(screen, 11, res));
                return;
            }
        }
    }
}
