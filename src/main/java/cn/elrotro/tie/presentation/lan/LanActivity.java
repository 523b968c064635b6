/*
 * Builds the whole screen in code (a top bar, a header line, a status line, a radar of peers and a
 * scrolling list of transfers) and redraws it from the JSON snapshot and profile kept in fields.
 * Engine requests run one after another on the single-thread executor through runAsync, and
 * request turns each engine reply into data or an exception. State such as handle, profile,
 * lastSnapshot, the selection and the flags is shared by the engine thread and the main thread.
 * render and its helpers rebuild their views from that state each time they run. NSD publishes
 * this device, and services found by discovery are resolved one at a time from a queue.
 */
package cn.elrotro.tie.presentation.lan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import adb.BackgroundTask;
import app.bridera.ActionClickListener;
import app.core.Pair2;
import app.function.Clock;
import app.hash.TaskRunner;
import app.imagecrop.ViewFactory;
import app.lan.CancelTask;
import app.lan.ClickHandler;
import app.lan.DialogTask;
import app.lan.DiscoveryListener;
import app.lan.LanTask;
import app.lan.NsdListener;
import app.lan.PairingUtils;
import app.lan.PauseResumeTask;
import app.lan.PeerActionTask;
import app.lan.PermissionTask;
import app.lan.RadarLayout;
import app.lan.ResolveListener;
import app.lan.StatusTextView;
import app.lan.UiRunnable;
import app.main.DeferredAction;
import app.theme.ThemeTokens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LAN file transfer: runs this device's transfer engine, publishes it over NSD and finds peers the
 * same way or by a four-digit pairing code, sends picked files to a peer and receives theirs into
 * the chosen folder (or Downloads/结绳记), with pause, resume, cancel and a transfer history.
 * Engine requests go through {@link LanNative} on one background thread.
 */
public final class LanActivity extends Activity {
    public static final int INIT_MARKER = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int REQUEST_CODE = 0;
    public static final int requestCode = 0;
    public static final int defaultState = 0;

    /**
     * One main-looper Handler under three names. onDestroy clears its queue, so anything posted
     * under any of the names is dropped once the screen is destroyed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()), mainHandler = handler, uiHandler = handler;
    /**
     * With one thread, engine requests run strictly in the order they were submitted and never
     * overlap. onDestroy queues a last task and then shuts the executor down, after which runAsync
     * drops new work.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Each Lazy is built by its LanTask on the first getValue call. viewFactory backs dimens(),
     * theme is read as ThemeTokens, and preferences backs prefs().
     */
    public final Lazy viewFactory = LazyKt.lazy(new LanTask(this, 0));
    public final Lazy theme = LazyKt.lazy(new LanTask(this, 4));
    public final Lazy preferences = LazyKt.lazy(new LanTask(this, 9));
    public final Lazy nativeLazy = LazyKt.lazy(new LanTask(this, 10));
    /** Set by a test to give this screen its own engine folder and preferences. */
    public final Lazy testId = LazyKt.lazy(() -> getIntent().getStringExtra("test-id"));
    public final TaskRunner refreshTask = new TaskRunner(12, this);
    /** Service name to peer id of the resolved services. */
    public final HashMap<String, String> peerNames = new HashMap<>(), pendingResolves = peerNames;
    /**
     * Services found but not yet resolved. resolveNext takes them from the front, so they resolve
     * in the order they were found.
     */
    public final List<NsdServiceInfo> discoveredServices = new ArrayList<>();
    /** The selected files as listed in the device dialog. */
    public final ArrayList<JSONObject> entries = new ArrayList<>();
    /**
     * Passed unchanged with every LanNative.call made by request.
     */
    public long handle;
    /**
     * Once set, by onDestroy, refresh and resolveNext return without doing anything.
     */
    public boolean closed;
    public boolean destroyed;
    /**
     * While true, refresh queues nothing, so bursts of refresh calls leave at most one refresh
     * task pending through it.
     */
    public boolean refreshing;
    /**
     * While true, updateSendState disables the send button and labels it 正在提交….
     */
    public boolean submitting;
    /**
     * True while an NSD resolve is outstanding. resolveNext starts no other resolve until it is
     * false again.
     */
    public boolean resolving;
    public boolean scanning;
    /**
     * The engine's last snapshot. Its peers, incoming, outgoing and directoryLabel are what
     * render, fillHistory and refreshHeader draw. It starts empty, so the first render shows no
     * peers and no transfers.
     */
    public JSONObject lastSnapshot = new JSONObject();
    /**
     * This device's id, port, nickname and fingerprint, as read by registerService, render and
     * refreshHeader.
     */
    public JSONObject profile = new JSONObject();
    /**
     * The peer the device dialog shows. renderDeviceDetails copies it into targetPeer, and
     * updateSendState needs targetPeer before it enables sending.
     */
    public JSONObject selectedDevice;
    public JSONObject targetPeer;
    /**
     * The engine file entries picked for sending. updateSelection mirrors them into entries, and
     * refreshList copies entries back.
     */
    public JSONArray selectedFiles = new JSONArray();
    /**
     * Holds what was typed when the nickname dialog was cancelled, so the next opening restores
     * it.
     */
    public String nicknameDraft = "";
    /**
     * A single EditText reused by every nickname dialog. It is detached from its old parent before
     * each new dialog adopts it.
     */
    public EditText name;
    public StatusTextView status;
    public StatusTextView statusView;
    /**
     * A single TextView that starts outside the page and moves into whichever device dialog
     * renderDeviceDetails is filling.
     */
    public TextView selection;
    public TextView header;
    public TextView sendButton;
    public FrameLayout radarHost;
    public LinearLayout transfers;
    public LinearLayout historyContainer;
    public LinearLayout detailContainer;
    public LinearLayout deviceContent;
    public View sendDialogView;
    public Dialog deviceDialog;
    public Dialog sendDialog;
    /**
     * onDestroy stops discovery and unregisters the service through this manager, if the manager
     * and the matching listener are set.
     */
    public NsdManager nsdManager;
    public WifiManager.MulticastLock multicastLock;
    public DiscoveryListener discoveryListener;
    public NsdListener registrationListener;

