/*
 * Holds the state of one knot list screen and drives its RecordPanel. load increments a generation
 * counter and marks the snapshot as loading. It then publishes the snapshot and hands the search
 * text and generation to a TaskRunnable on the executor. ResultPost applies a page result only
 * while its token still equals generation, so close or a newer load makes older results be
 * ignored. publish pushes the current KnotListSnapshot to the view. For COUNTDOWN it first
 * recomputes every knot's countdown and then schedules a one-second tick.
 */
package app.knots;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import app.collect.TaggedLambda;
import app.data.AppConfig;
import app.main.CallbackAdapter;
import app.main.CatalogTask;
import app.main.MultiActionCallback;
import app.main.TaskRunnable;
import app.main.ThunkSupplier;
import app.overlay.DispatchTask;
import app.sync.TimetableRepository;
import app.theme.ThemeTokens;
import app.timetable.Knot;
import app.timetable.TimetableShareKt;

import app.imagecrop.BottomSheetDialog;
import app.imagecrop.ValueSlider;

import java.io.Closeable;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;

public final class KnotListPresenter implements Closeable {
    public final Activity activity;
    public final ThemeTokens theme;
    public final O2.a_2 refreshAction;
    /**
     * Returns the current time in millis as a Number. It is read once per publish, so all
     * countdowns in one snapshot share the same instant.
     */
    public final O2.a_2 clock;
    public final AppConfig data;
    public final Executor executor;
    public final MultiActionCallback loader;
    /**
     * Set from the searchChanged constructor argument; the settings argument is given to
     * RecordPanel instead.
     */
    public final DispatchTask settings;
    public final CarPanelController mode;
    public final RecordPanel view;
    public AlertDialog dialog;
    public int dialogGeneration;
    /**
     * Bound to the main looper, so countdown ticks run on the UI thread.
     */
    public final Handler handler;
    /**
     * Set once by close. After that, start, publish and the posted runnables do nothing.
     */
    public boolean closed;
    public boolean resumed;
    public boolean firstLoad;
    public DelayedTask refreshTask;
    public DelayedTask countdownTask;
    /**
     * Token of the latest load; ResultPost ignores any result carrying a different token.
     */
    public int generation;
    /**
     * searchText is the text the current load used; searchQuery is the latest input, which
     * DelayedTask copies into searchText.
     */
    public String searchText;
    public String searchQuery;
    public KnotListSnapshot snapshot;
    public BottomSheetDialog progress;
    public String selectedId;
    public ValueSlider selected;
    public boolean pending;
    /**
     * For COUNTDOWN, once this is set start no longer loads and only republishes. Other kinds load
     * on every start that finds resumed false.
     */
    public boolean countdownStarted;
    /** The list kind and the repository, under the names the first-page loader uses. */
    public final CarPanelController typeKey;
    public final TimetableRepository repository;

    public KnotListPresenter(Activity activity, CarPanelController mode, ThemeTokens theme, AppConfig data, Executor worker, ThunkSupplier settings, MultiActionCallback loader, DispatchTask searchChanged, CatalogTask refreshWidgets, O2.a_2 now) {
        P2.i_2.f("theme", theme);
        P2.i_2.f("data", data);
        P2.i_2.f("worker", worker);
        P2.i_2.f("refreshWidgets", refreshWidgets);
        P2.i_2.f("now", now);
        this.activity = activity;
        this.mode = mode;
        this.typeKey = mode;
        this.repository = data.knotRepository;
        this.theme = theme;
        this.data = data;
        this.executor = worker;
        this.loader = loader;
        this.settings = searchChanged;
        this.refreshAction = refreshWidgets;
        this.clock = now;
        Looper mainLooper = Looper.getMainLooper();
        this.handler = new Handler(mainLooper);
        this.firstLoad = true;
        this.searchText = "";
        this.searchQuery = "";
        this.snapshot = new KnotListSnapshot();
        // RecordPanel receives adapters that carry this presenter together with the method names
        // searchChanged, refresh, more, filter and openProgress.
        RecordPanel recordPanel = new RecordPanel(this.activity, this.mode, this.theme, this.clock, settings, new ThunkSupplier(16, this), new CallbackAdapter(1, this, KnotListPresenter.class, "searchChanged", "searchChanged(Ljava/lang/String;)V", 0, 0, 15), new DispatchTask(0, this, KnotListPresenter.class, "refresh", "refresh()V", 0, 0, 18), new DispatchTask(0, this, KnotListPresenter.class, "more", "more()V", 0, 0, 19), new CallbackAdapter(1, this, KnotListPresenter.class, "filter", "filter(Ljava/lang/String;)V", 0, 0, 16), new TaggedLambda(12, this), new CallbackAdapter(1, this, KnotListPresenter.class, "openProgress", "openProgress(Lcn/elrotro/tie/core/domain/Knot;)V", 0, 0, 17));
        this.view = recordPanel;
    }

