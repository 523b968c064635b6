/*
 * Drives the user center screen. It fills the header from profileStore's snapshot and routes each
 * header action through onAction to an editor sheet, a dialog, the avatar picker, a worker task or
 * an eventLogger page name. Opening a sheet is refused while dialog is non-null, and each sheet
 * gets its onDismiss handler before show(). Once close() sets closed, every public entry point
 * returns at once. close() dismisses the alert, cancels the QR panel, dismisses the sheet and
 * closes the header.
 */
package app.account3;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ScrollView;

import app.account.AuthSession;
import app.account2.AccountAction;
import app.account2.TaskRunnable;
import app.api.ApiClient;
import app.bridera.ActionHandler;
import app.bridera.DialogActionHandler;
import app.collect.TaggedLambda;
import app.companion.CheckinResultHandler;
import app.function.Callback;
import app.imagecrop.BottomSheetDialog;
import app.login.BindAccountForm;
import app.login.WechatQrLoginPanel;
import app.main.CallbackAdapter;
import app.main.DeferredAction;
import app.overlay.DispatchTask;
import app.picker2.MediaPicker;
import app.sync.SyncState;
import app.theme.ThemeTokens;
import app.timetable.AccountForm;
import app.timetable.DraftMode;

import cn.elrotro.tie.MainActivity;

import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * The user center (个人中心): the ProfileView header filled from the signed-in profile, and the
 * actions of its rows - edit forms in a sheet (AccountEditView), avatar, WeChat binding by QR,
 * recovering the original account, membership, invite, settings, download, clearing this
 * device's items, sign-out and account deletion. It belongs to the token it was opened with
 * (userName); work that finds another account signed in is dropped.
 */
public final class UserCenterView implements java.io.Closeable {
    public final Activity activity;
    /**
     * The theme handed to every form, panel and sheet. It is not final, unlike the other
     * collaborators.
     */
    public ThemeTokens settings;
    public final SyncState profileStore;
    public final AuthSession accounts;
    /** The client for profile reads and the account edits. */
    public final ApiClient imageLoader;
    /** The client for the WeChat binding calls. */
    public final ApiClient accountApi;
    /** The client the latest version is asked from. */
    public final ApiClient launcher;
    public final ApiClient settingsStore;
    public final Executor worker;
    public final MediaPicker avatarPicker;
    public final AccountAction onSignedOut;
    public final TaggedLambda eventLogger;
    public final AccountAction analytics;
    public final ActionHandler router;
    public final DispatchTask onChanged;
    public final AccountAction tracker;
    /**
     * Holds the token read at construction, not a display name. It is passed to the avatar
     * handler, the bind panel and the sign-out action.
     */
    public final String userName;
    public ProfileView headerView;
    public final LinkedHashSet pendingTasks = new LinkedHashSet();
    /**
     * The one open bottom sheet. While it is non-null, openEditor, showBindDialog and
     * showRecoverDialog all return early.
     */
    public BottomSheetDialog dialog;
    /**
     * Only the most recent alert is kept, so close() dismisses that one.
     */
    public AlertDialog alertDialog;
    public AccountEditView editPanel;
    public WechatQrLoginPanel qrPanel;
    public BindAccountForm recoverPanel;
    /**
     * The WeChat binding answer, or null while it has not loaded. Together with loadFailed it
     * decides the WeChat row's label and whether the row is enabled.
     */
    public JSONObject bindInfo;
    public boolean loadFailed;
    public boolean downloading;
    /**
     * While true, both the avatar chooser and loadAvatar return early.
     */
    public boolean avatarBusy;
    public boolean loggingOut;
    public boolean closed;
    /**
     * Motto sources in priority order: motto, then localMotto, then the profile's motto field.
     */
    public String motto = "";
    public String localMotto = "";
    /**
     * Seconds since the epoch, compared against currentTimeMillis / 1000. A value of 0 or less
     * shows 0 days.
     */
    public double joinTime;

    public UserCenterView(MainActivity activity, ThemeTokens theme, SyncState profileStore, AuthSession accounts, ApiClient imageLoader,
            Executor worker, MediaPicker avatarPicker, ApiClient accountApi, AccountAction onSignedOut, TaggedLambda eventLogger,
            AccountAction analytics, ActionHandler router, DispatchTask onChanged, ApiClient settingsStore, AccountAction tracker) {
        this.activity = activity;
        this.settings = theme;
        this.profileStore = profileStore;
        this.accounts = accounts;
        this.imageLoader = imageLoader;
        this.worker = worker;
        this.avatarPicker = avatarPicker;
        this.accountApi = accountApi;
        // launcher is the same client instance as accountApi.
        this.launcher = accountApi;
        this.onSignedOut = onSignedOut;
        this.eventLogger = eventLogger;
        this.analytics = analytics;
        this.router = router;
        this.onChanged = onChanged;
        this.settingsStore = settingsStore;
        this.tracker = tracker;
        // Read once. A later change of token does not update this field.
        this.userName = profileStore.getToken();
        // The CallbackAdapter is built with onAction's name and signature, so header taps arrive
        // in onAction(ListItem).
        this.headerView = new ProfileView(activity, theme, worker, tracker,
                new CallbackAdapter(1, this, UserCenterView.class, "onAction", "onAction(Lapp/account3/ListItem;)V", 0, 0, 20));
        // renderProfile reads headerView, so the header must be assigned before this first render.
        refreshHeader();
    }

