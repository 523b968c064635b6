package cn.elrotro.tie;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.WindowInsetsControllerCompat;

import app.account2.AccountController;
import app.account2.ActivityBinding;
import app.account2.AppFooterManager;
import app.account2.DialogNavigator;
import app.account2.HomeThemeEditor;
import app.account2.KnotFormController;
import app.account2.KnotNavigationServices;
import app.account2.SettingsPage;
import app.agreement.AgreementPanel;
import app.agreement.AgreementView;
import app.belverix.FragmentManagerImpl;
import app.drawer.DialogController;
import app.drawer.PopupPanel;
import app.drawer.SplashView;
import app.drawer.TimetableWidget;
import app.feedback.FeedbackController2;
import app.glance.support.WidgetUtils;
import app.invite.InviteSession;
import app.main.ActivityContext;
import app.main.CatalogTask;
import app.main.DeferredAction;
import app.main.HomeNavigator;
import app.main.MainActionTask;
import app.main.MainActivityTask;
import app.main.MainActivityTaskSupplier;
import app.main.MergeDialogClickListener;
import app.main.ProgressResultCallback;
import app.main.ScheduledRunnable;
import app.main.SyncCheckTask;
import app.main.TaskRunnable2;
import app.main.ValueSaver;
import app.membership.MembershipPresenter;
import app.picker.PickerUtils;
import app.picker2.ActionInboxSync;
import app.picker2.MediaPicker;
import app.picker2.NotificationPermissionHelper;
import app.theme.ThemeTokens;
import app.timetable.EntryRoute;
import app.timetable.RouteUtils;
import app.timetable.WeekCursor;
import app.util.DateHolder;
import app.voice.RecordingController;
import app.webview.MemoryAtlasView;
import app.widget.WidgetSettingsScreen;

import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher screen and the app's one host: splash, the consent gate on first run, then the home
 * week timetable with the pages of the routes over it, back presses through the app's back
 * dispatcher (ActivityBinding asks MainActionTask 8 and 9), tie:// links, shortcut and reminder
 * intents (singleTop: later ones arrive in onNewIntent) and the merge and sync steps after sign-in.
 */
public final class MainActivity extends FragmentManagerImpl {
    public static final int DEFAULT_FLAG = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int companionMarker = 0;
    /** Activities created in this process. */
    public static int instanceCount;

    public boolean finished, closing, destroyed, suspended, homePaused, homeReady, isLocked, resumed, foregroundReady, authPending,
            mergeInProgress;
    /** generation guards the startup load and the week load's failure; sessionGeneration the week's result. */
    public int generation, sessionGeneration;
    public int navigationDepth, pageCount, overlayCount, viewDepth, transitionCount;
    public String lastAccountId, accountToken;
    public JSONObject statusText;
    public WeekCursor week;
    /** The route a launch intent asked for, opened once home has loaded. */
    public EntryRoute pendingRoute;
    public Object pendingOverlay;
    public FrameLayout rootLayout;
    public TimetableWidget home;
    public Object homeContent;
    public ProgressBar progressBar;
    public AgreementView gate;
    public ThemeTokens theme;
    public Dialog dialog;
    public AlertDialog mergeDialog;
    public MediaPicker mediaPicker;
    public ActionInboxSync account;
    public Object accountSubscription, inviteSubscription, orderSubscription, syncSubscription;
    public HomeNavigator navigator;
    public AccountController accountController;
    public SettingsPage settingsPage;
    public MembershipPresenter membershipPresenter;
    public InviteSession inviteSession;
    public FeedbackController2 feedbackController;
    public RecordingController recordingController;
    public AgreementPanel agreementPanel;
    public MemoryAtlasView memoryAtlas;
    public KnotFormController knotForm;
    public DialogNavigator dialogNavigator;
    public DialogController dialogController;
    public HomeThemeEditor homeEditor;
    public WidgetSettingsScreen widgetSettings;
    public PopupPanel popupPanel;
    public AppFooterManager footer;
    public ActivityBinding binding;
    /** Pages over home, by how they were shown; the back press closes them in MainActionTask 9's order. */
    public View overlayPage, sheetPage, accountPage, editorPage, listPage;
    private View content;
    private NotificationPermissionHelper notifications;

