/*
 * Runs one of six callbacks picked by kind, each casting owner, payload, extra and extra2 to its
 * own types. The callbacks apply loaded app icons to a CarVideoManager, import picked media,
 * handle a QR login poll result, apply invite data, handle a remote desktop connection failure, or
 * parse a shared timetable. The three constructors differ only in parameter order and store the
 * same six fields. Kinds 0, 2, 3 and 4 drop results whose generation is no longer the owner's. The
 * media and timetable kinds do their work inside run and hand the result, or a captured failure,
 * to the UI thread.
 */
package app.bridera.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import adb.BackgroundTask;
import app.collect.CollectionsKt;
import app.collect.Lists;
import app.core.Pair2;
import app.core.Result;
import app.function.Clock;
import app.api.HttpException;
import app.invite.InviteSession;
import app.login.LoginStatusPoller;
import app.login.WechatQrLoginPanel;
import app.login.WechatReceiptStore;
import app.main.TaskRunnable;
import app.picker.PickerUtils;
import app.picker2.ActionInboxSync;
import app.picker2.AppServices;
import app.picker2.MediaPicker;
import app.remote.frame.ImageDataException;
import app.timetable.TimetableShareKt;
import app.util.Intrinsics;
import cn.elrotro.tie.presentation.remote.RemoteDesktopActivity;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared {@link Runnable} for several small callbacks; {@code kind} selects
 * which {@code run} body is executed.
 */
public final class PendingTask implements Runnable {
    /**
     * Values 0 to 4 have their own case; any other value runs the timetable parse.
     */
    public final int kind;
    public final int generation;
    /**
     * Untyped slots; each case casts them, so a task built with the wrong kind fails with
     * ClassCastException in run.
     */
    public final Object owner;
    public final Object payload;
    public final Object extra;
    public final Object extra2;

    public PendingTask(Object owner, String payload, Object extra, Object extra2, int generation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.extra2 = extra2;
        this.generation = generation;
    }

    public PendingTask(int generation, Object owner, Serializable payload, Object extra, Object extra2, int kind) {
        this.kind = kind;
        this.generation = generation;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.extra2 = extra2;
    }