    /**
     * Views are built before any engine work is queued, so the status line shows 正在启动… at once.
     * render then draws the empty snapshot, and the first engine task goes to the executor last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewFactory ui = dimens();
        ThemeTokens theme = (ThemeTokens) this.theme.getValue();
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(surfaceColor());
        page.setPadding(ui.dpToPx(16), ui.dpToPx(12), ui.dpToPx(16), ui.dpToPx(12));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(button("返回", new ClickHandler(this, 0)));
        TextView title = ViewFactory.createTextView(ui, "局域网传输", 18f, theme.ink, true, false, null, 48);
        // A width of 0 with weight 1 lets the title take all the width left between the two
        // buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(button("更多", v -> showMenu()));
        page.addView(bar);
        header = ViewFactory.createTextView(ui, "", 14f, theme.inkSoft, false, false, null, 56);
        page.addView(header);
        status = statusView = new StatusTextView(this);
        status.setTextColor(theme.inkMute);
        status.setText("正在启动…");
        page.addView(status);
        radarHost = new FrameLayout(this);
        // The radar gets the full width (-1 is MATCH_PARENT) and a fixed height of 300dp.
        page.addView(radarHost, new LinearLayout.LayoutParams(-1, ui.dpToPx(300)));
        transfers = new LinearLayout(this);
        transfers.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(transfers);
        // A height of 0 with weight 1 makes the transfer list fill the space left below the radar.
        page.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        setContentView(page);
        // name and selection are created here but not added to the page. Dialogs adopt them later.
        name = new EditText(this);
        name.setSingleLine(true);
        selection = ViewFactory.createTextView(ui, "未选择文件", 14f, theme.inkSoft, false, false, null, 56);
        // render dereferences header, radarHost and transfers, so it must come after they are
        // created.
        render();
        runAsync(new LanTask(this, 1));
    }

    @Override
    public void onDestroy() {
        // The flags are set first, so refresh and resolveNext stop starting work before anything
        // is torn down.
        closed = destroyed = true;
        scanning = true;
        // A null token removes every pending callback and message, including any UI updates the
        // engine thread posted.
        handler.removeCallbacksAndMessages(null);
        if (nsdManager != null) {
            try {
                if (discoveryListener != null) nsdManager.stopServiceDiscovery(discoveryListener);
                if (registrationListener != null) nsdManager.unregisterService(registrationListener);
            } catch (Exception ignored) {
                // already stopped
            }
        }
        if (multicastLock != null) multicastLock.release();
        if (deviceDialog != null) deviceDialog.dismiss();
        // Queued before shutdown, so it runs after every engine task already waiting. shutdown
        // lets queued tasks finish but refuses new ones.
        executor.execute(new UiRunnable(this, 3));
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        // A cancelled picker (any result other than RESULT_OK) or a missing Intent changes
        // nothing.
        if (result != RESULT_OK || data == null) return;
        // Code 20 answers the folder picker with a tree URI, and code 21 answers the file picker.
        if (code == 20 && data.getData() != null) {
            Uri tree = data.getData();
            try {
                // Flags 3 combine the read (1) and write (2) grant flags. This keeps access to the
                // folder after the process restarts.
                getContentResolver().takePersistableUriPermission(tree, 3);
            } catch (Exception ignored) {
                // the folder stays usable while this screen is open
            }
            runAsync(new DeferredAction(this, 16, tree));
        } else if (code == 21) {
            ArrayList<Uri> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                // A multi-file pick returns ClipData. A single pick may come only as getData, so
                // both are checked.
                for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // The list may be empty when the result held neither ClipData nor data. It is still
            // handed to the engine thread.
            runAsync(new DeferredAction(uris, 17, this));
        }
    }

    public final ViewFactory dimens() {
        return (ViewFactory) viewFactory.getValue();
    }

    public final ViewFactory viewFactory() {
        return dimens();
    }

    public final SharedPreferences prefs() {
        return (SharedPreferences) preferences.getValue();
    }

    public final int cardColor() {
        return ((ThemeTokens) theme.getValue()).parchmentSoft;
    }

    public final int surfaceColor() {
        return ((ThemeTokens) theme.getValue()).parchment;
    }

    /** The engine's JSON calls; its callers, like Kotlin's, take JSONException unchecked. */
    public static JSONObject command(Pair2... pairs) {
        try {
            return PairingUtils.toJsonObject(pairs);
        } catch (JSONException e) {
            // sneakyThrow throws the JSONException itself, unwrapped. The surrounding throw only
            // satisfies the compiler, because the call never returns normally.
            throw LanActivity.<RuntimeException>sneakyThrow(e);
        }
    }

