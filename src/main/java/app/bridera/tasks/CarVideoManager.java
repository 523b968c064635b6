/*
 * Keeps the car-side state for mirroring phone apps into windows. It holds a persisted workspace
 * of panes, and for each window id a set of parallel maps: surface, stream token, encoder session,
 * decoder, sizes and suspension reason. connect hands the link work to the single-thread executor,
 * and disconnect bumps generation and tears every window down. A window streams through
 * attachSurface, then startStream, then a PreviewSetupTask whose later callbacks check
 * isSameStream or isSameRequest against the captured generation and token. Layout changes go
 * through applyWorkspace, which diffs visible pane ids, updates the visible windows, removes
 * dropped windows and saves the layout. Each visible change ends in notifyChanged, which calls
 * every registered listener.
 */
package app.bridera.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import adb.AdbConnection;
import adb.AppInfo;
import adb.CommandSession;
import adb.DeviceShell;
import adb.StreamCloser;
import adb.WindowSession;
import app.audio.AudioFocusController;
import app.audio.AudioPipeline;
import app.audio.AvailabilityState;
import app.audio.VideoDecoder;
import app.cache.DiskCache;
import app.function.Clock;
import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.EmptyList;
import app.collect.EmptyMap;
import kotlin.collections.EmptySet;
import app.collect.Lists;
import app.collect.MapsKt;
import app.collect.TaggedLambda;
import app.glance.support.WidgetUtils;
import app.hash.TaskRunner;
import app.layout.AudioTimestamps;
import app.layout.Bounds;
import app.layout.ConnectionState;
import app.layout.MapPackages;
import app.layout.Pane;
import app.layout.PhoneDisplay;
import app.layout.QualityPreset;
import app.layout.SampleCache;
import app.layout.StageKind;
import app.layout.TieControlQueue;
import app.layout.VideoSize;
import app.layout.Workspace;
import app.layout.WindowStage;
import app.main.ActionTask;
import app.main.TaskRunnable;
import app.overlay.DispatchTask;
import app.overlay.DisplayMode;
import app.overlay.GestureTask;
import app.overlay.KeyState;
import app.overlay.MirrorSession;
import app.picker.PickerUtils;
import kotlin.Result.Failure;
import app.core.Pair2;
import app.core.Result;
import app.text.StringSplitter;
import app.transport.Connection;
import app.util.Intrinsics;

public final class CarVideoManager implements Closeable {
    /**
     * True while no pane holds an app. It starts true, openApp clears it, and closeWindow and
     * minimizeWindow recompute it. While it is true, applyWorkspace asks for no visible windows.
     */
    public boolean emptyWorkspace;
    /**
     * Source of the stamps that retryWindow stores in updateStamps. Each retry takes the next
     * value, so only the latest retry still matches in isSameRequest.
     */
    public long updateCounter;

    public final Context context;
    public final CarServiceTask listener;
    public final Handler mainHandler;
    /**
     * Alias of mainHandler, so both fields post to the main looper.
     */
    public final Handler handler;
    /**
     * One worker thread, so background jobs such as stream setup, encoder release and icon loads
     * run one at a time in submission order.
     */
    public final ExecutorService executor;
    /**
     * Control messages are offered here with an optional ordering key. A rejected unkeyed offer
     * makes sendControl disconnect.
     */
    public final TieControlQueue commandQueue;
    public final SampleCache streamStats;
    /**
     * Listeners called by notifyChanged. The copy-on-write set lets listeners be added or removed
     * while it is being iterated.
     */
    public final CopyOnWriteArraySet stateListeners;
    /**
     * Packages of the visible panes, kept in first-seen order by applyWorkspace.
     */
    public final ArrayList activePackages;
    /**
     * Replaced with an empty list on disconnect. retryWindow searches it for an app's category.
     */
    public List installedApps;
    public QualityPreset qualityPreset;
    public String statusText;

    public AdbConnection client;
    public DeviceShell session;
    /**
     * Set by connect before the link task runs and cleared by disconnect, so a second connect
     * during linking returns early.
     */
    public boolean started;
    /**
     * Window id to running WindowSession. Its presence is what sendControl and launchWindowApp
     * require, and what attachSurface and openApp check before starting a new stream.
     */
    public final LinkedHashMap encoders;
    public final LinkedHashMap windowDecoders;
    /**
     * Window id to the view's SurfaceTexture. removeWindow drops an entry only when asked to
     * release it, so a suspended window keeps its surface for restoreWindow.
     */
    public final LinkedHashMap surfaces;
    /**
     * Decoded video size per window. launchWindowApp and the short-video swipe in sendMediaKey
     * both need it.
     */
    public final LinkedHashMap videoSizes;
    /**
     * Size asked for per window. isSameRequest compares it, and retryWindow stops when it is
     * absent.
     */
    public final LinkedHashMap requestedSizes;
    public final LinkedHashMap appNames;
    public final LinkedHashMap compatibilityModes;
    /**
     * Bit rate per window. retryWindow posts nothing without one.
     */
    public final LinkedHashMap bitrates;
    /** The app each window last asked the phone to start, until it is seen on the window's display. */
    public final LinkedHashMap pendingTargets = new LinkedHashMap();
    public final LinkedHashMap updateStamps;
    public final LinkedHashMap scales;
    public final LinkedHashMap stopped;
    public final LinkedHashMap qualityOverrides;
    /**
     * Window id to the message that suspended it. Suspended windows get no stage timer and are not
     * started by attachSurface or applyVisibleWindows until restoreWindow removes the entry.
     */
    public final LinkedHashMap suspendedReasons;
    /**
     * Latest stream token per window, taken from streamSequence. Callbacks holding an older token
     * fail isSameStream.
     */
    public final LinkedHashMap streamTokens;
    public Set visibleWindows;
    /**
     * Package to launch inside each window once its stream is up.
     */
    public final LinkedHashMap windowApps;
    /**
     * Windows with a launch in flight. The add() in launchWindowApp returns false for a window
     * already here, so the package is sent once per window until removeWindow clears it.
     */
    public final LinkedHashSet pendingRetries;
    /**
     * Startup stage per window. The entry is removed when the first texture update arrives or the
     * window is hidden.
     */
    public final LinkedHashMap windowStages;
    public final LinkedHashMap textureUpdateCounts;
    /**
     * Posted one second after the most recent stage timer starts. Each new start cancels the
     * previous post first.
     */
    public final TaskRunner retryTask;
    /**
     * Packages whose icons are being fetched, so loadAppIcons does not request them twice.
     */
    public final LinkedHashSet pendingPackages;
    /**
     * Uptime in milliseconds before which a package's icon is not requested again.
     */
    public final LinkedHashMap cooldownUntil;
    public final LinkedHashMap retryTimes;
    public Map appIcons;
    public final AtomicInteger requestCounter;
    public final AtomicInteger sequenceCounter;
    public final DiskCache iconDiskCache;
    public final BitmapLruCache iconMemoryCache;
    public final MirrorSession keyRelay;
    public DisplayMode displayMode;
    /**
     * Last stream token handed out. It is never reset, so tokens stay unique across windows and
     * reconnects.
     */
    public long streamSequence;
    /**
     * Connection epoch. It is volatile because tasks on the executor and the cleanup thread
     * compare their captured copy against it.
     */
    public volatile int generation;
    public final SharedPreferences preferences;
    public Workspace workspace;
    public int videoWidth;
    public int videoHeight;
    public int controlBarHeight;
    public PhoneDisplay phoneScreen;
    public float density;
    public int unfocusedMargin;
    public ConnectionState focusMode;
    public boolean inputWakeEnabled;
    public volatile Connection pendingSetup;
    public final AudioFocusController screenTracker;
    public final SettingsSyncTask flushTask;
    public CommandSession startTask;
    public StreamCloser stopTask;
    public boolean ready;
    /** The floating Lite window is shown (toggled from the Lite screen). */
    public boolean overlayShown;
    public long resetCount;
    /**
     * Read and cleared by disconnect, then handed to the cleanup thread as its stop-player flag.
     */
    public boolean wasPlaying;
    public AudioPipeline renderer;

