/*
 * Runs one of many small jobs, chosen by the integer action, against three untyped slots whose
 * real types depend on that action. Worker-side actions (0, 4, 5, 7, 15, 18 and the default
 * branch) catch any failure and turn it into a failure value with PickerUtils.createFailure. They
 * then hand the outcome to the UI thread: action 15 posts action 16, the default branch posts
 * action 22, and other actions post BackgroundTask, TaskRunnable or CheckInDateListener objects.
 * UI-side actions first check the owner's closed or active flag and do nothing, or only delete a
 * leftover file, once it is gone. They then split success from failure with
 * Result.exceptionOrNull, where a null throwable means success. Any throwable that escapes a
 * branch leaves run() unchanged through rethrow.
 */
package app.main;

import app.bridera.tasks.CarVideoManager;

import app.timetable.WeekCursor;
import app.timetable.Knot;
import app.timetable.DateUtils;
import app.timetable.KnotOccurrenceView;

import app.account.AttachmentDraft;
import app.account.AttachmentImportInput;
import app.account.SyncService;
import app.account.SyncRunResult;
import app.account.SyncSession;

import app.companion.CheckinPresenter;
import app.companion.CheckinReloadAction;
import app.companion.CheckInView;

import app.imagecrop.MediaPickerView;

import app.feedback.ServiceWebClient;
import app.feedback.ServicePanel;
import app.feedback.FeedbackController;
import app.feedback.FeedbackMode;
import app.feedback.FeedbackState;

import app.widget.WidgetSettingsScreen;

import app.glance.support.WidgetUtils;

import app.transport.Connection;

import adb.AdbStream;
import adb.AdbConnection;
import adb.BackgroundTask;
import adb.WindowSession;
import adb.DeviceShell;

import app.sync.TimetableRepository;
import app.sync.AttachmentInfo;

import app.picker.PickerUtils;

import app.picker2.ActionInboxSync;
import app.picker2.TempFileSet;
import app.picker2.AlipayLauncher;

import app.account2.HomeThemeEditor;
import app.account2.TaskRunnable;

import app.lan.TransferService;
import app.lan.PairingUtils;

import app.state2.ThemeDraft;

import app.util.DateHolder;

import app.collect.Lists;
import app.collect.CollectionsKt;
import app.collect.CollectionUtils;
import app.collect.EmptyList;
import app.collect.MapsKt;


import app.membership.MembershipPresenter;

import app.voice.RecordingController;
import app.voice.SessionState;
import app.voice.RecordPhase;

import app.webview.MemoryAtlasView;

import app.state.AttributionStore;

import app.bridera.DialogActionHandler;

import app.layout.Pane;

import app.function.Callback;

import app.core.Pair2;
import kotlin.Result.Failure;
import app.core.Result;
import app.core.MemberRow;

import app.api.ApiClient2;
import app.api.FeedbackDraft;
import app.feedback.FeedbackItem;
import app.api.VoteResult;

import app.widget.support.AppHelper;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.net.nsd.NsdServiceInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.webkit.WebMessageCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries one job, and run() casts receiver, input and payload to the types that
 * action's branch expects. A constructor call whose arguments do not match its action fails with
 * ClassCastException only when run() executes, not when the task is built.
 */
