package cn.elrotro.tie;

import android.app.Application;

import app.account.AppState;
import app.account.AuthSession;
import app.account.CheckinManager;
import app.account.ScreenTracker;
import app.account.SyncService;
import app.attachment.AttachmentStore;
import app.collect.TaggedLambda;
import app.function.Callback;
import app.function.Clock;
import app.http.HttpService;
import app.main.DaemonThreadFactory;
import app.main.DeferredAction;
import app.main.ThunkSupplier;
import app.oaid.OaidHolder;
import app.picker2.ActionInboxSync;
import app.picker2.AppHolder;
import app.picker2.CleanupTask;
import app.picker2.ReminderNotifier;
import app.picker2.SettingsReader;
import app.sync.KnotDatabase;
import app.sync.NativeSettingsStore;
import app.sync.SyncState;
import app.sync.TimetableRepository;
import app.util.DateHolder;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The app process: two executors (local data on one thread, network on daemon threads) and the
 * service container the screens share, built on first use from knot.db, the settings stores
 * (state-defaults.json under what is stored) and the API clients.
 */
public class MainApplication extends Application {
    public static int stateFlag;
    public final ExecutorService dataExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService executor = Executors.newCachedThreadPool(new DaemonThreadFactory(0));
    /** Base URL of the backend: the system property tie.api.base, by default the stand-in on this machine. */
    public final String apiBase = System.getProperty("tie.api.base", "http://127.0.0.1:8787");
    private ActionInboxSync services;
    /** The check-in companion's settings sync: the signed-in user (sessionId), the API (clock), its lock (cache). */
    public final app.sysinfo.SessionManager companionSync = new app.sysinfo.SessionManager();

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics starts only after consent (initialize checks it); reminders are replanned at start.
        dataExecutor.execute(() -> {
            ActionInboxSync services = getServices();
            services.pushRegistry.initialize();
            services.refresher.refresh();
        });
    }

    public synchronized ActionInboxSync getServices() {
        if (services == null) services = build();
        return services;
    }

    public ActionInboxSync runtime() {
        return getServices();
    }

    public ActionInboxSync load() {
        return getServices();
    }

    private ActionInboxSync build() {
        try {
            NativeSettingsStore store = new NativeSettingsStore(this);
            JSONObject defaults;
            try (InputStream in = getAssets().open("state-defaults.json")) {
                defaults = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            SyncState user = new SyncState(store, "tie.user.v1", defaults.getJSONObject("user"), null);
            SyncState settings = new SyncState(store, "tie.setting.v1", defaults.getJSONObject("settings"), null);
            TimetableRepository repository = new TimetableRepository(new KnotDatabase(this));
            Clock clock = new Clock() {
                @Override
                public Object invoke() {
                    return System.currentTimeMillis();
                }
            };
            Callback newId = new Callback() {
                @Override
                public Object invoke(Object kind) {
                    return UUID.randomUUID().toString();
                }
            };
            app.api.ApiClient api = new app.api.ApiClient(apiBase, "/api/v2/", user);
            // Attachments: files under the workspace, rows in knot.db.
            app.sysinfo.SessionManager attachments = new app.sysinfo.SessionManager();
            attachments.clock = clock;
            attachments.storage = repository;
            attachments.sessionId = new AttachmentStore(this);
            attachments.cache = newId;
            // Place catalog: fetched from the backend, kept in the settings store for 30 days.
            app.sysinfo.SessionManager places = new app.sysinfo.SessionManager();
            places.clock = clock;
            places.storage = store;
            places.sessionId = new ThunkSupplier(7, api);
            companionSync.sessionId = user;
            companionSync.clock = api;
            companionSync.cache = new Object();
            // The companion catalog refreshes and downloads for the signed-in user.
            app.companion.CompanionCatalog.context = this;
            app.companion.CompanionCatalog.client = api;
            app.companion.CompanionCatalog.tracker = user;
            SyncService sync = new SyncService(repository, api, new SettingsReader(user, 0), Executors.newSingleThreadExecutor(new DaemonThreadFactory(1)));
            ReminderNotifier notifier = new ReminderNotifier(this, new SettingsReader(settings, 1));
            HttpService reminders = new HttpService(this, repository, settings, notifier);
            AppState appState = new AppState(reminders, notifier, settings, dataExecutor);
            // The settings store the pages write through; a write replans the reminders.
            app.config.ApiClient settingsStore = new app.config.ApiClient(settings, defaults.getJSONObject("settings"));
            settingsStore.events.subscribe(new Clock() {
                @Override
                public Object invoke() {
                    appState.refresh();
                    return null;
                }
            });
            OaidHolder knots = new OaidHolder(repository, new CleanupTask(sync, appState, 0));
            // Its change notices and refresh push the widget config and the active check-in to the widgets.
            knots.widgets = new app.store.OaidHolder(store, new app.picker2.WidgetUpdater(this));
            ScreenTracker tracker = new ScreenTracker(store, store);
            AuthSession auth = new AuthSession(user, new app.api.ApiClient(apiBase, "/api/v2/auth/", user), new DeferredAction(user, 6, tracker));
            DateHolder accounts = new DateHolder();
            accounts.value = auth;
            app.api.ApiClient.signedOut = new TaggedLambda(7, accounts);
            app.account.SessionManager tokens = new app.account.SessionManager(user, auth, executor, new ThunkSupplier(8, sync));
            TaggedLambda shares = new TaggedLambda(8, new Callback() {
                @Override
                public Object invoke(Object url) {
                    try {
                        return ((URL) url).openConnection();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            return new ActionInboxSync(repository, user, settings, api, attachments, sync, knots, places, new AppHolder(this), knots, tracker,
                    new CheckinManager(repository, store, new CleanupTask(sync, appState, 0)), reminders, auth, tokens, api, api, settingsStore, appState, shares);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
