/*
 * Maps an integer kind to one UI action on a receiver object and runs it when c() is called. The
 * actions cover the floating overlay menu, the mirror menus, login and SMS requests, feedback,
 * invite sharing and redemption, list paging, home theme and settings pages, account edits, and
 * membership payment or code redemption. c() casts the receiver, read from the inherited field b,
 * to the type its kind expects, so each instance must pair a kind with a receiver of the matching
 * type. Most branches that start work keep one order: check that the owner is still open or active
 * and that no request is in flight, set the in-flight flag, re-render, then queue a task on the
 * owner's executor. Setting the flag first is what rejects a second tap. Any throwable leaves c()
 * through rethrow unchanged.
 */
package app.overlay;

import app.bridera.tasks.CarVideoManager;

import app.timetable.AccountForm;
import app.timetable.AccountValidation;
import app.timetable.AuthValidation;
import app.timetable.DraftMode;
import app.timetable.PhoneForm;

import app.picker.PickerUtils;

import app.belverix.OnBackPressedDispatcher;

import app.sync.SyncState;

import app.login.AuthView;
import app.login.LoginController;
import app.login.LoginTask;

import app.feedback.FeedbackController;
import app.feedback.FeedbackState;
import app.feedback.FeedbackView;

import app.api.FeedbackDraft;

import adb.BackgroundTask;

import app.settings.SettingsOpenListener;

import app.drawer.PopupPanel;

import app.invite.InviteSession;

import app.knots.KnotListPresenter;
import app.knots.KnotListSnapshot;
import app.knots.LoadTask;

import app.account2.AccountController;
import app.account2.HomeThemeEditor;
import app.account2.PlannerCommand;
import app.account2.PlannerTask;
import app.account2.SettingsPage;
import app.account2.SyncResultHandler;
import app.account2.TaskRunnable;

import app.account3.AccountEditView;
import app.account3.SubmitAction;
import app.account3.UserCenterView;

import app.membership.MembershipPresenter;
import app.membership.MembershipState;

import app.main.ActivityContext;

import app.bridera.DialogChoiceListener;
import app.bridera.SettingsDialogListener;
import app.bridera.BrideRaMenuListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.bridera.session.CarConnectionService;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Each instance binds one receiver to one action number. The constructor passes arity, receiver,
 * owner, name, signature and flags to the superclass, and c() reads the inherited field b as the
 * receiver it acts on.
 */
