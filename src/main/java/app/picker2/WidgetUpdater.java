/*
 * Pushes new data to the app's home-screen widgets and to the ongoing check-in notification.
 * update parses the JSON payload. It stores the config and active check-in in the tie_widget
 * preferences, together with the path of a copied background image. It then sends an update
 * broadcast to each listed widget receiver. Finally it shows or removes the check-in notification,
 * using id 28010 for both.
 */
package app.picker2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.system.Os;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.elrotro.tie.R;
import app.collect.IndexUtils;
import app.picker.PickerUtils;
import kotlin.io.ByteStreamsKt;
import app.text.StringSplitter;

public final class WidgetUpdater {
    /**
     * The ten receiver classes that get an update broadcast. A receiver with no placed widgets
     * still gets one, with an empty id array.
     */
    public static final List widgetReceivers = IndexUtils.fromArray(new String[]{"cn.elrotro.tie.widget.TieWidgetReceiver", "cn.elrotro.tie.widget.TieNextWidgetReceiver", "cn.elrotro.tie.widget.TieTodoWidgetReceiver", "cn.elrotro.tie.widget.TieCheckinWidgetReceiver", "cn.elrotro.tie.widget.TieQuickWidgetReceiver", "cn.elrotro.tie.widget.TieWeekWidgetReceiver", "cn.elrotro.tie.widget.TieCheckinStatsWidgetReceiver", "cn.elrotro.tie.widget.TieCountdownWidgetReceiver", "cn.elrotro.tie.widget.TieAnniversaryWidgetReceiver", "cn.elrotro.tie.widget.TieTimeSenseWidgetReceiver"});
    public final Context context;

    public WidgetUpdater(Context context) {
        this.context = context;
    }