    public static JSONObject jsonOf(Pair2... pairs) {
        return command(pairs);
    }

    public static JSONObject buildJson(Pair2[] pairs) {
        return command(pairs);
    }

    /** One engine request; a refused request throws with the engine's message. Returns its data. */
    public final Object request(JSONObject body) {
        try {
            // LanNative.call takes the engine handle and the request as JSON text and answers with
            // JSON text holding code, msg and data.
            JSONObject answer = new JSONObject(LanNative.call(handle, body.toString()));
            // Only code 1 counts as success. Any other code, such as 0, throws
            // IllegalStateException carrying msg as its message.
            if (answer.getInt("code") != 1) throw new IllegalStateException(answer.getString("msg"));
            Object data = answer.get("data");
            // A JSON null becomes a Java null, so callers can test with == null. Otherwise callers
            // cast the value to the JSONObject or JSONArray they expect.
            return data == JSONObject.NULL ? null : data;
        } catch (JSONException e) {
            throw LanActivity.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Because T is inferred as RuntimeException at the call site, the compiler treats the cast as
     * unchecked. After erasure the cast does nothing, so the checked exception propagates without
     * a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final Object call(JSONObject body) {
        return request(body);
    }

    public final Object sendCommand(JSONObject body) {
        return request(body);
    }

    public final Object sendPeerJson(JSONObject body) {
        return request(body);
    }

    /** Runs action on the engine thread; its failure is shown as a message. */
    public final void runAsync(Clock action) {
        // Executing on a shut-down executor would throw RejectedExecutionException. The check
        // drops the action quietly after onDestroy instead.
        if (!executor.isShutdown()) executor.execute(new BackgroundTask(action, 21, this));
    }

    public final void runInBackground(Clock action) {
        runAsync(action);
    }

    public final void submitTask(Clock action) {
        runAsync(action);
    }

    public final void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public final void showError(String message) {
        showMessage(message);
    }

    public final void toast(String message) {
        showMessage(message);
    }

    public final void navigateBack() {
        finish();
    }

    /** Called on the engine thread once the engine runs: registers the remembered sources again. */
    public final void ensureRunning() {
        reloadSources();
    }

    public final void refresh() {
        // Calls made while a refresh is already queued, or after the screen closed, are ignored
        // rather than queued twice.
        if (!refreshing && !closed) {
            refreshing = true;
            runAsync(new LanTask(this, 2));
        }
    }

    public final void refreshStatus() {
        refresh();
    }

    /** Registers each remembered file with the engine again, so a paused send can resume. */
    public final void reloadSources() {
        // Keys with the source: prefix hold JSON carrying the file's uri and engine id. Other keys
        // such as tree, treeLabel and hidden:… are skipped.
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (!entry.getKey().startsWith("source:")) continue;
            try {
                JSONObject source = new JSONObject((String) entry.getValue());
                // The stored id is passed back, so the engine receives the file under the id it
                // had before.
                describeSource(Uri.parse(source.getString("uri")), source.getString("id"));
            } catch (Exception gone) {
                // The file or its grant is gone; a send of it then asks to pick it again.
            }
        }
    }

    /** Hands the file at uri to the engine as a send source; returns the engine's file entry. */
    public final JSONObject describeSource(Uri uri, String id) throws Exception {
        ContentResolver resolver = getContentResolver();
        // The fallback name is the URI's last path segment, or 文件 if there is none. Provider
        // metadata below may replace it.
        String fileName = uri.getLastPathSegment() == null ? "文件" : uri.getLastPathSegment();
        // -1 marks an unknown size, and in that case no size key is sent to the engine.
        long size = -1;
        // A null projection asks for all columns. try-with-resources also accepts a null cursor
        // and simply skips closing it.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeColumn = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameColumn >= 0 && cursor.getString(nameColumn) != null) fileName = cursor.getString(nameColumn);
                // SIZE may be null when the provider does not know it, so isNull is checked before
                // getLong.
                if (sizeColumn >= 0 && !cursor.isNull(sizeColumn)) size = cursor.getLong(sizeColumn);
            }
        } catch (Exception noColumns) {
            // not a provider that answers queries; the engine measures the file
        }
        // The descriptor is closed as soon as request returns, so the fd number sent is valid in
        // this process only while the source call runs.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r")) {
            JSONObject file = new JSONObject().put("fd", fd.getFd()).put("name", fileName);
            if (size >= 0) file.put("size", size);
            if (id != null) file.put("id", id);
            return (JSONObject) request(command(new Pair2("op", "source"), new Pair2("file", file)));
        }
    }

    /** On the engine thread: publishes received files and reopens targets lost with a restart. */
    public final void processSnapshot(JSONObject snapshot) throws Exception {
        JSONArray incoming = snapshot.optJSONArray("incoming");
        // The null check in the loop condition makes a snapshot without an incoming array a no-op.
        for (int i = 0; incoming != null && i < incoming.length(); i++) {
            JSONObject task = incoming.getJSONObject(i);
            JSONArray files = task.getJSONArray("files");
            JSONArray targets = new JSONArray();
            List<ParcelFileDescriptor> open = new ArrayList<>();
            try {
                for (int j = 0; j < files.length(); j++) {
                    JSONObject file = files.getJSONObject(j);
                    String reference = file.optString("reference");
                    // A file in phase publish is made visible in MediaStore by clearing
                    // IS_PENDING, and the outcome is reported back to the engine.
                    if ("publish".equals(file.optString("phase"))) {
                        ContentValues done = new ContentValues();
                        done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        // update returns the number of rows changed. 0, for example when the entry
                        // was deleted, reports ok=false.
                        boolean ok = getContentResolver().update(Uri.parse(reference), done, null, null) > 0;
                        request(command(new Pair2("op", "publish"), new Pair2("id", task.getString("id")), new Pair2("fileId", file.getString("id")), new Pair2("ok", ok)));
                    } else if (file.optBoolean("needsTarget") && reference.startsWith("content:")
                            && ("accepted".equals(task.optString("phase")) || "receiving".equals(task.optString("phase")))) {
                        ParcelFileDescriptor fd = getContentResolver().openFileDescriptor(Uri.parse(reference), "rw");
                        open.add(fd);
                        targets.put(new JSONObject().put("id", file.getString("id")).put("fd", fd.getFd())
                                .put("reference", reference).put("publish", file.optBoolean("publish")));
                    }
                }
                // restoreTarget is sent only when at least one descriptor was reopened for this
                // task.
                if (targets.length() > 0) {
                    request(command(new Pair2("op", "restoreTarget"), new Pair2("id", task.getString("id")), new Pair2("targets", targets)));
                }
            } finally {
                // The reopened descriptors are closed even when a request throws, once this task
                // has been handled.
                for (ParcelFileDescriptor fd : open) fd.close();
            }
        }
    }

    /**
     * On the engine thread: accepts an offer. Files go into the chosen folder, else (Android 10
     * and later) into Downloads/结绳记, shown there once complete; older versions let the engine
     * write into its own folder.
     */
    public static void acceptIncoming(LanActivity activity, JSONObject task) {
        List<ParcelFileDescriptor> open = new ArrayList<>();
        try {
            ContentResolver resolver = activity.getContentResolver();
            // The tree preference holds the chosen folder's URI string. Null means no folder was
            // chosen.
            String tree = activity.prefs().getString("tree", null);
            JSONArray targets = new JSONArray();
            JSONArray files = task.getJSONArray("files");
            // With no folder on a version below 29 the loop never runs, so accept is sent with an
            // empty targets array.
            for (int i = 0; i < files.length() && (tree != null || Build.VERSION.SDK_INT >= 29); i++) {
                JSONObject file = files.getJSONObject(i);
                // Files already complete get no new target.
                if ("complete".equals(file.optString("phase"))) continue;
                Uri target;
                if (tree != null) {
                    Uri treeUri = Uri.parse(tree);
                    // The new document is created directly in the root of the chosen tree, as
                    // opaque binary data.
                    target = DocumentsContract.createDocument(resolver, DocumentsContract.buildDocumentUriUsingTree(treeUri,
                            DocumentsContract.getTreeDocumentId(treeUri)), "application/octet-stream", file.getString("name"));
                } else {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getString("name"));
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/结绳记");
                    // IS_PENDING 1 keeps the Downloads entry hidden until processSnapshot clears
                    // it at the publish phase.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    target = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                }
                // One failed create aborts the whole accept. No accept request is sent, and
                // descriptors opened for earlier files are still closed in finally.
                if (target == null) throw new IllegalStateException("无法在接收目录创建文件");
                ParcelFileDescriptor fd = resolver.openFileDescriptor(target, "rw");
                open.add(fd);
                // publish is true only for Downloads entries, which are the ones inserted as
                // pending.
                targets.put(new JSONObject().put("id", file.getString("id")).put("fd", fd.getFd())
                        .put("reference", target.toString()).put("publish", tree == null));
            }
            activity.request(command(new Pair2("op", "accept"), new Pair2("id", task.getString("id")), new Pair2("targets", targets)));
            activity.refresh();
        } catch (Exception e) {
            // The failure goes to the main-looper handler instead of being thrown from this
            // engine-thread call.
            activity.handler.post(new BackgroundTask(activity, 22, e));
        } finally {
            for (ParcelFileDescriptor fd : open) {
                try {
                    fd.close();
                } catch (Exception ignored) {
                    // the engine holds its own copy
                }
            }
        }
    }

    /** Publishes this device as _tie-lan2._tcp. with its id, system, nickname and fingerprint. */
    public final void registerService() {
        if (nsdManager == null) return;
        // Any earlier registration is removed first. The exception is swallowed when that listener
        // was never registered.
        if (registrationListener != null) {
            try {
                nsdManager.unregisterService(registrationListener);
            } catch (Exception ignored) {
                // not registered yet
            }
        }
        NsdServiceInfo info = new NsdServiceInfo();
        String id = profile.optString("id");
        // Example: the id a1b2c3d4e5f6 gives tie-a1b2c3d4. An id of 8 characters or fewer is used
        // whole.
        info.setServiceName("tie-" + (id.length() > 8 ? id.substring(0, 8) : id));
        info.setServiceType("_tie-lan2._tcp.");
        // optInt gives 0 when the profile has no port.
        info.setPort(profile.optInt("port"));
        info.setAttribute("id", id);
        info.setAttribute("os", "android");
        info.setAttribute("nick", profile.optString("nickname"));
        info.setAttribute("fp", profile.optString("fingerprint"));
        // A fresh listener each time, because NsdManager rejects a listener that is already in
        // use.
        registrationListener = new NsdListener(this);
        try {
            nsdManager.registerService(info, NsdManager.PROTOCOL_DNS_SD, registrationListener);
        } catch (Exception e) {
            status.setText("设备发布失败，请检查网络权限");
        }
    }

    /**
     * Publishing again makes a changed nickname in profile reach peers through the nick attribute.
     */
    public final void saveProfile() {
        registerService();
    }

    /** Resolves the next found service; NSD resolves one at a time. */
    public static void resolveNext(LanActivity activity) {
        // Returns when a resolve is already running, nothing is queued or the screen is closed.
        if (activity.resolving || activity.discoveredServices.isEmpty() || activity.closed) return;
        activity.resolving = true;
        try {
            // The service is taken off the queue before resolving, so a resolve that fails is not
            // retried.
            activity.nsdManager.resolveService(activity.discoveredServices.remove(0), new ResolveListener(activity));
        } catch (Exception e) {
            // Clearing the flag lets the next call move on to the following service.
            activity.resolving = false;
        }
    }

    public static void refreshList(LanActivity activity) {
        resolveNext(activity);
    }

    /** Takes the selection back from entries after one was removed there. */
    public final void refreshList() {
        // new JSONArray(Collection) builds a new array from entries.
        selectedFiles = new JSONArray(entries);
        updateSelection();
        updateSendState();
    }

    /**
     * Hides the transfer from both lists through its hidden:<id> preference. The engine is not
     * told.
     */
    public final void removeTransfer(JSONObject info) {
        prefs().edit().putBoolean("hidden:" + info.optString("id"), true).apply();
    }

    /**
     * The snapshot's directoryLabel wins, then the saved treeLabel, then 下载 / 结绳记.
     */
    public final void refreshHeader() {
        header.setText("本机：" + profile.optString("nickname") + " · 接收到 " + lastSnapshot.optString("directoryLabel",
                prefs().getString("treeLabel", "下载 / 结绳记")));
    }

    /** Draws the snapshot: header, the radar of peers and the running transfers. */
    public final void render() {
        ViewFactory ui = dimens();
        ThemeTokens theme = (ThemeTokens) this.theme.getValue();
        refreshHeader();
        ArrayList<View> rings = new ArrayList<>();
        ArrayList<View> satellites = new ArrayList<>();
        // Three rings, largest first: 270, 180 and 90dp. They are added in that order, so each
        // smaller ring lies over the larger one.
        for (int i = 3; i >= 1; i--) {
            View ring = new View(this);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(ui.dpToPx(1), theme.hairline);
            ring.setBackground(circle);
            ring.setLayoutParams(new FrameLayout.LayoutParams(ui.dpToPx(90 * i), ui.dpToPx(90 * i)));
            rings.add(ring);
        }
        LinearLayout center = new LinearLayout(this);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        center.addView(ViewFactory.createTextView(ui, "本机", 13f, theme.inkMute, false, false, null, 56));
        center.addView(ViewFactory.createTextView(ui, profile.optString("nickname"), 15f, theme.ink, true, false, null, 48));
        JSONArray peers = lastSnapshot.optJSONArray("peers");
        // Six fixed slots, so at most six peers appear. A seventh entry in peers is not drawn.
        float[][] positions = {{0.2f, 0.25f}, {0.8f, 0.25f}, {0.15f, 0.75f}, {0.85f, 0.75f}, {0.5f, 0.12f}, {0.5f, 0.92f}};
        for (int i = 0; peers != null && i < peers.length() && i < positions.length; i++) {
            JSONObject peer = peers.optJSONObject(i);
            TextView item = button(peer.optString("nickname") + "\n" + peer.optString("platform"), new app.overlay.ClickHandler(this, 18, peer));
            item.setGravity(Gravity.CENTER);
            item.setBackground(ViewFactory.createBoxDrawable(ui, cardColor(), 16, null, 12));
            satellites.add(item);
        }
        RadarLayout radar = new RadarLayout(this, rings, center, satellites, positions);
        for (View ring : rings) radar.addView(ring);
        radar.addView(center, new FrameLayout.LayoutParams(ui.dpToPx(116), ui.dpToPx(140)));
        for (View item : satellites) radar.addView(item, new FrameLayout.LayoutParams(ui.dpToPx(104), ui.dpToPx(106)));
        // The radar is rebuilt from scratch on each render, not updated in place.
        radarHost.removeAllViews();
        radarHost.addView(radar, new FrameLayout.LayoutParams(-1, -1));
        fillHistory(transfers, false);
        // The full history list is filled as well whenever a history container is set.
        if (historyContainer != null) fillHistory(historyContainer, true);
        if (deviceDialog != null && deviceDialog.isShowing()) renderDeviceDetails();
    }

    /** Lists the transfers, newest first: all of them, or only those not yet finished. */
    public final void fillHistory(LinearLayout container, boolean all) {
        container.removeAllViews();
        ViewFactory ui = dimens();
        ThemeTokens theme = (ThemeTokens) this.theme.getValue();
        ArrayList<JSONObject> tasks = new ArrayList<>();
        for (String section : new String[]{"incoming", "outgoing"}) {
            JSONArray list = lastSnapshot.optJSONArray(section);
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject task = list.optJSONObject(i);
                try {
                    // This tags the snapshot's own task object with its section, so later renders
                    // see the tag as well.
                    task.put("section", section);
                } catch (JSONException ignored) {
                    // a key is never null here
                }
                boolean finished = PairingUtils.terminalStatuses.contains(task.optString("phase"));
                // Hidden transfers are left out of both the running list and the full list.
                if ((all || !finished) && !prefs().getBoolean("hidden:" + task.optString("id"), false)) tasks.add(task);
            }
        }
        // Sorted by createdAt, newest first. A task without createdAt reads as 0 and sorts last.
        tasks.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
        for (JSONObject task : tasks) {
            String id = task.optString("id");
            String phase = task.optString("phase");
            boolean incoming = "incoming".equals(task.optString("section"));
            long size = 0;
            long done = 0;
            JSONArray files = task.optJSONArray("files");
            StringBuilder names = new StringBuilder();
            for (int i = 0; files != null && i < files.length(); i++) {
                JSONObject file = files.optJSONObject(i);
                // Missing size or transferred values count as 0.
                size += file.optLong("size");
                done += file.optLong("transferred");
                names.append(i == 0 ? "" : "、").append(file.optString("name"));
            }
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(ui.dpToPx(12), ui.dpToPx(10), ui.dpToPx(12), ui.dpToPx(10));
            row.setBackground(ViewFactory.createBoxDrawable(ui, cardColor(), 12, null, 12));
            String line = (incoming ? "来自 " : "发给 ") + task.optString("nickname") + " · " + phase
                    + " · " + (size == 0 ? 100 : done * 100 / size) + "%\n" + names;
            String error = task.optString("error");
            row.addView(ViewFactory.createTextView(ui, error.isEmpty() ? line : line + "\n" + error, 14f, theme.ink, false, false, null, 56));
            LinearLayout actions = new LinearLayout(this);
            // A pending incoming task gets accept and reject, an active outgoing task gets pause
            // or resume by phase, and every unfinished task also gets cancel.
            if (incoming && "pending".equals(phase)) {
                actions.addView(button("接收", new ActionClickListener(new PermissionTask(this, task, 0), 8)));
                actions.addView(button("拒绝", new ActionClickListener(new PeerActionTask(this, id, 0), 8)));
            } else if (!incoming && !PairingUtils.terminalStatuses.contains(phase)) {
                actions.addView(button("paused".equals(phase) ? "继续" : "暂停", new ActionClickListener(new PauseResumeTask(this, phase, id), 8)));
            }
            if (!PairingUtils.terminalStatuses.contains(phase)) {
                actions.addView(button("取消", new ActionClickListener(new CancelTask(this, id, task, 0), 8)));
            }
            row.addView(actions);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.topMargin = ui.dpToPx(8);
            container.addView(row, params);
        }
    }

    /** The device dialog: the peer, the files picked for it and the send button. */
    public final void renderDeviceDetails() {
        LinearLayout content = deviceContent;
        JSONObject peer = selectedDevice;
        // Nothing is drawn until the dialog's content and a peer are both set.
        if (content == null || peer == null) return;
        ViewFactory ui = dimens();
        ThemeTokens theme = (ThemeTokens) this.theme.getValue();
        // The send target and the send dialog fields are pointed at the dialog now showing.
        targetPeer = peer;
        sendDialog = deviceDialog;
        sendDialogView = content;
        content.removeAllViews();
        content.addView(ViewFactory.createTextView(ui, peer.optString("nickname"), 18f, theme.ink, true, false, null, 48));
        content.addView(ViewFactory.createTextView(ui, peer.optString("platform") + " · " + peer.optString("host") + ":" + peer.optInt("port"), 13f, theme.inkMute, false, false, null, 56));
        // The shared selection view must leave its old parent before it can be added here.
        if (selection.getParent() != null) ((ViewGroup) selection.getParent()).removeView(selection);
        content.addView(selection);
        // A new list each time, so updateSelection fills the one inside this dialog.
        detailContainer = new LinearLayout(this);
        detailContainer.setOrientation(LinearLayout.VERTICAL);
        content.addView(detailContainer);
        content.addView(button("选择文件", new ActionClickListener(new LanTask(this, 7), 8)));
        sendButton = button("发送", new ActionClickListener(new LanTask(this, 8), 8));
        content.addView(sendButton);
        content.addView(button("取消", new ActionClickListener(new LanTask(this, 6), 8)));
        updateSelection();
        updateSendState();
    }

    /** Lists the picked files in the device dialog, each with a button that drops it. */
    public final void updateSelection() {
        entries.clear();
        // entries is rebuilt from selectedFiles, so removing by index refers to this order.
        for (int i = 0; i < selectedFiles.length(); i++) entries.add(selectedFiles.optJSONObject(i));
        selection.setText(entries.isEmpty() ? "未选择文件" : "已选择 " + entries.size() + " 个文件");
        LinearLayout list = detailContainer;
        // Without a device dialog only the count text changes.
        if (list == null) return;
        list.removeAllViews();
        for (int i = 0; i < entries.size(); i++) {
            // Each button captures its index i. After a removal, refreshList rebuilds the
            // selection from entries.
            list.addView(button(entries.get(i).optString("name") + "  ✕", new ActionClickListener(new app.login.DeferredAction(i, 2, this), 8)));
        }
    }

    public final void updateSendState() {
        if (sendButton != null) {
            // Sending needs no submit in progress, at least one file and a target peer. Otherwise
            // the button is disabled and dimmed to 0.4.
            boolean ready = !submitting && selectedFiles.length() > 0 && targetPeer != null;
            sendButton.setEnabled(ready);
            sendButton.setAlpha(ready ? 1f : 0.4f);
            sendButton.setText(submitting ? "正在提交…" : "发送");
        }
    }

    private void showMenu() {
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        // The dialog is created before its buttons, so their listeners can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("局域网传输").setView(menu).setNegativeButton("关闭", null).create();
        menu.addView(button("修改昵称", v -> {
            dialog.dismiss();
            showNicknameDialog();
        }));
        menu.addView(button("接收目录", new ActionClickListener(new LanTask(this, 3), 8)));
        menu.addView(button("使用配对码", new ActionClickListener(new DialogTask(dialog, this, 1), 8)));
        menu.addView(button("传输记录", new ActionClickListener(new DialogTask(dialog, this, 2), 8)));
        dialog.show();
    }

    private void showNicknameDialog() {
        if (name.getParent() != null) ((ViewGroup) name.getParent()).removeView(name);
        if (!nicknameDraft.isEmpty()) name.setText(nicknameDraft);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("修改昵称").setView(name)
                .setPositiveButton("保存", null)
                .setNegativeButton("取消", (d, which) -> nicknameDraft = name.getText().toString()).create();
        // The positive button's click is replaced once the dialog is showing, so pressing 保存 no
        // longer dismisses the dialog by itself.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new ActionClickListener(new DialogTask(this, dialog), 8)));
        dialog.show();
    }

    /**
     * A TextView styled as a button in the accent colour, with 12dp by 8dp padding.
     */
    private TextView button(String label, View.OnClickListener listener) {
        ViewFactory ui = dimens();
        TextView button = ViewFactory.createTextView(ui, label, 14f, ((ThemeTokens) theme.getValue()).accent, true, false, null, 48);
        button.setPadding(ui.dpToPx(12), ui.dpToPx(8), ui.dpToPx(12), ui.dpToPx(8));
        button.setOnClickListener(listener);
        return button;
    }
}
