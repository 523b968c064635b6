/*
 * Performs one of twelve activity jobs chosen by kind. Kinds 0, 4, 9 and 10 build and return a
 * value (a view factory, theme tokens, a preferences store, a working directory), while the others
 * do their work and return Unit. The heavier branches open the native transfer session, reload
 * snapshots, launch system pickers, fetch an invitation or submit the selected files, and pass
 * results back through the activity's handler. Every throwable, checked or not, leaves c()
 * unchanged through rethrow.
 */
package app.lan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import cn.elrotro.tie.presentation.lan.LanActivity;
import cn.elrotro.tie.presentation.lan.LanNative;

import app.imagecrop.ViewFactory;
import app.util.NullChecks;
import app.util.DateHolder;
import app.text.StringSplitter;
import app.collect.IndexUtils;
import app.ranges.RangesKt;
import app.theme.ThemeTokens;
import app.sync.NativeSettingsStore;
import app.bridera.DialogActionHandler;
import adb.BackgroundTask;

import app.core.Pair;
import kotlin.Unit;
import app.ranges.IntRange;
import app.ranges.IntIterator;
import app.function.Clock;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LanTask implements Clock {
    public final int kind;

    public final LanActivity activity;

    public LanTask(LanActivity lanActivity, int i) {
        this.kind = i;
        this.activity = lanActivity;
    }

    @Override // app.function.Clock
    public final Object c() {
        try {
            switch (this.kind) {
                case 0: {
                    LanActivity lanActivity = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    return new ViewFactory(lanActivity);
                }
                case 1: {
                    LanActivity lanActivity2 = this.activity;
                    String str;
                    // Before API 29 the native side gets an absolute path inside the public
                    // downloads folder; from API 29 on it gets an empty string instead.
                    if (Build.VERSION.SDK_INT < 29) {
                        int initMarker = LanActivity.INIT_MARKER;
                        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        NullChecks.checkExpressionNotNull("getExternalStoragePublicDirectory(...)", downloads);
                        File file = new File("结绳记");
                        String relative = file.getPath();
                        NullChecks.checkExpressionNotNull("getPath(...)", relative);
                        char separatorChar = File.separatorChar;
                        // Length of the root prefix of the folder name; 0 means it is relative to the downloads folder
                        int first = StringSplitter.indexOf(relative, separatorChar, 0, 4);
                        int rootLength;
                        // A name starting with two separators keeps a root up to and including the
                        // separator after its next segment. For "//host/share/x" the separators
                        // sit at 0, 6 and 12, so the root length is 13.
                        if (first == 0) {
                            if (relative.length() > 1 && relative.charAt(1) == separatorChar) {
                                int second = StringSplitter.indexOf(relative, separatorChar, 2, 4);
                                if (second >= 0) {
                                    int third = StringSplitter.indexOf(relative, separatorChar, second + 1, 4);
                                    rootLength = third >= 0 ? third + 1 : relative.length();
                                } else {
                                    // A single leading separator, or a doubled one with no later
                                    // separator, gives a root of length 1.
                                    rootLength = 1;
                                }
                            } else {
                                rootLength = 1;
                            }
                        } else {
                            // Otherwise, a colon right before the first separator ends the root
                            // after that separator, as in "C:/x" with length 3. A name with no
                            // separator that ends in a colon is all root, and anything else has
                            // length 0.
                            rootLength = first > 0 && relative.charAt(first - 1) == ':' ? first + 1
                                    : first == -1 && StringSplitter.endsWith(relative, ':') ? relative.length() : 0;
                        }
                        // The shown folder name contains neither a separator nor a colon, so it
                        // gets length 0 and is always joined onto the downloads path.
                        if (rootLength <= 0) {
                            String base = downloads.toString();
                            NullChecks.checkExpressionNotNull("toString(...)", base);
                            // Joins with exactly one separator. For base "/storage/Download" the
                            // result is "/storage/Download/" followed by the name, while an empty
                            // base or one already ending in a separator is concatenated directly.
                            file = base.length() != 0 && !StringSplitter.endsWith(base, separatorChar)
                                    ? new File(base + separatorChar + file) : new File(base + file);
                        }
                        str = file.getPath();
                    } else {
                        str = "";
                    }
                    String path2 = ((File) lanActivity2.nativeLazy.getValue()).getPath();
                    NullChecks.checkExpressionNotNull("getPath(...)", path2);
                    NullChecks.checkNotNull(str);
                    // LanNative.open answers with JSON text. A "code" of 1 means success and
                    // "data"."handle" holds the session handle; any other code throws
                    // IllegalStateException carrying "msg" and leaves handle untouched.
                    String openResult = LanNative.open(path2, str);
                    JSONObject jSONObject = new JSONObject(openResult);
                    if (jSONObject.getInt("code") != 1) {
                        throw new IllegalStateException(jSONObject.getString("msg"));
                    }
                    lanActivity2.handle = jSONObject.getJSONObject("data").getLong("handle");
                    // handle stays nonzero from here until UiRunnable kind 3 closes it and resets
                    // it to 0.
                    lanActivity2.ensureRunning();
                    JSONObject snapshot = (JSONObject) lanActivity2.request(LanActivity.command(new Pair("op", "snapshot")));
                    // The first snapshot is handed to LanTask2 kind 0 through the activity's
                    // handler rather than applied here.
                    lanActivity2.handler.post(new LanTask2(lanActivity2, snapshot, 0));
                    return Unit.INSTANCE;
                }
                case 2: {
                    LanActivity lanActivity3 = this.activity;
                    try {
                        DateHolder holder = new DateHolder();
                        JSONObject snapshot = (JSONObject) lanActivity3.request(LanActivity.command(new Pair("op", "snapshot")));
                        holder.value = snapshot;
                        lanActivity3.processSnapshot(snapshot);
                        // A second snapshot is taken after processSnapshot, and that one is what
                        // the holder carries to BackgroundTask kind 23.
                        holder.value = (JSONObject) lanActivity3.request(LanActivity.command(new Pair("op", "snapshot")));
                        lanActivity3.handler.post(new BackgroundTask(lanActivity3, 23, holder));
                    } finally {
                        // refreshing returns to false here even when a request or processSnapshot
                        // throws.
                        lanActivity3.refreshing = false;
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    LanActivity lanActivity4 = this.activity;
                    // A missing or empty "incoming" array skips the scan and goes straight to the
                    // picker.
                    JSONArray optJSONArray = lanActivity4.lastSnapshot.optJSONArray("incoming");
                    // Refuses to pick a folder while an incoming transfer is accepted or running
                    scan:
                    {
                        if (optJSONArray != null) {
                            IntRange range = RangesKt.until(0, optJSONArray.length());
                            if (!(range instanceof Collection) || !((Collection) range).isEmpty()) {
                                Iterator iterator = range.iterator();
                                int index;
                                do {
                                    IntIterator intIterator = (IntIterator) iterator;
                                    if (!intIterator.hasNext()) {
                                        break scan;
                                    }
                                    // The loop stops at the first entry whose "phase" is
                                    // "accepted" or "receiving"; reaching the end without one
                                    // breaks out of scan to the picker.
                                    index = intIterator.nextInt();
                                } while (!IndexUtils.asList(new String[]{"accepted", "receiving"})
                                        .contains(optJSONArray.getJSONObject(index).optString("phase")));
                                lanActivity4.showMessage("请先完成或取消接收任务");
                                return Unit.INSTANCE;
                            }
                        }
                    }
                    // Launches the system document-tree picker; its result comes back under
                    // request code 20, distinct from the 21 that kind 7 uses.
                    Intent addFlags = new Intent("android.intent.action.OPEN_DOCUMENT_TREE").addFlags(67);
                    NullChecks.checkExpressionNotNull("addFlags(...)", addFlags);
                    lanActivity4.startActivityForResult(addFlags, 20);
                    return Unit.INSTANCE;
                }
                case 4: {
                    LanActivity lanActivity5 = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    String stored;
                    // Settings are parsed from the string stored under "tie.setting.v1". When
                    // nothing is stored, "{}" is parsed instead, and malformed text throws
                    // JSONException through rethrow.
                    return new ThemeTokens(lanActivity5,
                            new JSONObject((stored = new NativeSettingsStore(lanActivity5).getValue("tie.setting.v1")) == null ? "{}" : stored));
                }
                case 5: {
                    LanActivity lanActivity6 = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    Pair[] pairs = {new Pair("op", "invite")};
                    lanActivity6.getClass();
                    // The invite reply must contain "invitation", or getString throws
                    // JSONException; the string is posted to BackgroundTask kind 24.
                    String string = ((JSONObject) lanActivity6.request(LanActivity.command(pairs))).getString("invitation");
                    lanActivity6.handler.post(new BackgroundTask(lanActivity6, 24, string));
                    return Unit.INSTANCE;
                }
                case 6: {
                    Dialog dialog = this.activity.sendDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    LanActivity lanActivity7 = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    lanActivity7.getClass();
                    // Lets the user pick several openable files of any type; the result arrives
                    // under request code 21.
                    Intent addFlags2 = new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*")
                            .putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                            .addCategory("android.intent.category.OPENABLE").addFlags(65);
                    NullChecks.checkExpressionNotNull("addFlags(...)", addFlags2);
                    lanActivity7.startActivityForResult(addFlags2, 21);
                    return Unit.INSTANCE;
                }
                case 8: {
                    LanActivity lanActivity8 = this.activity;
                    // Submitting requires three things: no submission already in flight, at least
                    // one selected file, and a target peer. If any check fails, the method returns
                    // without doing anything.
                    if (!lanActivity8.submitting && lanActivity8.selectedFiles.length() != 0) {
                        JSONObject jSONObject2 = lanActivity8.targetPeer;
                        if (jSONObject2 != null) {
                            JSONArray jSONArray = new JSONArray();
                            int length = lanActivity8.selectedFiles.length();
                            for (int i = 0; i < length; i++) {
                                // Each selected file entry must have an "id"; only those ids are
                                // sent, in selection order.
                                jSONArray.put(lanActivity8.selectedFiles.getJSONObject(i).getString("id"));
                            }
                            // submitting is set before the send is scheduled so that repeated runs
                            // return early; UiRunnable kind 1 sets it back to false.
                            lanActivity8.submitting = true;
                            lanActivity8.updateSendState();
                            lanActivity8.runAsync(new DialogActionHandler(lanActivity8, jSONObject2, jSONArray, 5));
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 9: {
                    LanActivity lanActivity9 = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    String str2 = (String) lanActivity9.testId.getValue();
                    // With test id "a1" the preferences file is "tie-lan-test-a1"; without a test
                    // id it is "tie-lan". Mode 0 keeps the file private to the app.
                    String concat = str2 != null ? "tie-lan-test-".concat(str2) : "tie-lan";
                    return lanActivity9.getSharedPreferences(concat, 0);
                }
                case 10: {
                    LanActivity lanActivity10 = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    String str3 = (String) lanActivity10.testId.getValue();
                    // With a test id the directory sits under the cache folder, for example
                    // "lan-ui-client-a1"; otherwise it is "lan-transfer" under the files folder.
                    if (str3 != null) {
                        return new File(lanActivity10.getCacheDir(), "lan-ui-client-".concat(str3));
                    }
                    return new File(lanActivity10.getFilesDir(), "lan-transfer");
                }
                default: {
                    Activity lanActivity11 = this.activity;
                    int initMarker = LanActivity.INIT_MARKER;
                    lanActivity11.finish();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every failure, JSONException included, is rethrown unchanged rather than wrapped, so
            // callers see its original type.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