    private MainApplication app() {
        return (MainApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceCount++;
        rootLayout = new FrameLayout(this);
        configureStandardActivityWindow(rootLayout);
        setContentView(rootLayout);
        DateHolder splash = new DateHolder();
        splash.value = new SplashView(this, new DeferredAction(rootLayout, 0, splash));
        rootLayout.addView((View) splash.value, new FrameLayout.LayoutParams(-1, -1));
        pendingRoute = routeOf(getIntent());
        binding = new ActivityBinding(this, new MainActionTask(this, 8), new MainActionTask(this, 9));
        new MainActivityTask(this, 0).run();
    }

    /** Loads the launch state (consent, settings, user) off the main thread; ScheduledRunnable 2 shows the gate or home. */
    public void startup() {
        if (!finished) app().dataExecutor.execute(new TaskRunnable2(++generation, 0, this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        EntryRoute route = routeOf(intent);
        if (route == null) return;
        if (homeReady) openRoute(route); else pendingRoute = route;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        homePaused = false;
        // Applies the todos completed from the widget while the app was away.
        app().dataExecutor.execute(new MainActivityTask(this, 1));
    }

    @Override
    protected void onPause() {
        resumed = false;
        homePaused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        finished = closing = destroyed = true;
        for (Object handle : new Object[]{accountSubscription, inviteSubscription, orderSubscription, syncSubscription}) close(handle);
        for (Object controller : new Object[]{binding, gate, accountController, settingsPage, membershipPresenter, inviteSession, feedbackController,
                recordingController, agreementPanel, memoryAtlas, knotForm, dialogNavigator, popupPanel, mediaPicker, notifications, homeEditor,
                widgetSettings}) close(controller);
        super.onDestroy();
    }

    private static void close(Object closeable) {
        try {
            if (closeable instanceof AutoCloseable) ((AutoCloseable) closeable).close();
        } catch (Exception ignored) {
            // Closing on the way out: a failing part must not stop the others.
        }
    }

    /** The media picker's system pickers and camera answer under 7641. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7641 && mediaPicker != null) mediaPicker.handleResult(resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == 0;
        if (requestCode == 7901 && notifications != null && notifications.pendingResult != null) {
            app.function.Callback done = notifications.pendingResult;
            notifications.pendingResult = null;
            done.onResult(notifications.enabledCheck.get());
        } else if (requestCode == 7642 && mediaPicker != null && mediaPicker.permissionCallback != null) {
            app.function.Callback done = mediaPicker.permissionCallback;
            mediaPicker.permissionCallback = null;
            done.onResult(granted);
        }
    }

    /** The notification permission flow (ActionHandler 3 hands it the callback to run with the answer). */
    public NotificationPermissionHelper completionHandler() {
        if (notifications == null) notifications = new NotificationPermissionHelper(this, new MainActivityTaskSupplier(this, app().getServices(), 0));
        return notifications;
    }

    // ---- Home ----

    /** Puts the home timetable up under any pages (after the gate, the root layout goes back as content) and loads the week. */
    public void showHome() {
        if (finished) return;
        if (rootLayout.getParent() == null) {
            configureStandardActivityWindow(rootLayout);
            setContentView(rootLayout);
        }
        if (gate != null) {
            gate.close();
            gate = null;
        }
        if (home == null) home = new TimetableWidget(this);
        showContent(home);
        refreshWeek();
    }

    /** Home for the given services, the pages over it closed; reset returns it to the current week. */
    public void showHome(ActionInboxSync services, boolean reset) {
        if (reset) week = null;
        for (View page : new View[]{overlayPage, sheetPage, accountPage}) if (page != null) rootLayout.removeView(page);
        overlayPage = sheetPage = accountPage = null;
        showHome();
    }

    public void openSection(ActionInboxSync services, boolean reset) {
        showHome(services, reset);
    }

    public void openPage(ActionInboxSync services, boolean reset) {
        showHome(services, reset);
    }

    public void navigate(ActionInboxSync services, boolean reset) {
        showHome(services, reset);
    }

    /** Closes every page of the old session and shows home again. */
    public void restoreSession(ActionInboxSync services, boolean reset) {
        for (Object controller : new Object[]{accountController, settingsPage, feedbackController, memoryAtlas}) close(controller);
        accountController = null;
        settingsPage = null;
        feedbackController = null;
        memoryAtlas = null;
        showHome(services, reset);
    }

    /** A session change: the UI follows the new account; force also re-shows home. */
    public void updateSession(ActionInboxSync services, boolean force) {
        lastAccountId = services.prefs.getAccountId();
        refreshUi();
        if (force) showHome();
    }

    /** Loads the shown week on the data executor (ScheduledRunnable 0); its result or failure comes back on the main thread. */
    public void refreshWeek() {
        if (week == null) week = WidgetUtils.isoWeekOf(PickerUtils.today());
        int token = ++sessionGeneration;
        generation = token;
        app().dataExecutor.execute(new ScheduledRunnable(this, token, week, 0));
    }

    public void refreshHome() {
        if (!finished) refreshWeek();
    }

    public void refreshUi() {
        if (theme != null) applyTheme(theme);
        if (binding != null) binding.refresh();
        updateBackCallback();
    }

    /** After a week has rendered: a pending launch route opens, then the widget inbox is applied. */
    public void loadContent() {
        homeReady = true;
        foregroundReady = true;
        if (pendingRoute != null) {
            EntryRoute route = pendingRoute;
            pendingRoute = null;
            openRoute(route);
        }
        app().dataExecutor.execute(new MainActivityTask(this, 1));
    }

    public void applyTheme(ThemeTokens tokens) {
        theme = tokens;
        rootLayout.setBackgroundColor(tokens.parchment);
        WindowInsetsControllerCompat bars = new WindowInsetsControllerCompat(getWindow(), rootLayout);
        bars.setAppearanceLightStatusBars(!tokens.darkMode);
        bars.setAppearanceLightNavigationBars(!tokens.darkMode);
    }

    /** Builds the home-level parts once the services are loaded (the week render hands them over). */
    public void restoreAccount(ActionInboxSync services) {
        if (navigator != null) return;
        MainApplication app = app();
        navigator = new HomeNavigator(this, services);
        mediaPicker = new MediaPicker(this, app.executor);
        knotForm = new KnotFormController(navigator, new KnotNavigationServices(services.repository, services.todoStore, services.apiClient,
                services.eventBus, new ValueSaver(services, 0), new CatalogTask(services, 4), services.sessionStore, app.companionSync),
                app.dataExecutor, app.executor);
        // The knot lists: back from a form reloads the open list.
        dialogNavigator = new DialogNavigator(new ActivityContext(this, services), new app.data.AppConfig(services.repository, services.todoStore),
                app.dataExecutor, new CatalogTask(services, 4), new app.function.Callback() {
                    @Override
                    public Object invoke(Object uuid) {
                        if (dialogNavigator.activeDialog != null) dialogNavigator.activeDialog.load();
                        return kotlin.Unit.INSTANCE;
                    }
                });
        // Finishing the active check-in from home refreshes the week.
        dialogController = new DialogController(this, services.sessionStore, new CatalogTask(services, 4), app.dataExecutor,
                new app.function.Clock() {
                    @Override
                    public Object invoke() {
                        return System.currentTimeMillis();
                    }
                }, new app.overlay.DispatchTask(0, new ActivityContext(this, services), ActivityContext.class, "refreshHome", "refreshHome()V", 0, 0, 23));
        // The drawer and the quick-create overlay over the pages; a change refreshes the back handling (MainActionTask 11).
        popupPanel = new PopupPanel(this, rootLayout, new MainActionTask(this, 13), services.prefs, services.messageQueue, app.dataExecutor,
                app.executor, new CatalogTask(services, 6), new app.main.ActionHandler(this, 4), new MainActionTask(this, 11));
        // Sign-in, registration and the user center, all on the auth client.
        accountController = new AccountController(navigator, services.prefs, services.messageQueue, services.messageQueue.api,
                services.messageQueue.api, services.messageQueue.api, mediaPicker, app.executor, new ValueSaver(services, 0));
        if (lastAccountId == null) lastAccountId = services.prefs.getAccountId();
    }

    /** What the web pages are told of the session (the token), and its changes. */
    private static app.config.AppConfig pageSession(ActionInboxSync services) {
        return new app.config.AppConfig(new app.picker2.SettingsReader(services.prefs, 3), new app.main.CallbackAdapter(1, services.messageQueue,
                app.account.AuthSession.class, "observe", "observe(Lkotlin/jvm/functions/Function0;)Ljava/lang/AutoCloseable;", 0, 0, 13));
    }

    private app.api.ApiClient2 client(ActionInboxSync services, String area) {
        return new app.api.ApiClient2(app().apiBase, "/api/v2/" + area + "/", services.prefs);
    }

    // ---- Pages ----

    /** Removes a view from its current parent, so it can be shown somewhere else. */
    public static void detachFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public static void preparePage(View view) {
        detachFromParent(view);
    }

    public static void prepareOverlay(View view) {
        detachFromParent(view);
    }

    public static void prepareView(View view) {
        detachFromParent(view);
    }

    public static void attachView(View view) {
        detachFromParent(view);
    }

    public static void detachView(View view) {
        detachFromParent(view);
    }

    /** The main content under any pages: home, a list, the knot form, the atlas. */
    public void showContent(View view) {
        if (content != null && content != view) rootLayout.removeView(content);
        detachFromParent(view);
        rootLayout.addView(view, 0, new FrameLayout.LayoutParams(-1, -1));
        content = view;
        boolean list = dialogNavigator != null && dialogNavigator.activeDialog != null && dialogNavigator.activeDialog.view == view;
        listPage = view == home ? null : list ? view : listPage;
        editorPage = view == home || list ? null : view;
        updateBackCallback();
    }

    private View push(View view) {
        detachFromParent(view);
        rootLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
        updateBackCallback();
        return view;
    }

    /** A layer holds one page: the one shown before in it goes. */
    private View replace(View shown, View view) {
        if (shown != null && shown != view) rootLayout.removeView(shown);
        return push(view);
    }

    public void showPage(View view) {
        overlayPage = replace(overlayPage, view);
    }

    public void attachPage(View view) {
        sheetPage = replace(sheetPage, view);
    }

    public void showView(View view) {
        accountPage = replace(accountPage, view);
    }

    public void showScreen(View view) {
        accountPage = replace(accountPage, view);
    }

    public void showOverlay(View view) {
        push(view);
    }

    /** The load-failure screen (with its retry button) in place of everything. */
    public void showFallback(View view) {
        configureStandardActivityWindow(view);
        setContentView(view);
    }

    private boolean closePage(View page) {
        if (page == null) return false;
        rootLayout.removeView(page);
        updateBackCallback();
        return true;
    }

    public boolean closeOverlayPage() {
        View page = overlayPage;
        overlayPage = null;
        return closePage(page);
    }

    /** The sheet holds the settings page or its legal document: back goes through SettingsPage.onBack. */
    public boolean closeSheetPage() {
        if (settingsPage != null && settingsPage.isAttached()) return settingsPage.onBack();
        View page = sheetPage;
        sheetPage = null;
        return closePage(page);
    }

    /** The user center leaves through its controller (its sheets first, then home), so it is not kept as shown. */
    public boolean closeAccountPage() {
        if (accountController != null && accountController.userCenter != null && accountPage == accountController.userCenter.headerView) return accountController.handleBack();
        View page = accountPage;
        accountPage = null;
        return closePage(page);
    }

    /** The editor goes back to what was under it: an open list, else home. */
    public boolean closeEditorPage() {
        if (editorPage == null) return false;
        if (editorPage == memoryAtlas) {
            close(memoryAtlas);
            memoryAtlas = null;
        }
        editorPage = null;
        navigator.goBack();
        return true;
    }

    public boolean closeListPage() {
        if (listPage == null) return false;
        listPage = null;
        if (dialogNavigator != null) dialogNavigator.dismissKnotDialog();
        showHome();
        return true;
    }

    /** The back callback is enabled while some layer is open (MainActionTask 8). */
    public void updateBackCallback() {
        if (binding != null) binding.refresh();
    }

    // ---- Routes and links ----

    /** Shortcut names of RouteUtils.DEEP_LINK_ACTIONS and the route each opens. */
    private static EntryRoute shortcutRoute(String shortcut) {
        try {
            switch (shortcut) {
                case "start_checkin":
                    return new EntryRoute("Checkin");
                case "add_item":
                case "add_todo":
                    return new EntryRoute(new JSONObject().put("type", "todo"), "KnotForm");
                case "add_note":
                    return new EntryRoute(new JSONObject().put("type", "note"), "KnotForm");
                case "voice":
                    return new EntryRoute("VoiceCapture");
                case "today":
                    return new EntryRoute("Home");
                default:
                    return null;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The route a launch intent asks for, or null: a reminder opens its knot's occurrence
     * (tie://native-reminder/detail?uuid&amp;occurrenceKey&amp;date), tie://add?type=todo|note the
     * knot form, and shortcut or App Action ids (the intent action, or the host of a tie:// link)
     * go through RouteUtils.DEEP_LINK_ACTIONS.
     */
    public static EntryRoute routeOf(Intent intent) {
        if (intent == null) return null;
        try {
            Uri data = intent.getData();
            boolean tie = data != null && "tie".equals(data.getScheme());
            if ("cn.elrotro.tie.NATIVE_REMINDER_OPEN".equals(intent.getAction()) || tie && "native-reminder".equals(data.getHost())) {
                String uuid = data == null ? null : data.getQueryParameter("uuid");
                if (uuid == null || uuid.isEmpty()) return null;
                return new EntryRoute(new JSONObject().put("uuid", uuid).put("occurrenceKey", data.getQueryParameter("occurrenceKey"))
                        .put("occurrenceDate", data.getQueryParameter("date")), "KnotForm");
            }
            if (tie && "add".equals(data.getHost())) {
                String type = data.getQueryParameter("type");
                return new EntryRoute(new JSONObject().put("type", "note".equals(type) ? "note" : "todo"), "KnotForm");
            }
            Map actions = (Map) RouteUtils.DEEP_LINK_ACTIONS;
            Object shortcut = actions.get(intent.getAction());
            if (shortcut == null && tie) shortcut = actions.get(data.getHost());
            return shortcut == null ? null : shortcutRoute((String) shortcut);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean navigate(EntryRoute route) {
        return openRoute(route);
    }

    /** Opens the page of a route name; false for a name no page handles. */
    public boolean openRoute(EntryRoute route) {
        ActionInboxSync services = account;
        if (finished || services == null) {
            pendingRoute = route;
            return true;
        }
        services.pushRegistry.trackScreen(route.name);
        switch (route.name) {
            case "Home":
                showHome(services, true);
                return true;
            case "Login":
            case "Register":
            case "UserCenter":
                return accountController != null && accountController.navigate(route.params, route.name);
            case "Settings":
                if (settingsPage == null || settingsPage.closed) settingsPage = newSettingsPage(services);
                settingsPage.openSettings();
                return true;
            case "Ledger":
                startActivity(new Intent(this, cn.elrotro.tie.presentation.ledger.LedgerActivity.class));
                return true;
            case "Laboratory":
                startActivity(new Intent(this, cn.elrotro.tie.presentation.settings.LaboratoryActivity.class));
                return true;
            case "VipPage":
                // Each opening belongs to the account signed in then.
                close(membershipPresenter);
                try {
                    membershipPresenter = new MembershipPresenter(this, client(services, "membership"), new CatalogTask(services, 0),
                            new app.picker2.AlipayLauncher(this), app().executor, new app.main.StateConsumer(services, 0), new MainActionTask(this, 0),
                            pageSession(services));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                showPage(membershipPresenter.view);
                membershipPresenter.load();
                return true;
            case "InviteCenter":
                close(inviteSession);
                inviteSession = new InviteSession(this, new app.api.InviteApi(app().apiBase, "/api/v2/invite/", services.prefs), new CatalogTask(services, 1),
                        app().executor, new MainActionTask(this, 0));
                showPage(inviteSession.view);
                InviteSession.refresh(inviteSession, null, 3);
                return true;
            case "FeedbackWall":
            case "FeedbackMine":
            case "FeedbackCreate":
            case "FeedbackDetail":
            case "FeedbackContact":
                // The page stack: pages shown over home; an emptied stack closes it (MainActivityTaskSupplier 4).
                if (feedbackController == null || feedbackController.closed) {
                    feedbackController = new FeedbackController2(this, theme, client(services, "feedback"), new CatalogTask(services, 2), pageSession(services),
                            app().executor, new app.main.ActionHandler(this, 6), new MainActivityTaskSupplier(this, services, 4), new app.main.ActionHandler(this, 9),
                            new app.main.CallbackAdapter(1, services.pushRegistry, app.account.ScreenTracker.class, "trackScreen", "trackScreen(Ljava/lang/String;)V", 0, 0, 0),
                            new ValueSaver(services, 3));
                }
                return feedbackController != null && feedbackController.openFeedback(route.name, route.params.has("id") ? route.params.optInt("id") : null);
            case "MemoryAtlas":
                // Notes open in the knot form and check-ins on their screen; back closes it (closeEditorPage).
                close(memoryAtlas);
                memoryAtlas = new MemoryAtlasView(this, theme, pageSession(services), !theme.darkMode, app().executor, new CatalogTask(services, 8),
                        new MainActionTask(this, 1), new app.main.ActionHandler(this, 0), new app.main.ActionHandler(this, 1), new app.main.ActionHandler(this, 2));
                showContent(memoryAtlas);
                // Shown: it takes the page's messages and loads its data (as HomeNavigator.goBack re-shows it).
                memoryAtlas.acceptingMessages = true;
                memoryAtlas.refreshTheme();
                memoryAtlas.reload();
                return true;
            case "LegalDocument":
                new MainActionTask(this, 7).invoke();
                return true;
            case "KnotForm":
                knotForm.applyParams(route.params);
                return true;
            case "TodoList":
            case "NoteList":
            case "AnniversaryList":
            case "CountdownList":
                dialogNavigator.openList(app.knots.CarPanelController.values()[java.util.Arrays.asList("TodoList", "NoteList", "AnniversaryList", "CountdownList").indexOf(route.name)]);
                return true;
            case "HomeCustomization":
                // The studio writes through the settings store and shows its page itself (MultiActionCallback 0).
                close(homeEditor);
                homeEditor = new HomeThemeEditor(this, services.backgroundRunner, mediaPicker, app().executor,
                        new app.main.MultiActionCallback(this, 0, services), new MainActionTask(this, 0));
                return true;
            case "WidgetSettings":
                // Its config store is the one the app pushes to the widgets through; showing the active
                // check-in asks for the notification permission first (CallbackAdapter 2).
                close(widgetSettings);
                try {
                    widgetSettings = new WidgetSettingsScreen(this, new app.config.AppConfig(services.inboxStore.widgets, pinnableKnots(services)),
                            services.backgroundRunner, mediaPicker, app().dataExecutor, new app.main.CallbackAdapter(1, completionHandler(),
                            NotificationPermissionHelper.class, "requestPermission", "requestPermission(Lkotlin/jvm/functions/Function1;)V", 0, 0, 2),
                            new MainActionTask(this, 0));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                showPage(widgetSettings.scrollView);
                return true;
            case "Checkin":
                // The check-in screen of a saved record (uuid), or a new live one.
                knotForm.openCityPicker(route.params.has("uuid") ? route.params.optString("uuid") : null);
                return true;
            case "VoiceCapture":
                // The voice page of the signed-in account: back closes it, the quota or membership links open
                // the membership page, the privacy link the legal document; its quota loads as it opens.
                try {
                    if (recordingController == null || !recordingController.isActive()) {
                        close(recordingController);
                        recordingController = new RecordingController(this, new app.api.InviteApi(app().apiBase, "/api/v2/", services.prefs),
                                new CatalogTask(services, 0), new app.picker2.VoiceRecorder(this), mediaPicker, services.legacyPrefs.store,
                                app().dataExecutor, app().executor, app().dataExecutor, new app.main.TaskFunction<>(0),
                                new app.main.StateConsumer(services, 1), new MainActionTask(this, 0), new MainActivityTaskSupplier(this, services, 4),
                                new MainActionTask(this, 4), new MainActionTask(this, 7), new ValueSaver(services, 0));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                showPage(recordingController.dialogPanel);
                app().executor.execute(new app.voice.VoiceTask(recordingController, 0));
                return true;
            default:
                // An unknown name is not handled.
                return false;
        }
    }

    /** The settings page: its hosts are this activity, the settings store and the API client. */
    private SettingsPage newSettingsPage(ActionInboxSync services) {
        try {
            app.config.ApiClient store = services.backgroundRunner;
            return new SettingsPage(new app.config.ApiClient(this, services, completionHandler()), store, services.prefs, services.messageQueue,
                    services.refresher, new app.config.ApiClient(services.primaryRunner), app().dataExecutor, app().executor,
                    new app.main.CallbackAdapter(1, services.pushRegistry, app.account.ScreenTracker.class, "trackScreen", "trackScreen(Ljava/lang/String;)V", 0, 0, 0));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Statics the tasks call ----

    /** The standard window of the app's screens: content kept clear of the system bars. */
    public static void configureStandardActivityWindow(View view) {
        view.setFitsSystemWindows(true);
    }

    public static void showError(MainActivity activity, Throwable error) {
        if (!activity.finished) Toast.makeText(activity, error.getMessage() != null ? error.getMessage() : "操作失败，请稍后重试", Toast.LENGTH_LONG).show();
    }

    public static void showMergeError(MainActivity activity, Throwable error) {
        if (!activity.finished) new AlertDialog.Builder(activity).setTitle("无法合并本机事项").setMessage(error.getMessage() != null ? error.getMessage() : "请稍后重试")
                .setPositiveButton("确定", null).show();
    }

    /** Runs a cloud sync for the account with a spinner over the page; ProgressResultCallback reports the outcome. */
    public static void startCloudSync(MainActivity activity, ActionInboxSync services, String accountId) {
        if (activity.finished || activity.progressBar != null) return;
        ProgressBar spinner = new ProgressBar(activity);
        activity.progressBar = spinner;
        activity.rootLayout.addView(spinner, new FrameLayout.LayoutParams(-2, -2, 17));
        ProgressResultCallback done = new ProgressResultCallback(activity, services, accountId, activity.rootLayout, spinner);
        services.fileCleaner.startSyncAsync().whenComplete((result, error) -> done.invoke(result, error));
    }

    /** With no local items to ask about, the merge is the cloud sync of the signed-in account. */
    public static void startMerge(MainActivity activity, ActionInboxSync services, String accountId) {
        startCloudSync(activity, services, accountId);
    }

    /** Asks to confirm clearing this device's items; yes clears them and binds the workspace to the account (listener mode 0). */
    public static void mergeWorkspace(MainActivity activity, MainApplication app, ActionInboxSync services, long userId, String accountId,
            app.function.Clock callback, boolean force) {
        activity.mergeDialog = new AlertDialog.Builder(activity).setTitle("清除本机事项").setMessage("本机事项和附件将被删除，且不可恢复。")
                .setNegativeButton("取消", null)
                .setPositiveButton("清除", new MergeDialogClickListener(activity, app, services, userId, accountId, callback, force, 0)).show();
    }

    /** On a sign-in: checks whether this device's items belong to another account before syncing (SyncCheckTask). */
    public static void showScreen$default(MainActivity activity, Object unused, int mask) {
        ActionInboxSync services = activity.account;
        if (services == null || activity.mergeInProgress) return;
        String token = services.prefs.getAccountId();
        long userId = services.prefs.getProfile().optLong("id");
        if (token == null || token.isEmpty() || userId <= 0) return;
        activity.mergeInProgress = true;
        activity.app().dataExecutor.execute(new SyncCheckTask(activity, services, token, userId, true, activity.app(), null, false));
    }

    /** Selects a page: a given route opens; with none (the default the account wiring uses) the layers are refreshed. */
    public static void selectTab(MainActivity activity, Object tab, int mask) {
        if (tab instanceof EntryRoute) activity.openRoute((EntryRoute) tab); else activity.updateBackCallback();
    }

    public static void openEditor(MainActivity activity, Object params, int mask) {
        activity.openRoute(new EntryRoute("KnotForm"));
    }

    /** Settings actions: 6 opens the home customization studio, 5 asks to clear this device's items. */
    public static void runAction(MainActivity activity, Object unused, int action) {
        ActionInboxSync services = activity.account;
        if (action == 6) {
            activity.openRoute(new EntryRoute("HomeCustomization"));
        } else if (services != null) {
            mergeWorkspace(activity, activity.app(), services, services.prefs.getProfile().optLong("id"), services.prefs.getAccountId(), null, true);
        }
    }

    /** The countdowns or anniversaries (by kind) the widgets can pin, as item JSON (uuid, title ...). */
    private static app.function.Callback pinnableKnots(ActionInboxSync services) {
        return new app.function.Callback() {
            @Override
            public Object invoke(Object kind) {
                try {
                    java.util.ArrayList items = new java.util.ArrayList();
                    for (Object knot : services.repository.queryKnotPage((String) kind, 1, 100, null).items) {
                        items.add(app.account.ItemJsonMapper.itemToJson((app.timetable.Knot) knot));
                    }
                    return items;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }
}
