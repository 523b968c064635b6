/*
 * Runs one of many small jobs, chosen by the integer kind, on whatever thread runs it. target and
 * payload are untyped and cast separately in each branch, so a caller must pair each kind with the
 * object types that branch expects. Worker-side kinds do blocking work such as network calls,
 * shell commands or stream reads. They turn any throwable into a failure value with
 * PickerUtils.wrapFailure and post the result to the main thread, often as another BackgroundTask
 * with a UI-side kind. UI-side kinds take that result from payload and update views, mostly after
 * checking the owner's closed flag. The task itself holds only its three final fields; shared
 * state lives in the target objects, guarded by their own locks where the code synchronizes.
 */
package adb;

import kotlin.collections.EmptySet;
import app.collect.EmptyList;
import app.collect.Lists;


import kotlin.sequences.SequencesKt;

import app.main.ActionDispatcher;

import app.util.DateHolder;
import app.util.Intrinsics;

import app.text.Charsets;
import app.text.IntParser;
import app.text.StringSplitter;

import app.picker.PickerUtils;

import app.account.CheckinManager;
import app.account.SessionManager;
import app.account.SyncService;
import app.account.TokenReleaser;

import app.timetable.Knot;

import app.transport.Connection;

import app.overlay.StoreAction;

import app.layout.ConnectionState;

import app.lan.PairingUtils;
import app.lan.TransferService;

import app.login.AuthView;
import app.login.BindAccountForm;
import app.login.LoginController;
import app.login.LoginResultRunnable;

import app.belverix.BackDispatcherObserver;
import app.belverix.FragmentManagerImpl;
import app.belverix.OnBackPressedDispatcher;

import app.bridera.DialogClickHandler;

import app.bridera.tasks.CarVideoManager;
import app.bridera.tasks.SettingsSyncTask;

import app.companion.ActionTask;
import app.companion.CheckInView;
import app.companion.CheckinPresenter;
import app.companion.CompanionCatalog;
import app.companion.DialogDismissListener;

import app.drawer.DialogController;

import app.invite.InviteResultTask;
import app.invite.InviteSession;

import app.account2.HomeThemeEditor;
import app.account2.ResultTask;

import app.oaid.AppUtils;

import app.feedback.FeedbackController;

import app.picker2.MediaPicker;
import app.picker2.TempFileSet;

import app.imagecrop.MediaPickerView;
import app.imagecrop.ResultHandler;
import app.imagecrop.ViewFactory;

import kotlin.Result.Failure;
import app.core.Result;
import kotlin.Unit;

import app.image.BitSource;

import app.cache.DiskCache;

import app.function.Clock;

import app.scan.CaptureController;
import app.scan.FrameSource;
import app.scan.ScanResult;

import app.decode.DecodedBarcode;
import app.decode.MetadataKey;

import app.api.ApiClient;
import app.api.FeedbackDraft;
import app.api.InviteApi;