    public PendingTask(Object owner, int generation, Object payload, Serializable extra, Serializable extra2, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.payload = payload;
        this.extra = extra;
        this.extra2 = extra2;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        switch (kind) {
            case 0: {
                int generation = this.generation;
                CarVideoManager manager = (CarVideoManager) owner;
                LinkedHashMap icons = (LinkedHashMap) payload;
                List apps = (List) extra;
                List iconTargets = (List) extra2;

                if (generation != manager.generation) {
                    // Stale result: free the decoded icons.
                    Iterator iterator = icons.values().iterator();
                    while (iterator.hasNext()) {
                        ((Bitmap) iterator.next()).recycle();
                    }
                } else {
                    // Every requested package leaves the pending set whether or not its icon came
                    // back; failures are tracked through retryTimes and cooldownUntil instead.
                    manager.pendingPackages.removeAll(CollectionsKt.toHashSet(apps));
                    for (Map.Entry<String, Bitmap> entry : (Set<Map.Entry<String, Bitmap>>) icons.entrySet()) {
                        manager.iconMemoryCache.put(entry.getKey(), entry.getValue());
                        manager.cooldownUntil.remove(entry.getKey());
                    }
                    // Failed packages are the ones requested in apps but missing from the icon
                    // map.
                    List<String> failedPkgs = new ArrayList<>();
                    for (Object pkg : apps) {
                        if (!icons.containsKey((String) pkg)) {
                            failedPkgs.add((String) pkg);
                        }
                    }
                    // A success drops the retry count, so a later failure counts from 1 again.
                    for (String pkg : (Set<String>) icons.keySet()) manager.retryTimes.remove(pkg);

                    for (String pkg : failedPkgs) {
                        Integer previous = (Integer) manager.retryTimes.get(pkg);
                        // Example: a package with no entry gets 1 and a 3000 ms cooldown; on its
                        // third failure in a row it gets 3 and a 30000 ms cooldown.
                        int retries = (previous != null ? previous : 0) + 1;
                        manager.retryTimes.put(pkg, retries);
                        // Back off longer once a package has failed three times.
                        manager.cooldownUntil.put(pkg, SystemClock.uptimeMillis() + (retries < 3 ? 3000L : 30000L));
                    }

                    // Checked after the counts are raised: a package whose count just reached 3 no
                    // longer triggers the 3000 ms retry, so a batch whose failures are all at 3 or
                    // more posts none.
                    boolean hasRetry = false;
                    for (String pkg : failedPkgs) {
                        Integer retries = (Integer) manager.retryTimes.get(pkg);
                        if ((retries != null ? retries : 0) < 3) {
                            hasRetry = true;
                            break;
                        }
                    }
                    if (hasRetry) {
                        manager.mainHandler.postDelayed(new TaskRunnable(generation, manager, iconTargets, 5), 3000L);
                    }
                    manager.notifyStateChanged();
                    // Called only after the cache, retry counts and cooldowns are updated.
                    manager.loadAppIcons(iconTargets);
                }
                break;
            }

            case 1: {
                MediaPicker controller = (MediaPicker) owner;
                String name = (String) payload;
                List uris = (List) extra;
                String target = (String) extra2;
                int generation = this.generation;
                Object result;
                try {
                    Context applicationContext = controller.activity.getApplicationContext();
                    AppServices importer = new AppServices(applicationContext);
                    // A non-null name means a single original file: the uri list must hold exactly
                    // one entry or an IllegalStateException is raised. A null name sends the whole
                    // list to processPickedMedia with target and generation.
                    if (name != null) {
                        Uri uri = (Uri) CollectionsKt.singleOrNull(uris);
                        if (uri == null) {
                            throw new IllegalStateException("系统文件选择器未返回唯一原文件");
                        }
                        result = importer.createAttachment(uri, name);
                    } else {
                        result = importer.processPickedMedia(uris, target, generation);
                    }
                } catch (Throwable error) {
                    // Any throwable, including the casts and the state check, becomes a failure
                    // value, so the UI callback always gets a result.
                    result = PickerUtils.createFailure(error);
                }
                controller.activity.runOnUiThread(new BackgroundTask(controller, 9, result));
                break;
            }

            case 2: {
                WechatQrLoginPanel panel = (WechatQrLoginPanel) owner;
                int generation = this.generation;
                Object result = payload;
                String loginId = (String) extra;
                String loginSecret = (String) extra2;
                WechatReceiptStore store = WechatReceiptStore.INSTANCE;
                // Results for a cancelled panel or an older attempt are ignored, with no status
                // change and no new poll.
                if (panel.cancelled || generation != panel.attempt) break;

                Throwable exception = Result.exceptionOrNull(result);
                if (exception != null) {
                    String message = exception.getMessage();
                    panel.statusText.setText(message != null ? message : "网络暂时不可用，正在重试…");
                    // Permanent errors are HTTP responses with status 400, 401, 403, 409 or 422;
                    // any other exception, HTTP or not, counts as transient.
                    boolean permanent = CollectionsKt.contains(
                            Lists.listOf(new Integer[]{400, 401, 403, 409, 422}),
                            exception instanceof HttpException ? Integer.valueOf(((HttpException) exception).statusCode) : null);
                    // The stored receipt is cleared only while the session token still equals the
                    // panel's account key.
                    if (permanent && Intrinsics.areEqual(panel.client.session.getToken(), panel.accountKey)) store.clearReceipt(panel.activity, loginId);
                    // pollRound counts failures in a row. Example: three transient errors give
                    // rounds 1 and 2, which poll again after 2000 ms, and round 3, which stops and
                    // re-enables the refresh button. A changed token also stops polling.
                    int round = ++panel.pollRound;
                    if (permanent || round >= 3 || !Intrinsics.areEqual(panel.client.session.getToken(), panel.accountKey)) {
                        panel.refreshButton.setEnabled(true);
                        break;
                    }
                    panel.handler.postDelayed(new LoginStatusPoller(panel, generation, loginId, loginSecret, 1), 2000L);
                    break;
                }

                JSONObject json = (JSONObject) result;
                // Any successful response resets the failure count.
                panel.pollRound = 0;
                String status = json.optString("status");
                // Confirmed: the receipt is cleared with errors ignored, the saved attempt keys
                // leave preferences, the panel is cancelled and its onError callback runs; no
                // further poll is scheduled.
                if (Intrinsics.areEqual(status, "confirmed")) {
                    try {
                        store.clearReceipt(panel.activity, loginId);
                    } catch (Throwable error) {
                        PickerUtils.createFailure(error);
                    }
                    panel.prefs.edit().remove("attempt_id").remove("expires_at").remove("login_id").remove("login_secret").apply();
                    panel.cancel();
                    panel.onError.invoke();
                } else if (Intrinsics.areEqual(status, "expired")) {
                    try {
                        store.clearReceipt(panel.activity, loginId);
                    } catch (Throwable error) {
                        PickerUtils.createFailure(error);
                    }
                    panel.statusText.setText("二维码已过期，请刷新");
                } else {
                    // Any other status keeps polling every 2000 ms; the text depends on whether
                    // expiresAt has passed.
                    if (panel.expiresAt <= System.currentTimeMillis()) {
                        panel.statusText.setText("正在确认上次扫码结果…");
                    } else {
                        panel.statusText.setText("等待微信扫码 · 二维码有效期 ".concat(panel.formatRemaining()));
                    }
                    panel.handler.postDelayed(new LoginStatusPoller(panel, generation, loginId, loginSecret, 1), 2000L);
                }
                break;
            }

            case 3: {
                InviteSession session = (InviteSession) owner;
                int generation = this.generation;
                Clock onRead = (Clock) payload;
                Throwable onFailure = (Throwable) extra;
                Pair2 result = (Pair2) extra2;
                if (session.isActive()) {
                    // A result from an older generation is not applied, but onRead, when present,
                    // and render still run.
                    if (generation != session.generation) {
                        if (onRead != null) onRead.invoke();
                        session.render();
                    } else {
                        session.quiet = false;
                        if (onFailure == null) {
                            // On success the pair's first element is the invite object and its
                            // second the records array.
                            session.boundInvite = (JSONObject) result.first;
                            session.records = (JSONArray) result.second;
                            session.view.bindData(session.boundInvite, session.records);
                        } else {
                            // The cause's message is preferred, then the failure's own message,
                            // then a fixed fallback text.
                            Throwable cause = onFailure.getCause();
                            String message = cause != null ? cause.getMessage() : null;
                            if (message == null) {
                                message = onFailure.getMessage();
                            }
                            session.showMessage("加载失败", message != null ? message : "请稍后重试");
                        }
                        if (onRead != null) onRead.invoke();
                        session.render();
                    }
                }
                break;
            }

            case 4: {
                RemoteDesktopActivity activity = (RemoteDesktopActivity) owner;
                int generation = this.generation;
                Exception throwable = (Exception) payload;
                AlertDialog dialog = (AlertDialog) extra;
                TextView statusText = (TextView) extra2;
                // Only the current, started session reacts; a failure from an earlier session is
                // dropped.
                if (generation == activity.sessionGeneration && activity.started) {
                    // An ImageDataException shows its own message, or a generic one if it has
                    // none; any other exception shows a fixed network message.
                    String message = throwable instanceof ImageDataException
                            ? (throwable.getMessage() != null ? throwable.getMessage() : "连接失败")
                            : "连接中断或无法访问 Mac，请检查网络和屏幕共享设置";
                    // Once connected, or when the connect dialog is gone, the session is reset and
                    // discovery restarts. Otherwise the error shows inside the open dialog and its
                    // positive button is re-enabled.
                    if (activity.connected || !dialog.isShowing()) {
                        activity.resetSession();
                        activity.showStatus(message);
                        activity.discovery.start();
                    } else {
                        activity.connecting = false;
                        activity.connection = null;
                        statusText.setText(message);
                        statusText.setVisibility(View.VISIBLE);
                        Button button = dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE);
                        button.setEnabled(true);
                        button.setText("连接");
                    }
                }
                break;
            }

            default: {
                TimetableImportActivity activity = (TimetableImportActivity) owner;
                String content = (String) payload;
                String fallbackPath = (String) extra;
                Integer timetableId = (Integer) extra2;
                int generation = this.generation;
                Object result;
                try {
                    ActionInboxSync runtime = activity.viewModel;
                    // A readJson result that is not a JSONObject throws ClassCastException, which
                    // is caught like any parse error.
                    result = TimetableShareKt.parseTimetableShare((JSONObject) runtime.dispatcher.readJson(content), fallbackPath, timetableId);
                } catch (Throwable ex) {
                    result = PickerUtils.createFailure(ex);
                }
                // The parsed share or the captured failure goes to the UI thread together with
                // this generation.
                activity.runOnUiThread(new TaskRunnable(activity, generation, result, 26));
                break;
            }
        }
    }
}
