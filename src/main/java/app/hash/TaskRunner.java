/*
 * Runs one of many unrelated jobs on a single stored target, choosing the job by the integer kind
 * and casting target to the type that job needs. Many branches are periodic ticks. They post this
 * same runnable back onto the target's handler with a fixed delay, and the loop ends on the first
 * run whose guard fails. Other branches are one-shot jobs: database invalidation, a network post,
 * worker execution and an animation. kind and target are final and set together, and run reads
 * them on every execution. Any throwable from a branch leaves run unchanged through
 * rethrowUnchecked.
 */
package app.hash;

import app.collect.MapsKt;

import androidx.work.impl.model.WorkSpec;

import com.google.common.util.concurrent.ListenableFuture;

import app.audio.VideoDecoder;

import app.layout.ResetDecision;
import app.layout.ThrottleState;
import app.layout.StageAction;
import app.layout.StageKind;
import app.layout.WindowStage;

import app.bridera.tasks.CarVideoManager;

import app.picker2.AppServices;

import app.login.LoginController;
import app.login.AuthView;

import app.companion.CheckinPresenter;
import app.companion.CheckInView;

import app.sysinfo.ConfigListener;
import app.sysinfo.ReportDispatcher;
import app.sysinfo.ReportSender;
import app.sysinfo.ActivityTracker;
import app.sysinfo.ForegroundListener;
import app.sysinfo.SessionManagerHolder;

import app.analytics.AnalyticsConstants;
import app.analytics.ExitReportHandler;
import app.analytics.SessionConfig;
import app.analytics.SessionSink;

import app.report.Reporter;


import app.overlay.MirrorSession;
import app.overlay.OverlayController;

import app.picker.PickerUtils;

import app.events.LiveDataValue;

import app.drawer.SyncStatusView;

import app.voice.RecordingController;

import app.imagecrop.MediaPickerView;

import app.config.RemoteConfig;


import app.exec.AppExecutors;

import app.compose.FormatUtils;

import app.core.AppHolder;
import app.core.CheckedListener;
import app.core.MenuItem2;

import app.cache.DiskCache;

import app.db.Transaction;

import environment.AppEnvironment;

import app.format.MessageFormatter;

import app.animation.FadeAnimator;

import app.errors.InvalidKindException;

import kotlin.ranges.RangesKt;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import app.work.ConstraintAction;
import androidx.work.ListenableWorker.Result.Failure;
import androidx.work.ListenableWorker.Result.Retry;
import androidx.work.Logger;
import androidx.work.WorkerFactory;

import vms.observer.IdentifierStore;

import collections.EntryIterator;
import collections.LinkedEntryMap;
import collections.SafeIterator;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import app.work.Worker;
import androidx.work.WorkerParameters;
import app.work.ConstraintTrackingWorker;

import cn.elrotro.tie.bridera.session.CarConnectionService;
import cn.elrotro.tie.presentation.lan.LanActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

/**
 * Runnable that performs one of several tasks, chosen by {@code kind}, on {@code target}.
 */