    public final void load() {
        // Pre-incremented so this load's token is new, and any earlier load still running now
        // holds an older one.
        int current = ++this.generation;
        String text = this.searchText;
        // Mask 943 has only bits 0x10 and 0x40 clear, so loading becomes true, loadingMore becomes
        // false, and every other field is kept.
        this.snapshot = KnotListSnapshot.copy(this.snapshot, null, 0, 0, null, true, false, false, null, null, 943);
        publish();
        this.executor.execute(new TaskRunnable(this, text, current, 19));
    }

    /** Loads the list again from page 1 (after the countdown filter changed). */
    public final void reload() {
        load();
    }

    public final void start() {
        if (this.closed) {
            return;
        }
        // resumed is read before being set, so only a change from not resumed to resumed can start
        // a load.
        boolean z = this.resumed;
        this.resumed = true;
        this.view.applyStatusBarStyle();
        if (!z && (this.mode != CarPanelController.COUNTDOWN || !this.countdownStarted)) {
            load();
        }
        this.countdownStarted = true;
        // Publishes even when no load started, which for COUNTDOWN starts the tick again.
        publish();
    }

    @Override
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        // Bumping generation makes any load result still in flight fail ResultPost's token check.
        this.generation++;
        DelayedTask debouncedRefresh = this.refreshTask;
        if (debouncedRefresh != null) {
            this.handler.removeCallbacks(debouncedRefresh);
        }
        this.refreshTask = null;
        cancelCountdown();
        this.dialogGeneration++;
        BottomSheetDialog bottomSheetDialog = this.progress;
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
        this.progress = null;
        this.selected = null;
        this.selectedId = null;
        AlertDialog alertDialog = this.dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        this.dialog = null;
    }

    public final void publish() {
        if (this.closed) {
            return;
        }
        CarPanelController carPanelController = this.mode;
        CarPanelController car = CarPanelController.COUNTDOWN;
        if (carPanelController == car) {
            // Every knot is measured against the same now. The map is keyed by uuid, so a
            // duplicate uuid keeps the value of the last such knot.
            long nowMillis = ((Number) this.clock.invoke()).longValue();
            KnotListSnapshot knotListSnapshot = this.snapshot;
            Iterable items = knotListSnapshot.items;
            // Capacity comes from C2.z_2.h0 applied to the item count, with a floor of 16.
            int capacity = C2.z_2.h0(C2.q_2.e0(items));
            if (capacity < 16) {
                capacity = 16;
            }
            LinkedHashMap map = new LinkedHashMap(capacity);
            for (Knot knot : (Iterable<Knot>) items) {
                map.put(knot.uuid, TimetableShareKt.computeCountdown(knot, nowMillis));
            }
            // Mask 511 keeps every field except countdowns, which takes the new map.
            this.snapshot = KnotListSnapshot.copy(knotListSnapshot, null, 0, 0, null, false, false, false, null, map, 511);
        }
        this.view.setState(this.snapshot);
        // Any pending tick is removed before a new one may be posted, so at most one tick is
        // queued.
        cancelCountdown();
        // A tick is posted only for COUNTDOWN with at least one item, and only while resumed and
        // firstLoad are both true. Its publish posts the next tick 1000 ms later, so the
        // countdowns refresh once a second.
        if (this.resumed && this.firstLoad && carPanelController == car && !this.snapshot.items.isEmpty()) {
            DelayedTask delayedTask = new DelayedTask(0, this);
            this.countdownTask = delayedTask;
            this.handler.postDelayed(delayedTask, 1000L);
        }
    }

    /**
     * Removes the pending tick, if any, and clears the field; with no tick pending it only clears
     * the field.
     */
    public final void cancelCountdown() {
        DelayedTask delayedTask = this.countdownTask;
        if (delayedTask != null) {
            this.handler.removeCallbacks(delayedTask);
        }
        this.countdownTask = null;
    }
}
