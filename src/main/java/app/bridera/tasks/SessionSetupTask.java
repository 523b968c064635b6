/*
 * Finishes a device session setup for CarVideoManager, with mode serving as the setup's
 * generation; the full path asserts the main thread. A current setup is installed into the
 * manager's fields, its icons are cached and a later retry is scheduled for the extras map. Full
 * mode then rebuilds the workspace and audio focus state, while lite mode hands the shell to the
 * key relay. Last, a DeferredAction goes into the connection's windowController slot, which holds
 * at most one action.
 */
package app.bridera.tasks;

import adb.AdbConnection;
import adb.AdbReaderTask;
import adb.AppInfo;
import adb.DeviceShell;
import android.graphics.Bitmap;
import app.audio.AudioFocusController;
import app.collect.CollectionUtils;
import app.collect.EmptyList;
import app.function.Clock;
import app.layout.Pane;
import app.layout.PhoneDisplay;
import app.layout.QualityPreset;
import app.layout.Workspace;
import app.main.TaskRunnable;
import app.overlay.MirrorSession;
import app.picker.PickerUtils;
import app.util.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Applies a finished session setup if its generation is still current;
 * otherwise frees the loaded icons and closes the connection.
 */
public final class SessionSetupTask implements Runnable {
    public final int mode;
    public final CarVideoManager owner;
    public final LinkedHashMap bitmaps;
    public final AdbConnection session;
    public final DeviceShell connection;
    public final boolean fromCache;
    public final QualityPreset request;
    public final PhoneDisplay state;
    public final List devices;
    public final Map extras;

    public SessionSetupTask(int mode, CarVideoManager owner, LinkedHashMap bitmaps, AdbConnection session, DeviceShell connection, boolean fromCache, QualityPreset request, PhoneDisplay state, List devices, Map extras) {
        this.mode = mode;
        this.owner = owner;
        this.bitmaps = bitmaps;
        this.session = session;
        this.connection = connection;
        this.fromCache = fromCache;
        this.request = request;
        this.state = state;
        this.devices = devices;
        this.extras = extras;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        CarVideoManager owner = this.owner;
        LinkedHashMap bitmaps = this.bitmaps;
        AdbConnection session = this.session;
        DeviceShell connection = this.connection;
        boolean fromCache = this.fromCache;
        QualityPreset request = this.request;
        PhoneDisplay state = this.state;
        List devices = this.devices;
        Map extras = this.extras;

        // A superseded setup installs nothing: its icons are recycled and an AdbReaderTask with
        // mode 1 is queued for the unused connection.
        if (mode != owner.generation) {
            Iterator iterator = bitmaps.values().iterator();
            while (iterator.hasNext()) {
                ((Bitmap) iterator.next()).recycle();
            }
            owner.executor.execute(new AdbReaderTask(session, 1));
            return;
        }

        // pendingSetup is cleared because this setup is now installed; started resets to false and
        // ready takes fromCache.
        owner.pendingSetup = null;
        owner.client = session;
        owner.session = connection;
        owner.started = false;
        owner.ready = fromCache;
        owner.qualityPreset = request;
        owner.phoneScreen = state;
        owner.installedApps = devices;
        owner.appIcons = extras;

        for (Object item : bitmaps.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            owner.iconMemoryCache.put((String) entry.getKey(), (Bitmap) entry.getValue());
        }

        // A non-empty extras map triggers one retry load 2000 ms later with the same generation.
        if (!extras.isEmpty()) {
            owner.mainHandler.postDelayed(new RetryLoadTask(owner, mode, connection, devices, extras, 0), 2000L);
        }

        if (!owner.isLiteMode()) {
            Workspace workspace = owner.workspace;
            EmptyList releasedWidgets = EmptyList.INSTANCE;
            Iterable panes = workspace.panes;
            // Pane order is kept; only panes whose package is missing from the installed list are
            // replaced by a copy.
            ArrayList newPanes = new ArrayList(CollectionUtils.collectionSizeOrDefault(panes));
            Iterator paneIterator = panes.iterator();
            while (paneIterator.hasNext()) {
                Pane pane = (Pane) paneIterator.next();
                // Panes whose app is not installed are reset.
                boolean installed = false;
                Iterator deviceIterator = devices.iterator();
                while (deviceIterator.hasNext()) {
                    if (Intrinsics.areEqual(((AppInfo) deviceIterator.next()).packageName, pane.packageName)) {
                        installed = true;
                        break;
                    }
                }
                if (!installed) {
                    pane = Pane.copy(pane, 0, null, 13);
                }
                newPanes.add(pane);
            }

            owner.workspace = Workspace.copy(workspace, newPanes, 0, null, releasedWidgets, 6);
            // activePackages is rebuilt from scratch from the non-null package names of the new
            // panes, in pane order.
            owner.activePackages.clear();
            ArrayList activePackages = owner.activePackages;
            ArrayList packageNames = new ArrayList();
            Iterator packageIterator = owner.workspace.panes.iterator();
            while (packageIterator.hasNext()) {
                String value = ((Pane) packageIterator.next()).packageName;
                if (value != null) {
                    packageNames.add(value);
                }
            }

            activePackages.addAll(packageNames);
            List finalPanes = owner.workspace.panes;
            // True when there are no panes or every pane has a null package; a single named pane
            // makes it false.
            boolean emptyWorkspace = true;
            if (finalPanes != null && !finalPanes.isEmpty()) {
                Iterator finalIterator = finalPanes.iterator();
                while (finalIterator.hasNext()) {
                    if (((Pane) finalIterator.next()).packageName != null) {
                        emptyWorkspace = false;
                        break;
                    }
                }
            }

            owner.emptyWorkspace = emptyWorkspace;
            AudioFocusController screenTracker = owner.screenTracker;
            AudioFocusController.assertMainThread();
            // playRequested is set at most once and never after release; focus is requested at
            // once only if the tracker already has an active session in the background.
            if (!screenTracker.released && !screenTracker.playRequested) {
                screenTracker.playRequested = true;
                if (screenTracker.sessionActive && screenTracker.inBackground) {
                    screenTracker.requestFocus();
                }
            }

            owner.executor.execute(new TaskRunnable(connection, owner, mode, 8));
        } else {
            // Lite mode skips the workspace: the key relay is released, then given the new shell
            // and quality preset.
            MirrorSession keyRelay = owner.keyRelay;
            keyRelay.release();
            keyRelay.encoder = connection;
            keyRelay.quality = request;
        }

        owner.statusText = owner.isLiteMode() ? "已连接 · Lite 镜像" : "已连接";
        owner.notifyStateChanged();

        DeferredAction check = new DeferredAction(owner, mode, session, 0);
        AtomicReference slot = session.windowController;
        // The compare-and-set succeeds only on an empty slot. If another action is already there
        // the loop ends and IllegalStateException is thrown; it repeats only if the slot emptied
        // between the failed attempt and the check.
        do {
            if (slot.compareAndSet(null, check)) {
                // The session may have closed meanwhile; then run the action right away.
                if (session.closed.get()) {
                    // getAndSet takes and clears the action together, so this path runs it at most
                    // once and leaves the slot empty; a throw from it is captured and dropped.
                    Clock pending = (Clock) slot.getAndSet(null);
                    if (pending != null) {
                        try {
                            pending.invoke();
                        } catch (Throwable ex) {
                            PickerUtils.createFailure(ex);
                        }
                    }
                }
                return;
            }
        } while (slot.get() == null);
        throw new IllegalStateException("Check failed.");
    }
}