public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run. Values 0 through 18 have their own cases, and any other value
     * falls to the default branch, which treats target as a Worker.
     */
    public final int kind;
    /**
     * Each branch casts this to a different type, so kind and target must match when they are
     * built. For example, kind 2 needs a CarConnectionService, and a mismatched object fails with
     * ClassCastException only when run executes.
     */
    public final Object target;


    /**
     * Stores the pair as given. Nothing is validated until run performs the cast for this kind.
     */
    public TaskRunner(int kind,Object target){
        this.kind=kind;
        this.target=target;
    }


    /**
     * Fixes kind 7 and keeps the body as the string JSONObject.toString produces now. Case 7 posts
     * exactly that string, so later edits to the JSONObject do not reach the request.
     */
    public TaskRunner(JSONObject body) {
        kind=7;
        target=body.toString();
    }


    /**
     * Returns early unless tracker.isReady() is true and the pending flag flips atomically from
     * true to false. When several runs race, only one of them wins the compareAndSet and queries.
     * The read lock is taken before the try, so the finally always releases it, including on the
     * early return and on the logged database errors.
     */
    private void checkInvalidation() {
        CheckedListener tracker = (CheckedListener) target;
        Lock lock = tracker.owner.lock.readLock();
        // Stays null on every early path and whenever an error is caught, which skips the observer
        // step after the lock is released.
        Set set = null;
        lock.lock();
        try {
            if (!tracker.isReady() || !tracker.pending.compareAndSet(true, false)) {
                return;
            }
            // The log is read only when the acquired database is not already inside a transaction.
            if (!((SQLiteDatabase) tracker.owner.database.acquire().db).inTransaction()) {
                MenuItem2 roomDatabase = tracker.owner;
                // With multiInstance set, the read runs inside its own transaction. setSuccessful
                // is reached only if collectInvalidatedTables returns normally, and end() in the
                // finally closes the transaction either way.
                if (roomDatabase.multiInstance) {
                    Transaction writableDatabase = roomDatabase.database.acquire();
                    writableDatabase.begin();
                    try {
                        set = collectInvalidatedTables();
                        writableDatabase.setSuccessful();
                    } finally {
                        writableDatabase.end();
                    }
                } else {
                    set = collectInvalidatedTables();
                }
            }
        } catch (IllegalStateException | SQLiteException e) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
        } finally {
            lock.unlock();
        }
        // Observers are visited only when at least one invalidated table id was found, and only
        // after the read lock has been released.
        if (set != null && !set.isEmpty()) {
            LinkedEntryMap value = tracker.observers;
            // Iteration holds the observer map's monitor for the whole walk.
            synchronized (value) {
                EntryIterator entryIterator = (EntryIterator) tracker.observers.iterator();
                if (entryIterator.hasNext()) {
                    ((AppHolder) ((Map.Entry) entryIterator.next()).getValue()).getClass();
                    // Any registered observer ends in a NullPointerException here.
                    throw null;
                }

            }
        }

    }





    /**
     * Reads every row of the modification log flagged invalidated = 1 and adds column 0 of each
     * row, as an Integer, to a HashSet, so repeated ids collapse. For example, rows with ids 2, 5,
     * 2 give {2, 5}. The caller, checkInvalidation, holds the read lock while this runs.
     */
    public HashSet collectInvalidatedTables() {
        HashSet set = new HashSet();
        MenuItem2 roomDatabase = ((CheckedListener) target).owner;
        DiskCache sqlQuery = new DiskCache("SELECT * FROM room_table_modification_log WHERE invalidated = 1;");
        Cursor query = roomDatabase.query(sqlQuery);
        // The cursor is closed in the finally even if reading a row throws.
        try {
            while (query.moveToNext()) {
                set.add(query.getInt(0));
            }
        } finally {
            query.close();
        }
        // refresher.refresh() runs only when something was invalidated. An empty result returns
        // without calling it.
        if (!set.isEmpty()) {
            ((CheckedListener) target).refresher.refresh();
        }
        return set;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0:
                    // Runs a delegate worker named in the input data, and only when its stored
                    // spec's constraints are met now. Each early exit sets Failure or Retry on i
                    // and returns.
                    ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) target;
                    Object obj = constraintTrackingWorker.b.getInputData().getKeyValueMap().get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                    // A non-String value is treated like a missing name, because it becomes null
                    // and TextUtils.isEmpty accepts both null and "".
                    String str = obj instanceof String ? (String) obj : null;
                    if (TextUtils.isEmpty(str)) {
                        Logger.get().error(ConstraintTrackingWorker.k, "No worker to delegate to.");
                        constraintTrackingWorker.i.set(new Failure());
                        return;
                    }
                    WorkerFactory workerFactory = constraintTrackingWorker.b.getWorkerFactory();
                    Context context = constraintTrackingWorker.a_5;
                    WorkerParameters workerParameters = constraintTrackingWorker.f;
                    workerFactory.getClass();
                    // The created delegate is stored on the worker before the null check. A null
                    // result, for example from an unknown class name, ends with Failure.
                    ListenableWorker delegateWorker = workerFactory.createWorkerWithDefaultFallback(context, str, workerParameters);
                    constraintTrackingWorker.j = delegateWorker;
                    if (delegateWorker == null) {
                        Logger.get().debug(ConstraintTrackingWorker.k, "No worker to delegate to.");
                        constraintTrackingWorker.i.set(new Failure());
                        return;
                    }
                    // The spec is looked up by this worker's id string, and a missing row ends
                    // with Failure rather than Retry.
                    WorkSpec workSpec = WorkManagerImpl.getInstance(constraintTrackingWorker.a_5).getWorkDatabase().workSpecDao().getWorkSpec(constraintTrackingWorker.b.getId().toString());
                    if (workSpec == null) {
                        constraintTrackingWorker.i.set(new Failure());
                        return;
                    }
                    Context context2 = constraintTrackingWorker.a_5;
                    // The tracker checks only this one spec. Unmet constraints before the
                    // delegate starts give a retry, not a failure.
                    WorkConstraintsTracker workConstraintsTracker = new WorkConstraintsTracker(WorkManagerImpl.getInstance(context2).getTrackers());
                    if (!workConstraintsTracker.areAllConstraintsMet(workSpec)) {
                        Logger.get().debug(ConstraintTrackingWorker.k, FormatUtils.concat("Constraints not met for delegate ", str, ". Requesting retry."));
                        constraintTrackingWorker.i.set(new Retry());
                        return;
                    }
                    Logger.get().debug(ConstraintTrackingWorker.k, MessageFormatter.concat("Constraints met for delegate ", str));
                    try {
                        // The outcome is set later by the listener (ConstraintAction kind 3) on
                        // the background executor, so this path returns without setting i.
                        ListenableFuture future = constraintTrackingWorker.j.startWork();
                        future.addListener(new ConstraintAction(constraintTrackingWorker, 3, future), constraintTrackingWorker.b.getBackgroundExecutor());
                        return;
                    } catch (Throwable th) {
                        Throwable[] thArr = {th};
                        Logger logger = Logger.get();
                        String str2 = ConstraintTrackingWorker.k;
                        logger.debug(str2, FormatUtils.concat("Delegated worker ", str, " threw exception in startWork."), th);
                        synchronized (constraintTrackingWorker.g) {
                            if (constraintTrackingWorker.h) {
                                Logger.get().debug(str2, "Constraints were unmet, Retrying.");
                                constraintTrackingWorker.i.set(new Retry());
                                return;
                            }
                            constraintTrackingWorker.i.set(new Failure());
                            return;
                        }
                    }
                case 1:
                    // Watchdog tick for mirroring. It reposts itself every 500 ms while codec is
                    // non-null. The decoder check runs only when the renderer is in live mode,
                    // active and not closed.
                    MirrorSession mirrorSession = (MirrorSession) target;
                    if (mirrorSession.codec != null) {
                        VideoDecoder videoDecoder = mirrorSession.renderer;
                        if (videoDecoder != null && videoDecoder.liveMode && videoDecoder.active && !videoDecoder.closed.get()) {
                            ThrottleState throttleState = videoDecoder.throttle;
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            ResetDecision throttleResult;
                            synchronized (throttleState) {
                                // When armed, more than 5000 ms since elapsed gives FAIL,
                                // otherwise NONE. When not armed, hits above 0 with more than 1500
                                // ms since sampleCount gives RESET. Failing that, a non-zero
                                // lastTime more than 1500 ms ago gives RESET. Examples: armed at
                                // 5001 ms gives FAIL, and unarmed with hits 0 and lastTime 2000 ms
                                // ago gives RESET.
                                if (throttleState.armed) {
                                    throttleResult = elapsedRealtime - throttleState.elapsed > 5000L ? ResetDecision.FAIL : ResetDecision.NONE;
                                } else if (throttleState.hits <= 0 || elapsedRealtime - throttleState.sampleCount <= 1500L) {
                                    long j = throttleState.lastTime;
                                    // A lastTime of 0 counts as no recorded progress and never
                                    // triggers a reset on its own.
                                    if (j == 0L || elapsedRealtime - j <= 1500L) {
                                        throttleResult = ResetDecision.NONE;
                                    } else {
                                        throttleResult = ResetDecision.RESET;
                                    }
                                } else {
                                    throttleResult = ResetDecision.RESET;
                                }
                            }
                            // Ordinal 1 resets the decoder and ordinal 2 reports the timeout; this
                            // depends on the declaration order of ResetDecision.
                            int ordinal = throttleResult.ordinal();
                            if (ordinal != 1) {
                                if (ordinal == 2) {
                                    videoDecoder.errorReporter.report("手机画面恢复超时");
                                }
                            } else {
                                videoDecoder.requestReset("no decoder/texture progress");
                            }
                        }
                        // codec is read again after the decoder step, so the loop stops on the
                        // first tick after codec becomes null.
                        MirrorSession mirrorSession2 = (MirrorSession) target;
                        if (mirrorSession2.codec != null) {
                            mirrorSession2.handler.postDelayed(this, 500L);
                        }
                    }
                    return;
                case 2:
                    // One-second overlay refresh. It continues only while the service is not
                    // destroyed, the overlay is shown, the session is connected and the service is
                    // not in the background. A single failing condition ends the loop without
                    // reposting.
                    CarConnectionService carConnectionService = (CarConnectionService) target;
                    if (!carConnectionService.destroyed && carConnectionService.overlayShown && carConnectionService.getSession().isConnected() && !carConnectionService.inBackground) {
                        OverlayController overlayController = carConnectionService.floatingController;
                        if (overlayController != null) {
                            overlayController.update();
                        }
                        carConnectionService.mainHandler.postDelayed(this, 1000L);
                        return;
                    }
                    return;
                case 3:
                    // Per-window stage watchdog. uptimeMillis is taken once, so every window in
                    // this pass is judged against the same instant.
                    long uptimeMillis = SystemClock.uptimeMillis();
                    CarVideoManager carVideoManager = (CarVideoManager) target;
                    Map map = carVideoManager.windowStages;
                    for (Map.Entry entry : (Set<Map.Entry>) MapsKt.toMutableMap(map).entrySet()) {
                        int intValue = ((Number) entry.getKey()).intValue();
                        WindowStage windowStage = (WindowStage) entry.getValue();
                        Set set = carVideoManager.visibleWindows;
                        // A null visibleWindows means every window is checked. Otherwise, windows
                        // missing from the set are skipped this pass.
                        if (set != null && !set.contains(Integer.valueOf(intValue))) {
                            continue;
                        }
                        // Timeout per stage kind ordinal: 0 gives 8000 ms, 1 gives 30000 ms and 2
                        // gives 6000 ms. Any other ordinal throws InvalidKindException, which
                        // escapes run.
                        int ordinal5 = windowStage.kind.ordinal();
                        int timeout;
                        if (ordinal5 != 0) {
                            if (ordinal5 != 1) {
                                if (ordinal5 == 2) {
                                    timeout = 6000;
                                } else {
                                    throw new InvalidKindException(0);
                                }
                            } else {
                                timeout = 30000;
                            }
                        } else {
                            timeout = 8000;
                        }
                        StageAction stageAction;
                        // Example: a stage of ordinal 0 entered 7000 ms ago gives WAIT, and one
                        // entered 9000 ms ago has timed out. A timed-out TEXTURE stage gets one
                        // RESET_VIDEO, marks retried and restarts its clock, so its next timeout
                        // gives FAIL. Every other kind fails at the first timeout.
                        if (uptimeMillis - windowStage.since < ((long) timeout)) {
                            stageAction = StageAction.WAIT;
                        } else if (windowStage.kind == StageKind.TEXTURE && !windowStage.retried) {
                            windowStage.retried = true;
                            windowStage.since = uptimeMillis;
                            stageAction = StageAction.RESET_VIDEO;
                        } else {
                            stageAction = StageAction.FAIL;
                        }
                        // Depends on StageAction declaration order. Ordinal 0 does nothing, 1
                        // sends the one-byte command to the window, and 2 fails the window with a
                        // user-facing message chosen by stage kind.
                        int ordinal6 = stageAction.ordinal();
                        if (ordinal6 != 0) {
                            if (ordinal6 != 1) {
                                if (ordinal6 != 2) {
                                    throw new InvalidKindException(0);
                                }
                                int ordinal7 = windowStage.kind.ordinal();
                                String message;
                                if (ordinal7 != 0) {
                                    if (ordinal7 != 1) {
                                        if (ordinal7 != 2) {
                                            throw new InvalidKindException(0);
                                        }
                                        message = "画面未到达车机窗口，请重试；其他窗口可继续使用";
                                    } else {
                                        message = "手机画面服务启动超时，请检查手机授权后重试";
                                    }
                                } else {
                                    message = "车机显示表面未就绪，请重试窗口";
                                }
                                carVideoManager.failWindow(intValue, message);
                            } else {
                                carVideoManager.sendCommand(intValue, new byte[]{17});
                            }
                        }
                    }
                    // The loop continues while windowStages still has entries after this pass,
                    // checked on the map itself rather than on the entries iterated above.
                    if (!map.isEmpty()) {
                        carVideoManager.handler.postDelayed(this, 1000L);
                    }
                    return;
                case 4:
                    // Countdown tick that lowers countdown by one per second and pushes the new
                    // value and smsMode into the view. For example, countdown 3 shows 2, 1 and
                    // then 0, and the run that reaches 0 does not repost. A countdown of 0 or
                    // below, or a closed controller, does nothing.
                    LoginController loginController = (LoginController) target;
                    if (!loginController.closed) {
                        int i = loginController.countdown;
                        if (i > 0) {
                            int i2 = i - 1;
                            loginController.countdown = i2;
                            AuthView authView = loginController.loginView;
                            authView.codeSending = loginController.smsMode;
                            authView.countdown = i2;
                            authView.refreshState();
                            if (loginController.countdown > 0) {
                                loginController.mainHandler.postDelayed(this, 1000L);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 5:
                    // Once-a-second refresh that copies the clock's current value into the view's
                    // startTime. It runs while the presenter is open and activeData is non-null.
                    CheckinPresenter checkinPresenter = (CheckinPresenter) target;
                    if (!checkinPresenter.closed && checkinPresenter.activeData != null) {
                        CheckInView checkInView = checkinPresenter.view;
                        checkInView.startTime = ((Number) checkinPresenter.clock.invoke()).longValue();
                        checkInView.updateControls();
                        checkinPresenter.handler.postDelayed(this, 1000L);
                        return;
                    }
                    return;
                case 6:
                    // Foreground and background switch driven by activityCount. The inForeground
                    // flag makes each transition notify listeners once, so repeated runs with an
                    // unchanged count return without calling anything.
                    ConfigListener configListener = (ConfigListener) target;
                    ArrayList arrayList = configListener.listeners;
                    int count = configListener.activityCount;
                    if (count == 0) {
                        if (configListener.inForeground) {
                            configListener.inForeground = false;
                            int size = arrayList.size();
                            // Each listener is wrapped in its own try, so one throwing callback is
                            // logged and later listeners are still notified.
                            for (int index = 0; index < size; index++) {
                                ReportSender reportSender = (ReportSender) arrayList.get(index);
                                try {
                                    reportSender.delegate.getClass();
                                    PickerUtils.log("MobclickRT", "[ncc]: App switched to background");
                                } catch (Throwable th3) {
                                    CommonUtils.logException(th3, new StringBuilder("[ncc]: Error in onSwitchBackground callback: "), "MobclickRT");
                                }
                            }
                            return;
                        }
                        return;
                    } else if (configListener.inForeground) {
                        return;
                    } else {
                        configListener.inForeground = true;
                        int size2 = arrayList.size();
                        for (int index = 0; index < size2; index++) {
                            ReportSender reportSender2 = (ReportSender) arrayList.get(index);
                            try {
                                reportSender2.onForeground();
                            } catch (Throwable th4) {
                                CommonUtils.logException(th4, new StringBuilder("[ncc]: Error in onSwitchForeground callback: "), "MobclickRT");
                            }
                        }
                        return;
                    }
                case 7:
                    // Posts the stored body to the activation path on ReportDispatcher.host(). A
                    // non-null response is parsed as JSON and wrapped under the key "config". Any
                    // failure, including a null response or unparsable text, leaves config null.
                    // dispatch then runs in every case, with the wrapper or with null.
                    Object config = null;
                    try {
                        byte[] postAndReadResponse = ReportDispatcher.postAndReadResponse(ReportDispatcher.host() + "/push_cloud_activation", (String) target);
                        if (postAndReadResponse != null) {
                            JSONObject remoteConfig = new JSONObject(new String(postAndReadResponse));
                            JSONObject jSONObject = new JSONObject();
                            try {
                                // A failing put is ignored, and the wrapper without the "config"
                                // key is still dispatched.
                                jSONObject.put("config", remoteConfig);
                            } catch (Throwable unused) {
                            }
                            config = jSONObject;
                        }
                    } catch (Throwable unused2) {
                    }
                    ReportDispatcher.dispatch((Context) AppEnvironment.contextHolder.context, 102, SessionManagerHolder.instance, config);
                    return;
                case 8:
                    // Background check. It acts only when both resumed and paused are set, clears
                    // resumed so a later run takes the still-foreground path, and then handles
                    // each pending listener.
                    ActivityTracker activityTracker = (ActivityTracker) target;
                    if (activityTracker.resumed && activityTracker.paused) {
                        activityTracker.resumed = false;
                        PickerUtils.log("MobclickRT", "--->>> went background.");
                        for (int index = 0; index < activityTracker.pendingTasks.size(); index++) {
                            ((SessionSink) ((ForegroundListener) activityTracker.pendingTasks.get(index))).getClass();
                            PickerUtils.log("MobclickRT", "--->>> onIntoBackground triggered.");
                            String label = AnalyticsConstants.label;
                            boolean loaded;
                            // loaded is read under RemoteConfig.lock. While it is false, nothing
                            // is sent or logged for that listener.
                            synchronized (RemoteConfig.lock) {
                                loaded = RemoteConfig.loaded;
                            }
                            if (loaded) {
                                if (RemoteConfig.isEnabled("header_ekv_send_on_exit")) {
                                    // Report 8210 is sent only when the remote switch is on and
                                    // Reporter.isQueued reports it is not already queued.
                                    if (!Reporter.isQueued(8210)) {
                                        PickerUtils.log("MobclickRT", "--->>> 退出时发送策略 被触发！");
                                        Context appContext = SessionSink.appContext;
                                        SessionConfig.prepare(appContext);
                                        Reporter.send(appContext, 8210, ExitReportHandler.instance, null);
                                    }
                                } else {
                                    PickerUtils.log("MobclickRT", "--->>> 退出发送策略: 云控控制字关闭。功能不生效");
                                }
                            }
                        }
                        return;
                    }
                    PickerUtils.log("MobclickRT", "--->>> still foreground.");
                    return;
                case 9:
                    // Recording timer that adds one to duration per second and refreshes the
                    // controls. It stops once the view is closed or recording is cleared.
                    MediaPickerView mediaPickerView = (MediaPickerView) target;
                    if (!mediaPickerView.closed && mediaPickerView.recording) {
                        mediaPickerView.duration++;
                        mediaPickerView.updateRecordControls();
                        mediaPickerView.mainHandler.postDelayed(this, 1000L);
                        return;
                    }
                    return;
                case 10:
                    // Takes pendingData under the lock and resets it to NOT_SET in the same block,
                    // so a value stored between the two steps cannot be lost.
                    Object pending;
                    synchronized (((LiveDataValue) target).lock) {
                        pending = ((LiveDataValue) target).pendingData;
                        ((LiveDataValue) target).pendingData = LiveDataValue.NOT_SET;
                    }
                    LiveDataValue mutableLiveData = (LiveDataValue) target;
                    mutableLiveData.getClass();
                    AppExecutors.getInstance().handlers.getClass();

                    // Applies the value only on the main thread. From any other thread the branch
                    // throws IllegalStateException.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                        mutableLiveData.data = pending;
                        // A re-entrant call during dispatch only sets dispatchInvalidated. The
                        // outer do/while then makes another pass with the newest data instead of
                        // nesting a second dispatch.
                        if (mutableLiveData.dispatching) {
                            mutableLiveData.dispatchInvalidated = true;
                            return;
                        }
                        mutableLiveData.dispatching = true;
                        do {
                            mutableLiveData.dispatchInvalidated = false;
                            LinkedEntryMap observerMap = mutableLiveData.observers;
                            observerMap.getClass();
                            SafeIterator safeIterator = new SafeIterator(observerMap);
                            observerMap.iterators.put(safeIterator, Boolean.FALSE);
                            if (safeIterator.hasNext()) {
                                ((Map.Entry) safeIterator.next()).getValue().getClass();
                                throw new ClassCastException();
                            }
                        } while (mutableLiveData.dispatchInvalidated);
                        mutableLiveData.dispatching = false;
                        return;
                    }
                    throw new IllegalStateException("Cannot invoke setValue on a background thread");
                case 11:
                    // Elapsed-time label showing whole seconds since startedAt. The value is
                    // floored and clamped at 0, so a start in the future shows 00:00.
                    SyncStatusView syncStatusView = (SyncStatusView) target;
                    JSONObject syncInfo = syncStatusView.activeSync;
                    if (syncInfo != null) {
                        TextView statusText = syncStatusView.statusText;
                        if (statusText != null) {
                            // Example: 3725 s gives 1 hour, 125 % 3600-derived minutes of 2 and 5
                            // seconds, shown as "01:02:05". 125 s has no hours and shows "02:05".
                            // A missing startedAt makes getLong throw JSONException, which ends
                            // the loop.
                            long max = Math.max(0L, Math.floorDiv(System.currentTimeMillis() - syncInfo.getLong("startedAt"), 1000L));
                            long j2 = max / 3600;
                            long j3 = max % 3600;
                            long j4 = j3 / 60;
                            long j5 = max % 60;
                            statusText.setText("进行中 · " + (j2 > 0 ? String.format(Locale.ROOT, "%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(j2), Long.valueOf(j4), Long.valueOf(j5)}, 3)) : String.format(Locale.ROOT, "%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(j4), Long.valueOf(j5)}, 2))));
                        }
                        // The label update is skipped when statusText is null, but the loop still
                        // continues while the view is attached to a window.
                        if (syncStatusView.isAttachedToWindow()) {
                            syncStatusView.handler.postDelayed(this, 1000L);
                            return;
                        }
                        return;
                    }
                    return;
                case 12:
                    // Status refresh every 700 ms that runs only while not scanning. A run that
                    // finds scanning set ends the loop.
                    LanActivity lanActivity = (LanActivity) target;
                    if (!lanActivity.scanning) {
                        lanActivity.refreshStatus();
                        ((LanActivity) target).handler.postDelayed(this, 700L);
                        return;
                    }
                    return;
                case 13:
                    // Fade-out. State 1 cancels the running animator first, state 2 starts the
                    // fade directly and any other state returns. The fade runs from the current
                    // animated float to 0 over 500 ms and records state 3.
                    FadeAnimator fadeAnimator = (FadeAnimator) target;
                    ValueAnimator valueAnimator = fadeAnimator.animator;
                    int animationState = fadeAnimator.animationState;
                    if (animationState != 1) {
                        if (animationState != 2) {
                            return;
                        }
                    } else {
                        valueAnimator.cancel();
                    }
                    fadeAnimator.animationState = 3;
                    // getAnimatedValue is cast to Float, so the animator must hold float values at
                    // this point.
                    valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                    valueAnimator.setDuration(500L);
                    valueAnimator.start();
                    return;
                // Drops the layout manager's cached span assignments so the next layout pass
                // recomputes them.
                case 14:
                    ((StaggeredGridLayoutManager) target).invalidateSpanAssignments();
                    return;
                case 15:
                    checkInvalidation();
                    return;
                case 16:
                    // Flush of twelve counters, done only when their sum is positive. It builds
                    // one row of three values from computeIdentifier, bulk-inserts it through the
                    // content resolver and logs the inserted count. It then zeroes all twelve
                    // counters, even when the insert threw.
                    IdentifierStore identifierStore = (IdentifierStore) target;
                    if ((IdentifierStore.oaid1 + IdentifierStore.oaid2 + IdentifierStore.oaid3) + IdentifierStore.oaid4 + (IdentifierStore.vaid1 + IdentifierStore.vaid2 + IdentifierStore.vaid3 + IdentifierStore.vaid4) + (IdentifierStore.aaid1 + IdentifierStore.aaid2 + IdentifierStore.aaid3 + IdentifierStore.aaid4) > 0) {
                        ContentValues[] contentValuesArr = new ContentValues[1];
                        ContentValues contentValues = new ContentValues();
                        contentValuesArr[0] = contentValues;
                        contentValues.put("oaid", IdentifierStore.computeIdentifier(identifierStore, IdentifierStore.oaid1, IdentifierStore.oaid2, IdentifierStore.oaid3, IdentifierStore.oaid4));
                        contentValues.put("vaid", IdentifierStore.computeIdentifier(identifierStore, IdentifierStore.vaid1, IdentifierStore.vaid2, IdentifierStore.vaid3, IdentifierStore.vaid4));
                        contentValues.put("aaid", IdentifierStore.computeIdentifier(identifierStore, IdentifierStore.aaid1, IdentifierStore.aaid2, IdentifierStore.aaid3, IdentifierStore.aaid4));
                        AppServices helper = IdentifierStore.dbHelper;
                        helper.getClass();
                        Uri parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                        if (parse != null) {
                            try {
                                Log.d("VMS_SDK_DB", "insert:" + helper.context.getContentResolver().bulkInsert(parse, contentValuesArr));
                            } catch (Exception unused3) {
                                Log.e("VMS_SDK_DB", "return insert is error");
                            }
                        }
                        IdentifierStore.vaid4 = 0;
                        IdentifierStore.aaid4 = 0;
                        IdentifierStore.aaid3 = 0;
                        IdentifierStore.aaid2 = 0;
                        IdentifierStore.aaid1 = 0;
                        IdentifierStore.vaid3 = 0;
                        IdentifierStore.vaid2 = 0;
                        IdentifierStore.vaid1 = 0;
                        IdentifierStore.oaid4 = 0;
                        IdentifierStore.oaid3 = 0;
                        IdentifierStore.oaid2 = 0;
                        IdentifierStore.oaid1 = 0;
                        return;
                    }
                    return;
                case 17:
                    // Progress tick every 250 ms, active only while isActive() and needsScheduling
                    // are both true.
                    if (((RecordingController) target).isActive()) {
                        RecordingController recordingController = (RecordingController) target;
                        if (recordingController.needsScheduling) {
                            // Whole seconds since startTime, clamped to 0..30. For example, 12700
                            // ms elapsed gives 12, and a negative difference gives 0.
                            recordingController.state.progress = RangesKt.coerceIn((int) ((((Number) recordingController.clock.get()).longValue() - ((RecordingController) target).startTime) / 1000), 0, 30);
                            ((RecordingController) target).dialogPanel.refresh();
                            RecordingController recordingController2 = (RecordingController) target;
                            // At 30 or more, the controller is marked inactive and
                            // scheduleAutoStop runs instead of a repost, so the tick stops there.
                            if (recordingController2.state.progress >= 30) {
                                recordingController2.active = false;
                                ((RecordingController) target).scheduleAutoStop();
                                return;
                            }
                            recordingController2.handler.postDelayed(this, 250L);
                            return;
                        }
                        return;
                    }
                    return;
                case 18:
                    // The coroutine job is cancelled only when the worker's future was cancelled.
                    if (((CoroutineWorker) target).getFuture$work_runtime_release().isCancelled()) {
                        ((CoroutineWorker) target).getJob$work_runtime_release().cancel(null);
                        return;
                    }
                    return;
                default:
                    // Calls h() on this thread and passes its return value to f.set. A throw from
                    // h() goes to f.setException instead of propagating out of run.
                    Worker worker = (Worker) target;
                    try {
                        ListenableWorker.Result result = worker.h();
                        worker.f.set(result);
                        return;
                    } catch (Throwable e) {
                        worker.f.setException(e);
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // This catch wraps every branch, so the original throwable, checked or not, reaches
            // the thread that runs this.
            throw rethrowUnchecked(thrown);
        }
    }

    /** Rethrows any throwable, checked ones included, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is unchecked at
        // runtime, so the same throwable object is thrown without a throws clause. The declared
        // return type only lets callers write "throw rethrowUnchecked(...)".
        throw (T) thrown;
    }

}