public final class ActionTask
implements Runnable {
    /**
     * The object whose state the job reads or changes, such as an activity, presenter, service or
     * manager; its type differs per action.
     */
    public final Object receiver;
    /**
     * First argument of the job; for UI-side result actions (6, 10, 11, 17, 19) it holds either a
     * success value or a failure value.
     */
    public final Object input;
    /**
     * Second argument of the job, such as a token, an id, a URI string, a dialog or a draft,
     * depending on the action.
     */
    public final Object payload;

    /**
     * Selects the switch branch in run(); 0 to 22 have their own branches and every other value
     * runs the default widget-background copy.
     */
    public final int action;

    /**
     * Builds an action-1 task that removes the given progress bar from the container and, if the
     * activity still tracks that same bar, clears its reference.
     */
    public ActionTask(FrameLayout container, ProgressBar progressBar, MainActivity activity) {
        this.action = 1;
        this.input = container;
        this.payload = progressBar;
        this.receiver = activity;
    }

    @Override
    public final void run() {
        // The outer try only exists so that any throwable, checked or not, is passed to rethrow
        // and leaves run() as it was thrown.
        try {
            // Shared counter: case 0 uses it as the list index and case 4 as the running byte
            // total. It starts at zero on each run, so a task can be run more than once.
            int index = 0;
            switch (this.action) {
                case 0: {
                    Activity activity = (MainActivity) this.receiver;
                    MemberRow request = (MemberRow) this.input;
                    ActionInboxSync sync = (ActionInboxSync) this.payload;
                    Object result;
                    try {
                        // request.third is a date string; week is the week containing it, and its
                        // startDate() later bounds the event window.
                        WeekCursor week = WidgetUtils.isoWeekOf((String) request.third);
                        TimetableRepository repository = sync.repository;
                        Object date = request.third;
                        // Lists occurrences for a single day, with the same date as both the start
                        // and end bounds, in the device's default time-zone id.
                        ArrayList list = repository.listOccurrences((String) date, (String) date, TimeZone.getDefault().getID());
                        ArrayList matches = new ArrayList<>();
                        int size = list.size();
                        while (index < size) {
                            Object item = list.get(index);
                            index++;
                            KnotOccurrenceView occurrence = (KnotOccurrenceView) item;
                            Knot knot = occurrence.knot;
                            // An occurrence counts only if its knot id equals request.first and
                            // its occurrence key equals request.second. The knot must also be
                            // unarchived, and its status must not be "cancelled" or "deleted"; a
                            // null status passes the set check.
                            if (Objects.equals(knot.id, request.first) && Objects.equals(occurrence.occurrence.key, request.second) && knot.archivedAt == null
                                    && !Lists.setOf(new String[]{"cancelled", "deleted"}).contains(knot.status)) {
                                matches.add(item);
                            }
                        }
                        String startDate = week.startDate();
                        // Builds events from the week start through start plus 6 days, seven days
                        // in all, from the filtered occurrences and an empty second list. Only the
                        // first event, or null if there is none, is kept.
                        Object day = CollectionsKt.firstItemOrNull(app.oaid.AppUtils.buildScheduleEvents(startDate, DateUtils.plusDays(6, week.startDate()), matches, EmptyList.INSTANCE));
                        // The week is kept with the day so the UI listener can use both; any
                        // exception from parsing, listing or building becomes a failure value
                        // instead.
                        result = new Pair2(week, day);
                    } catch (Throwable error) {
                        result = PickerUtils.createFailure(error);
                    }
                    // The listener runs on the UI thread with the activity, the original request,
                    // the result and the sync object.
                    activity.runOnUiThread(new CheckInDateListener(activity, request, result, sync, 0));
                    return;
                }
                case 1: {
                    ViewGroup container = (FrameLayout) this.input;
                    ProgressBar progressBar = (ProgressBar) this.payload;
                    MainActivity activity = (MainActivity) this.receiver;
                    // The bar leaves the container first; the activity field is then cleared only
                    // when it still points at this bar. A newer bar stored there in the meantime
                    // is left alone.
                    container.removeView(progressBar);
                    if (activity.progressBar == progressBar) {
                        activity.progressBar = null;
                    }
                    return;
                }
                case 2: {
                    CarVideoManager carVideoManager = (CarVideoManager) this.receiver;
                    Pane pane = (Pane) this.input;
                    Long token = (Long) this.payload;
                    // streamTokens maps a window id to the token of its latest restart; this task
                    // carries the token that was current when it was scheduled.
                    LinkedHashMap restartTokens = carVideoManager.streamTokens;
                    int windowId = pane.id;
                    // Fails the window only if no newer restart has replaced the token and the
                    // window is still pending a retry. A stale timer, or a window that already
                    // recovered, therefore does nothing.
                    if (Objects.equals(restartTokens.get(windowId), token) && carVideoManager.pendingRetries.contains(windowId)) {
                        carVideoManager.failWindow(windowId, "\u5e94\u7528\u91cd\u65b0\u542f\u52a8\u672a\u5b8c\u6210\uff0c\u8bf7\u91cd\u8bd5\u7a97\u53e3");
                    }
                    return;
                }
                case 3: {
                    CarVideoManager carVideoManager = (CarVideoManager) this.receiver;
                    Connection connection = (Connection) this.input;
                    AdbConnection adbConnection = (AdbConnection) this.payload;
                    // The disconnect work runs as BackgroundTask action 2 on its own thread.
                    // Marking it daemon lets the process end without waiting for it.
                    Thread thread = new Thread(new BackgroundTask(carVideoManager, connection, adbConnection, 2), "tie-disconnect-deadline");
                    thread.setDaemon(true);
                    thread.start();
                    return;
                }
                case 4: {
                    CarVideoManager carVideoManager = (CarVideoManager) this.receiver;
                    BrideRaActivity brideRaActivity = (BrideRaActivity) this.input;
                    DeviceShell deviceShell = (DeviceShell) this.payload;
                    // The two-byte input is sent through the first encoder session only while
                    // connected; a null session skips it, and any write failure is discarded so
                    // the stream step below still runs.
                    if (carVideoManager.isConnected()) {
                        try {
                            WindowSession windowSession = (WindowSession) CollectionsKt.firstOrNull(carVideoManager.encoders.values());
                            if (windowSession != null) {
                                windowSession.writeInput(new byte[]{10, 1});
                            }
                        } catch (Throwable error) {
                            PickerUtils.createFailure(error);
                        }
                    }
                    try {
                        // Opens a stream on the device shell's connection with the "tcpip:5555"
                        // service string, then reads the reply without using it.
                        AdbStream stream = AdbConnection.open(deviceShell.connection, "tcpip:5555", 6);
                        try {
                            // drain up to 4096 bytes of the command's reply
                            byte[] buffer = new byte[1024];
                            int read;
                            // Stops after at least 4096 bytes or at end of stream. For example,
                            // four full 1024-byte reads raise the total to 4096 and end the loop,
                            // while a -1 on the second read ends it at 1024.
                            for (; index < 4096; index += read) {
                                read = stream.inputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                            }
                        } catch (Throwable error) {
                            // On a read error the stream is closed with the error attached and the
                            // error rethrown. The outer catch then discards it, so stream.close()
                            // below runs only after a clean drain.
                            PickerUtils.closeFinally(stream, error);
                            throw error;
                        }
                        stream.close();
                    } catch (Throwable error) {
                        PickerUtils.createFailure(error);
                    }
                    // The follow-up BackgroundTask action 5 is posted to the activity's handler
                    // whether or not the write or the stream step failed.
                    brideRaActivity.handler.post(new BackgroundTask(carVideoManager, 5, brideRaActivity));
                    return;
                }
                case 5: {
                    SyncService syncService = (SyncService) this.receiver;
                    CompletableFuture future = (CompletableFuture) this.input;
                    SyncSession session = (SyncSession) this.payload;
                    Object result;
                    try {
                        // syncNow runs on this worker; its return value or the thrown error
                        // becomes one result value, so the cleanup below runs in both cases.
                        result = syncService.syncNow(session);
                    } catch (Throwable error) {
                        result = PickerUtils.createFailure(error);
                    }
                    synchronized (syncService.lock) {
                        // The shared future slot is cleared only if it still holds this run's
                        // future. A newer sync started meanwhile keeps its slot, and the check is
                        // done under the service lock.
                        if (syncService.syncFuture == future) {
                            syncService.syncFuture = null;
                        }
                    }
                    // Listeners are notified before the future completes, so anything waiting on
                    // the future sees the slot already cleared.
                    syncService.queue.notifyListeners();
                    Throwable error = Result.exceptionOrNull(result);
                    if (error == null) {
                        // Success completes the future with the SyncRunResult; failure completes
                        // it exceptionally with the original throwable.
                        future.complete((SyncRunResult) result);
                    } else {
                        future.completeExceptionally(error);
                    }
                    return;
                }
                case 6: {
                    CheckinPresenter presenter = (CheckinPresenter) this.receiver;
                    Object result = this.input;
                    String id = (String) this.payload;
                    boolean closed = presenter.closed;
                    CheckInView view = presenter.view;
                    // Once the presenter is closed the result is dropped, and neither the view nor
                    // the presenter data changes.
                    if (!closed) {
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            JSONObject object = (JSONObject) result;
                            // A non-null id means a single record was loaded, which goes to the
                            // view. With a null id the object replaces the presenter's active data
                            // instead.
                            if (id != null) {
                                view.loadFromJson(object);
                            } else {
                                presenter.setActiveData(object);
                            }
                        } else {
                            String message = error.getMessage();
                            // The error dialog gets a reload action bound to the same id and
                            // presenter, so retrying repeats the same kind of load. A null error
                            // message falls back to a fixed text.
                            CheckinPresenter.showError(presenter, "\u52a0\u8f7d\u5931\u8d25",
                                    message == null ? "\u8bf7\u7a0d\u540e\u91cd\u8bd5" : message,
                                    new CheckinReloadAction(id, presenter), 4);
                            // After a failure the view is loaded with null rather than left
                            // showing the previous data.
                            view.loadFromJson(null);
                        }
                    }
                    return;
                }
                case 7: {
                    MediaPickerView mediaPickerView = (MediaPickerView) this.receiver;
                    TempFileSet tempFileSet = (TempFileSet) this.input;
                    AttachmentInfo attachmentInfo = (AttachmentInfo) this.payload;
                    Object result;
                    try {
                        try {
                            AttachmentDraft attachments = mediaPickerView.repository;
                            // singleOrNull yields null when the temp set holds zero items or more
                            // than one, so both cases end in the IllegalStateException below and
                            // no replacement is made.
                            AttachmentImportInput importInput = (AttachmentImportInput) CollectionsKt.singleOrNull(tempFileSet.items);
                            if (importInput == null) {
                                throw new IllegalStateException("\u8bf7\u9009\u62e9\u4e00\u4e2a\u539f\u6587\u4ef6");
                            }
                            attachments.replaceAttachment(attachmentInfo, importInput);
                        } catch (Throwable error) {
                            // On failure the temp files are closed with the error attached and the
                            // error rethrown; the outer catch turns it into a failure value. On
                            // success the set is closed at the next step.
                            PickerUtils.closeFinally(tempFileSet, error);
                            throw error;
                        }
                        tempFileSet.close();
                        result = Boolean.TRUE;
                    } catch (Throwable error) {
                        result = PickerUtils.createFailure(error);
                    }
                    // The outcome, Boolean.TRUE or a failure value, goes to the view's main
                    // handler as BackgroundTask action 16.
                    mediaPickerView.mainHandler.post(new BackgroundTask(mediaPickerView, 16, result));
                    return;
                }
                case 8: {
                    MediaPickerView mediaPickerView = (MediaPickerView) this.receiver;
                    Callback callback = (Callback) this.input;
                    Object value = this.payload;
                    // When the view has been closed, nothing below runs, including
                    // callback.resumeWith, so the callback is left unresumed.
                    if (!mediaPickerView.closed) {
                        // The loading flag is cleared before publishing the busy state and
                        // refreshing, so both see the finished state before the callback resumes
                        // with the value.
                        mediaPickerView.loading = false;
                        mediaPickerView.publishBusyState();
                        mediaPickerView.refreshItems();
                        callback.resumeWith(new Result(value));
                    }
                    return;
                }
                case 9: {
                    ServiceWebClient webClient = (ServiceWebClient) this.receiver;
                    WebView webView = (WebView) this.input;
                    ServicePanel panel = (ServicePanel) this.payload;
                    // The error is shown only if this WebView is still the client's current one,
                    // so events from a replaced WebView do not touch the panel.
                    if (webClient.isCurrent(webView)) {
                        panel.showError("\u5ba2\u670d\u9875\u9762\u8df3\u8f6c\u5f02\u5e38\uff0c\u8bf7\u91cd\u65b0\u52a0\u8f7d");
                    }
                    return;
                }
                case 10: {
                    FeedbackController controller = (FeedbackController) this.receiver;
                    Object result = this.input;
                    FeedbackDraft draft = (FeedbackDraft) this.payload;
                    // An inactive controller ignores the result; nothing is tracked, shown or
                    // reset.
                    if (controller.isActive()) {
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            ValueSaver tracker = controller.events;
                            String category = draft.category;
                            // Only a successful submission records the "feedback_submitted" event,
                            // tagged with the draft's category.
                            tracker.invoke("feedback_submitted", MapsKt.mapOf(new Pair2("feedback_category", category)));
                            // The success dialog carries the controller's listener, while the
                            // failure dialog passes null, so only success triggers the listener's
                            // follow-up.
                            controller.showDialog("\u53cd\u9988\u5df2\u6536\u5230",
                                    "\u5ba1\u6838\u901a\u8fc7\u540e\u4f1a\u5728\u516c\u5f00\u53cd\u9988\u4e2d\u5c55\u793a\uff0c\u4f60\u53ef\u4ee5\u968f\u65f6\u67e5\u770b\u5904\u7406\u8fdb\u5c55\u3002",
                                    "\u8fd4\u56de\u5ba2\u670d\u4e0e\u53cd\u9988", controller.listener);
                        } else {
                            String message = error.getMessage();
                            controller.showDialog("\u63d0\u4ea4\u5931\u8d25",
                                    message == null ? "\u8bf7\u7a0d\u540e\u91cd\u8bd5" : message, "\u786e\u5b9a",
                                    null);
                        }
                        // Both outcomes clear hasMore and refresh the form errors, so the form
                        // leaves its submitting state either way.
                        controller.state.hasMore = false;
                        controller.view.updateFormErrors();
                    }
                    return;
                }
                case 11: {
                    FeedbackController controller = (FeedbackController) this.receiver;
                    Object result = this.input;
                    FeedbackItem item = (FeedbackItem) this.payload;
                    boolean active = controller.isActive();
                    FeedbackMode mode = controller.mode;
                    FeedbackState state = controller.state;
                    if (active) {
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            VoteResult vote = (VoteResult) result;
                            int supportCount = vote.supportCount;
                            boolean supported = vote.supported;
                            // In WALL mode the vote updates the matching entry in the list. In any
                            // other mode it updates the selected item and records the vote event.
                            if (mode == FeedbackMode.WALL) {
                                Object items = state.items;
                                // The list is copied rather than edited in place; entries whose id
                                // matches are swapped for a copy with the new count and flag, and
                                // state.items then points at the new list.
                                ArrayList list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault((Iterable) items));
                                for (Iterator iterator = ((Iterable) items).iterator(); iterator.hasNext();) {
                                    FeedbackItem entry = (FeedbackItem) iterator.next();
                                    if (entry.id == item.id) {
                                        entry = FeedbackItem.withVote(entry, supportCount, supported);
                                    }
                                    list.add(entry);
                                }
                                state.items = list;
                            } else {
                                state.selected = FeedbackItem.withVote(item, supportCount, supported);
                                ValueSaver tracker = controller.events;
                                // The tracked vote_action follows the server's supported flag:
                                // true gives "support" and false gives "cancel".
                                String voteAction = supported ? "support" : "cancel";
                                tracker.invoke("feedback_vote_changed", MapsKt.mapOf(new Pair2("vote_action", voteAction)));
                            }
                        } else {
                            // Outside WALL mode a failed vote leaves state.selected unchanged and
                            // only shows the error dialog.
                            if (mode == FeedbackMode.WALL) {
                                // restore the item as it was before the vote
                                Object items = state.items;
                                ArrayList list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault((Iterable) items));
                                for (Iterator iterator = ((Iterable) items).iterator(); iterator.hasNext();) {
                                    FeedbackItem entry = (FeedbackItem) iterator.next();
                                    if (entry.id == item.id) {
                                        entry = item;
                                    }
                                    list.add(entry);
                                }
                                state.items = list;
                            }
                            String message = error.getMessage();
                            controller.showDialog("\u64cd\u4f5c\u5931\u8d25",
                                    message == null ? "\u8bf7\u7a0d\u540e\u91cd\u8bd5" : message, "\u786e\u5b9a",
                                    null);
                        }
                        // Both outcomes remove the item's id from selectedIds before rendering, so
                        // the item is no longer marked as pending.
                        state.selectedIds.remove(item.id);
                        controller.view.render();
                    }
                    return;
                }
                case 12: {
                    LanActivity lanActivity = (LanActivity) this.receiver;
                    JSONObject profile = (JSONObject) this.input;
                    Dialog dialog = (AlertDialog) this.payload;
                    // The new profile is stored and saved before the draft is cleared and the
                    // header refreshed, so the header shows the saved profile; the dialog is
                    // dismissed last.
                    lanActivity.profile = profile;
                    lanActivity.saveProfile();
                    lanActivity.nicknameDraft = "";
                    lanActivity.refreshHeader();
                    lanActivity.toast("\u6635\u79f0\u5df2\u4fdd\u5b58");
                    dialog.dismiss();
                    return;
                }
                case 13: {
                    LanActivity lanActivity = (LanActivity) this.receiver;
                    NsdServiceInfo serviceInfo = (NsdServiceInfo) this.input;
                    String name = (String) this.payload;
                    // Peer names are keyed by the NSD service name, so a later name for the same
                    // service replaces the earlier one.
                    lanActivity.peerNames.put(serviceInfo.getServiceName(), name);
                    return;
                }
                case 14: {
                    TransferService transferService = (TransferService) this.receiver;
                    Pair2[] pairs = new Pair2[3];
                    JSONObject transfer = (JSONObject) this.input;
                    String id = (String) this.payload;
                    try {
                        // The cancel request is built as op, id and token, and sent to the
                        // transfer's peer. A missing "peer" or "token" key throws JSONException
                        // before any request is made.
                        JSONObject peer = transfer.getJSONObject("peer");
                        pairs[0] = new Pair2("op", "cancel");
                        pairs[1] = new Pair2("id", id);
                        String token = transfer.getString("token");
                        pairs[2] = new Pair2("token", token);
                        transferService.requestPeer(peer, PairingUtils.toJsonObject(pairs));
                    } catch (Exception exception) {
                        // cancelling is best effort
                    }
                    return;
                }
                case 15: {
                    HomeThemeEditor homeThemeEditor = (HomeThemeEditor) this.receiver;
                    TempFileSet tempFileSet = (TempFileSet) this.input;
                    // uri is the content URI of the picked image; the copy below reads it through
                    // the activity's content resolver.
                    String uri = (String) this.payload;
                    DateHolder holder = new DateHolder();
                    Object result;
                    try {
                        // Backgrounds are stored under a "home-backgrounds" folder in the app's
                        // files dir. If the folder is missing and cannot be created, the job fails
                        // before any file is made.
                        File directory = new File(homeThemeEditor.activity.getFilesDir(), "home-backgrounds");
                        if (!directory.exists() && !directory.mkdirs()) {
                            throw new IllegalStateException("\u65e0\u6cd5\u4fdd\u5b58\u80cc\u666f\u7167\u7247");
                        }
                        // A random UUID name keeps each copy distinct. The file goes into holder
                        // as soon as its name is known, so the UI step can delete a partly written
                        // file after a failure.
                        File file = new File(directory, UUID.randomUUID() + ".image");
                        result = file;
                        holder.element = result;
                        // A null stream from the resolver is turned into IllegalArgumentException
                        // inside the try, so the close-on-error path below still runs.
                        InputStream stream = homeThemeEditor.activity.getContentResolver().openInputStream(Uri.parse(uri));
                        try {
                            if (stream == null) {
                                throw new IllegalArgumentException("\u65e0\u6cd5\u8bfb\u53d6\u6240\u9009\u56fe\u7247");
                            }
                            FileOutputStream output = new FileOutputStream(file);
                            try {
                                // Copies in 8192-byte chunks; each stream is closed with
                                // closeFinally when an error occurs and with close() when the copy
                                // succeeds.
                                kotlin.io.ByteStreamsKt.copyTo(stream, output, 8192);
                            } catch (Throwable error) {
                                PickerUtils.closeFinally(output, error);
                                throw error;
                            }
                            output.close();
                        } catch (Throwable error) {
                            PickerUtils.closeFinally(stream, error);
                            throw error;
                        }
                        stream.close();
                    } catch (Throwable error) {
                        result = PickerUtils.createFailure(error);
                    }
                    // The temp set is closed after both success and failure, before the result
                    // leaves this thread.
                    tempFileSet.close();
                    // The UI step is action 16 with the same editor, the holder of the target file
                    // and the File or failure value.
                    homeThemeEditor.activity.runOnUiThread(new ActionTask(homeThemeEditor, holder, result, 16));
                    return;
                }
                case 16: {
                    HomeThemeEditor homeThemeEditor = (HomeThemeEditor) this.receiver;
                    DateHolder holder = (DateHolder) this.input;
                    Serializable result = (Serializable) this.payload;
                    // If the editor closed while copying, the copied file, which may be partly
                    // written, is deleted and the result is ignored.
                    if (homeThemeEditor.closed) {
                        File file = (File) holder.element;
                        if (file != null) {
                            file.delete();
                        }
                    } else {
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            File file = (File) result;
                            // On success, further processing of the file runs as BackgroundTask
                            // action 29 on the editor's executor.
                            homeThemeEditor.executor.execute(new BackgroundTask(homeThemeEditor, 29, file));
                        } else {
                            File file = (File) holder.element;
                            if (file != null) {
                                file.delete();
                            }
                            // On failure the partial file is deleted and picking is cleared so
                            // another pick can start, then the message is shown and the screen
                            // refreshed.
                            homeThemeEditor.picking = false;
                            String message = error.getMessage();
                            homeThemeEditor.showMessage("\u9009\u62e9\u5931\u8d25",
                                    message == null ? "\u8bf7\u7a0d\u540e\u91cd\u8bd5" : message);
                            homeThemeEditor.refresh();
                        }
                    }
                    return;
                }
                case 17: {
                    TimetableImportActivity importActivity = (TimetableImportActivity) this.receiver;
                    Object result = this.input;
                    String importId = (String) this.payload;
                    // Nothing is added once the activity is finishing or destroyed.
                    if (!importActivity.isFinishing() && !importActivity.isDestroyed()) {
                        // Success is detected by the result not being a kotlin Result.Failure; the
                        // list is then the imported knots.
                        if (!(result instanceof Failure)) {
                            List list = (List) result;
                            importActivity.addLine(list.size() + "\u9879", 14.0F);
                            for (Knot knot : (List<Knot>) list) {
                                String title = knot.title;
                                String location = knot.location;
                                Integer startMinute = knot.startMinute;
                                // A missing start or end minute is formatted as 0. Each knot
                                // becomes three lines: its title, then location · start–end, then
                                // its note.
                                String start = DateUtils.formatMinutes(startMinute != null ? startMinute.intValue() : 0);
                                Integer endMinute = knot.endMinute;
                                importActivity.addLine(title + "\n" + location + " \u00b7 " + start + "\u2013"
                                        + DateUtils.formatMinutes(endMinute != null ? endMinute.intValue() : 0) + "\n" + knot.note, 14.0F);
                            }
                            // The delete button gets the whole list and the import id through
                            // DialogActionHandler action 10; it is only added when the list
                            // loaded.
                            importActivity.addButton("\u5220\u9664\u6574\u4efd\u5bfc\u5165\u8bfe\u8868", new DialogActionHandler(importActivity, list, importId, 10));
                        }
                        // The error line is added only for a failure, using its message or a fixed
                        // fallback.
                        Throwable error = Result.exceptionOrNull(result);
                        if (error != null) {
                            String message = error.getMessage();
                            importActivity.addLine(message == null ? "\u8bfb\u53d6\u8bfe\u8868\u5931\u8d25" : message, 14.0F);
                        }
                    }
                    return;
                }
                case 18: {
                    MembershipPresenter presenter = (MembershipPresenter) this.receiver;
                    JSONObject plan = (JSONObject) this.input;
                    String payMethod = (String) this.payload;
                    // Stays true except on the auto-renew path, which hands the response to the UI
                    // and reports false as its final result.
                    boolean completed = true;
                    Object result;
                    try {
                        // requireActive is called at the start and after each blocking call, so
                        // the presenter's state is checked again before the response is used.
                        presenter.requireActive();
                        ApiClient2 api = presenter.apiClient;
                        String token = presenter.accountId;
                        // Plans whose billing_type is "auto_renew" start a subscription. Every
                        // other plan creates a one-time order paid through the launcher.
                        if (Objects.equals(plan.optString("billing_type"), "auto_renew")) {
                            int planId = plan.getInt("id");
                            JSONObject object = ApiClient2.readData(api.call("startAlipaySubscription", "POST",
                                    new JSONObject().put("plan_id", planId), token));
                            presenter.requireActive();
                            // The subscription response goes to the UI as TaskRunnable action 6;
                            // action 7 is still posted below with the false result.
                            presenter.activity.runOnUiThread(new TaskRunnable(presenter, 6, object));
                            completed = false;
                        } else {
                            JSONObject object = ApiClient2.createOrder(plan.getInt("id"), api, payMethod, token);
                            presenter.requireActive();
                            // The order is created before the pay method is checked, so a method
                            // other than "alipay_app" fails only after the order request has been
                            // sent.
                            if (!payMethod.equals("alipay_app")) {
                                throw new IllegalStateException("\u5f53\u524d\u5e73\u53f0\u5c1a\u672a\u914d\u7f6e\u8be5\u652f\u4ed8\u65b9\u5f0f");
                            }
                            AlipayLauncher alipay = presenter.dialogFactory;
                            Object response = object.opt("sdk_response");
                            String orderInfo = null;
                            // sdk_response may be a plain string or an object. For an object, the
                            // loop takes the first key in list order whose value is a string and
                            // skips non-string values.
                            if (response instanceof String) {
                                orderInfo = (String) response;
                            } else if (response instanceof JSONObject) {
                                // the order string may sit under any of these keys
                                for (Iterator iterator = Lists.listOf(new String[]{"body", "orderInfo",
                                        "order_info", "content"}).iterator(); orderInfo == null && iterator.hasNext();) {
                                    String key = (String) iterator.next();
                                    Object value = ((JSONObject) response).opt(key);
                                    if (value instanceof String) {
                                        orderInfo = (String) value;
                                    }
                                }
                            }
                            if (orderInfo == null) {
                                throw new IllegalStateException("\u670d\u52a1\u7aef\u672a\u8fd4\u56de\u6709\u6548\u7684\u652f\u4ed8\u5b9d\u8ba2\u5355\u53c2\u6570");
                            }
                            Map map = alipay.pay(orderInfo);
                            // A "6001" status throws its own message. A null or empty status,
                            // "9000" and "8000" all continue to the order check; any other status
                            // throws with the memo, or a fallback text when the memo is missing or
                            // empty.
                            if (Objects.equals(map.get("resultStatus"), "6001")) {
                                throw new IllegalStateException("\u4f60\u5df2\u53d6\u6d88\u652f\u4ed8");
                            }
                            String status = (String) map.get("resultStatus");
                            if (status != null && status.length() != 0 && !status.equals("9000") && !status.equals("8000")) {
                                String memo = (String) map.get("memo");
                                if (memo == null) {
                                    memo = "";
                                }
                                String message = memo.length() == 0 ? "\u652f\u4ed8\u5b9d\u672a\u5b8c\u6210\u652f\u4ed8"
                                        : memo;
                                throw new IllegalStateException(message);
                            }
                            String orderNo = object.getString("order_no");
                            // After payment, the order number from the create-order response is
                            // passed to waitForPayment. The plan store is then refreshed with the
                            // account id once the presenter is confirmed active again.
                            presenter.waitForPayment(orderNo);
                            presenter.requireActive();
                            presenter.planStore.invoke(token);
                        }
                        result = completed;
                    } catch (Throwable error) {
                        result = PickerUtils.createFailure(error);
                    }
                    // Every outcome, true, false or a failure value, is posted as TaskRunnable
                    // action 7.
                    presenter.activity.runOnUiThread(new TaskRunnable(presenter, 7, result));
                    return;
                }
                case 19: {
                    RecordingController controller = (RecordingController) this.receiver;
                    Object result = this.input;
                    JSONObject knot = (JSONObject) this.payload;
                    // An inactive controller drops the result; no tracking, dialog or refresh
                    // happens.
                    if (controller.isActive()) {
                        Throwable error = Result.exceptionOrNull(result);
                        if (error == null) {
                            ValueSaver tracker = controller.resultSink;
                            // The saved event records the knot's "type" value as knot_kind, or an
                            // empty string when the key is absent.
                            JSONObject object = new JSONObject().put("knot_kind", knot.optString("type"));
                            tracker.invoke("voice_capture_knot_saved", object);
                            RecordingController.showResult(controller, "\u521b\u5efa\u6210\u529f",
                                    "\u4e8b\u9879\u5df2\u52a0\u5165\u7ed3\u7ef3\u8bb0\u3002", controller.dialogPanel.onBack, 16);
                        } else {
                            SessionState session = controller.state;
                            RecordPhase phase = RecordPhase.DRAFT;
                            // A failed save returns the session to DRAFT, which keeps the
                            // recording as a draft; the error text comes from
                            // AttributionStore.messageOf.
                            session.status = phase;
                            RecordingController.showResult(controller, "\u521b\u5efa\u5931\u8d25", AttributionStore.messageOf(error), null, 28);
                        }
                        // Both outcomes refresh the dialog panel after the state and result dialog
                        // are set.
                        controller.dialogPanel.refresh();
                    }
                    return;
                }
                case 20: {
                    MemoryAtlasView atlasView = (MemoryAtlasView) this.receiver;
                    WebView webView = (WebView) this.input;
                    WebMessageCompat message = (WebMessageCompat) this.payload;
                    // Messages are dropped once the view is closed or when they come from a
                    // WebView other than the current one.
                    if (!atlasView.closed && atlasView.webView == webView) {
                        int type = message.getType();
                        // Only string messages are accepted (WebMessageCompat type 0). Any other
                        // type throws, naming ArrayBuffer for type 1 and Unknown otherwise; a null
                        // string payload is passed on as an empty string.
                        if (type != 0) {
                            throw new IllegalStateException(new StringBuilder("Wrong data accessor type detected. ")
                                    .append(type != 0 ? type != 1 ? "Unknown" : "ArrayBuffer" : "String")
                                    .append(" expected, but got ").append("String").toString());
                        }
                        String data = message.getData();
                        atlasView.handleMessage(data == null ? "" : data);
                    }
                    return;
                }
                case 21: {
                    MemoryAtlasView atlasView = (MemoryAtlasView) this.receiver;
                    WebView webView = (WebView) this.input;
                    String data = (String) this.payload;
                    // This route also requires the WebView's current URL to pass
                    // AppHelper.isAllowedUrl; it compares against getWeb() rather than the webView
                    // field used by action 20.
                    if (!atlasView.closed && atlasView.getWeb() == webView && AppHelper.isAllowedUrl(webView.getUrl())) {
                        atlasView.handleMessage(data);
                    }
                    return;
                }
                case 22:
                    // Action 22 is the UI step that follows the default branch's background copy.
                    this.applyCustomBackground();
                    return;
                default: {
                    WidgetSettingsScreen widgetSettingsScreen = (WidgetSettingsScreen) this.receiver;
                    TempFileSet tempFileSet = (TempFileSet) this.input;
                    String uri = (String) this.payload;
                    DateHolder holder = new DateHolder();
                    Object result;
                    try {
                        // The same copy as action 15, but into "widget-backgrounds" and handing
                        // off to action 22 instead of 16.
                        File directory = new File(widgetSettingsScreen.activity.getFilesDir(), "widget-backgrounds");
                        if (!directory.exists() && !directory.mkdirs()) {
                            throw new IllegalStateException("\u65e0\u6cd5\u4fdd\u5b58\u80cc\u666f\u7167\u7247");
                        }
                        File file = new File(directory, UUID.randomUUID() + ".image");
                        result = file;
                        holder.element = result;
                        InputStream stream = widgetSettingsScreen.activity.getContentResolver().openInputStream(Uri.parse(uri));
                        try {
                            if (stream == null) {
                                throw new IllegalArgumentException("\u65e0\u6cd5\u8bfb\u53d6\u6240\u9009\u56fe\u7247");
                            }
                            FileOutputStream output = new FileOutputStream(file);
                            try {
                                kotlin.io.ByteStreamsKt.copyTo(stream, output, 8192);
                            } catch (Throwable error) {
                                PickerUtils.closeFinally(output, error);
                                throw error;
                            }
                            output.close();
                        } catch (Throwable error) {
                            PickerUtils.closeFinally(stream, error);
                            throw error;
                        }
                        stream.close();
                    } catch (Throwable error) {
                        result = PickerUtils.createFailure(error);
                    }
                    tempFileSet.close();
                    // The holder lets applyCustomBackground delete the copy if the screen closed
                    // or the copy failed.
                    widgetSettingsScreen.activity.runOnUiThread(new ActionTask(widgetSettingsScreen, holder, result, 22));
                    return;
                }
            }
        } catch (Throwable throwable) {
            // rethrow always throws, so this throw statement is never reached; writing it marks
            // the branch as ending for Java's flow rules.
            throw ActionTask.<RuntimeException>rethrow(throwable);
        }
    }

    /**
     * General constructor used for every action except the progress-bar case; the argument order
     * is receiver, input, payload, action.
     */
    public ActionTask(Object object, Object object2, Object object3, int n5) {
        this.action = n5;
        this.receiver = object;
        this.input = object2;
        this.payload = object3;
    }

    /**
     * Finishes a widget background pick on the UI thread. A closed screen only gets the copied
     * file deleted; otherwise busy is cleared and the file is either applied or deleted.
     */
    private final void applyCustomBackground() throws JSONException {
        WidgetSettingsScreen widgetSettingsScreen = (WidgetSettingsScreen) this.receiver;
        DateHolder holder = (DateHolder) this.input;
        Serializable result = (Serializable) this.payload;
        boolean closed = widgetSettingsScreen.closed;
        ThemeDraft themeDraft = widgetSettingsScreen.draft;
        if (closed) {
            File file = (File) holder.element;
            if (file != null) {
                file.delete();
            }
            return;
        }
        // busy is cleared before both outcomes, so the screen can accept input again whether the
        // pick worked or failed.
        themeDraft.busy = false;
        Throwable error = Result.exceptionOrNull(result);
        if (error == null) {
            File file = (File) result;
            // The file goes into pending before the new config is applied.
            widgetSettingsScreen.pending.add(file);
            JSONObject config = (JSONObject) themeDraft.config;
            String imageUri = Uri.fromFile(file).toString();
            // The config is copied through its JSON text, so the draft's own object is not changed
            // by the puts below; background is copied the same way before imageUri is set.
            JSONObject object = new JSONObject(config.toString());
            object.put("theme", "custom");
            // A config with no "background" object makes getJSONObject throw JSONException, which
            // leaves run() through rethrow after busy has already been cleared.
            object.put("background", new JSONObject(object.getJSONObject("background").toString()).put("imageUri", imageUri));
            widgetSettingsScreen.applyConfig(object);
            return;
        }
        // On failure the copy target, if any, is deleted, the message or a fallback text is shown,
        // and the screen is refreshed.
        File file = (File) holder.element;
        if (file != null) {
            file.delete();
        }
        String message = error.getMessage();
        widgetSettingsScreen.showMessage("\u9009\u62e9\u5931\u8d25", message == null ? "\u8bf7\u7a0d\u540e\u91cd\u8bd5" : message);
        widgetSettingsScreen.refresh();
    }

    // lets checked exceptions leave run() unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased at runtime, so the cast does no check and the original throwable is
        // thrown as is; the RuntimeException return type is never produced.
        throw (T) thrown;
    }
}
