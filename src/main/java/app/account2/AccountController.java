/*
 * Routes the "Login", "Register" and "UserCenter" account screens. navigate either shows the
 * user-center view or replaces the login flow with a new ControllerStack. To show the user center
 * it creates the view or re-themes an existing one, queues its data loads on the view's worker and
 * logs a screen_view event. loginSession and userCenter are the shared state, and reset closes and
 * clears both. handleBack unwinds UI from the innermost layer outward, and checkBinding uses a
 * stored WeChat receipt to choose between the user center and login. Once closed is set, navigate,
 * handleBack and checkBinding do nothing.
 */
package app.account2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.Window;

import cn.elrotro.tie.MainActivity;

import app.picker.PickerUtils;
import app.dispatch.Api26WindowController;
import app.dispatch.Api30WindowController;
import app.dispatch.InsetsControllerLegacy;
import app.main.CallbackAdapter;
import app.main.HomeNavigator;
import app.main.ValueSaver;
import app.util.Checks;
import app.bridera.ActionHandler;
import app.collect.ListUtils;
import app.collect.TaggedLambda;
import app.overlay.DispatchTask;
import app.account3.AccountLoadTask;
import app.account3.ProfileView;
import app.account3.UserCenterView;
import app.login.AccountEntry;
import app.login.ControllerStack;
import app.login.WechatReceiptStore;
import app.sync.SyncState;
import app.account.AuthSession;
import app.picker2.MediaPicker;
import app.theme.ThemeTokens;
import app.imagecrop.BottomSheetDialog;
import app.insets.InsetsCallback;
import app.cache.DiskCache;
import app.api.ApiClient;
import app.function.Clock;
import kotlin.Result.Failure;

import java.io.Closeable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/** Owns the login flow, the user-center view and account binding. */
public final class AccountController implements Closeable {
    public final HomeNavigator host;
    public final SyncState accountStore;
    public final AuthSession accounts;
    public final ApiClient settings;
    public final ApiClient cloudClient;
    public final ApiClient backupClient;
    public final MediaPicker analytics;
    public final Executor worker;
    public final ValueSaver eventSink;
    /**
     * Non-null only while a login or register flow is open; navigate replaces it and reset clears
     * it.
     */
    public ControllerStack loginSession;
    /**
     * Created on the first successful UserCenter navigation and reused by later ones until reset
     * drops it.
     */
    public UserCenterView userCenter;
    /**
     * Dismissed and cleared only by close.
     */
    public AlertDialog dialog;
    /**
     * Set once by close and never cleared.
     */
    public boolean closed;
    public boolean resetPending;

    /**
     * Only accounts and worker are null-checked; every other argument is stored as given.
     */
    public AccountController(HomeNavigator host, SyncState accountStore, AuthSession accounts,
            ApiClient settings, ApiClient cloudClient, ApiClient backupClient,
            MediaPicker analytics, ExecutorService worker, ValueSaver eventSink) {
        super();
        Checks.checkParameter("accounts", accounts);
        Checks.checkParameter("worker", worker);
        this.host = host;
        this.accountStore = accountStore;
        this.accounts = accounts;
        this.settings = settings;
        this.cloudClient = cloudClient;
        this.backupClient = backupClient;
        this.analytics = analytics;
        this.worker = worker;
        this.eventSink = eventSink;
    }

    /**
     * Navigates with empty params; checkBinding uses it to open "UserCenter" or "Login".
     */
    public static void openScreen(AccountController controller, String target) {
        controller.navigate(new JSONObject(), target);
    }

    /**
     * Returns true when the back press was consumed, checking the innermost UI first: login stack,
     * then confirm dialog, then bind sheet, then the user center itself.
     */
    public final boolean handleBack() {
        if (closed)
            return false;
        ControllerStack session = loginSession;
        // If the login stack pops a controller, that consumes the press; otherwise the user-center
        // layers are tried.
        if (session != null && session.popController())
            return true;
        UserCenterView view = userCenter;
        if (view != null && !view.closed) {
            Dialog confirm = view.alertDialog;
            if (confirm != null) {
                // A confirm dialog that exists but is hidden is ignored, so the bind sheet is
                // checked next.
                if (!confirm.isShowing())
                    confirm = null;
                if (confirm != null) {
                    confirm.dismiss();
                    return true;
                }
            }
            BottomSheetDialog bindDialog = view.dialog;
            if (bindDialog != null) {
                bindDialog.animateDismiss();
                return true;
            }
        }
        // Nothing inner consumed the press; with no user center open, false is returned so the
        // caller handles back.
        if (userCenter == null)
            return false;
        // Leaving the user center tears down both flows before going home, the same steps
        // AccountAction kinds 1 and above take.
        reset();
        host.openHome();
        return true;
    }