public final class DispatchTask extends P2.g_2 implements app.function.Clock {
    /**
     * Selects the branch in c(). It is final, so an instance always runs the same action. Values 0
     * to 28 have their own branches, and every other value falls into the membership code
     * redemption branch.
     */
    public final int kind;
    /**
     * The first seven arguments go unchanged to the superclass and only kind is kept here. The
     * receiver must be of the type the chosen kind casts to, or c() fails with a
     * ClassCastException.
     */
    public DispatchTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it: the unchecked cast to T
     * satisfies the compiler and the original object propagates unchanged. The RuntimeException
     * return type lets callers write throw rethrow(th) so the branch visibly ends; no value is
     * ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    // Runs the action selected by kind against the bound receiver.
    @Override
    public final Object c() {
        // One try wraps every branch so that checked exceptions leave c() through rethrow without
        // being wrapped, such as a JSONException from new JSONObject(String) or put in kinds 27
        // and 28.
        try {
            int i = this.kind;
            // unit is returned by every kind except 9, which returns the sync state's snapshot
            // instead.
            B2.j_2 unit = B2.j_2.a;
            Object obj = this.b;
            switch (i) {
                case 0: {
                    OverlayController overlayController = (OverlayController) obj;
                    final CarConnectionService carConnectionService = overlayController.service;
                    // Kind 0 toggles the overlay menu. A non-null panel means the menu is showing,
                    // so the same action removes it; otherwise a new menu is built.
                    if (overlayController.panel != null) {
                        overlayController.removeMenu();
                    } else {
                        View view = overlayController.overlayView;
                        // The menu is built only when the overlay view is a FrameLayout. For any
                        // other view, or a null one, the call does nothing.
                        FrameLayout frameLayout = view instanceof FrameLayout ? (FrameLayout) view : null;
                        if (frameLayout != null) {
                            LinearLayout linearLayout = new LinearLayout(carConnectionService);
                            // Orientation 1 is LinearLayout.VERTICAL, so the entries stack top to
                            // bottom.
                            linearLayout.setOrientation(1);
                            linearLayout.setContentDescription("悬浮投屏更多菜单");
                            GradientDrawable gradientDrawable = new GradientDrawable();
                            gradientDrawable.setColor(-218103809);
                            // Every size is given in dp and converted to pixels through
                            // PickerUtils.dpToPixelsInt, with the service as the context.
                            gradientDrawable.setCornerRadius(PickerUtils.dpToPixelsInt(carConnectionService, 12));
                            gradientDrawable.setStroke(PickerUtils.dpToPixelsInt(carConnectionService, 1), 578192273);
                            linearLayout.setBackground(gradientDrawable);
                            linearLayout.setElevation(PickerUtils.dpToPixelsInt(carConnectionService, 6));
                            linearLayout.setPadding(PickerUtils.dpToPixelsInt(carConnectionService, 6), PickerUtils.dpToPixelsInt(carConnectionService, 4), PickerUtils.dpToPixelsInt(carConnectionService, 6), PickerUtils.dpToPixelsInt(carConnectionService, 4));
                            // Three entries get ActionTask kinds 4, 5 and 6 on the same
                            // controller. The expand entry reuses the controller's toggleAction
                            // field, so it runs whatever action that field holds.
                            OverlayController.addMenuItem(overlayController, linearLayout, "recent", "最近任务", new ActionTask(overlayController, 4));
                            OverlayController.addMenuItem(overlayController, linearLayout, "minimize", "收起为浮标", new ActionTask(overlayController, 5));
                            OverlayController.addMenuItem(overlayController, linearLayout, "expand", "返回完整投屏", overlayController.toggleAction);
                            // A thin divider separates the navigation entries from the hide entry,
                            // with 3 dp of space above and below it.
                            View divider = new View(carConnectionService);
                            divider.setBackgroundColor(410420113);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, PickerUtils.dpToPixelsInt(carConnectionService, 1));
                            layoutParams.topMargin = PickerUtils.dpToPixelsInt(carConnectionService, 3);
                            layoutParams.bottomMargin = PickerUtils.dpToPixelsInt(carConnectionService, 3);
                            linearLayout.addView(divider, layoutParams);
                            OverlayController.addMenuItem(overlayController, linearLayout, "close", "隐藏悬浮窗", new ActionTask(overlayController, 6));
                            // panel is set before the view is attached, and that non-null field is
                            // what sends the next call into the removal branch.
                            overlayController.panel = linearLayout;
                            // The width is the smaller of 220 dp and the frame width minus 16 dp,
                            // so the panel fits narrow overlays. A 300 dp frame gives min(220,
                            // 284) = 220 dp, and a 200 dp frame gives 184 dp. The bottom and right
                            // margins keep the panel off the frame edges.
                            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(Math.min(PickerUtils.dpToPixelsInt(carConnectionService, 220), frameLayout.getWidth() - PickerUtils.dpToPixelsInt(carConnectionService, 16)), -2, 8388693);
                            panelParams.bottomMargin = PickerUtils.dpToPixelsInt(carConnectionService, 34);
                            panelParams.rightMargin = PickerUtils.dpToPixelsInt(carConnectionService, 8);
                            frameLayout.addView(linearLayout, panelParams);
                        }
                    }
                    return unit;
                }
                case 1: {
                    // Kind 1 calls returnToReceiver2 on the connection service.
                    final CarConnectionService service = (CarConnectionService) obj;
                    final int flags = CarConnectionService.DEFAULT_FLAGS;
                    service.returnToReceiver2();
                    return unit;
                }
                // Kind 2 refreshes the video manager's state.
                case 2:
                    ((CarVideoManager) obj).refreshState();
                    return unit;
                case 3: {
                    // Kind 3 shows the Lite mirror menu, but only when the activity has a server
                    // state; with none, nothing is shown.
                    final BrideRaActivity activity = (BrideRaActivity) obj;
                    List<String> pinned = BrideRaActivity.pinnedPackages;
                    final CarVideoManager serverState = activity.getServerState();
                    if (serverState != null) {
                        final MirrorSession keyRelay = serverState.keyRelay;
                        // The first label follows the key relay. A pending toggle wins; next, a
                        // phone screen that is off or a failed relay offers to light the screen;
                        // otherwise it offers to turn the screen off without locking. The second
                        // entry shows the label of the steering wheel key mode.
                        ArrayList menuItems = C2.p_2.a0(new String[]{keyRelay.pendingToggle ? "正在切换手机显示…" : (keyRelay.phoneScreenOff || keyRelay.failed) ? "点亮手机屏幕" : "关闭手机屏幕（不锁屏）", "方向盘按键 · ".concat(keyRelay.readMode().label), "重试镜像", "断开连接并选择模式"});
                        // The wireless setup entry is added only when ready is set, and it shifts
                        // every later entry down by one.
                        if (serverState.ready) {
                            menuItems.add("初始化无线");
                        }
                        // The label for the floating stash entry flips on the
                        // lite-floating-enabled preference, which reads false when it is unset.
                        menuItems.add(activity.getPrefs().getBoolean("lite-floating-enabled", false) ? "关闭收纳投屏" : "开启收纳投屏");
                        menuItems.add("声音说明");
                        // DialogChoiceListener receives the same list that was shown, along with
                        // the server state, so it has the exact entries in display order.
                        new AlertDialog.Builder(activity).setTitle("Lite 镜像").setItems((CharSequence[]) menuItems.toArray(new String[0]), new DialogChoiceListener(activity, serverState, menuItems)).setNegativeButton("取消", null).show();
                    }
                    return unit;
                }
                case 4: {
                    // Kind 4 opens the screen-off dialog.
                    final BrideRaActivity activity = (BrideRaActivity) obj;
                    List<String> pinned = BrideRaActivity.pinnedPackages;
                    activity.showScreenOffDialog();
                    return unit;
                }
                case 5: {
                    final BrideRaActivity activity = (BrideRaActivity) obj;
                    List<String> pinned = BrideRaActivity.pinnedPackages;
                    final CarVideoManager serverState = activity.getServerState();
                    // Kind 5 stashes the Lite mirror into a floating view. It needs a connected
                    // server state and a state in Lite mode, and does nothing otherwise.
                    if (serverState != null && serverState.isConnected()) {
                        CarVideoManager currentState = activity.getServerState();
                        if (currentState != null && currentState.isLiteMode()) {
                            // Drawing over other apps needs the system overlay permission. Without
                            // it, an explanation dialog offers to open the system settings through
                            // SettingsDialogListener, and declining leaves full-screen mirroring
                            // usable.
                            if (Settings.canDrawOverlays(activity)) {
                                activity.stashLiteToFloating();
                            } else {
                                new AlertDialog.Builder(activity).setTitle("允许悬浮投屏").setMessage("收纳后会在屏幕边缘显示浮标，点击可展开手机投屏，"
                                        + "同时继续使用结绳记和其他应用。需要在系统设置中允许显示在其他应用上层；不授权仍可正常使用完整投屏。")
                                        .setNegativeButton("暂不允许", null)
                                        .setPositiveButton("前往授权", new SettingsDialogListener(activity, 0)).show();
                            }
                        }
                    }
                    return unit;
                }
                case 6: {
                    final BrideRaActivity activity = (BrideRaActivity) obj;
                    List<String> pinned = BrideRaActivity.pinnedPackages;
                    CarVideoManager serverState = activity.getServerState();
                    // Kind 6 builds the connection settings menu when a server state exists.
                    if (serverState != null) {
                        // Several labels reflect the current state: the quality preset label; the
                        // focus mode, which while active offers to end Bluetooth voice and
                        // otherwise shows the screen tracker entry; and wasPlaying, which picks
                        // between lighting the phone and turning its screen off.
                        ArrayList items = C2.p_2.a0(new String[]{"分屏布局", "桌面壁纸", "画质 · ".concat(serverState.qualityPreset.label), serverState.focusMode.active ? "结束蓝牙语音，恢复媒体声音" : serverState.screenTracker.entry.label, serverState.wasPlaying ? "点亮手机" : "手机熄屏", "悬浮返回与预览", "暂时离开", "断开连接", "窗口操作 · 返回按钮"});
                        items.add("蓝牙语音 · " + serverState.focusMode.label);
                        if (serverState.ready) {
                            items.add("初始化无线");
                        }
                        // Both indexes are taken after the optional entry is added, so they point
                        // at the right rows. With ready set there are 11 entries before them,
                        // giving 11 and 12; without it they are 10 and 11. BrideRaMenuListener
                        // receives both indexes.
                        int ratioIndex = items.size();
                        items.add("修复当前应用的显示比例");
                        int statusIndex = items.size();
                        items.add("当前窗口显示状态");
                        new AlertDialog.Builder(activity).setTitle("互联设置").setItems((CharSequence[]) items.toArray(new String[0]), new BrideRaMenuListener(statusIndex, serverState, activity, ratioIndex)).setNegativeButton("关闭", null).show();
                    }
                    return unit;
                }
                // Kinds 7 and 8 both make the back dispatcher recompute its enabled callbacks.
                case 7:
                    ((OnBackPressedDispatcher) obj).updateEnabledCallbacks();
                    return unit;
                case 8:
                    ((OnBackPressedDispatcher) obj).updateEnabledCallbacks();
                    return unit;
                // Kind 9 is the only kind that returns a value other than unit: the sync state's
                // snapshot.
                case 9:
                    return ((SyncState) obj).snapshot();
                case 10: {
                    final LoginController loginController = (LoginController) obj;
                    PhoneForm phoneForm = loginController.wechatPrefs;
                    // Kind 10 submits the login or registration form. It is ignored while the
                    // controller is closed, while a request is already sending, or while pendingQr
                    // is set.
                    if (!loginController.closed && !loginController.sending && loginController.pendingQr == null) {
                        AuthValidation authValidation = null;
                        // The checks depend on the form mode (registration, mobile, or anything
                        // else), and the first failure stops validation.
                        if (phoneForm.registering) {
                            // The registration account is lowercased with Locale.ROOT before
                            // matching, so it must be a letter followed by 2 to 15 lowercase
                            // letters, digits or underscores, 3 to 16 characters in all. "Alice_1"
                            // passes as "alice_1", while "1alice" and "ab" fail.
                            Pattern pattern = Pattern.compile("^[a-z][a-z0-9_]{2,15}$");
                            P2.i_2.e("compile(...)", pattern);
                            String account = p2.a_2.K(phoneForm.account);
                            Locale locale = Locale.ROOT;
                            P2.i_2.e("ROOT", locale);
                            String lowerCase = account.toLowerCase(locale);
                            P2.i_2.e("toLowerCase(...)", lowerCase);
                            if (!pattern.matcher(lowerCase).matches()) {
                                authValidation = new AuthValidation("账号格式有误", "请使用字母开头的 3-16 位字母、数字或下划线");
                            } else {
                                int length = phoneForm.password.length();
                                // Passwords of length 6 through 32 are accepted, so 5 and 33 fail
                                // while 6 and 32 pass. The confirmation must then equal the
                                // password.
                                if (6 > length || length >= 33) {
                                    authValidation = new AuthValidation("密码格式有误", "密码长度需要为 6-32 位");
                                } else if (!P2.i_2.b(phoneForm.password, phoneForm.confirmPassword)) {
                                    authValidation = new AuthValidation("密码不一致", "请确认两次输入的密码一致");
                                }
                            }
                        } else if (P2.i_2.b(phoneForm.mode, "mobile")) {
                            // Mobile mode first runs the form's own phone check. Only when that
                            // passes does it require the SMS code to be exactly six digits 0 to 9.
                            authValidation = phoneForm.validatePhone();
                            if (authValidation == null) {
                                Pattern codePattern = Pattern.compile("^[0-9]{6}$");
                                P2.i_2.e("compile(...)", codePattern);
                                if (!codePattern.matcher(phoneForm.smsCode).matches()) {
                                    authValidation = new AuthValidation("验证码有误", "请输入 6 位短信验证码");
                                }
                            }
                        } else if (p2.a_2.K(phoneForm.account).length() == 0 || phoneForm.password.length() == 0) {
                            authValidation = new AuthValidation("信息不完整", "请输入账号和密码");
                        }
                        // A failed check is shown as a message with its title and text, and
                        // nothing is sent.
                        if (authValidation != null) {
                            loginController.showMessage(authValidation.title, authValidation.message);
                        } else {
                            final boolean register = phoneForm.registering;
                            final String method = phoneForm.mode;
                            // Registration sends the lowercased account, the same form that was
                            // validated; login sends the account unlowered. displayName comes from
                            // inviteCode when registering and from the controller's account
                            // otherwise.
                            final String accountName = register ? p2.a_2.K(phoneForm.account).toLowerCase(Locale.ROOT) : p2.a_2.K(phoneForm.account);
                            final String password = phoneForm.password;
                            final String phone = phoneForm.phone;
                            final String smsCode = phoneForm.smsCode;
                            final String displayName = register ? p2.a_2.K(phoneForm.inviteCode) : loginController.account;
                            // sending is set and the view marked busy before LoginTask is queued,
                            // so a second tap hits the sending guard above until the flag is
                            // cleared.
                            loginController.sending = true;
                            loginController.loginView.setBusy(true);
                            loginController.worker.execute(new LoginTask(loginController, register, accountName, password, displayName, method, phone, smsCode));
                        }
                    }
                    return unit;
                }
                case 11: {
                    final LoginController loginController = (LoginController) obj;
                    final PhoneForm phoneForm = loginController.wechatPrefs;
                    // Kind 11 requests an SMS code. It runs only while the controller is open, and
                    // only after the phone passes validatePhone, with smsMode false and no
                    // countdown remaining.
                    if (!loginController.closed) {
                        AuthValidation validation = phoneForm.validatePhone();
                        if (validation != null) {
                            loginController.showMessage(validation.title, validation.message);
                        } else if (!loginController.smsMode && loginController.countdown <= 0) {
                            final String phone = phoneForm.phone;
                            // smsMode is set and the view refreshed with codeSending and the
                            // current countdown before the request is queued, so repeated taps
                            // fail the guard. BackgroundTask kind 11 carries the phone number.
                            loginController.smsMode = true;
                            AuthView authView = loginController.loginView;
                            authView.codeSending = true;
                            authView.countdown = loginController.countdown;
                            authView.refreshState();
                            loginController.worker.execute(new BackgroundTask(loginController, 11, phone));
                        }
                    }
                    return unit;
                }
                case 12: {
                    // Kinds 12 and 13 both call loadFeedback, passing 2 and 1 respectively.
                    final FeedbackController feedbackController = (FeedbackController) obj;
                    FeedbackController.loadFeedback(feedbackController, 2);
                    return unit;
                }
                case 13: {
                    final FeedbackController feedbackController = (FeedbackController) obj;
                    FeedbackController.loadFeedback(feedbackController, 1);
                    return unit;
                }
                case 14: {
                    final FeedbackController feedbackController = (FeedbackController) obj;
                    final FeedbackView feedbackView = feedbackController.view;
                    final FeedbackState feedbackState = feedbackController.state;
                    // Kind 14 submits feedback, only while the controller is active and hasMore is
                    // false; in this branch hasMore serves as the in-flight flag.
                    if (feedbackController.isActive() && !feedbackState.hasMore) {
                        String title = feedbackState.title;
                        String content = feedbackState.content;
                        P2.i_2.f("title", title);
                        P2.i_2.f("content", content);
                        // lengthHint receives the text, a message for empty input, a minimum
                        // length (4 for the title, 10 for the content) and a message for text that
                        // is too short. An empty result counts as valid.
                        String titleError = PickerUtils.lengthHint(title, "请填写反馈标题", 4, "标题还需补充");
                        String contentError = PickerUtils.lengthHint(content, "请填写详细说明", 10, "详细说明还需补充");
                        P2.i_2.f("titleError", titleError);
                        P2.i_2.f("contentError", contentError);
                        // When both checks pass, the draft is built and hasMore is set before
                        // BackgroundTask kind 18 is queued, which blocks repeat submissions.
                        if (titleError.length() == 0 && contentError.length() == 0) {
                            final FeedbackDraft feedbackDraft = new FeedbackDraft(p2.a_2.K(feedbackState.title), p2.a_2.K(feedbackState.content), feedbackState.category);
                            feedbackState.hasMore = true;
                            feedbackView.updateFormErrors();
                            feedbackController.executor.execute(new BackgroundTask(feedbackController, 18, feedbackDraft));
                        } else {
                            // On failure, submitting is set so the view shows its errors. The
                            // dialog shows the title error if there is one and the content error
                            // otherwise, so a valid title with short content reports only the
                            // content.
                            feedbackState.submitting = true;
                            feedbackView.updateFormErrors();
                            feedbackController.showDialog("请完善反馈", titleError.length() == 0 ? contentError : titleError, "确定", null);
                        }
                    }
                    return unit;
                }
                // Kind 15 dismisses the popup panel.
                case 15:
                    ((PopupPanel) obj).dismissPanel();
                    return unit;
                case 16: {
                    InviteSession inviteSession = (InviteSession) obj;
                    JSONObject invite = inviteSession.boundInvite;
                    // Kind 16 shares the bound invite, only when one exists and the session is
                    // active. The message embeds invite_code and ends with share_url, and the URL
                    // is also passed separately as the last argument to the share dispatcher.
                    if (invite != null && inviteSession.isActive()) {
                        String shareUrl = invite.optString("share_url");
                        O2.f_2 shareAction = inviteSession.dispatcher;
                        String inviteCode = invite.optString("invite_code");
                        StringBuilder message = new StringBuilder("我在用「结绳记」管理待办与纪念日，填写邀请码 ");
                        message.append(inviteCode);
                        message.append(" 和我一起");
                        message.append("结绳记录吧：");
                        message.append(shareUrl);
                        P2.i_2.c(shareUrl);
                        shareAction.invoke("邀请好友使用结绳记", message.toString(), shareUrl);
                    }
                    return unit;
                }
                // Kind 17 redeems a typed invite code, and BackgroundTask kind 20 carries that
                // code.
                case 17: {
                    final InviteSession inviteSession = (InviteSession) obj;
                    String code = p2.a_2.K(inviteSession.view.getCodeInput().getText().toString());
                    // Blank codes are ignored. busy is set before rendering and queuing, so the
                    // button cannot start a second redemption.
                    if (inviteSession.isActive() && !inviteSession.busy && code.length() != 0) {
                        inviteSession.busy = true;
                        inviteSession.render();
                        inviteSession.executor.execute(new BackgroundTask(inviteSession, 20, code));
                    }
                    return unit;
                }
                case 18: {
                    KnotListPresenter knotListPresenter = (KnotListPresenter) obj;
                    // Kind 18 reloads the list unless the presenter is closed. The snapshot is
                    // replaced with a copy from KnotListSnapshot.copy before load() runs, so load
                    // sees the replaced snapshot.
                    if (!knotListPresenter.closed) {
                        knotListPresenter.snapshot = KnotListSnapshot.copy(knotListPresenter.snapshot, null, 0, 0, null, false, true, false, null, null, 991);
                        knotListPresenter.load();
                    }
                    return unit;
                }
                case 19: {
                    KnotListPresenter knotListPresenter = (KnotListPresenter) obj;
                    // Kind 19 fetches the next page only when the presenter is open, nothing is
                    // loading, loading more or refreshing, and the snapshot reports more pages.
                    if (!knotListPresenter.closed && !knotListPresenter.snapshot.loading && !knotListPresenter.snapshot.loadingMore && !knotListPresenter.snapshot.refreshing && knotListPresenter.snapshot.hasMore()) {
                        // The generation, search text and page are captured before the snapshot is
                        // replaced. With page 2 loaded, LoadTask asks for page 3 using the current
                        // search text and generation.
                        final int generation = knotListPresenter.generation;
                        final String searchText = knotListPresenter.searchText;
                        final KnotListSnapshot knotListSnapshot = knotListPresenter.snapshot;
                        final int nextPage = knotListSnapshot.page + 1;
                        // The replaced snapshot is published before LoadTask is queued on the
                        // executor.
                        knotListPresenter.snapshot = KnotListSnapshot.copy(knotListPresenter.snapshot, null, 0, 0, null, false, false, true, null, null, 959);
                        knotListPresenter.publish();
                        knotListPresenter.executor.execute(new LoadTask(knotListPresenter, nextPage, searchText, generation));
                    }
                    return unit;
                }
                case 20: {
                    AccountController accountController = (AccountController) obj;
                    // Acts only while the controller is open and no reset is pending. A null or
                    // empty user id then resets local state and reports sign-out.
                    if (!accountController.resetPending && !accountController.closed) {
                        // The store is read each time the action runs, so a sign-out made
                        // elsewhere is detected here.
                        String userId = accountController.accountStore.currentUser();
                        if (userId == null || userId.length() == 0) {
                            accountController.reset();
                            accountController.host.openHome();
                        }
                    }
                    return unit;
                }
                case 21: {
                    final HomeThemeEditor homeThemeEditor = (HomeThemeEditor) obj;
                    // Kind 21 opens the image picker for the home theme. picking blocks a second
                    // picker and is set, and the page rebuilt, before pickImages is called;
                    // SyncResultHandler kind 1 receives the result.
                    if (!homeThemeEditor.closed && !homeThemeEditor.picking) {
                        homeThemeEditor.picking = true;
                        homeThemeEditor.buildPage();
                        homeThemeEditor.navigator.pickImages(1, true, 80, new SyncResultHandler(homeThemeEditor, 1));
                    }
                    return unit;
                }
                case 22: {
                    final HomeThemeEditor homeThemeEditor = (HomeThemeEditor) obj;
                    if (!homeThemeEditor.closed) {
                        // Kind 22 asks whether to restore the default home style. Any dialog
                        // already held is dismissed first, so only one stays open and the field
                        // refers to the visible one.
                        Dialog dialog = homeThemeEditor.dialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The positive button runs SettingsOpenListener kind 8, and cancel does
                        // nothing. The message states that only home personalisation is reset.
                        homeThemeEditor.dialog = new AlertDialog.Builder(homeThemeEditor.activity).setTitle("恢复主页默认样式").setMessage("仅重置主页个性化，不会影响事项与其他设置。").setNegativeButton("取消", null).setPositiveButton("恢复", new SettingsOpenListener(8, homeThemeEditor)).show();
                    }
                    return unit;
                }
                case 23: {
                    final MainActivity mainActivity = ((ActivityContext) obj).activity;
                    // Kind 23 refreshes the home view while the activity is not suspended and the
                    // view is attached to a window; a detached view is skipped. A null home field
                    // ends in a throw instead of a refresh.
                    if (!mainActivity.suspended) {
                        View home = mainActivity.home;
                        if (home != null) {
                            if (home.isAttachedToWindow()) {
                                mainActivity.refreshHome();
                            }
                        } else {
                            P2.i_2.j("home");
                            throw null;
                        }
                    }
                    return unit;
                }
                case 24: {
                    final SettingsPage settingsPage = (SettingsPage) obj;
                    settingsPage.getClass();
                    // Kind 24 asks before restoring all settings to their defaults, and hands
                    // PlannerCommand kind 3 to the confirmation dialog.
                    settingsPage.showConfirmDialog(new PlannerCommand(settingsPage, 3), "恢复默认设置", "确定要将所有设置恢复为默认值吗？此操作不可撤销。", "取消", "恢复默认");
                    return unit;
                }
                case 25: {
                    final SettingsPage settingsPage = (SettingsPage) obj;
                    // Kind 25 shows the VIP dialog to non-VIP users. VIP users instead send an
                    // empty JSON object to the web page under HomeCustomization.
                    if (!settingsPage.isVip()) {
                        settingsPage.showVipDialog();
                    } else {
                        settingsPage.sendToWeb(new JSONObject(), "HomeCustomization");
                    }
                    return unit;
                }
                case 26: {
                    final SettingsPage settingsPage = (SettingsPage) obj;
                    // Kind 26 starts a download at most once at a time: downloading is set and the
                    // page rebuilt before PlannerTask kind 1 is queued on the network worker.
                    if (!settingsPage.closed && !settingsPage.downloading) {
                        settingsPage.downloading = true;
                        settingsPage.rebuildPage();
                        settingsPage.networkWorker.execute(new PlannerTask(settingsPage, 1));
                    }
                    return unit;
                }
                case 27: {
                    final UserCenterView userCenterView = (UserCenterView) obj;
                    final AccountEditView accountEditView = userCenterView.editPanel;
                    // Kind 27 submits the account edit panel, only if a panel exists, the view is
                    // open and that panel is not already in pendingTasks.
                    if (accountEditView != null && !userCenterView.closed && !userCenterView.pendingTasks.contains(accountEditView)) {
                        final AccountForm draft = accountEditView.getDraft();
                        AccountValidation accountValidation = null;
                        // The draft's repository ordinal picks which fields are checked, and the
                        // first failure in a case wins.
                        switch (draft.repository.ordinal()) {
                            // Ordinal 0 needs a non-empty email after p2.a_2.K, and ordinal 1
                            // needs a non-empty avatarUrl.
                            case 0:
                                if (p2.a_2.K(draft.email).length() == 0) {
                                    accountValidation = new AccountValidation("提示", "昵称不能为空");
                                    break;
                                }
                                break;
                            case 1:
                                if (p2.a_2.K(draft.avatarUrl).length() == 0) {
                                    accountValidation = new AccountValidation("提示", "用户名不能为空");
                                    break;
                                }
                                break;
                            // Ordinal 2 needs a region of at least six characters that equals
                            // website. "abc12" fails on length, and "abc123" with website "abc124"
                            // fails on the mismatch.
                            case 2:
                                if (draft.region.length() < 6) {
                                    accountValidation = new AccountValidation("提示", "新密码至少 6 位");
                                    break;
                                } else if (!P2.i_2.b(draft.region, draft.website)) {
                                    accountValidation = new AccountValidation("提示", "两次输入的密码不一致");
                                    break;
                                }
                                break;
                            // Ordinal 3 checks phoneNumber against AccountForm.emailPattern.
                            case 3:
                                if (!AccountForm.emailPattern.matches(p2.a_2.K(draft.phoneNumber))) {
                                    accountValidation = new AccountValidation("提示", "请输入有效的邮箱地址");
                                    break;
                                }
                                break;
                            // Ordinal 4 requires selected to be set, then a non-empty
                            // verificationCode, then a website that, after p2.a_2.K, equals the
                            // exact confirmation phrase.
                            case 4:
                                if (!draft.selected) {
                                    accountValidation = new AccountValidation("请确认后果", "请先确认你已了解账号注销后的数据处理方式。");
                                    break;
                                } else if (p2.a_2.K(draft.verificationCode).length() == 0) {
                                    accountValidation = new AccountValidation("请输入账号", "请输入当前用户名或手机号进行身份确认。");
                                    break;
                                } else if (!P2.i_2.b(p2.a_2.K(draft.website), "永久注销")) {
                                    accountValidation = new AccountValidation("确认文字不正确", "请输入“永久注销”。");
                                    break;
                                }
                                break;
                            // Any other ordinal throws B2.b_2.
                            default:
                                throw new B2.b_2(0);
                        }
                        if (accountValidation != null) {
                            userCenterView.showMessage(accountValidation.title, accountValidation.message);
                        } else {
                            // A valid draft is still refused when the stored current user no
                            // longer matches userName, so an edit started under one login is not
                            // applied to another.
                            final String currentUser = userCenterView.profileStore.currentUser();
                            if (!P2.i_2.b(currentUser, userCenterView.userName)) {
                                userCenterView.showMessage("修改失败", "登录状态已变化，请重试");
                            } else {
                                // The profile maps nickname, motto, gender and birthday from
                                // email, password, selectedIndex and nickname. All of these are
                                // captured with the other fields into SubmitAction before anything
                                // is sent.
                                final JSONObject profile = new JSONObject().put("nickname", p2.a_2.K(draft.email)).put("motto", p2.a_2.K(draft.password)).put("gender", draft.selectedIndex).put("birthday", p2.a_2.K(draft.nickname));
                                final String avatarUrl = p2.a_2.K(draft.avatarUrl);
                                final String phoneNumber = p2.a_2.K(draft.phoneNumber);
                                final String bio = draft.bio;
                                // An empty bio is passed on as null.
                                final String bioOrNull = bio.length() > 0 ? bio : null;
                                final String region = draft.region;
                                final String website = draft.website;
                                final String verificationCode = p2.a_2.K(draft.verificationCode);
                                final String trimmedWebsite = p2.a_2.K(draft.website);
                                final app.imagecrop.BottomSheetDialog sheet = userCenterView.dialog;
                                SubmitAction submitAction = new SubmitAction(draft, sheet, currentUser, avatarUrl, region, website, bioOrNull, phoneNumber, verificationCode, trimmedWebsite, profile, userCenterView, accountEditView);
                                // Deletion goes through a final confirmation dialog that holds
                                // submitAction, while every other mode calls submitAction.c() at
                                // once.
                                if (draft.repository == DraftMode.DELETION) {
                                    userCenterView.showConfirm(submitAction, "最后确认", "提交后当前账号将在所有设备立即失效。7 天撤销期内再次验证登录可恢复账号；撤销期结束后，云端个人数据将不可恢复。", "暂不注销", "确认永久注销");
                                } else {
                                    submitAction.c();
                                }
                            }
                        }
                    }
                    return unit;
                }
                case 28: {
                    final MembershipPresenter membershipPresenter = (MembershipPresenter) obj;
                    MembershipState membershipState = membershipPresenter.state;
                    JSONObject selectedPlan = membershipState.selectedPlan();
                    // Kind 28 starts a payment only when a plan and a method are selected, the
                    // presenter is active and no payment is already running.
                    if (selectedPlan != null) {
                        // The plan is copied by serialising and parsing it, so the task receives
                        // its own JSONObject, unaffected by later changes to the state's plan.
                        JSONObject planCopy = new JSONObject(selectedPlan.toString());
                        String method = membershipState.selectedMethod;
                        if (method != null && membershipPresenter.isActive() && !membershipState.paying) {
                            // Without agreement, a dialog asks the user to accept the membership
                            // agreement, and nothing else changes.
                            if (!membershipState.agreed) {
                                membershipPresenter.showDialog("请先阅读协议", "请勾选同意《会员服务协议》");
                            } else {
                                // paying is set and rendered before app.main.ActionTask kind 18 is
                                // queued, so repeated taps fail the guard above.
                                membershipState.paying = true;
                                membershipPresenter.renderState();
                                membershipPresenter.executor.execute(new app.main.ActionTask(membershipPresenter, planCopy, method, 18));
                            }
                        }
                    }
                    return unit;
                }
                default: {
                    MembershipPresenter membershipPresenter = (MembershipPresenter) obj;
                    MembershipState membershipState = membershipPresenter.state;
                    // Every kind not listed above lands here and redeems a membership code. An
                    // empty code, an inactive presenter or a redemption already in progress ends
                    // with no work; otherwise redeeming is set and rendered before TaskRunnable
                    // kind 8 is queued.
                    String code = p2.a_2.K(membershipPresenter.view.getCodeInput().getText().toString());
                    if (membershipPresenter.isActive() && !membershipState.redeeming && code.length() != 0) {
                        membershipState.redeeming = true;
                        membershipPresenter.renderState();
                        membershipPresenter.executor.execute(new TaskRunnable(membershipPresenter, 8, code));
                    }
                    return unit;
                }
            }
        } catch (Throwable th) {
            // Any failure from the chosen action, including a ClassCastException from a receiver
            // of the wrong type, leaves c() as the original throwable.
            throw rethrow(th);
        }
    }
}