    public final void refreshHeader() {
        // Once closed, no view is touched.
        if (closed) return;
        renderProfile();
        renderSections();
    }

    /**
     * Delegates to refreshHeader, so it also does nothing after close().
     */
    public final void refresh() {
        refreshHeader();
    }

    /** The header's name, avatar, membership, motto, days since joining and balances. */
    public final void renderProfile() {
        JSONObject profile = profileStore.snapshot();
        ProfileView header = headerView;
        String name = profile.optString("nickname");
        // Falls back from nickname to username. For example, an empty nickname with username "amy"
        // shows "amy" and the initial "a".
        if (name.isEmpty()) name = profile.optString("username");
        header.nicknameLabel.setText(name.isEmpty() ? "未具名" : name);
        header.avatarInitialLabel.setText(name.isEmpty() ? "客" : name.substring(0, 1));
        String avatar = profile.optString("avatar");
        // An empty avatar skips loadUrl and leaves the view's current image in place.
        if (!avatar.isEmpty()) header.avatarView.loadUrl(avatar);
        // 0 is View.VISIBLE and 8 is View.GONE. Any vip value above 0 shows the badge, and a
        // missing key reads as 0.
        header.vipBadge.setVisibility(profile.optDouble("vip", 0) > 0 ? 0 : 8);
        String text = !motto.isEmpty() ? motto : !localMotto.isEmpty() ? localMotto : profile.optString("motto");
        header.seatLabel.setText(text.isEmpty() ? "此处尚无座右铭" : text);
        // Counts whole days, rounded down. For example, joinTime 1,000,000 and now 1,172,800 gives
        // 172,800 / 86,400 = 2. A join time in the future is clamped to 0 by max.
        long days = joinTime > 0 ? Math.max(0, (System.currentTimeMillis() / 1000 - (long) joinTime) / 86400) : 0;
        header.daysLabel.setText("已加入 " + days + " 天");
        header.pointsLabel.setText(String.valueOf(profile.optLong("score")));
        // Locale.ROOT keeps a dot as the decimal separator. A missing money key shows ￥0.00.
        header.balanceLabel.setText(String.format(java.util.Locale.ROOT, "￥%.2f", profile.optDouble("money", 0)));
    }

    /** The WeChat row's state, and the way back to an original account for a WeChat-only one. */
    public final void renderSections() {
        ProfileView header = headerView;
        JSONObject profile = profileStore.snapshot();
        boolean bound = bindInfo != null && bindInfo.optBoolean("bound");
        // The row becomes tappable once the binding info has loaded or failed to load. The null
        // check covers a header that has no WeChat row.
        if (header.wechatRow != null) header.wechatRow.setEnabled(bindInfo != null || loadFailed);
        // Label precedence: bound, then failed, then still loading, otherwise unbound.
        header.downloadLoadingLabel.setText(bound ? "已绑定" : loadFailed ? "加载失败" : bindInfo == null ? "加载中" : "未绑定");
        // A WeChat-only account is bound but has neither a username nor a mobile. Only then is the
        // recover guide shown.
        boolean wechatOnly = bound && profile.optString("username").isEmpty() && profile.optString("mobile").isEmpty();
        header.hiddenGuide.setVisibility(wechatOnly ? 0 : 8);
        // The listener is cleared whenever the guide is hidden.
        header.hiddenGuide.setOnClickListener(wechatOnly ? new AccountActionClickListener(header, 1) : null);
    }

    public final void onAction(ListItem item) {
        if (closed) return;
        switch (item) {
            // Each form-backed action maps one-to-one onto a DraftMode and opens through
            // openEditor.
            case PROFILE: openEditor(DraftMode.PROFILE); break;
            case USERNAME: openEditor(DraftMode.USERNAME); break;
            case PASSWORD: openEditor(DraftMode.PASSWORD); break;
            case EMAIL: openEditor(DraftMode.EMAIL); break;
            case DELETION: openEditor(DraftMode.DELETION); break;
            case AVATAR:
                if (avatarBusy) return;
                // The negative button picks from the gallery (DialogClickListener 0) and the
                // positive button takes a photo (1).
                alertDialog = new AlertDialog.Builder(activity).setTitle("修改头像").setNegativeButton("从相册选择", new DialogClickListener(this, 0))
                        .setPositiveButton("拍照", new DialogClickListener(this, 1)).show();
                break;
            case WECHAT:
                // If already bound, only an information alert appears. Otherwise a fresh,
                // non-resumed bind sheet opens.
                if (bindInfo != null && bindInfo.optBoolean("bound")) showMessage("已绑定微信", "可直接用微信扫码登录此账号。");
                else showBindDialog(false);
                break;
            case RECOVER: showRecoverDialog(); break;
            // These three only pass a page name to eventLogger.
            case VIP: eventLogger.invoke("VipPage"); break;
            case INVITE: eventLogger.invoke("InviteCenter"); break;
            case SETTINGS: eventLogger.invoke("Settings"); break;
            case DOWNLOAD:
                if (downloading) return;
                // Set before the task is queued, so a second tap stops at the check above.
                downloading = true;
                headerView.setDownloadBusy(true);
                worker.execute(new AccountLoadTask(this, 0));
                break;
            case CLEAR:
                // Handled only when the host is MainActivity; in any other activity the tap does
                // nothing.
                if (activity instanceof MainActivity) MainActivity.runAction((MainActivity) activity, null, 5);
                break;
            case LOGOUT:
                // The action carries userName, so sign-out applies to the account this view was
                // opened with.
                showConfirm(new DeferredAction(this, 25, userName), "退出登录", "退出后本机事项仍会保留，可随时重新登录。", "取消", "退出登录");
                break;
        }
    }