import app.sync.SyncState;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;
import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import com.journeyapps.barcodescanner.CaptureActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * All fields are final, so an instance can be posted or run more than once, and each run repeats
 * the job for its kind.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the branch in run(); kinds 20 to 28 delegate to the private methods below, and any
     * value outside 0 to 28, including a negative one, reaches the default branch.
     */
    public final int kind;
    /**
     * The object the job acts on; which type it must be depends on kind.
     */
    public final Object target;
    /**
     * The job's argument, or the result value handed over from a worker-side kind; it may be a
     * failure value rather than the expected type.
     */
    public final Object payload;

    /**
     * Arguments come in the order target, kind, payload; for example new BackgroundTask(activity,
     * 22, e) queues showLanError for that exception.
     */
    public BackgroundTask(Object target, int kind, Object payload){
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Posts the invite code to the "bind" call with the session's userId as token, then hands the
     * result, success or failure, to InviteResultTask on the UI thread.
     */
    private void bindInviteCode() {
        InviteSession session = (InviteSession) this.target;
        String code = (String) this.payload;
        Object result;
        try {
            // The inactive check throws inside the try, so it reaches the UI through the same
            // failure value as a network error instead of escaping the worker thread.
            if (!session.isActive()) {
                throw new IllegalStateException("Check failed.");
            }
            InviteApi api = session.api;
            String token = session.userId;
            result = api.post(new JSONObject().put("invite_code", code), "bind", token);
        } catch (Throwable e) {
            result = PickerUtils.wrapFailure(e);
        }
        session.activity.runOnUiThread(new InviteResultTask(session, result, 0));
    }

    /**
     * Runs the action on the current thread; on success nothing is posted from here, while an
     * Exception (not an Error) is posted to the main handler as kind 22.
     */
    private void runLanAction() {
        Clock action = (Clock) this.target;
        LanActivity activity = (LanActivity) this.payload;
        int defaultState = LanActivity.defaultState;
        try {
            action.invoke();
        } catch (Exception e) {
            activity.mainHandler.post(new BackgroundTask(activity, 22, e));
        }
    }

    /**
     * UI side of kind 21; it does nothing once the activity is closed, and it shows a fixed
     * fallback text when the exception has no message.
     */
    private void showLanError() {
        LanActivity activity = (LanActivity) this.target;
        Throwable error = (Exception) this.payload;
        if (!activity.closed) {
            String message = error.getMessage();
            activity.showError(message == null ? "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5" : message);
        }
    }

    /**
     * The snapshot is stored before render() runs, so the redraw reads the new value; the cast
     * fails if the holder's value is not a JSONObject.
     */
    private void applyLanResult() {
        LanActivity activity = (LanActivity) this.target;
        DateHolder holder = (DateHolder) this.payload;
        if (!activity.closed) {
            activity.lastSnapshot = (JSONObject) holder.value;
            activity.render();
        }
    }

    /**
     * Shows the local pairing code together with an input for the other device's code, and only
     * while the activity is open.
     */
    private void showPairingDialog() {
        LanActivity activity = (LanActivity) this.target;
        String localCode = (String) this.payload;
        if (!activity.closed) {
            EditText input = new EditText(activity);
            input.setHint("\u8f93\u5165\u5bf9\u65b9\u7684 4 \u4f4d\u6570\u5b57");
            // Input type 2 is the numeric class, so the keyboard offers digits.
            input.setInputType(2);
            // The length filter stops typing after four characters.
            input.setFilters(new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(4)});
            input.setMaxLines(1);
            input.setTextSize(20.0F);
            ViewFactory dimens = activity.dimens();
            double horizontal = 16;
            int left = dimens.dp(horizontal);
            ViewFactory dimens2 = activity.dimens();
            double vertical = 12;
            // The padding is 16 dp on the left and right and 12 dp on the top and bottom, each
            // converted through a fresh dimens() call.
            input.setPadding(left, dimens2.dp(vertical), activity.dimens().dp(horizontal), activity.dimens().dp(vertical));
            new AlertDialog.Builder(activity).setTitle("\u4f7f\u7528\u914d\u5bf9\u7801")
                    .setMessage("\u672c\u673a\u914d\u5bf9\u7801\uff1a" + localCode).setView(input)
                    .setNegativeButton("\u53d6\u6d88", null)
                    .setNeutralButton("\u590d\u5236\u672c\u673a\u914d\u5bf9\u7801", new DialogClickHandler(activity, 6, localCode))
                    .setPositiveButton("\u8fde\u63a5\u8bbe\u5907", new DialogClickHandler(input, 7, activity)).show();
        }
    }

    /**
     * If the send fails, the transfer is marked paused with the error. The id leaves queuedTransfers
     * whether the send worked or not. Failures while updating the state propagate unchecked.
     */
    private void pauseOutgoingTransfer() {
        // The outer try only exists to rethrow whatever the inner block raises, checked or not,
        // without declaring it.
        try {
            TransferService service = (TransferService) this.target;
            String transferId = (String) this.payload;
            try {
                service.runOutgoingTransfer(transferId);
            } catch (Exception e) {
                // The state update holds service.lock, so it does not interleave with other
                // writers that use the same lock on the shared state JSON.
                synchronized (service.lock) {
                    JSONObject transfer = service.state.getJSONObject("outgoing").optJSONObject(transferId);
                    // A transfer is left untouched if it is missing from "outgoing", has a
                    // terminal phase or is already paused.
                    if (transfer != null && !PairingUtils.terminalStatuses.contains(transfer.optString("phase"))
                            && !Intrinsics.areEqual(transfer.optString("phase"), "paused")) {
                        JSONObject paused = transfer.put("phase", "paused");
                        String message = e.getMessage();
                        // The stored error is a fixed prefix plus the exception message cut by
                        // truncate(80, …), or a fixed fallback when the message is null.
                        paused.put("error",
                                "\u4f20\u8f93\u4e2d\u65ad\uff0c\u8bf7\u7ee7\u7eed\u53d1\u9001\uff1a"
                                .concat(message != null ? StringSplitter.truncate(80, message) : "\u8fde\u63a5\u65ad\u5f00"));
                        // State is saved only when a transfer was actually changed.
                        service.saveState();
                    }
                }
            } finally {
                // This sits in finally, so the id is removed even when the state update throws.
                service.queuedTransfers.remove(transferId);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Errors from the session are dropped. The socket always leaves activeSockets before it is
     * closed; an IOException from close propagates unchecked.
     */
    private void closeTransferSocket() {
        try {
            TransferService service = (TransferService) this.target;
            ConcurrentHashMap.KeySetView sockets = service.activeSockets;
            Socket socket = (Socket) this.payload;
            // The whole session runs on this thread; only Exception subclasses are swallowed here,
            // while an Error still passes through finally and propagates.
            try {
                service.handleConnection(socket);
            } catch (Exception e) {
                // a failed session just ends; the socket is released below
            } finally {
                // Removal comes before close, so the set does not keep the socket if close throws.
                sockets.remove(socket);
                socket.close();
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Copies the source view's vertical scroll to the host's child at index 1, always with x set
     * to 0. When that slot is missing or holds something other than a ScrollView, getChildAt's
     * result fails the instanceof check and nothing moves.
     */
    private void restoreScrollPosition() {
        LedgerActivity activity = (LedgerActivity) this.target;
        View source = (ScrollView) this.payload;
        ViewGroup host = activity.host;
        ScrollView view = null;
        View childAt = host.getChildAt(1);
        if (childAt instanceof ScrollView) {
            view = (ScrollView) childAt;
        }
        if (view != null) {
            view.scrollTo(0, source.getScrollY());
        }
    }

    /**
     * Runs the action on the current thread and passes its value or failure to ResultTask with
     * mode 0 on the UI thread; the default branch of run() uses mode 1 for its own result.
     */
    private void publishWallpaperResult() {
        Clock action = (Clock) this.target;
        HomeThemeEditor editor = (HomeThemeEditor) this.payload;
        Object result;
        try {
            result = action.invoke();
        } catch (Throwable e) {
            result = PickerUtils.wrapFailure(e);
        }
        editor.activity.runOnUiThread(new ResultTask(editor, result, 0));
    }

    /**
     * Each case finishes its work and returns; no case falls through into the next.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (this.kind) {
            case 0: {
                // Drains an ADB stream line by line into a shared StringBuilder.
                AdbStream cl      = (AdbStream) this.target;
                StringBuilder sb        = (StringBuilder) this.payload;
                // Any read failure is wrapped and dropped, so the loop just ends.
                try {
                    // try-with-resources closes the reader, and with it the stream's input, when
                    // reading ends or fails.
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(cl.inputStream, Charsets.UTF_8), 8 * 1024)) {
                        for (Iterator<?> lines = SequencesKt.constrainOnce(kotlin.io.TextStreamsKt.lineSequence(reader)).iterator(); lines.hasNext();) {
                            String line = (String) lines.next();
                            // Each append holds the builder's own lock, so every append is made
                            // under the same monitor that other synchronized users of the builder
                            // take.
                            synchronized (sb) {
                                // The cap is checked before each append, so the text can exceed
                                // 8192 characters by up to 513. For example, at 8000 characters a
                                // 600-character line adds 512 plus a newline, giving 8513. After
                                // that, lines are still read, so the stream keeps draining, but
                                // they are dropped.
                                if (sb.length() < 8 * 1024) {
                                    sb.append(StringSplitter.truncate(512, line)).append('\n');
                                }
                            }
                        }
                    }
                } catch (Throwable t) { PickerUtils.wrapFailure(t); }
                return;
            }
            case 1: {
                // Turns route lines from the panel's stream into ConnectionState updates for
                // accept, until the stream ends, fails or is cancelled.
                StreamCloser panel     = (StreamCloser) this.target;
                AtomicBoolean cancelled = panel.closed;
                StoreAction accept      = (StoreAction) this.payload;

                // Starting at CONNECTING means that a stream which closes before any valid route
                // line still gets a DISCONNECTED in finally.
                ConnectionState state = ConnectionState.CONNECTING;

                try {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(panel.stream.inputStream, Charsets.UTF_8), 8*1024)) {
                        for (Iterator<?> lines = SequencesKt.constrainOnce(kotlin.io.TextStreamsKt.lineSequence(reader)).iterator(); lines.hasNext();) {
                            String line = (String) lines.next();
                            // "TIE_VOICE_ROUTE_V1:<NAME>" reports the state with that enum name
                            ConnectionState parsed = null;
                            // For example, a line "TIE_VOICE_ROUTE_V1:ERROR" yields "ERROR" after
                            // the colon and reports ERROR; a suffix matching no enum name leaves
                            // the state unchanged.
                            if (IntParser.startsWith(line, "TIE_VOICE_ROUTE_V1:")) {
                                for (ConnectionState entry : ConnectionState.values()) {
                                    if (Intrinsics.areEqual(entry.name(), StringSplitter.substringAfter(line, ':'))) {
                                        parsed = entry;
                                        break;
                                    }
                                }
                            }
                            if (parsed != null) {
                                state = parsed;
                                accept.accept(state);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Once the closed flag is set, a read error is taken as part of shutting down
                    // and is not reported.
                    if (!cancelled.get()) {
                        state = ConnectionState.ERROR;
                        accept.accept(state);
                    }
                } finally {
                    // DISCONNECTED follows only when not cancelled and the last state was active
                    // or still CONNECTING; any other last state gets no extra report.
                    if (!cancelled.get() && (state.active || state == ConnectionState.CONNECTING)) {
                        accept.accept(ConnectionState.DISCONNECTED);
                    }
                    // close() runs on every exit path, including normal end of stream.
                    panel.close();
                }
                return;
            }
            case 2: {
                // Closes the connection and then the terminal, each in its own try, so a failure
                // closing one does not skip the other; a null is skipped.
                Closeable conn = (Connection) this.target;
                AdbConnection term = (AdbConnection) this.payload;
                if (conn != null) {
                    try { conn.close(); } catch (Throwable t) { PickerUtils.wrapFailure(t); }
                }
                if (term != null) {
                    try { term.close(); } catch (Throwable t) { PickerUtils.wrapFailure(t); }
                }
                return;
            }
            case 3: {
                // Opens the system Bluetooth settings through the device shell; only on failure is
                // a SettingsSyncTask with mode 0 posted to the manager's main handler.
                CarVideoManager nav = (CarVideoManager) this.target;
                DeviceShell page = (DeviceShell) this.payload;
                Object result;
                try {
                    page.runShell(8192, "am start -a android.settings.BLUETOOTH_SETTINGS");
                    result = Unit.INSTANCE;
                } catch (Throwable t) { result = PickerUtils.wrapFailure(t); }
                if (Result.exceptionOrNull(result) != null) {
                    nav.mainHandler.post(new SettingsSyncTask(0, nav));
                }
                return;
            }
            case 4: {
                // UI side of a photo load; the loading flag is cleared whatever the outcome.
                BrideRaActivity image = (BrideRaActivity) this.target;
                Object result = this.payload;
                image.photoLoading = false;
                // A success payload is a Bitmap; if the activity is already destroyed, the bitmap
                // is recycled instead of being kept.
                if (!(result instanceof Failure)) {
                    Bitmap bitmap = (Bitmap) result;
                    if (image.isDestroyed()) {
                        bitmap.recycle();
                    } else {
                        image.photoBitmap = bitmap;
                        image.applyWallpaper();
                    }
                }
                // On failure the "wallpaper" preference falls back to "flow" before the wallpaper
                // is applied again.
                if (Result.exceptionOrNull(result) != null) {
                    image.getPrefs().edit().putString("wallpaper", "flow").apply();
                    image.applyWallpaper();
                }
                return;
            }
            case 5: {
                // Disconnects with a fixed message first, then switches the activity back to the
                // connect screen.
                CarVideoManager dialogController = (CarVideoManager) this.target;
                BrideRaActivity activity = (BrideRaActivity) this.payload;
                List defaultItems = BrideRaActivity.DEFAULT_ITEMS;
                dialogController.disconnect("\u8bf7\u62d4\u7ebf\u540e\u70b9\u51fb\u65e0\u7ebf\u8fde\u63a5\u9a8c\u8bc1");
                activity.showConnectScreen();
                return;
            }
            case 6: {
                // Builds the scan result intent, optionally with a saved frame image, sets it as
                // the activity result and closes the scanner.
                DiskCache decoder = (DiskCache) this.target;
                ScanResult result = (ScanResult) this.payload;
                DecodedBarcode rawResult = result.decoded;
                CaptureController barCodeScannerController = (CaptureController) decoder.receiver;
                CaptureActivity activity = barCodeScannerController.activity;
                String imageName = null;
                // A frame image is saved only when the controller asks for an image path.
                if (barCodeScannerController.returnImagePath) {
                    FrameSource source = result.source;
                    BitSource strippedSource = source.image;
                    int rotationDegrees = source.rotation;
                    Rect rect = new Rect(0, 0, strippedSource.width, strippedSource.height);
                    // The raw YUV frame is compressed to JPEG at quality 90 over the full frame.
                    // It is decoded back with inSampleSize 2, which halves each side: a 1280x720
                    // frame becomes 640x360.
                    YuvImage yuvImg = new YuvImage(strippedSource.data, source.imageFormat, strippedSource.width, strippedSource.height, (int[])null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    yuvImg.compressToJpeg(rect, 90, out);
                    byte[] imageBytes = out.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
                    // A rotation of 0 skips making a rotated copy.
                    if (rotationDegrees != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationDegrees);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    try {
                        // The image goes to a temp file in the cache directory as JPEG at quality
                        // 100. On IOException it is only logged, imageName stays null and no path
                        // extra is added.
                        File fileCreateTempFile = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(fileCreateTempFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        imageName = fileCreateTempFile.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w("i", "Unable to create temporary file and store bitmap! " + e);
                    }
                }
                Intent intent = new Intent("com.google.zxing.client.android.SCAN");
                intent.addFlags(524288);
                intent.putExtra("SCAN_RESULT", rawResult.text);
                intent.putExtra("SCAN_RESULT_FORMAT", rawResult.format.toString());
                byte[] rawBytes = rawResult.rawBytes;
                // Raw bytes are added only when present and non-empty.
                if (rawBytes != null && rawBytes.length > 0) {
                    intent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                Map<MetadataKey, Object> metadata = rawResult.metadata;
                if (metadata != null) {
                    // Each metadata extra is added only when its key has a value.
                    if (metadata.containsKey(MetadataKey.UPC_EAN_EXTENSION)) {
                        intent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(MetadataKey.UPC_EAN_EXTENSION).toString());
                    }
                    Number orientation = (Number) metadata.get(MetadataKey.ORIENTATION);
                    if (orientation != null) {
                        intent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String ecLevel = (String) metadata.get(MetadataKey.ERROR_CORRECTION_LEVEL);
                    if (ecLevel != null) {
                        intent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                    }
                    Iterable<byte[]> byteSegments = (Iterable<byte[]>) metadata.get(MetadataKey.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        // Segments are numbered from 0 in iteration order, so two segments give
                        // keys ending in _0 and _1.
                        int i = 0;
                        for (byte[] byteSegment : byteSegments) {
                            intent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + i, byteSegment);
                            i++;
                        }
                    }
                }
                if (imageName != null) {
                    intent.putExtra("SCAN_RESULT_IMAGE_PATH", imageName);
                }
                // -1 is RESULT_OK, so the caller receives the intent as a successful result.
                activity.setResult(-1, intent);
                barCodeScannerController.closeAndFinish();
                return;
            }
            case 7: {
                // Refreshes the profile for the account id in str and then either starts a sync or
                // commits at once.
                SessionManager sessions = (SessionManager) this.target;
                String str = (String) this.payload;
                boolean synced = false;
                try {
                    // The refresh runs only while str is still the current account.
                    if (sessions.isCurrent(str)) synced = sessions.accounts.refreshProfile(str);
                    // The account is checked again after the refresh because it can change during
                    // the call. When both checks pass, the commit is left to TokenReleaser when
                    // the sync future completes, and this branch returns.
                    if (synced && sessions.isCurrent(str)) {
                        SyncService accountSyncService = (SyncService) sessions.callback.target;
                        CompletableFuture startSync = accountSyncService.startSyncAsync();
                        TokenReleaser tokenReleaser = new TokenReleaser(sessions, str);
                        startSync.whenComplete(new ActionDispatcher(tokenReleaser, 1));
                        return;
                    }
                } catch (Exception e) {
                }
                // Reached when the account is not current, the refresh returned false, or an
                // exception occurred. For example, if refreshProfile throws, synced is still false
                // and commit(str, false) runs. If startSyncAsync throws after a successful
                // refresh, commit(str, true) runs.
                sessions.commit(str, synced);
                return;
            }
            case 8: {
                FragmentManagerImpl context = (FragmentManagerImpl) this.target;
                OnBackPressedDispatcher fragmentManager = (OnBackPressedDispatcher) this.payload;
                // Ties the back-press dispatcher to the context's lifecycle through an observer
                // that holds both.
                context.getLifecycle().addObserver(new BackDispatcherObserver(fragmentManager, context));
                return;
            }
            case 9: {
                MediaPicker data = (MediaPicker) this.target;
                Object result = this.payload;
                // The flag is cleared before deliver(), so delivery sees keepTempFile already
                // false.
                data.keepTempFile = false;
                data.deliver(result);
                return;
            }
            case 10: {
                LoginController pending = (LoginController) this.target;
                Object result = this.payload;
                // UI side of kind 11; nothing changes once the controller is closed.
                boolean max = pending.closed;
                Runnable next = pending.countdownTask;
                Handler error = pending.mainHandler;
                if (!max) {
                    pending.smsMode = false;
                    Throwable throwableImpl = Result.exceptionOrNull(result);
                    if (throwableImpl == null) {
                        JSONObject jSONObject = (JSONObject) result;
                        double dDoubleValueOptional;
                        // A missing or null "ttl" gives 60. A value that is not a number also
                        // gives 60 through optDouble's default.
                        if (jSONObject.has("ttl") && !jSONObject.isNull("ttl")) {
                            dDoubleValueOptional = jSONObject.optDouble("ttl", 60.0d);
                        } else dDoubleValueOptional = 60.0d;
                        // Rounds half up with a floor of 1: ttl 89.5 gives 90, and ttl 0.4 gives
                        // floor(0.9), which is 0, raised to 1.
                        pending.countdown = Math.max(1, (int) Math.floor(dDoubleValueOptional + 0.5d));
                        // Any pending tick is removed first, so a resend restarts a single
                        // countdown chain one second from now.
                        error.removeCallbacks(next);
                        error.postDelayed(next, 1000L);
                        pending.showMessage("验证码已发送", "验证码 5 分钟内有效");
                    } else {
                        // A null message gives the fallback directly; a blank one is first set to
                        // null and then also gives the fallback.
                        String msg = throwableImpl.getMessage();
                        if (msg == null) {
                            msg = "请稍后重试";
                        } else if (StringSplitter.isBlank(msg)) {
                            msg = null;
                        }
                        pending.showMessage("发送失败", msg == null ? "请稍后重试" : msg);
                    }
                    // The view is refreshed on both paths; after a failure it gets the countdown
                    // value as it stood before.
                    AuthView adapter = pending.loginView;
                    int countdown = pending.countdown;
                    adapter.codeSending = false;
                    adapter.countdown = countdown;
                    adapter.refreshState();
                }
                return;
            }
            case 11: {
                LoginController pending = (LoginController) this.target;
                // Requests an SMS code for the mobile number with the session token; the value or
                // failure is posted to the UI thread as kind 10.
                String mobile = (String) this.payload;
                Object result;
                try {
                    ApiClient loginState = pending.loginState;
                    result = ApiClient.unwrap(loginState.call(new JSONObject().put("mobile", mobile),
                            "sendSmsCode", loginState.session.getToken()));
                } catch (Throwable t) { result = PickerUtils.wrapFailure(t); }
                pending.activity.runOnUiThread(new BackgroundTask(pending, 10, result));
                return;
            }
            case 12: {
                BindAccountForm input = (BindAccountForm) this.target;
                // Makes the same SMS code request for the bind form and passes the result to
                // LoginResultRunnable with mode 0.
                String mobile = (String) this.payload;
                Object result;
                try {
                    ApiClient session = input.session;
                    result = ApiClient.unwrap(session.call(new JSONObject().put("mobile", mobile),
                                        "sendSmsCode", session.session.getToken()));
                } catch (Throwable t) { result = PickerUtils.wrapFailure(t); }
                input.activity.runOnUiThread(new LoginResultRunnable(input, result, 0));
                return;
            }
            case 13: {
                app.sysinfo.SessionManager type = (app.sysinfo.SessionManager) this.target;
                CheckinPresenter env = (CheckinPresenter) this.payload;
                SharedPreferences partnerPrefs = env.prefs;
                ActionTask task = new ActionTask(env, 2);
                // The whole sync, network calls included, runs while holding type.cache, so it
                // does not overlap other code that locks the same object.
                synchronized (type.cache) {
                    // The change task is registered whether or not a sync follows.
                    CompanionCatalog.INSTANCE.register(task);
                    String token = ((SyncState) type.sessionId).getToken();
                    if (token != null) {
                        // An empty token counts as signed out.
                        if (token.length() <= 0) token = null;
                        // Syncs only when the stored "account" (default "guest") equals the
                        // signed-in snapshot's id as text; an id of 42 must match "42".
                        if (token != null && Intrinsics.areEqual(partnerPrefs.getString("account", "guest"),
                                                            String.valueOf(((SyncState) type.sessionId).snapshot().optLong("id")))) {
                            // The snapshot of local prefs is taken before any request, so later
                            // edits can be detected by comparing against it.
                            String snapshot = AppUtils.prefsToJson(partnerPrefs).toString();
                            try {
                                // A pending local change is pushed with PUT. The flag is cleared
                                // only if the token and prefs are unchanged afterwards; otherwise
                                // it stays pending.
                                if (partnerPrefs.getBoolean("pending", false)) {
                                    ApiClient.request((ApiClient) type.clock, "/api/v2/auth/companion",
                                                 "PUT", new JSONObject(snapshot), token);
                                    if (Intrinsics.areEqual(((SyncState) type.sessionId).getToken(), token) &&
                                            Intrinsics.areEqual(AppUtils.prefsToJson(partnerPrefs).toString(), snapshot)) {
                                        partnerPrefs.edit().putBoolean("pending", false).apply();
                                    }
                                } else {
                                    Object response = ApiClient.request((ApiClient) type.clock, "/api/v2/auth/companion",
                                                                            "GET", null, token);
                                    JSONObject remote = response instanceof JSONObject ? (JSONObject) response : null;
                                    // The server copy is applied only if it is valid and nothing changed locally meanwhile
                                    if (remote != null && (Intrinsics.areEqual(((SyncState) type.sessionId).getToken(), token) &&
                                                       !partnerPrefs.getBoolean("pending", false) &&
                                                       Intrinsics.areEqual(AppUtils.prefsToJson(partnerPrefs).toString(), snapshot) &&
                                                       Lists.of(new String[]{"male", "female", "any"})
                                                            .contains(remote.optString("presentation")) &&
                                                       Lists.of(new String[]{"modern", "general", "wuxia", "royal"})
                                                            .contains(remote.optString("style")) &&
                                                       (remote.opt("enabled") instanceof Boolean) &&
                                                       (remote.opt("onboarded") instanceof Boolean))) {
                                        // The server's "style" is stored under the local key
                                        // "role".
                                        partnerPrefs.edit().putString("presentation", remote.getString("presentation"))
                                                           .putString("role", remote.getString("style"))
                                                           .putBoolean("enabled", remote.getBoolean("enabled"))
                                                           .putBoolean("onboarded", remote.getBoolean("onboarded"))
                                                           .apply();
                                        // The task runs only when applying the server copy
                                        // actually changed the prefs.
                                        if (!Intrinsics.areEqual(AppUtils.prefsToJson(partnerPrefs).toString(), snapshot)) {
                                            task.invoke();
                                        }
                                    }
                                }
                            } catch (Throwable t) { PickerUtils.wrapFailure(t); }
                        }
                    }
                }
                return;
            }
            case 14: {
                CheckinPresenter checkinCity = (CheckinPresenter) this.target;
                // UI side of the city load; a failure is shown as an empty list.
                Serializable result = (Serializable) this.payload;
                if (!checkinCity.closed) {
                    checkinCity.loadingCities = false;
                    List<JSONObject> list;
                    if (result instanceof Failure) {
                        list = EmptyList.INSTANCE;
                    } else {
                        list = (List<JSONObject>) result;
                    }
                    checkinCity.cities = list;
                    CheckInView view = checkinCity.view;
                    boolean cityLoading = list.isEmpty();
                    view.cityLoading = false;
                    // An empty list, which includes the failure case, marks the label as
                    // reloading. For example, a failure sets cities to empty and cityReloading to
                    // true.
                    view.cityReloading = cityLoading;
                    view.updateCityLabel();
                }
                return;
            }
            case 15: {
                CheckinPresenter activityLauncher = (CheckinPresenter) this.target;
                String intent = (String) this.payload;
                Object result;
                try {
                    // With an id, the record is looked up under the bridge's lock, and a missing
                    // record becomes a failure value with a fixed message. With a null id, the
                    // active record is used.
                    if (intent != null) {
                        CheckinManager partnerBridge = activityLauncher.partnerBridge;
                        synchronized (partnerBridge) {
                            Knot repository = partnerBridge.repository.find(intent);
                            if (repository == null) throw new IllegalStateException("打卡记录不存在");
                            result = partnerBridge.toJson(repository);
                        }
                    } else result = activityLauncher.partnerBridge.getActive();
                } catch (Throwable t) { result = PickerUtils.wrapFailure(t); }
                // The id goes along with the result, so the UI task gets both.
                activityLauncher.activity.runOnUiThread(new app.main.ActionTask(activityLauncher, result, intent, 6));
                return;
            }
            case 16: {
                MediaPickerView origin = (MediaPickerView) this.target;
                Serializable result = (Serializable) this.payload;
                // UI side of a link request; busy state and items are refreshed before the alert,
                // which shows a fixed message on success and the error's message or a fixed
                // fallback on failure.
                if (!origin.closed) {
                    origin.loading = false;
                    origin.updateBusyState();
                    origin.reloadItems();
                    Throwable error = Result.exceptionOrNull(result);
                    String title;
                    String m;
                    if (error == null) {
                        Boolean linked = (Boolean) result;
                        title = "\u539f\u5185\u5bb9\u5df2\u5173\u8054";
                        m = "\u73b0\u5728\u53ef\u4ee5\u5728\u672c\u673a\u67e5\u770b\uff0c\u5176\u4ed6\u8bbe\u5907\u4e0a\u7684\u539f\u5185\u5bb9\u4fdd\u6301\u4e0d\u53d8\u3002";
                    } else {
                        title = "\u5173\u8054\u5931\u8d25";
                        m = error.getMessage();
                        if (m == null) m = "\u65e0\u6cd5\u6838\u9a8c\u6240\u9009\u539f\u6587\u4ef6";
                    }
                    origin.showAlert(title, m);
                }
                return;
            }
            case 17: {
                MediaPickerView repository2 = (MediaPickerView) this.target;
                TempFileSet snap = (TempFileSet) this.payload;
                Object result;
                try {
                    // try-with-resources closes the temp file set after the load, whether it
                    // succeeds or fails.
                    try (snap) {
                        result = repository2.repository.load(snap.items);
                    }
                }
                catch(Throwable t) { result = PickerUtils.wrapFailure(t); }
                // The value or failure goes to ResultHandler with mode 3 through the main handler.
                repository2.mainHandler.post(
                    new ResultHandler(
                        repository2, result, 3));
                return;
            }
            case 18: {
                FeedbackController category = (FeedbackController) this.target;
                FeedbackDraft item = (FeedbackDraft) this.payload;
                Object result;
                try {
                    // As in bindInviteCode, the inactive check fails inside the try and reaches
                    // the UI as a failure value; the draft goes along with the result.
                    if (!category.isActive()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    result = category.dataSource.submit(item, category.userId);
                }
                catch (Throwable t) { result = PickerUtils.wrapFailure(t); }
                category.activity.runOnUiThread(
                    new app.main.ActionTask(category, result, item, 10)
                );
                return;
            }
            case 19: {
                DialogController controller = (DialogController) this.target;
                Object result       = this.payload;
                // paused is cleared even when the controller is already closed.
                controller.paused = false;
                if(!controller.closed) {
                    // The remote flag is reset before either outcome is handled.
                    controller.remoteSource.setValue(Boolean.FALSE);
                    Throwable t = Result.exceptionOrNull(result);
                    if(t == null){
                        JSONObject jsonOb      = (JSONObject) result;
                        controller.localSource.invoke();
                    }
                    else{
                        String message = t.getMessage();
                        AlertDialog dialog = new AlertDialog.Builder(controller.activity)
                                .setTitle("保存失败")
                                .setMessage(message != null ? message
                                            : "进行中记录仍已保留")
                                .setPositiveButton("确定", null)
                                .create();
                        // The dialog is kept on the controller, and its dismiss listener receives
                        // both the controller and the dialog.
                        controller.dialog = dialog;
                        dialog.setOnDismissListener(new DialogDismissListener(controller, dialog, 2));
                        dialog.show();
                    }
                }
                return;
            }
            case 20: bindInviteCode();    return;
            case 21: runLanAction();      return;
            case 22: showLanError();      return;
            case 23: applyLanResult();    return;
            case 24: showPairingDialog(); return;
            case 25: pauseOutgoingTransfer(); return;
            case 26: closeTransferSocket();   return;
            case 27: restoreScrollPosition(); return;
            case 28: publishWallpaperResult(); return;

            default: {
                // Saves the file as the home background image through its file URI, with an empty
                // set as the second settings argument.
                HomeThemeEditor context = (HomeThemeEditor) this.target;
                File requestCode = (File) this.payload;
                Object result;
                try {
                    app.config.ApiClient prefs = context.host;
                    JSONObject repository = new JSONObject()
                            .put("homeBackgroundMode", "image")
                            .put("homeBackgroundImageUri", Uri.fromFile(requestCode).toString());
                    prefs.updateSettings(repository, EmptySet.INSTANCE);
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = PickerUtils.wrapFailure(th);
                }
                // On failure the image file is deleted, so no unused file stays behind for a
                // setting that was not saved.
                if (result instanceof Failure) {
                    requestCode.delete();
                }
                context.activity.runOnUiThread(new ResultTask(context, result, 1));
                return;
            }
        }
    }

    /**
     * The closeable becomes target, and kind comes last in this argument order.
     */
    public BackgroundTask(Object owner, Closeable closeable, Object payload, int kind) {
        this.kind = kind;
        this.target = closeable;
        this.payload = payload;
    }

    // Lets checked exceptions pass through without being declared
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