    public CarVideoManager(Context context, CarServiceTask listener) {
        this.context = context;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handler = this.mainHandler;
        // Both handler fields point at the main looper, so every posted task below runs on the
        // main thread.
        this.executor = Executors.newSingleThreadExecutor();
        this.commandQueue = new TieControlQueue();
        this.streamStats = new SampleCache();
        this.stateListeners = new CopyOnWriteArraySet();
        this.activePackages = new ArrayList();
        this.installedApps = EmptyList.INSTANCE;
        this.qualityPreset = QualityPreset.BALANCED;
        // Initial status shown before any connection.
        this.statusText = "\u672a\u8fde\u63a5";
        this.encoders = new LinkedHashMap();
        this.windowDecoders = new LinkedHashMap();
        this.surfaces = new LinkedHashMap();
        this.videoSizes = new LinkedHashMap();
        this.requestedSizes = new LinkedHashMap();
        this.appNames = new LinkedHashMap();
        this.compatibilityModes = new LinkedHashMap();
        this.bitrates = new LinkedHashMap();
        this.updateStamps = new LinkedHashMap();
        this.scales = new LinkedHashMap();
        this.stopped = new LinkedHashMap();
        this.qualityOverrides = new LinkedHashMap();
        this.suspendedReasons = new LinkedHashMap();
        this.streamTokens = new LinkedHashMap();
        this.visibleWindows = EmptySet.INSTANCE;
        this.windowApps = new LinkedHashMap();
        this.pendingRetries = new LinkedHashSet();
        this.windowStages = new LinkedHashMap();
        this.textureUpdateCounts = new LinkedHashMap();
        this.retryTask = new TaskRunner(3, this);
        this.pendingPackages = new LinkedHashSet();
        this.cooldownUntil = new LinkedHashMap();
        this.retryTimes = new LinkedHashMap();
        this.appIcons = EmptyMap.INSTANCE;
        this.requestCounter = new AtomicInteger();
        this.sequenceCounter = new AtomicInteger();
        // Icons are cached on disk in a subdirectory of the app cache.
        File iconDir = new File(context.getCacheDir(), "car-icons-v1");
        this.iconDiskCache = new DiskCache(iconDir);
        // Memory cache built with a capacity of 4194304, which is 4 × 1024 × 1024.
        this.iconMemoryCache = new BitmapLruCache(4194304);
        // The key relay shares the executor and the "tie-bridera" preferences, and calls back into
        // notifyChanged.
        this.keyRelay = new MirrorSession(this.executor, new DispatchTask(0, this, CarVideoManager.class, "notifyChanged", "notifyChanged()V", 0, 0, 2), context.getSharedPreferences("tie-bridera", 0));
        this.displayMode = DisplayMode.MULTI_WINDOW;
        this.preferences = context.getSharedPreferences("tie-bridera", 0);
        Object decoded;
        try {
            // The saved layout is Base64 with flag 2 (NO_WRAP), read from the "workspace" key. Any
            // throw while decoding or parsing is wrapped as a failure rather than propagated.
            byte[] data = Base64.decode(this.preferences.getString("workspace", ""), 2);
            decoded = WidgetUtils.decodeTree(data);
        } catch (Throwable error) {
            decoded = PickerUtils.wrapFailure(error);
        }
        // Fall back to a single empty pane when the stored workspace cannot be read
        List defaultPanes = PickerUtils.toSingletonList(new Pane(0, null, null, 12));
        Workspace defaultWorkspace = new Workspace(defaultPanes, 0, null, 12);
        // A failed read becomes the default one-pane workspace, so construction never fails on a
        // bad saved layout.
        Workspace stored = (Workspace) (decoded instanceof Failure ? defaultWorkspace : decoded);
        Iterable storedPanes = stored.panes;
        // Every visible and minimized pane is passed through Workspace.normalize before the stored
        // workspace is rebuilt from the two lists.
        ArrayList normalizedPanes = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(storedPanes));
        for (Pane pane : (Iterable<Pane>) storedPanes) {
            normalizedPanes.add(Workspace.normalize(pane));
        }
        Iterable storedMinimized = stored.minimized;
        ArrayList normalizedMinimized = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(storedMinimized));
        for (Pane pane : (Iterable<Pane>) storedMinimized) {
            normalizedMinimized.add(Workspace.normalize(pane));
        }
        this.workspace = Workspace.create(stored, normalizedPanes, 0, null, normalizedMinimized, 6);
        // The workspace counts as empty until an app is opened, even if panes were restored with
        // packages.
        this.emptyWorkspace = true;
        // Default car video area is 1280 × 680 with a 48 px control bar. computeVideoSize uses
        // these until other code updates them.
        this.videoWidth = 1280;
        this.videoHeight = 680;
        this.controlBarHeight = 48;
        // Default phone screen of 1080 × 2400 at 440 dpi. It bounds the scale in computeVideoSize.
        this.phoneScreen = new PhoneDisplay(1080, 2400, 440);
        this.density = 1.0F;
        this.unfocusedMargin = 10;
        this.focusMode = ConnectionState.OFF;
        this.inputWakeEnabled = true;
        this.screenTracker = new AudioFocusController(this.context, new TaggedLambda(3, this));
        this.flushTask = new SettingsSyncTask(1, this);
    }

    /**
     * Returns true only when the connection epoch is unchanged and the window's current token
     * equals the caller's. For example, a setup callback for token 5 is dropped after a restart
     * stores token 6, after removeWindow drops the token, or after any disconnect.
     */
    public static final boolean isSameStream(int requestGeneration, int windowId, long streamToken, CarVideoManager manager) {
        if (requestGeneration == manager.generation) {
            Long current = (Long) manager.streamTokens.get(windowId);
            if (current != null && current.longValue() == streamToken) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stricter check than isSameStream, used by delayed retries. The token must still match, and
     * so must the update stamp the retry stored and the requested size. A newer retry or a size
     * change makes the older one stale.
     */
    public static final boolean isSameRequest(CarVideoManager manager, int requestGeneration, int windowId, Long streamToken, long streamUpdate, Pair2 requestedSize) {
        if (manager.generation == requestGeneration && Intrinsics.areEqual(manager.streamTokens.get(windowId), streamToken)) {
            Long stamp = (Long) manager.updateStamps.get(windowId);
            if (stamp != null && stamp.longValue() == streamUpdate && Intrinsics.areEqual(manager.requestedSizes.get(windowId), requestedSize)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a size as "first × second", for example Pair2(1280, 720) as "1280 × 720". Null gives
     * a fixed placeholder text.
     */
    public static final String formatSize(Pair2 size) {
        if (size != null) {
            Object first = size.first;
            Object second = size.second;
            String text = first + " \u00d7 " + second;
            if (text != null) {
                return text;
            }
        }
        return "\u5c1a\u672a\u786e\u8ba4";
    }

    // Decodes an icon only when both sides are between 1 and 192 pixels
    public static Bitmap decodeIcon(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels. Data that does not
        // decode leaves the width negative, so it fails the range check and null is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int outWidth = options.outWidth;
        if (1 <= outWidth && outWidth < 193) {
            int outHeight = options.outHeight;
            if (1 <= outHeight && outHeight < 193) {
                return BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        }
        return null;
    }

    /**
     * Does nothing without a shell session and a registered surface for the window, so a stream
     * can only start once both exist.
     */
    public final void startStream(int windowId) {
        DeviceShell session = this.session;
        if (session != null) {
            SurfaceTexture surface = (SurfaceTexture) this.surfaces.get(windowId);
            if (surface != null) {
                int requestGeneration = this.generation;
                // The token is bumped and stored before the job is queued. Results from any
                // earlier start for this window then fail isSameStream.
                long streamToken = this.streamSequence + 1L;
                this.streamSequence = streamToken;
                this.streamTokens.put(windowId, streamToken);
                // Starts stage tracking only if none is running, and marks STREAM at once because
                // the request is being sent now.
                this.startStageTimer(windowId, false);
                WindowStage stage = (WindowStage) this.windowStages.get(windowId);
                if (stage != null) {
                    stage.mark(StageKind.STREAM, SystemClock.uptimeMillis());
                }

                Pair2 requestedSize = this.getVideoSize(windowId);
                int dpi = this.computeVideoSize(windowId).dpi;
                // A per-window quality override takes precedence over the global preset.
                QualityPreset quality = (QualityPreset) this.qualityOverrides.get(windowId);
                if (quality == null) {
                    quality = this.qualityPreset;
                }

                // The job captures the epoch and token taken above, so it can tell whether its
                // result still belongs to the current stream.
                this.executor.execute(new PreviewSetupTask(session, requestedSize, quality, dpi, this, windowId, surface, requestGeneration, streamToken));
            }
        }
    }

    /**
     * Releases the audio path. It closes the renderer, clears the focus controller's play and
     * background flags, abandons focus and reports STOPPED. The controller's main-thread assertion
     * means this must run on the main thread.
     */
    public final void releaseDecoder() {
        AudioPipeline renderer = this.renderer;
        if (renderer != null) {
            renderer.close();
        }

        this.renderer = null;
        AudioFocusController focus = this.screenTracker;
        AudioFocusController.assertMainThread();
        focus.playRequested = false;
        focus.inBackground = false;
        focus.abandonFocus();
        focus.updateState(AvailabilityState.STOPPED);
        CommandSession task = this.startTask;
        if (task != null) {
            ExecutorService executor = this.executor;
            // After close() has shut the executor down, execute() would throw, so a pending start
            // task is simply dropped.
            if (!executor.isShutdown()) {
                executor.execute(new CloseTask2(task, 0));
            }
        }

        this.startTask = null;
    }

    public final void resetSession() {
        // Counts resets. The stop task is detached before it is queued, so a repeated call cannot
        // close it twice.
        ++this.resetCount;
        StreamCloser stop = this.stopTask;
        this.stopTask = null;
        if (stop != null) {
            ExecutorService executor = this.executor;
            if (!executor.isShutdown()) {
                executor.execute(new CloseTask(stop, 0));
            }
        }

        // The focus mode always returns to OFF, and the renderer's enabled flag is recomputed from
        // that new mode.
        ConnectionState mode = this.focusMode = ConnectionState.OFF;
        AudioPipeline renderer = this.renderer;
        if (renderer != null) {
            // Audio stays enabled only while the focus status is available and the new mode does not
            // block audio.
            renderer.setEnabled(this.screenTracker.status.available && !mode.blocksAudio);
        }

        this.notifyChanged();
    }

    /**
     * Called when a window's texture receives a frame. The identity check ignores frames from a
     * surface that has since been replaced.
     */
    public final void onSurfaceUpdated(int windowId, SurfaceTexture surface) {
        if (this.surfaces.get(windowId) == surface) {
            Integer key = windowId;
            Long count = (Long) this.textureUpdateCounts.get(key);
            this.textureUpdateCounts.put(key, (count != null ? count.longValue() : 0L) + 1L);
            // Removing the stage entry makes the post below happen once per startup attempt. Later
            // frames find no entry and only bump the counter.
            if (this.windowStages.remove(Integer.valueOf(windowId)) != null) {
                TaskRunnable task = new TaskRunnable(this, windowId, surface, 6);
                this.mainHandler.post(task);
            }
        }
    }

    /**
     * Replaces the workspace, updates the visible set, active packages and per-window state to
     * match, then saves the layout. With persist set it also schedules a delayed settings flush.
     * Any throwable, checked or not, is rethrown unchanged.
     */
    public final void applyWorkspace(Workspace next, boolean persist) {
        try {
            List panes = next.panes;
            // Collects the ids of panes visible before the change, to be diffed against the new
            // layout.
            ArrayList currentPanes = this.workspace.visiblePanes();
            ArrayList currentIds = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(currentPanes));
            int size = currentPanes.size();
            int appIndex = 0;
            int index = 0;
            while (index < size) {
                Object item = currentPanes.get(index);
                index++;
                currentIds.add(Integer.valueOf(((Pane) item).id));
            }
            Iterable current = CollectionsKt.toSet(currentIds);
            ArrayList nextPanes = next.visiblePanes();
            ArrayList nextIds = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(nextPanes));
            int nextSize = nextPanes.size();
            int nextIndex = 0;
            while (nextIndex < nextSize) {
                Object item = nextPanes.get(nextIndex);
                nextIndex++;
                nextIds.add(Integer.valueOf(((Pane) item).id));
            }
            Set nextVisible = CollectionsKt.toSet(nextIds);
            Iterable removed;
            // If the new layout shows nothing, every currently visible window is removed.
            if (nextVisible.isEmpty()) {
                removed = CollectionsKt.toSet(current);
            } else {
                // Set difference of old minus new visible ids. For example, old {1, 2, 3} and new
                // {2, 4} give removed {1, 3}.
                LinkedHashSet gone = new LinkedHashSet<>();
                for (Object id : current) {
                    if (!nextVisible.contains(id)) {
                        gone.add(id);
                    }
                }
                removed = gone;
            }
            // The new workspace is assigned before applyVisibleWindows and removeWindow run, so
            // both see the new panes.
            this.workspace = next;
            ArrayList visible = next.visiblePanes();
            ArrayList visibleApps = new ArrayList<>();
            int visibleSize = visible.size();
            int visibleIndex = 0;
            while (visibleIndex < visibleSize) {
                Object item = visible.get(visibleIndex);
                visibleIndex++;
                String packageName = ((Pane) item).packageName;
                if (packageName != null) {
                    visibleApps.add(packageName);
                }
            }
            Set visibleAppSet = CollectionsKt.toSet(visibleApps);
            ArrayList active = this.activePackages;
            // Drops packages that are no longer visible, then appends new ones while keeping
            // existing order. For example, active [a, b, c] with visible [c, d] becomes [c, d].
            active.retainAll(visibleAppSet);
            int appCount = visibleApps.size();
            int appPosition = 0;
            while (appPosition < appCount) {
                Object item = visibleApps.get(appPosition);
                appPosition++;
                String packageName = (String) item;
                if (!active.contains(packageName)) {
                    active.add(packageName);
                }
            }
            Set desired;
            // Desired windows are none while the workspace is empty, only the fullscreen pane when
            // one is set, and otherwise every pane in next.panes that holds an app.
            if (this.emptyWorkspace) {
                desired = EmptySet.INSTANCE;
            } else {
                Number fullscreen = next.fullscreen;
                if (fullscreen != null) {
                    desired = WidgetUtils.singletonSet(fullscreen.intValue());
                } else {
                    ArrayList appPanes = new ArrayList<>();
                    Iterator iterator = panes.iterator();
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        if (((Pane) item).packageName != null) {
                            appPanes.add(item);
                        }
                    }
                    ArrayList appIds = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(appPanes));
                    int appPaneCount = appPanes.size();
                    while (appIndex < appPaneCount) {
                        Object item = appPanes.get(appIndex);
                        appIndex++;
                        appIds.add(Integer.valueOf(((Pane) item).id));
                    }
                    desired = CollectionsKt.toSet(appIds);
                }
            }
            // Visibility is applied before removals, so stage tracking and decoders of hidden
            // windows are adjusted first.
            this.applyVisibleWindows(desired);
            for (Number id : (Iterable<Number>) removed) {
                // Removed windows also release their SurfaceTexture, because their views are gone.
                this.removeWindow(id.intValue(), true);
            }
            SharedPreferences.Editor editor = this.preferences.edit();
            List minimized = next.minimized;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Serialized layout: format version 3, panes with the focused id, then minimized panes
            try {
                out.writeInt(3);
                out.writeInt(panes.size());
                out.writeInt(next.focused);
                Iterator paneIterator = panes.iterator();
                while (paneIterator.hasNext()) {
                    WidgetUtils.writeNode(out, (Pane) paneIterator.next());
                }
                out.writeInt(minimized.size());
                Iterator minimizedIterator = minimized.iterator();
                while (minimizedIterator.hasNext()) {
                    WidgetUtils.writeNode(out, (Pane) minimizedIterator.next());
                }
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    PickerUtils.closeSuppressed(out, error);
                }
            }
            out.close();
            byte[] data = buffer.toByteArray();
            // The size check runs after the in-memory workspace and windows have been updated. A
            // layout over 4096 bytes therefore takes effect in memory but is neither saved nor
            // announced.
            if (data.length > 4096) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // apply() writes the preferences asynchronously.
            editor.putString("workspace", Base64.encodeToString(data, 2)).apply();
            this.notifyChanged();
            if (persist) {
                this.scheduleFlush();
            }
        } catch (Throwable error) {
            // Rethrows the original throwable, including a checked IOException from the stream,
            // without wrapping it.
            throw sneakyThrow(error);
        }
    }

    /**
     * Schedules a reconnect for a window, but only when its pane holds a map app by package and
     * category and a shell session exists. A bit rate and a requested size must also be recorded
     * for the window.
     */
    public final void retryWindow(int windowId) {
        Iterator iterator = this.workspace.panes.iterator();
        Integer noCategory;
        Object item;
        do {
            boolean hasNext = iterator.hasNext();
            noCategory = null;
            if (!hasNext) {
                item = null;
                break;
            }
            item = iterator.next();
        } while (((Pane) item).id != windowId);
        // If no pane has this id, nothing happens.
        Pane pane = (Pane) item;
        if (pane != null) {
            String packageName = pane.packageName;
            if (packageName != null) {
                Set mapApps = MapPackages.MAP_PACKAGES;
                Iterator appIterator = this.installedApps.iterator();
                Object appItem;
                do {
                    if (!appIterator.hasNext()) {
                        appItem = null;
                        break;
                    }
                    appItem = appIterator.next();
                } while (!Intrinsics.areEqual(((AppInfo) appItem).packageName, packageName));
                AppInfo app = (AppInfo) appItem;
                // Non-map apps are never retried from here.
                if (!MapPackages.isMapApp(packageName, app != null ? app.category : noCategory)) {
                    return;
                }

                DeviceShell session = this.session;
                if (session == null) {
                    return;
                }

                Integer bitRateValue = (Integer) this.bitrates.get(windowId);
                if (bitRateValue != null) {
                    int bitRate = bitRateValue;
                    int requestGeneration = this.generation;
                    Long streamToken = (Long) this.streamTokens.get(windowId);
                    // The stamp is stored before the delayed task so any later retry makes this
                    // one stale in isSameRequest.
                    long streamUpdate = this.updateCounter + 1L;
                    this.updateCounter = streamUpdate;
                    this.updateStamps.put(windowId, streamUpdate);
                    Pair2 scale = (Pair2) this.requestedSizes.get(windowId);
                    if (scale == null) {
                        return;
                    }

                    Integer requestedScale = (Integer) this.scales.get(windowId);
                    // The ConnectTask runs on the main thread after 700 ms, with the epoch, token,
                    // stamp and size captured here so it can check isSameRequest before acting.
                    this.mainHandler.postDelayed(new ConnectTask(this, requestGeneration, windowId, streamToken, streamUpdate, scale, session, packageName, bitRate, 0, requestedScale), 700L);
                }
                return;
            }
        }
    }

    /**
     * Stale epochs and empty package lists are ignored.
     */
    public final void pushStreamUpdate(int requestGeneration, DeviceShell session, List packageNames, Map icons) {
        if (requestGeneration == this.generation && !packageNames.isEmpty()) {
            // With an empty workspace and no icon fetch in flight, the load runs right away on the
            // executor. Otherwise it is delayed 1500 ms on the main thread.
            if (this.emptyWorkspace && this.pendingPackages.isEmpty()) {
                this.executor.execute(new RetryLoadTask(packageNames, this, icons, session, requestGeneration));
                return;
            }
            this.mainHandler.postDelayed(new RetryLoadTask(this, requestGeneration, session, packageNames, icons, 1), 1500L);
        }
    }

    /**
     * Begins startup tracking for a window unless it is suspended. Without forceRestart, a running
     * stage is kept as it is.
     */
    public final void startStageTimer(int windowId, boolean forceRestart) {
        Integer key = windowId;
        if (!this.suspendedReasons.containsKey(key)) {
            Map stages = this.windowStages;
            if (forceRestart || !stages.containsKey(windowId)) {
                long startedAt = SystemClock.uptimeMillis();
                WindowStage stage = new WindowStage();
                // The stage starts at SURFACE and is advanced at once, with the same timestamp, to
                // STREAM when a surface exists and to TEXTURE when a decoder exists. It thus
                // reflects how far the window already is.
                stage.kind = StageKind.SURFACE;
                stage.since = startedAt;
                if (this.surfaces.get(windowId) != null) {
                    stage.mark(StageKind.STREAM, startedAt);
                }

                if (this.windowDecoders.get(windowId) != null) {
                    stage.mark(StageKind.TEXTURE, startedAt);
                }

                stages.put(windowId, stage);
                Handler handler = this.mainHandler;
                TaskRunner retry = this.retryTask;
                // Reposting the retry task pushes it to one second after the newest start. For
                // example, starts at 0 ms and 600 ms give a single run at 1600 ms.
                handler.removeCallbacks(retry);
                handler.postDelayed(retry, 1000L);
                handler.post(new TaskRunnable(this, windowId, stage, 3));
            }
        }
    }

    /**
     * Registers a window's surface while connected and starts its stream if it is ready. Unknown
     * window ids are ignored.
     */
    public final void attachSurface(int windowId, SurfaceTexture surface) {
        if (this.isConnected()) {
            List panes = this.workspace.panes;
            if (panes == null || !panes.isEmpty()) {
                Iterator iterator = panes.iterator();
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                } while (((Pane) iterator.next()).id != windowId);

                Integer key = windowId;
                LinkedHashMap surfaces = this.surfaces;
                SurfaceTexture existing = (SurfaceTexture) surfaces.get(key);
                // Re-attaching the same surface is allowed, but a different one for a window that
                // already has a surface throws IllegalStateException.
                if (existing != null && existing != surface) {
                    throw new IllegalStateException("\u4e0d\u80fd\u66ff\u6362\u4ecd\u5728\u4f7f\u7528\u7684\u89c6\u9891\u8868\u9762");
                }

                surfaces.put(windowId, surface);
                List currentPanes = this.workspace.panes;
                if (currentPanes != null && currentPanes.isEmpty()) {
                    return;
                }

                Iterator paneIterator = currentPanes.iterator();
                Pane pane;
                do {
                    if (!paneIterator.hasNext()) {
                        return;
                    }
                    pane = (Pane) paneIterator.next();
                } while (pane.id != windowId || pane.packageName == null);

                // A stream starts only for a pane holding an app that has no encoder, no pending
                // token and no suspension. This keeps repeated attach calls from starting
                // duplicate streams.
                if (this.encoders.get(windowId) == null && !this.streamTokens.containsKey(windowId) && !this.suspendedReasons.containsKey(windowId)) {
                    this.startStream(windowId);
                }
            }
        }
    }

    // Sends a key-down and key-up for keycode 4
    public final void sendBackKey(int windowId) {
        this.sendControl(windowId, PickerUtils.encodeHeader(0, 4));
        this.sendControl(windowId, PickerUtils.encodeHeader(1, 4));
    }

    /**
     * Disconnects first, while the executor still accepts work and listeners still receive the
     * final state. Listeners and helpers are then dropped and the executor is shut down,
     * interrupting any running job.
     */
    @Override
    public final void close() {
        this.disconnect("\u5df2\u65ad\u5f00\u8fde\u63a5");
        this.stateListeners.clear();
        this.screenTracker.close();
        this.commandQueue.close();
        this.keyRelay.close();
        this.executor.shutdownNow();
    }

    /**
     * Clears every per-window map entry. The decoder closes synchronously, and the encoder session
     * is released on the executor unless that has been shut down. With release false the surface
     * stays registered, so interruptWindow and restoreWindow can reuse it.
     */
    public final void removeWindow(int windowId, boolean release) {
        this.windowStages.remove(Integer.valueOf(windowId));
        this.textureUpdateCounts.remove(Integer.valueOf(windowId));
        this.streamTokens.remove(Integer.valueOf(windowId));
        VideoDecoder decoder = (VideoDecoder) this.windowDecoders.remove(Integer.valueOf(windowId));
        if (decoder != null) {
            decoder.close();
        }

        WindowSession encoder = (WindowSession) this.encoders.remove(Integer.valueOf(windowId));
        if (encoder != null) {
            ExecutorService executor = this.executor;
            if (!executor.isShutdown()) {
                executor.execute(new ReleaseTask(encoder, 1));
            }
        }

        this.videoSizes.remove(Integer.valueOf(windowId));
        this.requestedSizes.remove(Integer.valueOf(windowId));
        this.appNames.remove(Integer.valueOf(windowId));
        this.compatibilityModes.remove(Integer.valueOf(windowId));
        this.bitrates.remove(Integer.valueOf(windowId));
        this.updateStamps.remove(Integer.valueOf(windowId));
        this.scales.remove(Integer.valueOf(windowId));
        this.stopped.remove(Integer.valueOf(windowId));
        this.qualityOverrides.remove(Integer.valueOf(windowId));
        this.suspendedReasons.remove(Integer.valueOf(windowId));
        this.windowApps.remove(Integer.valueOf(windowId));
        this.pendingRetries.remove(windowId);
        if (release) {
            SurfaceTexture surface = (SurfaceTexture) this.surfaces.remove(Integer.valueOf(windowId));
            if (surface != null) {
                surface.release();
            }
        }
    }

    /**
     * Closes a window that must be among the visible panes. Any other id throws
     * IllegalArgumentException.
     */
    public final void closeWindow(int windowId) {
        Workspace current = this.workspace;
        Integer fullscreen = current.fullscreen;
        List minimized = current.minimized;
        ArrayList allPanes = current.visiblePanes();
        if (!allPanes.isEmpty()) {
            int size = allPanes.size();
            boolean empty = false;
            int index = 0;
            while (index < size) {
                Object item = allPanes.get(index);
                index++;
                if (((Pane) item).id == windowId) {
                    Workspace updated;
                    build: {
                        restore: {
                            // A window found in the minimized list is only dropped from that list,
                            // and the visible panes stay as they are.
                            if (minimized == null || !minimized.isEmpty()) {
                                Iterator iterator = minimized.iterator();
                                do {
                                    if (!iterator.hasNext()) {
                                        break restore;
                                    }
                                } while (((Pane) iterator.next()).id != windowId);
                                ArrayList updatedMinimized = new ArrayList<>();
                                Iterator minimizedIterator = minimized.iterator();
                                while (minimizedIterator.hasNext()) {
                                    Object entry = minimizedIterator.next();
                                    if (((Pane) entry).id != windowId) {
                                        updatedMinimized.add(entry);
                                    }
                                }
                                updated = Workspace.create(current, null, 0, null, updatedMinimized, 7);
                                break build;
                            }
                        }
                        Workspace compacted = current.compacted();
                        Iterable compactedPanes = compacted.panes;
                        ArrayList remaining = new ArrayList<>();
                        List remainingPanes = remaining;
                        for (Object entry : compactedPanes) {
                            if (((Pane) entry).id != windowId) {
                                remaining.add(entry);
                            }
                        }
                        // Removing the last pane leaves one empty pane in the first free slot, so
                        // the layout never has zero panes.
                        List updatedPanes = remaining.isEmpty() ? PickerUtils.toSingletonList(new Pane(current.firstFreeSlot(), null, null, 12)) : remainingPanes;
                        int focused = current.focused;
                        // Closing the focused window moves focus to the first remaining pane, and
                        // closing the fullscreen window clears fullscreen.
                        updated = Workspace.create(compacted, updatedPanes, focused == windowId ? ((Pane) CollectionsKt.first(updatedPanes)).id : focused,
                                fullscreen == null || fullscreen.intValue() != windowId ? fullscreen : null, null, 8);
                    }
                    // After the layout is applied and saved, emptyWorkspace is set to whether any
                    // pane still holds an app.
                    this.applyWorkspace(updated, true);
                    List panes = this.workspace.panes;
                    if (panes == null || !panes.isEmpty()) {
                        Iterator iterator = panes.iterator();
                        while (iterator.hasNext()) {
                            if (((Pane) iterator.next()).packageName != null) {
                                this.emptyWorkspace = empty;
                                this.notifyChanged();
                                return;
                            }
                        }
                    }
                    empty = true;
                    this.emptyWorkspace = empty;
                    this.notifyChanged();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("Failed requirement.");
    }

    /**
     * Sends a control message to a window's stream. Without an encoder session the message is
     * dropped.
     */
    public final void sendControl(int windowId, byte[] message) {
        WindowSession stream = (WindowSession) this.encoders.get(windowId);
        if (stream != null) {
            int length = message.length;
            int keyed = 1;
            // For messages starting 2, 0 on a decoder that is not in live mode, the timing anchor
            // is set 500 ms ahead. If the decoder leads by more than 120 ms and has not been reset
            // in the last second, its reset action runs.
            if (length >= 2 && message[0] == 2 && message[1] == 0) {
                VideoDecoder decoder = (VideoDecoder) this.windowDecoders.get(windowId);
                if (decoder != null && !decoder.liveMode) {
                    long nanoTime = System.nanoTime();
                    ((AudioTimestamps) decoder.timeMapper.getValue()).lastAnchorTime = 500000000L + nanoTime;
                    Long lead = decoder.leadMs;
                    if ((lead != null ? lead.longValue() : 0L) > 120L && nanoTime - decoder.lastResetNanos > 1000000000L) {
                        decoder.lastResetNanos = nanoTime;
                        decoder.resetAction.invoke();
                    }
                }
            }

            int requestGeneration = this.generation;
            // Only messages of at least 10 bytes starting 2, 2 are keyed. Bytes 2 to 9 are read as
            // a big-endian long pointer id.
            if (message.length < 10 || message[0] != 2 || message[1] != 2) {
                keyed = 0;
            }
            long pointerId;
            if (keyed != 0) {
                pointerId = ByteBuffer.wrap(message, 2, 8).getLong();
            } else {
                pointerId = -1L;
            }
            // Type 2/2 messages carry a pointer id and are queued under a per-window, per-pointer key
            if (!this.commandQueue.offer(keyed != 0 && 0L <= pointerId && pointerId < 32L ? Integer.valueOf(windowId * 32 + (int) pointerId) : null,
                    new SelectionCallable(requestGeneration, this, stream, message)) && keyed == 0) {
                this.disconnect("\u63a7\u5236\u6307\u4ee4\u79ef\u538b\uff0c\u8bf7\u91cd\u65b0\u8fde\u63a5");
            }
        }
    }

    public final void disconnect(String message) {
        // The generation is bumped first so every callback still carrying the old value fails
        // isSameStream and isSameRequest and drops its result instead of touching the state
        // cleared below.
        this.generation++;
        this.keyRelay.reset();
        int index = 0;
        this.started = false;
        // Pending settings flushes and the pending setup are cancelled so nothing from the old
        // link runs later.
        this.mainHandler.removeCallbacks(this.flushTask);
        Connection oldSetup = this.pendingSetup;
        this.pendingSetup = null;
        this.resetSession();
        AdbConnection oldClient = this.client;
        this.client = null;
        this.session = null;
        // The encoders are copied before the map is cleared, so the cleanup thread can still close
        // every old session.
        Map oldEncoders = MapsKt.toMutableMap(this.encoders);
        boolean stopPlayer = this.wasPlaying;
        this.wasPlaying = false;
        CommandSession startTask = this.startTask;
        this.startTask = null;
        // Runs on the main thread, as the focus controller's assertion inside releaseDecoder
        // requires.
        this.releaseDecoder();
        this.inputWakeEnabled = true;
        this.encoders.clear();
        ArrayList panes = this.workspace.visiblePanes();
        int size = panes.size();
        while (index < size) {
            Object item = panes.get(index);
            index++;
            // Every visible window is torn down and its surface released.
            this.removeWindow(((Pane) item).id, true);
        }

        this.iconMemoryCache.evictAll();
        this.pendingPackages.clear();
        this.cooldownUntil.clear();
        this.retryTimes.clear();
        this.installedApps = EmptyList.INSTANCE;
        this.streamStats.reset();
        this.mainHandler.removeCallbacks(this.retryTask);
        this.windowStages.clear();
        this.textureUpdateCounts.clear();
        // The same closer is posted to run after one second and is also handed to the cleanup
        // thread, along with the old setup and client.
        ActionTask closer = new ActionTask(this, oldSetup, oldClient, 3);
        this.mainHandler.postDelayed(closer, 1000L);
        // Blocking closes run on a daemon thread named "tie-disconnect", off the main thread, and
        // do not keep the process alive.
        Thread cleanup = new Thread(new ResourceCloser(stopPlayer, this, oldEncoders, closer, startTask, oldSetup, oldClient), "tie-disconnect");
        cleanup.setDaemon(true);
        cleanup.start();
        this.statusText = message;
        this.notifyChanged();
        // The listener is told last, after the status text is set and the state announced.
        this.listener.onDisconnected();
    }

    /**
     * Connects to a phone over the transport the factory opens (USB: UsbConnectAction; wireless
     * debugging: MultiActionCallback kind 2), unless linked or connecting already.
     */
    public final void connect(AdbIdentityTask identity, app.function.Callback transport) {
        // Does nothing while a link is in progress or already established.
        if (this.started || this.client != null) {
            return;
        }
        this.started = true;
        this.statusText = "\u6b63\u5728\u8fde\u63a5\u624b\u673a\u2026";
        this.notifyChanged();
        // The link task captures the current epoch, so a disconnect before it finishes makes its
        // result stale.
        this.executor.execute(new PhoneLinkTask(this, this.generation, identity, transport));
    }

    /**
     * Suspends a single window after a stream failure. It logs the failure with a diagnostic
     * snapshot of that window's state and keeps the other windows running.
     */
    public final void interruptWindow(int windowId, String message) {
        // Only the log line uses this shortened form of the message. The full message is stored as
        // the suspension reason.
        String shortText = StringSplitter.truncate(200, message);
        Object requestedSize = this.requestedSizes.get(windowId);
        Object requestedScale = this.scales.get(windowId);
        Object requestedApp = this.appNames.get(windowId);
        Object decodedSize = this.videoSizes.get(windowId);
        Object compatibilityMode = this.compatibilityModes.get(windowId);
        boolean hasSurface = this.surfaces.containsKey(windowId);
        boolean hasStream = this.encoders.containsKey(windowId);
        Long textureCount = (Long) this.textureUpdateCounts.get(windowId);
        long textureUpdates = textureCount != null ? textureCount.longValue() : 0L;
        WindowStage windowStage = (WindowStage) this.windowStages.get(windowId);
        StageKind stage = windowStage != null ? windowStage.kind : null;
        VideoDecoder decoder = (VideoDecoder) this.windowDecoders.get(windowId);
        String decoderStats = decoder != null ? decoder.describeStats() : null;
        String details = "requested=" + requestedSize + "/" + requestedScale + ", app=" + requestedApp + ", video=" + decodedSize + ", compatibility=" + compatibilityMode
                + ", surface=" + hasSurface + ", stream=" + hasStream + ", textureUpdates=" + textureUpdates + ", stage=" + stage
                + ", " + decoderStats;
        Log.w("TieCarVideo", "\u7a97\u53e3 " + windowId + ": " + shortText + "; " + details);
        // The surface is kept because the view still exists, which lets restoreWindow start a
        // fresh stream on it.
        this.removeWindow(windowId, false);
        this.suspendedReasons.put(windowId, message);
        this.statusText = "\u7a97\u53e3\u753b\u9762\u4e2d\u65ad\uff0c\u53ef\u91cd\u8bd5\uff1b\u5176\u4ed6\u7a97\u53e3\u53ef\u7ee7\u7eed\u4f7f\u7528";
        this.notifyChanged();
    }

    public final void failWindow(int windowId, String message) {
        interruptWindow(windowId, message);
    }

    /** Ends the link from the disconnect dialog, leaving the message as the status. */
    public final void showStatus(String message) {
        disconnect(message);
    }

    public final void sendCommand(int windowId, byte[] message) {
        sendControl(windowId, message);
    }

    /** Asks the phone for a fresh key frame of the window's video. */
    public final void requestKeyframe(int windowId) {
        sendControl(windowId, new byte[]{17});
    }

    public final void detachWindow(int windowId) {
        minimizeWindow(windowId);
    }

    public final boolean isConnected() {
        return this.client != null;
    }

    public final boolean isLiteMode() {
        return this.displayMode == DisplayMode.LITE;
    }

    /**
     * Opens an app in the workspace and starts or reuses a window for it. If the workspace
     * refuses, the failure message, or a fixed text when it has none, becomes the status.
     */
    public final void openApp(AppInfo app) {
        String packageName = app.packageName;
        ArrayList panes = this.workspace.visiblePanes();
        int size = panes.size();
        int index = 0;
        Object item;
        do {
            if (index >= size) {
                item = null;
                break;
            }
            item = panes.get(index);
            index++;
        } while (!Intrinsics.areEqual(((Pane) item).packageName, packageName));
        // The pane that already showed this package is found before the workspace changes, to tell
        // whether this is a fresh window.
        Pane existing = (Pane) item;
        Object result;
        try {
            result = this.workspace.withApp(packageName, app.category);
        } catch (Throwable error) {
            result = PickerUtils.wrapFailure(error);
        }
        Throwable failure = Result.exceptionOrNull(result);
        if (failure == null) {
            Workspace updated = (Workspace) result;
            this.applyWorkspace(updated, true);
            // The workspace's focused pane after withApp is taken as the app's window.
            int windowId = updated.focused;
            LinkedHashMap encoders = this.encoders;
            // A launch target is recorded for a fresh window, or for one with no stream yet. An
            // existing window with a live stream keeps its current target.
            if (existing == null || encoders.get(windowId) == null) {
                this.windowApps.put(windowId, packageName);
            }

            // A suspended window is restored, an idle window with a surface gets a new stream, and
            // otherwise the app is launched inside the existing stream.
            if (this.suspendedReasons.containsKey(windowId)) {
                this.restoreWindow(windowId);
            } else if (this.surfaces.get(windowId) != null && encoders.get(windowId) == null && !this.streamTokens.containsKey(windowId)) {
                this.startStream(windowId);
            } else {
                this.launchWindowApp(windowId);
            }

            this.emptyWorkspace = false;
            this.notifyChanged();
            return;
        }
        String errorMessage = failure.getMessage();
        this.statusText = errorMessage == null ? "\u8bf7\u5148\u5173\u95ed\u4e00\u4e2a\u7a97\u53e3" : errorMessage;
        this.notifyChanged();
    }

    /**
     * Fetches missing app icons in batches. A package is skipped if its icon is cached in memory,
     * if it is already being fetched, or if it is still in cooldown.
     */
    public final void loadAppIcons(List packageNames) {
        DeviceShell session = this.session;
        if (session != null) {
            Iterable unique = CollectionsKt.distinct(packageNames);
            ArrayList missing = new ArrayList<>();
            for (Object item : unique) {
                String packageName = (String) item;
                if (this.iconMemoryCache.get(packageName) == null && !this.pendingPackages.contains(packageName)) {
                    Long until = (Long) this.cooldownUntil.get(packageName);
                    if ((until != null ? until.longValue() : 0L) <= SystemClock.uptimeMillis()) {
                        missing.add(item);
                    }
                }
            }
            // At most 8 packages per batch. For example, 20 names with 3 cached send the first 8
            // of the other 17.
            List batch = CollectionsKt.take(missing, 8);
            if (!batch.isEmpty()) {
                // Packages are marked pending before the job is queued, so a call made in the
                // meantime does not queue them again.
                this.pendingPackages.addAll(batch);
                int requestGeneration = this.generation;
                Map icons = this.appIcons;
                this.executor.execute(new ResourceLoadTask(batch, this, icons, session, requestGeneration, packageNames));
            }
        }
    }

    /**
     * Routes a media key code. In Lite mode it goes to the mirror session. Otherwise it goes to
     * the focused app window, or to the first pane holding an app when the focused pane has none.
     */
    public final void sendMediaKey(int keyCode) {
        Integer nextKey = 87;
        Integer previousKey = 88;
        if (this.isLiteMode()) {
            MirrorSession mirror = this.keyRelay;
            // In Lite mode, keys other than next and previous go to applyLevel. Next and previous
            // are queued as gestures, and a rejected gesture sets the mirror's error text.
            if (!Lists.listOf(new Integer[]{nextKey, previousKey}).contains(keyCode)) {
                mirror.applyLevel(keyCode);
                return;
            }

            WindowSession codec = mirror.codec;
            if (codec != null) {
                DeviceShell shell = mirror.encoder;
                if (shell != null) {
                    long mirrorGeneration = mirror.generation;
                    KeyState mode = mirror.readMode();
                    Pair2 size = mirror.pendingRequest;
                    if (size != null && !mirror.commandQueue.offer(null, new GestureTask(mirror, mirrorGeneration, mode, shell, keyCode, size, codec))) {
                        mirror.setError("\u64cd\u4f5c\u6307\u4ee4\u79ef\u538b\uff0c\u8bf7\u91cd\u8bd5\u955c\u50cf");
                        return;
                    }
                }
            }
        } else if (this.isConnected()) {
            // Unless input wake is off or the code is 127, the screen tracker is moved to the
            // background.
            if (this.inputWakeEnabled && keyCode != 127) {
                this.screenTracker.onBackground();
            }

            Iterator iterator = this.workspace.panes.iterator();
            Object item;
            Pane pane;
            do {
                if (!iterator.hasNext()) {
                    item = null;
                    break;
                }
                item = iterator.next();
                pane = (Pane) item;
            } while (pane.id != this.workspace.focused || pane.packageName == null);
            Pane target = (Pane) item;
            if (target == null) {
                Iterator fallbackIterator = this.workspace.panes.iterator();
                Object fallback;
                do {
                    if (!fallbackIterator.hasNext()) {
                        fallback = null;
                        break;
                    }
                    fallback = fallbackIterator.next();
                } while (((Pane) fallback).packageName == null);
                target = (Pane) fallback;
                if (target == null) {
                    return;
                }
            }

            // Short-video apps switch clips with a vertical swipe instead of media keys
            boolean shortVideoApp = CollectionsKt.contains(Lists.setOf(new String[]{"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite",
                    "com.smile.gifmaker"}), target.packageName);
            int previous = 0;
            // For the listed short-video packages, next and previous become a swipe queued as a
            // ResizeTask. Nothing happens until the window's decoded size and stream are known.
            if (shortVideoApp && Lists.listOf(new Integer[]{nextKey, previousKey}).contains(keyCode)) {
                Pair2 size = (Pair2) this.videoSizes.get(target.id);
                if (size == null) {
                    return;
                }
                if (keyCode == 88) {
                    previous = 1;
                }
                int width = (previous != 0 ? ((Number) size.second).intValue() : ((Number) size.second).intValue() * 3) / 4;
                int height = (previous != 0 ? ((Number) size.second).intValue() * 3 : ((Number) size.second).intValue()) / 4;
                int requestGeneration = this.generation;
                WindowSession stream = (WindowSession) this.encoders.get(target.id);
                if (stream == null) {
                    return;
                }
                this.commandQueue.offer(null, new ResizeTask(requestGeneration, this, stream, size, width, height));
                return;
            }
            // Any other key is sent as a down event followed by an up event to the target window.
            this.sendControl(target.id, PickerUtils.encodeHeader(0, keyCode));
            this.sendControl(target.id, PickerUtils.encodeHeader(1, keyCode));
        }
    }

    /**
     * Moves a window holding an app to the end of the minimized list. An unknown id throws
     * NoSuchElementException, and a pane with no app throws IllegalArgumentException.
     */
    public final void minimizeWindow(int windowId) {
        Workspace current = this.workspace;
        Iterable panes = current.compacted().panes;
        for (Pane removed : (Iterable<Pane>) panes) {
            if (removed.id == windowId) {
                if (removed.packageName == null) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                ArrayList remaining = new ArrayList<>();
                List updatedPanes = remaining;
                for (Object item : panes) {
                    if (((Pane) item).id != windowId) {
                        remaining.add(item);
                    }
                }
                if (remaining.isEmpty()) {
                    updatedPanes = PickerUtils.toSingletonList(new Pane(current.firstFreeSlot(), null, null, 12));
                }
                // Focus goes to the first remaining pane, and fullscreen is passed as null, which
                // clears it.
                Workspace updated = Workspace.of(updatedPanes, ((Pane) CollectionsKt.first(updatedPanes)).id, null, CollectionsKt.plus(current.minimized, removed));
                boolean empty = true;
                this.applyWorkspace(updated, true);
                List visible = this.workspace.panes;
                if (visible == null || !visible.isEmpty()) {
                    Iterator iterator = visible.iterator();
                    while (iterator.hasNext()) {
                        if (((Pane) iterator.next()).packageName != null) {
                            empty = false;
                            break;
                        }
                    }
                }
                this.emptyWorkspace = empty;
                this.notifyChanged();
                return;
            }
        }
        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

    /**
     * Reads a per-package switch under the "window-navigation:" key, falling back to
     * "window-navigation-default", which itself defaults to true. It returns false for an unknown
     * or empty pane.
     */
    public final boolean isNavigationEnabled(int windowId) {
        ArrayList panes = this.workspace.visiblePanes();
        int size = panes.size();
        int index = 0;
        Object item;
        do {
            if (index >= size) {
                item = null;
                break;
            }
            item = panes.get(index);
            index++;
        } while (((Pane) item).id != windowId);
        Pane pane = (Pane) item;
        if (pane != null) {
            String packageName = pane.packageName;
            if (packageName != null) {
                String key = "window-navigation:".concat(packageName);
                SharedPreferences preferences = this.preferences;
                return preferences.getBoolean(key, preferences.getBoolean("window-navigation-default", true));
            }
        }
        return false;
    }

    /** The focus key's walk through the windows: the manager itself, whose next() is the pane after the focused one. */
    public final CarVideoManager focusTracker = this;

    /**
     * Returns the id of the pane after the focused one, wrapping around. For example, ids [1, 2,
     * 3] with focus on 3 give 1. If the focused id is absent it returns the first pane, and with
     * no panes it returns the focused id.
     */
    public final int next() {
        List panes = this.workspace.panes;
        for (int i = 0; i < panes.size(); i++) {
            if (((Pane) panes.get(i)).id == this.workspace.focused) {
                return ((Pane) panes.get((i + 1) % panes.size())).id;
            }
        }
        return panes.isEmpty() ? this.workspace.focused : ((Pane) panes.get(0)).id;
    }

    /**
     * Changes only the focused id, through applyWorkspace, so the layout is saved and announced.
     * persist decides whether a settings flush is also scheduled.
     */
    public final void setFocus(int windowId, boolean persist) {
        this.applyWorkspace(Workspace.copy(this.workspace, null, windowId, null, null, 13), persist);
    }

    public final void notifyStateChanged() {
        this.notifyChanged();
    }

    public final void refreshState() {
        this.notifyChanged();
    }

    /**
     * Listeners run synchronously on the calling thread, in the set's iteration order.
     */
    public final void notifyChanged() {
        Iterator iterator = this.stateListeners.iterator();
        while (iterator.hasNext()) {
            ((Clock) iterator.next()).invoke();
        }
    }

    /**
     * Clears a suspended window's state while keeping its surface. It then forces a fresh stage
     * timer and restarts the stream if the surface is still registered.
     */
    public final void restoreWindow(int windowId) {
        this.removeWindow(windowId, false);
        this.suspendedReasons.remove(Integer.valueOf(windowId));
        this.startStageTimer(windowId, true);
        if (this.surfaces.get(windowId) != null) {
            this.startStream(windowId);
        }

        this.notifyChanged();
    }

    /**
     * Debounces flushes, so each call pushes the flush to 220 ms after the latest one. For
     * example, calls at 0 ms and 100 ms flush once, at 320 ms.
     */
    public final void scheduleFlush() {
        Handler handler = this.mainHandler;
        SettingsSyncTask flush = this.flushTask;
        handler.removeCallbacks(flush);
        handler.postDelayed(flush, 220L);
    }

    /**
     * Asks the phone to start the window's target app. The window needs a recorded package, a
     * decoded size and a live stream, and no launch may already be pending for it.
     */
    public final void launchWindowApp(int windowId) {
        String packageName = (String) this.windowApps.get(windowId);
        if (packageName != null && this.videoSizes.get(windowId) != null && this.encoders.get(windowId) != null && this.pendingRetries.add(windowId)) {
            Long streamToken = (Long) this.streamTokens.get(windowId);
            this.pendingTargets.put(windowId, packageName);
            this.sendControl(windowId, PickerUtils.encodePackageName(packageName, false));
            // The follow-up runs after 8 s and carries the stream token from launch time, so it
            // can tell whether the stream was replaced in the meantime.
            DeferredAction2 retry = new DeferredAction2(this, windowId, streamToken, packageName, 0);
            this.mainHandler.postDelayed(retry, 8000L);
        }
    }

    /**
     * Records the desired visible set and brings stage tracking and decoders in line with it.
     */
    public final void applyVisibleWindows(Set desired) {
        this.visibleWindows = desired;
        // The keys are copied to a list first, so stages can be removed without modifying the map
        // during its own iteration.
        Iterable trackedIds = CollectionsKt.toList(this.windowStages.keySet());
        ArrayList hidden = new ArrayList<>();
        for (Object id : trackedIds) {
            if (!desired.contains(((Number) id).intValue())) {
                hidden.add(id);
            }
        }
        int hiddenCount = hidden.size();
        int hiddenIndex = 0;
        while (hiddenIndex < hiddenCount) {
            Object id = hidden.get(hiddenIndex);
            hiddenIndex++;
            int windowId = ((Number) id).intValue();
            this.windowStages.remove(Integer.valueOf(windowId));
        }
        Iterable panes = this.workspace.panes;
        ArrayList shown = new ArrayList<>();
        for (Object item : panes) {
            Pane pane = (Pane) item;
            if (pane.packageName != null && desired.contains(pane.id) && !this.suspendedReasons.containsKey(pane.id)) {
                shown.add(item);
            }
        }
        int shownCount = shown.size();
        int shownIndex = 0;
        while (shownIndex < shownCount) {
            Object item = shown.get(shownIndex);
            shownIndex++;
            Pane pane = (Pane) item;
            Long count = (Long) this.textureUpdateCounts.get(pane.id);
            // Visible app windows that are not suspended and have never received a texture update
            // get a stage timer. One already running is kept.
            if ((count != null ? count.longValue() : 0L) == 0L) {
                this.startStageTimer(pane.id, false);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.windowDecoders.entrySet()) {
            int windowId = ((Number) entry.getKey()).intValue();
            VideoDecoder decoder = (VideoDecoder) entry.getValue();
            boolean visible = desired.contains(windowId);
            // A decoder moving from inactive to visible has missed frames, so it gets a key-frame
            // request (the same byte 17 that requestKeyframe sends) and a restarted stage timer.
            int resumed = visible && !decoder.active ? 1 : 0;
            decoder.setActive(visible);
            if (resumed != 0) {
                this.sendControl(windowId, new byte[]{17});
                this.startStageTimer(windowId, true);
            }
        }
    }

    /**
     * Derives a window's stream size from its layout rectangle. Windows missing from the layout
     * use the whole video area. A margin and the control bar are taken off unless the window is
     * fullscreen, and each side is at least 1.
     */
    public final VideoSize computeVideoSize(int windowId) {
        Bounds bounds = (Bounds) Workspace.layoutRects(this.workspace, this.videoWidth, this.videoHeight).get(windowId);
        Integer fullscreenId = this.workspace.fullscreen;
        int noInset = 0;
        int height = 1;
        int fullscreen;
        if (fullscreenId == null || fullscreenId.intValue() != windowId) {
            fullscreen = 0;
        } else {
            fullscreen = 1;
        }
        int width = (bounds != null ? bounds.width() : this.videoWidth) - (fullscreen != 0 ? 0 : this.unfocusedMargin);
        if (width < 1) {
            width = 1;
        }
        int availableHeight = (bounds != null ? bounds.height() : this.videoHeight) - (fullscreen == 0 ? this.controlBarHeight : noInset);
        if (availableHeight >= 1) {
            height = availableHeight;
        }
        PhoneDisplay phone = this.phoneScreen;
        float density = this.density;
        int longestEdge = Math.max(this.videoWidth, this.videoHeight);
        int targetDpi = phone.dpi;
        if (width <= 0 || height <= 0 || !(density > 0.0F) || longestEdge <= 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Scale limited by the phone's dpi, a 4096 px edge and the phone's pixel area
        double area = (double) phone.width * phone.height;
        double scaledWidth = width;
        double scaledHeight = height;
        // Worked example with the defaults and a window missing from the layout: 1270 × 632 gives
        // min(440 / 160 = 2.75, min(4096 / 1280 = 3.2, √(2592000 / 802640) ≈ 1.797)) ≈ 1.797. The
        // phone's pixel area is usually the tightest limit.
        double scale = Math.min(targetDpi / (density * 160.0), Math.min(4096.0 / longestEdge, Math.sqrt(area / (scaledWidth * scaledHeight))));
        // Each side is clamped to 64 to 4096, then rounded down to an even number. In the example,
        // 1270 × 1.797 gives 2282 and 632 × 1.797 ≈ 1135.7 gives 1134.
        return new VideoSize(kotlin.ranges.RangesKt.coerceIn((int) (scaledWidth * scale), 64, 4096) / 2 * 2, kotlin.ranges.RangesKt.coerceIn((int) (scaledHeight * scale), 64, 4096) / 2 * 2,
                targetDpi);
    }

    /**
     * Wraps the computed width and height as a pair. startStream sends it as the requested size,
     * and isSameRequest compares the stored copy.
     */
    public final Pair2 getVideoSize(int windowId) {
        VideoSize videoSize = this.computeVideoSize(windowId);
        Integer width = videoSize.width;
        Integer height = videoSize.height;
        return new Pair2(width, height);
    }

    /**
     * The cast to T is erased at runtime, so the original throwable is rethrown unchanged. The
     * return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