    /**
     * Malformed payloadJson is treated as an empty object, so the config is stored as {} and any
     * check-in notification is cancelled. A blank backgroundImageUri deletes the stored background
     * and stores an empty path.
     */
    public final void update(String payloadJson, String backgroundImageUri) throws JSONException {
        boolean isBlank;
        String absolutePath;
        JSONObject payload;
        JSONObject checkinPayload;
        Context context = this.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences("tie_widget", 0);
        try {
            payload = new JSONObject(payloadJson);
        } catch (Exception e) {
            payload = new JSONObject();
        }
        JSONObject savedConfig = payload.optJSONObject("config");
        // runtime_json keeps only config (an empty object when missing) and activeCheckin.
        // org.json drops the activeCheckin key when it is null, because put with a null value
        // removes the mapping.
        JSONObject runtimeState = new JSONObject().put("config", savedConfig == null ? new JSONObject() : savedConfig).put("activeCheckin", payload.optJSONObject("activeCheckin"));
        File file = new File(context.getFilesDir(), "tie-widget-background.jpg");
        isBlank = StringSplitter.isBlank(backgroundImageUri);
        if (isBlank) {
            file.delete();
            absolutePath = "";
        } else {
            // Copy the picked image into a temp file first, then move it over the widget background.
            try {
                File tempFile = File.createTempFile("tie-widget-background-", ".jpg", context.getFilesDir());
                try {
                    InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(backgroundImageUri));
                    try {
                        // openInputStream can return null, and that case is turned into an error
                        // so that the copy is abandoned.
                        if (inputStream == null) {
                            throw new IllegalArgumentException("Cannot read widget background");
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                        try {
                            ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8192);
                        } catch (Throwable writeError) {
                            // On a write error the stream is closed, with any close error attached
                            // to the original error, which is then rethrown.
                            PickerUtils.closeSuppressed(fileOutputStream, writeError);
                            throw writeError;
                        }
                        fileOutputStream.close();
                    } catch (Throwable readError) {
                        PickerUtils.closeSuppressed(inputStream, readError);
                        throw readError;
                    }
                    inputStream.close();
                    // The rename within the files directory replaces the background in one step,
                    // so the widgets never read a half-written image.
                    Os.rename(tempFile.getAbsolutePath(), file.getAbsolutePath());
                } catch (Throwable copyError) {
                    // Any failure removes the partial temp copy and rethrows to the outer catch.
                    tempFile.delete();
                    throw copyError;
                }
                tempFile.delete();
            } catch (Exception ignored) {
            }
            // Copy failures are swallowed. The stored path then depends on what sits at the
            // target: a background from an earlier update stays in use if the rename never
            // happened, and an empty string is stored when no file exists.
            absolutePath = file.isFile() ? file.getAbsolutePath() : "";
        }
        // One apply writes the runtime state, clears snapshot_json and sets the background path.
        // apply commits asynchronously.
        sharedPreferences.edit().putString("runtime_json", runtimeState.toString()).remove("snapshot_json").putString("background_path", absolutePath).apply();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Iterator iterator = widgetReceivers.iterator();
        while (iterator.hasNext()) {
            ComponentName componentName = new ComponentName(context.getPackageName(), (String) iterator.next());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            // The ids travel in the appWidgetIds extra of a standard APPWIDGET_UPDATE intent aimed
            // at that one receiver.
            Intent updateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE").setComponent(componentName).putExtra("appWidgetIds", appWidgetIds);
            context.sendBroadcast(updateIntent);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
        try {
            // The payload is parsed again here. A parse failure again yields an empty object,
            // which leads to the cancel below.
            checkinPayload = new JSONObject(payloadJson);
        } catch (Exception e) {
            checkinPayload = new JSONObject();
        }
        JSONObject activeCheckin = checkinPayload.optJSONObject("activeCheckin");
        // With no active check-in, the notification posted under 28010 is removed and the update
        // ends.
        if (activeCheckin == null) {
            notificationManager.cancel(28010);
            return;
        }
        // Channels exist only from API 26. Creating the channel again with the same id updates its
        // name and description.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel("tie_active_checkin", "进行中的打卡", 2);
            notificationChannel.setDescription("在锁屏显示正在进行的打卡与持续时间");
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(1);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        JSONObject privacyConfig = checkinPayload.optJSONObject("config");
        // privacy falls back to full when config is missing or has no privacy key. Only
        // counts_only hides the check-in details.
        String privacy = privacyConfig != null ? privacyConfig.optString("privacy", "full") : null;
        if (privacy == null) {
            privacy = "full";
        }
        String title = "正在进行一项打卡";
        // For any other privacy value, the title is the emoji, two spaces and the title, passed
        // through StringSplitter.normalizeText. For example, no emoji and the title Run give two
        // spaces then Run before normalizing, and a missing title uses the fallback text.
        if (!privacy.equals("counts_only")) {
            title = StringSplitter.normalizeText(activeCheckin.optString("emoji") + "  " + activeCheckin.optString("title", "打卡中")).toString();
        }
        // startedAt, in milliseconds, anchors the chronometer. Without it the timer counts from
        // now.
        long startedAt = activeCheckin.optLong("startedAt", System.currentTimeMillis());
        // Tapping the notification views the check-in URI in MainActivity, and the request code
        // matches the notification id.
        Intent openIntent = new Intent("android.intent.action.VIEW", Uri.parse("tie://checkin")).setClassName(context.getPackageName(), "cn.elrotro.tie.MainActivity").setFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(context, 28010, openIntent, 201326592);
        Notification.Builder builder = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, "tie_active_checkin") : new Notification.Builder(context)).setSmallIcon(R.drawable.tie_nw_ic_status).setContentTitle(title).setContentText("正在打卡 · 轻触返回结绳记").setWhen(startedAt).setUsesChronometer(true);
        Notification.Builder ongoingBuilder = builder.setOngoing(true).setOnlyAlertOnce(true);
        // counts_only also gets a different lockscreen visibility value.
        Notification notification = ongoingBuilder.setCategory("progress").setVisibility(!privacy.equals("counts_only") ? 1 : 0).setContentIntent(activity).build();
        try {
            // A SecurityException from notify is ignored. The preferences and broadcasts are
            // already done by that point.
            notificationManager.notify(28010, notification);
        } catch (SecurityException ignored) {
        }
    }
}