    /** An edit form for mode in a sheet; its button submits through DispatchTask kind 27. */
    public final void openEditor(DraftMode mode) {
        if (dialog != null) return;
        AccountEditView edit = new AccountEditView(activity, settings, new AccountForm(mode, profileStore.snapshot()),
                new DispatchTask(0, this, UserCenterView.class, "submit", "submit()V", 0, 0, 27));
        editPanel = edit;
        BottomSheetDialog sheet = new BottomSheetDialog(activity, settings, edit.getTitle(), edit, 0.9f);
        // Set before show(), so even an immediate dismissal runs DeferredAction 26 with this
        // sheet.
        sheet.onDismiss = new DeferredAction(this, 26, sheet);
        dialog = sheet;
        sheet.show();
    }

    /** The QR sheet that binds WeChat to this account; resume continues a stored attempt. */
    public final void showBindDialog(boolean resume) {
        if (closed || dialog != null) return;
        WechatQrLoginPanel panel = new WechatQrLoginPanel(activity, settings, accountApi, accounts, worker, new BindCallback(this, 0),
                new BindCallback(this, 1), userName, new BindCallback(this, 2), null, 512);
        qrPanel = panel;
        ScrollView scroll = new ScrollView(activity);
        // The panel's layout is wrapped in a ScrollView, which becomes the sheet's content.
        scroll.addView(panel.rootLayout);
        BottomSheetDialog sheet = new BottomSheetDialog(activity, settings, "绑定微信", scroll, 0.78f);
        sheet.onDismiss = new DialogActionHandler(panel, this, sheet, 13);
        dialog = sheet;
        sheet.show();
        // Runs after show(), so the panel starts only once its sheet is up.
        panel.start();
    }

    /** Verifies the original account; WeChat moves to it and it becomes the signed-in one. */
    public final void showRecoverDialog() {
        if (closed || dialog != null) return;
        BindAccountForm form = new BindAccountForm(activity, settings, accountApi, accounts, worker, "user_center",
                new BindCallback(this, 3), new BindCallback(this, 2));
        recoverPanel = form;
        BottomSheetDialog sheet = new BottomSheetDialog(activity, settings, "找回原账号", form.scrollView, 0.9f);
        // Gets the form, this view and the sheet. The bind sheet uses kind 13 with its panel
        // instead.
        sheet.onDismiss = new DialogActionHandler(form, this, sheet, 11);
        dialog = sheet;
        sheet.show();
    }

    /** Picks (or with camera, takes) the new avatar; CheckinResultHandler uploads it. */
    public final void loadAvatar(boolean camera) {
        if (closed || avatarBusy) return;
        // The handler receives userName and whether the camera was used.
        CheckinResultHandler done = new CheckinResultHandler(this, userName, camera, 2);
        // Adapts the picker's Callback to the handler and returns the handler's result.
        Callback deliver = new Callback() {
            @Override
            public Object invoke(Object result) {
                return done.invoke(result);
            }
        };
        // Capture and gallery pick both pass 90 and the same deliver callback.
        if (camera) avatarPicker.startCapture(false, 90, deliver); else avatarPicker.startImagePicker(1, true, 90, deliver);
    }

    public final void showMessage(String title, String message) {
        if (closed) return;
        // Stored so that close() can dismiss it. Its only button just closes it.
        alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("知道了", null).show();
    }

    public final void showConfirm(O2.a_2 action, String title, String message, String cancel, String confirm) {
        if (closed) return;
        alertDialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setNegativeButton(cancel, null)
                .setPositiveButton(confirm, (d, which) -> action.invoke()).show();
    }

    @Override
    public final void close() {
        // A second close() does nothing.
        if (closed) return;
        closed = true;
        // Teardown order: the alert, then the QR panel's work, then the sheet, and last the
        // header.
        if (alertDialog != null) alertDialog.dismiss();
        if (qrPanel != null) qrPanel.cancel();
        if (dialog != null) dialog.dismiss();
        // Cleared so the dismissed sheet is no longer referenced.
        dialog = null;
        headerView.close();
    }
}
