/*
 * Holds the state of one auth screen and wires the view's buttons back into this controller. The
 * dialogs it owns (alert, sheet dialog, pending QR panel) are torn down together by
 * dismissDialogs. The closed flag is shared state: close sets it once, after which showMessage
 * shows nothing and a second close does nothing. Its dialog calls belong on the main thread, where
 * mainHandler also runs its posts.
 */
package app.login;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import app.account.AuthSession;
import app.api.ApiClient;
import app.collect.TaggedLambda;
import app.function.Clock;
import app.hash.TaskRunner;
import app.imagecrop.BottomSheetDialog;
import app.main.DeferredAction;
import app.main.ValueSaver;
import app.overlay.DispatchTask;
import app.theme.ThemeTokens;
import app.timetable.PhoneForm;

import cn.elrotro.tie.MainActivity;

import java.util.concurrent.Executor;

/**
 * One sign-in or registration screen: an AuthView over a PhoneForm draft. Submit runs LoginTask on
 * the worker (DispatchTask kind 10), the code button sends an SMS code and counts down (kind 11,
 * BackgroundTask 11 and 10, TaskRunner 4), the WeChat button opens the QR sheet (DeferredAction
 * kind 7). After a sign-in, formModel runs the route's redirect.
 */
public final class LoginController {
    public final MainActivity activity;
    public final ThemeTokens theme;
    public final AuthSession accounts;
    public final ApiClient loginState;
    public final Executor worker;
    /**
     * Bound to the main looper; close removes countdownTask only from this handler, so countdown
     * ticks have to be posted here to be stopped.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The invite code the route carried. */
    public final String account;
    public final PhoneForm wechatPrefs;
    public final Clock formModel;
    public final ValueSaver loginHelper;
    public final AuthView loginView;
    /**
     * One shared instance, because removeCallbacks matches the posted Runnable by identity; a new
     * TaskRunner per tick would not be removed by close.
     */
    public final Runnable countdownTask = new TaskRunner(4, this);
    public boolean closed;
    public boolean sending;
    public boolean smsMode;
    public int countdown;
    public WechatQrLoginPanel pendingQr;
    public BottomSheetDialog dialog;
    public AlertDialog alert;

    public LoginController(MainActivity activity, ThemeTokens theme, AuthSession accounts, ApiClient api, Executor worker,
            boolean register, String inviteCode, BackAction onBack, AccountAction onSwitch, DeferredAction afterLogin, ValueSaver analytics) {
        this.activity = activity;
        this.theme = theme;
        this.accounts = accounts;
        this.loginState = api;
        this.worker = worker;
        this.account = inviteCode;
        this.formModel = afterLogin;
        this.loginHelper = analytics;
        this.wechatPrefs = new PhoneForm(register, inviteCode);
        // The submit and code buttons get tasks carrying this controller and the name of the
        // method to call (submit, sendCode); LoginHelpAction is built with 0 for this constructor
        // slot and with 1 for setOnHelp below.
        this.loginView = new AuthView(activity, theme, wechatPrefs, onBack, onSwitch,
                new DispatchTask(0, this, LoginController.class, "submit", "submit()V", 0, 0, 10),
                new DispatchTask(0, this, LoginController.class, "sendCode", "sendCode()V", 0, 0, 11),
                new LoginHelpAction(this, 0));
        loginView.setOnWechat(new DeferredAction(this, 7, theme));
        loginView.setOnHelp(new LoginHelpAction(this, 1));
        loginView.setOnModeChanged(new TaggedLambda(9, this));
    }

    public final void showMessage(String title, String message) {
        if (closed) return;
        // The previous alert is dismissed first, so repeated messages replace one another instead
        // of stacking.
        if (alert != null) alert.dismiss();
        alert = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("知道了", null).show();
    }

    /**
     * Does not set closed, so the controller can still show messages after a sign-in.
     */
    public final void onLoginSuccess() {
        hideKeyboard();
        dismissDialogs();
    }

    /**
     * Each field is null-checked, so this can run any number of times; alert and dialog are
     * cleared, while pendingQr is only cancelled.
     */
    public final void dismissDialogs() {
        if (alert != null) alert.dismiss();
        alert = null;
        if (pendingQr != null) pendingQr.cancel();
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    public final void hideKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; flags 0 hide the keyboard with no extra conditions.
        if (keyboard != null) keyboard.hideSoftInputFromWindow(loginView.getWindowToken(), 0);
    }

    public final void close() {
        // The closed check makes a second close a no-op; removing countdownTask last stops any
        // countdown tick still queued.
        if (closed) return;
        dismissDialogs();
        hideKeyboard();
        closed = true;
        mainHandler.removeCallbacks(countdownTask);
    }
}