    /**
     * Each flow is closed before its field is nulled; a repeat call only clears resetPending,
     * because both fields are already null.
     */
    public final void reset() {
        resetPending = false;
        ControllerStack session = loginSession;
        if (session != null)
            session.close();
        loginSession = null;
        UserCenterView view = userCenter;
        if (view != null)
            view.close();
        userCenter = null;
    }

    /**
     * The closed flag makes a second call return at once, so reset and the dismiss run at most
     * once.
     */
    @Override
    public final void close() {
        if (closed)
            return;
        closed = true;
        reset();
        Dialog dialog = this.dialog;
        if (dialog != null)
            dialog.dismiss();
        this.dialog = null;
    }

    /**
     * Returns false when closed or when the target is not one of the three known screens, and true
     * once a screen is opened. A JSONException from put is rethrown unchecked through sneakyThrow.
     */
    public final boolean navigate(JSONObject params, String target) {
        try {
            MainActivity activity = host.activity;
            Checks.checkParameter("name", target);
            Checks.checkParameter("params", params);
            if (closed)
                return false;
            int hash = target.hashCode();
            // The hash is compared before equals, as a string switch does: only "UserCenter",
            // "Register" and "Login" pass, so "Settings" returns false.
            if (hash == -1181402080 ? !target.equals("UserCenter") : !(hash == -625569085 ? target.equals("Register") : hash == 73596745 && target.equals("Login"))) {
                return false;
            }
            if (target.equals("UserCenter")) {
                String uploadToken = accountStore.getToken();
                // Without an upload token, Login opens with params
                // {"redirect":{"screen":"UserCenter"}} instead, and that call's result is
                // returned.
                if (uploadToken == null || uploadToken.length() == 0) {
                    JSONObject redirect = new JSONObject().put("redirect", new JSONObject()
                                    .put("screen", "UserCenter"));
                    Checks.checkExpression("put(...)", redirect);
                    return navigate(redirect, "Login");
                }
                // Opening the user center ends any login flow but, unlike reset, keeps an existing
                // user-center view.
                ControllerStack loginStack = loginSession;
                if (loginStack != null)
                    loginStack.close();
                loginSession = null;
                UserCenterView view = this.userCenter;
                // An existing view that is still open is rebuilt against the activity's current
                // theme: its old header is closed, a new ProfileView replaces it, and the bar
                // styles are reapplied.
                if (view != null) {
                    Activity hostActivity = view.activity;
                    ThemeTokens theme = activity.theme;
                    Checks.checkNotNull(theme);
                    if (!view.closed) {
                        view.settings = theme;
                        view.headerView.close();
                        ThemeTokens settings = view.settings;
                        Executor hostWorker = view.worker;
                        AccountAction action = view.tracker;
                        CallbackAdapter open = new CallbackAdapter(1, view,
                                UserCenterView.class, "open",
                                "open(Lcn/elrotro/tie/presentation/user/UserCenterAction;)V",
                                0, 0, 20);
                        view.headerView = new ProfileView(hostActivity,
                                settings, hostWorker, action, open);
                        view.refreshHeader();
                        // Pick the window-insets controller matching the running API level.
                        Window window = hostActivity.getWindow();
                        ProfileView header = view.headerView;
                        InsetsCallback callback = new InsetsCallback(header);
                        int sdk = Build.VERSION.SDK_INT;
                        (sdk >= 30 ? new Api30WindowController(window, callback)
                                : sdk >= 26 ? new Api26WindowController(window, callback)
                                : new InsetsControllerLegacy(window, callback)).setLightStatusBars(view.settings.lightStatusBar);
                        // A second controller chosen by the same API-level rule sets light
                        // navigation bars whenever the theme is not in dark mode.
                        Window navWindow = hostActivity.getWindow();
                        ProfileView navHeader = view.headerView;
                        InsetsCallback navCallback = new InsetsCallback(navHeader);
                        int navSdk = Build.VERSION.SDK_INT;
                        (navSdk >= 30 ? new Api30WindowController(navWindow, navCallback)
                                : navSdk >= 26 ? new Api26WindowController(navWindow, navCallback)
                                : new InsetsControllerLegacy(navWindow, navCallback)).setLightNavigationBars(!view.settings.darkMode);
                    }
                }
                // The view is created only when none exists; its callbacks use AccountAction kinds
                // 1, 2 and 3, and each of them resets the flows and goes home.
                view = this.userCenter;
                if (view == null) {
                    ThemeTokens theme2 = activity.theme;
                    Checks.checkNotNull(theme2);
                    AccountAction account2 = new AccountAction(this, 1);
                    TaggedLambda profileFlow = new TaggedLambda(13, this);
                    AccountAction call = new AccountAction(this, 2);
                    ActionHandler applyProfile = new ActionHandler(2, this, AccountController.class, "showNotice", "showNotice(Ljava/lang/String;Ljava/lang/String;)V", 0, 0, 2);
                    DispatchTask accountActionCallback = new DispatchTask(0, this, AccountController.class, "accountActionSettled", "accountActionSettled()V", 0, 0, 20);
                    AccountAction account3 = new AccountAction(this, 3);
                    UserCenterView view2 = new UserCenterView(activity, theme2,
                            accountStore, accounts, cloudClient, worker, analytics,
                            backupClient, account2, profileFlow, call, applyProfile,
                            accountActionCallback, settings, account3);
                    this.userCenter = view2;
                    view = view2;
                }
                Executor viewWorker = view.worker;
                ProfileView headerView = view.headerView;
                Checks.checkParameter("view", headerView);
                activity.viewDepth++;
                MainActivity.detachView(headerView);
                activity.showView(headerView);
                // Data loading is queued only for an open view, and both tasks run on the view's
                // own worker rather than this controller's.
                if (!view.closed) {
                    ApiClient viewSettings = view.settingsStore;
                    viewWorker.execute(new TaskRunnable(view, 3, viewSettings));
                    viewWorker.execute(new AccountLoadTask(view, 2));
                }
                // Any Throwable from building or sending the analytics event is caught and passed
                // to wrapFailure, so logging cannot stop the navigation.
                try {
                    JSONObject event = new JSONObject().put("screen_name", "UserCenter")
                            .put("module_name", "account");
                    Checks.checkExpression("put(...)", event);
                    eventSink.invoke("screen_view", event);
                } catch (Throwable failure) {
                    PickerUtils.wrapFailure(failure);
                }
                return true;
            }
            // Login and Register tear down both flows and build a fresh stack seeded with a copy
            // of params made by re-parsing its JSON text.
            reset();
            DiskCache diskCache = new DiskCache(this);
            AuthSession authSession = accounts;
            Executor executorService = worker;
            ControllerStack controllerStack = new ControllerStack(diskCache, authSession,
                    settings, executorService, eventSink);
            this.loginSession = controllerStack;
            // The new stack is closed before its first controller opens; the flag passed is false
            // for Login and true for Register.
            if (target.equals("Login")) {
                controllerStack.close();
                String paramsJson = params.toString();
                controllerStack.openController(new JSONObject(paramsJson), false);
            } else {
                controllerStack.close();
                String paramsJson = params.toString();
                controllerStack.openController(new JSONObject(paramsJson), true);
            }
            return true;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns early when closed or when WechatReceiptStore.flags is positive. A load failure
     * becomes a Failure value and is treated like a missing receipt.
     */
    public final void checkBinding() {
        try {
            if (closed)
                return;
            WechatReceiptStore wechatReceiptStore = WechatReceiptStore.INSTANCE;
            if (WechatReceiptStore.flags > 0)
                return;
            Object loadReceipt;
            try {
                // AccountAction kind 0 goes in as the callback that returns the settings session
                // token.
                loadReceipt = wechatReceiptStore.loadReceipt(host.activity, settings.session.getToken(), new AccountAction(this, 0));
            } catch (Throwable failure) {
                loadReceipt = PickerUtils.wrapFailure(failure);
            }
            JSONObject receipt = (JSONObject) (loadReceipt instanceof Failure ? null : loadReceipt);
            if (receipt != null) {
                // getBoolean throws JSONException when "binding" is missing; the outer catch
                // rethrows it unchecked.
                boolean binding = receipt.getBoolean("binding");
                if (binding) {
                    // When bound, the user center is shown and the bind dialog is opened only if
                    // the view has no QR panel yet.
                    openScreen(this, "UserCenter");
                    UserCenterView view = userCenter;
                    if (view != null && view.qrPanel == null) {
                        view.showBindDialog(true);
                    }
                } else {
                    ControllerStack controllerStack = loginSession;
                    // Login opens only when there is no stack or an empty one, so a login flow
                    // already in progress is kept.
                    if (controllerStack == null || controllerStack.controllers.isEmpty()) {
                        openScreen(this, "Login");
                    }
                    ControllerStack session = loginSession;
                    if (session != null) {
                        // The top login controller's WeChat handler is invoked, if it has one.
                        AccountEntry entry = (AccountEntry) ListUtils.lastOrNull(session.controllers);
                        if (entry != null) {
                            Clock onWechat = entry.getController().loginView.getOnWechat();
                            if (onWechat != null) {
                                onWechat.invoke();
                            }
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /** Rethrows checked exceptions (such as JSONException) without declaring them. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged; callers
        // write throw sneakyThrow(...) only to meet definite-return rules, since it never returns.
        throw (T) thrown;
    }
}
