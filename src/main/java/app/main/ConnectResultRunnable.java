/*
 * Applies the result of an earlier load on the UI side, in one of two modes fixed by the
 * constructor. Mode 0 finishes MainActivity's startup with theme, account and timetable data; mode
 * 1 switches RemoteDesktopActivity from its connection dialog to a live remote screen. The fields
 * are shared by both modes and hold different types in each, so each branch casts them back
 * according to the constructor that set them. Both branches first compare requestId with the
 * activity's current sessionGeneration and return when they differ, so a result that arrives after
 * a newer request started is discarded.
 */
package app.main;

import app.belverix.FragmentManagerImpl;
import app.account.SessionManager;
import kotlin.Result.Failure;
import kotlin.Unit;
import app.discovery.MacEndpoint;
import app.discovery.RemoteDesktopView;
import app.discovery.RemoteDeviceCallback;
import app.remote.frame.RemoteScreenClient;
import app.timetable.WeekCursor;
import app.util.Intrinsics;
import app.imagecrop.SvgIconView;
import app.imagecrop.ViewFactory;
import app.drawer.DialogController;
import app.drawer.TimetableWidget;
import app.overlay.ClickRouter;
import app.picker.PickerUtils;
import app.picker2.ActionInboxSync;
import app.dispatch.ReflectionCache;
import app.dispatch.ViewPatcher;
import app.theme.ThemeTokens;
import app.sync.SyncState;
import app.config.ApiClient;
import app.config.AppConfig;
import app.events.Broadcaster;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public final class ConnectResultRunnable implements Runnable {
    /**
     * A MainActivity in mode 0 or a RemoteDesktopActivity in mode 1.
     */
    public final FragmentManagerImpl activity;
    /**
     * Mode 0: the status JSON; mode 1: the RemoteScreenClient handed to the new remote view.
     */
    public final Object data;
    /**
     * Mode 0: the theme config JSON; mode 1: the connection dialog to dismiss.
     */
    public final Object dialog;
    /**
     * Mode 0: the list of shared timetable codes; mode 1: the password string.
     */
    public final Object password;
    /**
     * Generation number captured when the request began; it must still equal the activity's
     * sessionGeneration for the result to be applied.
     */
    public final int requestId;
    /**
     * Mode 0: the flag passed on to showTimetable; mode 1: whether to store the credentials.
     */
    public final boolean rememberCredentials;
    public final int mode;
    /**
     * Mode 0: the account services; mode 1: the endpoint whose id keys the stored credentials.
     */
    public final Object session;
    /**
     * Mode 0: the WeekCursor for the timetable; mode 1: the username.
     */
    public final Object username;

    public ConnectResultRunnable(int id, RemoteDesktopActivity a, AlertDialog d, RemoteScreenClient s, boolean saveData, MacEndpoint endpoint, String user, String pass) {
        this.mode = 1;
        this.requestId = id;
        this.activity = a;
        this.dialog = d;
        this.data = s;
        this.rememberCredentials = saveData;
        this.session = endpoint;
        this.username = user;
        this.password = pass;
    }

    public ConnectResultRunnable(MainActivity mainActivity, int i, JSONObject jSONObject, ActionInboxSync actionInboxSync, WeekCursor weekCursor, List list, boolean z, JSONObject jSONObject2) {
        this.mode = 0;
        this.activity = mainActivity;
        this.requestId = i;
        this.dialog = jSONObject;
        this.session = actionInboxSync;
        this.username = weekCursor;
        this.password = list;
        this.rememberCredentials = z;
        this.data = jSONObject2;
    }

    @Override
    public final void run() {
        Object obj;
        int i = this.mode;
        boolean z = false;
        FragmentManagerImpl fragmentManagerImpl = this.activity;
        switch (i) {
            case 0:
                MainActivity this$0 = (MainActivity) fragmentManagerImpl;
                int i2 = this.requestId;
                JSONObject themeConfig = (JSONObject) this.dialog;
                ActionInboxSync authServices = (ActionInboxSync) this.session;
                WeekCursor initialStatus = (WeekCursor) this.username;
                List sharedTimetableCodes = (List) this.password;
                boolean z2 = this.rememberCredentials;
                JSONObject jSONObject = (JSONObject) this.data;
                // Drops the result if the activity is destroyed or a newer load has begun, e.g.
                // requestId 3 against sessionGeneration 4.
                if (this$0.destroyed || i2 != this$0.sessionGeneration) {
                    return;
                }
                // The new theme is stored on the activity even when home is not attached; it is
                // applied to views only if home is attached.
                ThemeTokens themeTokens = new ThemeTokens(this$0, themeConfig);
                this$0.theme = themeTokens;
                this$0.restoreAccount(authServices);
                // Account wiring and its four subscriptions run only while account is still null
                // after restoreAccount, so a repeated load does not subscribe a second time.
                if (this$0.account == null) {
                    this$0.account = authServices;
                    SyncState authManager = authServices.prefs;
                    SessionManager tokenSyncService = authServices.appSettings;
                    this$0.accountToken = authManager.getToken();
                    this$0.accountSubscription = authServices.messageQueue.subscribe(new MainActivityTaskSupplier(this$0, authServices, 2));
                    this$0.inviteSubscription = authServices.fileCleaner.queue.subscribe(new MainActionTask(this$0, 15));
                    this$0.orderSubscription = tokenSyncService.queue.subscribe(new MainActionTask(this$0, 16));
                    ApiClient apiClient = authServices.backgroundRunner;
                    this$0.syncSubscription = ((Broadcaster) apiClient.broadcaster).subscribe(new MainActivityTaskSupplier(this$0, authServices, 3));
                    MainActivity.selectTab(this$0, null, 7);
                    // The stored token is offered right away only if the activity already reached
                    // the foreground.
                    if (this$0.foregroundReady) {
                        tokenSyncService.offerToken(tokenSyncService.tokenStore.getToken());
                    }
                }
                TimetableWidget timetableWidget = this$0.home;
                // home must be set before this runs; the preceding call ends the branch, and throw
                // null is never reached.
                if (timetableWidget == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("home");
                    throw null;
                }
                if (timetableWidget.isAttachedToWindow()) {
                    this$0.applyTheme(themeTokens);
                }
                TimetableWidget timetableWidget2 = this$0.home;
                if (timetableWidget2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("home");
                    throw null;
                }
                timetableWidget2.showTimetable(initialStatus, sharedTimetableCodes, themeConfig, z2);
                this$0.statusText = jSONObject;
                TimetableWidget timetableWidget3 = this$0.home;
                if (timetableWidget3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("home");
                    throw null;
                }
                DialogController dialogController = this$0.dialogController;
                // Status is shown with a flag that is true only when a dialog controller exists
                // and is visible.
                timetableWidget3.showStatus(jSONObject, dialogController != null && dialogController.visible);
                // Refresh and content loading come last, once theme, timetable and status are in
                // place.
                this$0.refreshUi();
                this$0.loadContent();
                return;
            default:
                int i3 = this.requestId;
                RemoteDesktopActivity remoteDesktopActivity = (RemoteDesktopActivity) fragmentManagerImpl;
                AlertDialog alertDialog = (AlertDialog) this.dialog;
                RemoteScreenClient remoteScreenClient = (RemoteScreenClient) this.data;
                boolean z3 = this.rememberCredentials;
                MacEndpoint macEndpoint = (MacEndpoint) this.session;
                String str = (String) this.username;
                String str2 = (String) this.password;
                // Ignores a stale connection result, or one arriving while the activity is not
                // started.
                if (i3 != remoteDesktopActivity.sessionGeneration || !remoteDesktopActivity.started) {
                    return;
                }
                // The connected flag flips before the view is rebuilt; the kind 10 insets callback
                // reads it to drop side and top padding.
                remoteDesktopActivity.connected = true;
                remoteDesktopActivity.connecting = false;
                // Saving or removing credentials is wrapped so a storage error cannot abort the
                // switch to the remote screen; the error only sets z for a later toast.
                try {
                    if (z3) {
                        AppConfig appConfig2 = remoteDesktopActivity.credentials;
                        if (appConfig2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("credentials");
                            throw null;
                        }
                        appConfig2.saveCredentials(macEndpoint.id, str, str2);
                    } else {
                        AppConfig appConfig3 = remoteDesktopActivity.credentials;
                        if (appConfig3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("credentials");
                            throw null;
                        }
                        ((SharedPreferences) appConfig3.prefs).edit().remove(macEndpoint.id).apply();
                    }
                    obj = Unit.INSTANCE;
                } catch (Throwable th) {
                    obj = PickerUtils.wrapFailure(th);
                }
                if (obj instanceof Failure) {
                    z = true;
                }
                // The old UI is torn down: the dialog is dismissed, the root emptied, and
                // references to the removed views cleared so nothing updates detached views.
                alertDialog.dismiss();
                remoteDesktopActivity.activeDialog = null;
                FrameLayout frameLayout = remoteDesktopActivity.rootLayout;
                if (frameLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                frameLayout.removeAllViews();
                remoteDesktopActivity.deviceListLayout = null;
                remoteDesktopActivity.helpPanel = null;
                remoteDesktopActivity.statusText = null;
                // The remote view fills the root, with -1 as MATCH_PARENT for both dimensions, and
                // receives the client's first update.
                RemoteDesktopView remoteDesktopView = new RemoteDesktopView(remoteDesktopActivity, new ActivityActionInvoker(remoteDesktopActivity, 2), new RemoteDeviceCallback(remoteDesktopActivity, 1));
                FrameLayout frameLayout2 = remoteDesktopActivity.rootLayout;
                if (frameLayout2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                frameLayout2.addView(remoteDesktopView, new FrameLayout.LayoutParams(-1, -1));
                remoteDesktopView.applyUpdate(remoteScreenClient);
                remoteDesktopActivity.session = remoteDesktopView;
                // A floating button with a panels icon sits near the right edge; its click goes
                // through ClickRouter kind 10.
                FrameLayout frameLayout3 = new FrameLayout(remoteDesktopActivity);
                frameLayout3.setBackground(ViewFactory.createBoxDrawable(remoteDesktopActivity.getScale(), -1, 12, remoteDesktopActivity.dividerColor, 8));
                frameLayout3.setElevation(remoteDesktopActivity.getScale().dpToPx(4));
                frameLayout3.setContentDescription("\u5c55\u5f00\u684c\u9762\u5de5\u5177");
                frameLayout3.addView(new SvgIconView(remoteDesktopActivity, "panels", remoteDesktopActivity.primaryColor, 0.0f, null, 24), new FrameLayout.LayoutParams(remoteDesktopActivity.getScale().dpToPx(22), remoteDesktopActivity.getScale().dpToPx(22), 17));
                frameLayout3.setOnClickListener(new ClickRouter(10, remoteDesktopActivity));
                FrameLayout frameLayout4 = remoteDesktopActivity.rootLayout;
                if (frameLayout4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(remoteDesktopActivity.getScale().dpToPx(44), remoteDesktopActivity.getScale().dpToPx(52), 8388629);
                layoutParams.rightMargin = remoteDesktopActivity.getScale().dpToPx(8);
                frameLayout4.addView(frameLayout3, layoutParams);
                // 128 is WindowManager's FLAG_KEEP_SCREEN_ON, keeping the screen awake during the
                // session while the system bars are hidden.
                remoteDesktopActivity.getWindow().addFlags(128);
                remoteDesktopActivity.setSystemBarsVisible(false);
                FrameLayout root = remoteDesktopActivity.rootLayout;
                if (root == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                Field field = ReflectionCache.cachedField;
                // Insets are requested again after the bars are hidden and connected has changed,
                // so the insets listener recomputes the padding.
                ViewPatcher.requestApplyInsets(root);
                View view = remoteDesktopActivity.session;
                if (view != null) {
                    // Focus moves to the remote view so it receives key input.
                    view.requestFocus();
                }
                // Only a failed credential save shows the long toast; the connection itself stays
                // up.
                if (z) {
                    Toast.makeText(remoteDesktopActivity, "\u5df2\u8fde\u63a5\uff0c\u4f46\u65e0\u6cd5\u4fdd\u5b58\u767b\u5f55\u4fe1\u606f", 1).show();
                    return;
                }
                return;
        }
    }
}
