/*
 * Handles native reminders on Android. The constructor creates two notification channels, one with
 * sound and one with sound and vibration off. checkStatus reports whether reminders may be posted
 * and whether exact alarms may be scheduled, and cancelTick cancels the alarm broadcast.
 * showReminder builds and posts one notification per reminder on a platform Notification.Builder.
 * It takes the channel from the reminder's sound flag on API 26 and later, and uses
 * per-notification defaults below that.
 */
package app.picker2;

import app.account.ReminderCapability;
import app.config.AppConfig;
import app.format.MessageFormatter;
import app.timetable.PlannedReminder;

import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.platform.ReminderReceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

// Cancels the reminder alarm, posts reminder notifications and reports whether
// reminders can be shown and exact alarms scheduled.
public final class ReminderNotifier {
    /**
     * cancelTick can find the pending broadcast only if this action, the data URI and the request
     * code equal those it was created with.
     */
    private static final String ALARM_ACTION = "cn.elrotro.tie.NATIVE_REMINDER_TICK";

    public final O2.a_2 settings;
    public final Context appContext;
    public final AlarmManager alarmManager;
    public final NotificationManager notificationManager;

    public ReminderNotifier(Context context, O2.a_2 settings) {
        this.settings = settings;
        this.appContext = context.getApplicationContext();
        // Both services are read from the application context, so this object holds no activity.
        this.alarmManager = appContext.getSystemService(AlarmManager.class);
        this.notificationManager = appContext.getSystemService(NotificationManager.class);
        // Channels exist only from API 26. The quiet channel has its sound and vibration turned
        // off when it is created, because from API 26 the channel decides these.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("tie.native.reminder.sound.v1", "事项提醒", NotificationManager.IMPORTANCE_DEFAULT));
            NotificationChannel quiet = new NotificationChannel("tie.native.reminder.quiet.v1", "事项提醒（静音）", NotificationManager.IMPORTANCE_DEFAULT);
            quiet.setSound(null, null);
            quiet.enableVibration(false);
            notificationManager.createNotificationChannel(quiet);
        }
    }

    public ReminderCapability checkStatus() {
        // canScheduleExactAlarms exists only from API 31; below that, exact alarms count as
        // allowed without asking. The Boolean read from settings picks which channel
        // canPostReminders checks.
        return new ReminderCapability(ReminderSupport.canPostReminders(appContext, (Boolean) settings.c()), Build.VERSION.SDK_INT < 31 || alarmManager.canScheduleExactAlarms());
    }

    // Cancels the pending alarm broadcast, if one exists.
    public void cancelTick() {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating an intent when none is
        // pending, so cancelling with nothing scheduled does nothing.
        PendingIntent pending = PendingIntent.getBroadcast(appContext, 710001, new Intent(appContext, ReminderReceiver.class).setAction(ALARM_ACTION).setData(Uri.parse("tie://native-reminder/alarm")), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE);
        if (pending != null) {
            alarmManager.cancel(pending);
            pending.cancel();
        }
    }

    // Posts the notification for a planned reminder, building it the way the
    // notification compat builder would.
    public void showReminder(PlannedReminder reminder) {
        String content = reminder.content;
        CharSequence contentText = content;
        boolean sound = reminder.sound;
        // Nothing is built when notifications or the matching channel are blocked.
        if (!checkStatus().notifications) return;
        // The uuid, occurrence key and date go into the intent data. Data takes part in intent
        // matching, so reminders with different data get separate PendingIntents despite the
        // shared request code. FLAG_UPDATE_CURRENT refreshes a PendingIntent that matches.
        Uri data = new Uri.Builder().scheme("tie").authority("native-reminder").appendPath("detail")
                .appendQueryParameter("uuid", reminder.knotUuid)
                .appendQueryParameter("occurrenceKey", reminder.occurrenceKey)
                .appendQueryParameter("date", reminder.date)
                .build();
        Context context = appContext;
        PendingIntent activity = PendingIntent.getActivity(context, 710001,
                new Intent(context, MainActivity.class).setAction("cn.elrotro.tie.NATIVE_REMINDER_OPEN").setData(data)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = sound ? "tie.native.reminder.sound.v1" : "tie.native.reminder.quiet.v1";
        a1.x_2 builder2 = new a1.x_2();
        ArrayList overrideList = new ArrayList<>();
        ArrayList overrideList2 = new ArrayList<>();
        ArrayList overrideList3 = new ArrayList<>();
        Notification notification2 = new Notification();
        notification2.when = System.currentTimeMillis();
        notification2.audioStreamType = -1;
        ArrayList overrideList4 = new ArrayList<>();
        builder2.b = true;
        notification2.icon = 2131099692;
        String title = reminder.title;
        CharSequence titleText = title;
        // An empty title is replaced with the default reminder title. Title and content are then
        // capped: a 6000-character text is cut to its first 5120 characters, and shorter text
        // passes unchanged.
        if (title.length() == 0) {
            title = "事项提醒";
            titleText = title;
        }
        builder2.d = title.length() > 5120 ? title.subSequence(0, 5120) : titleText;
        builder2.e = contentText == null || content.length() <= 5120 ? contentText : content.subSequence(0, 5120);
        // The style object carries the same capped content, which becomes the expanded
        // BigTextStyle text at build time.
        AppConfig appConfig = new AppConfig(24, false);
        appConfig.text = contentText != null && content.length() > 5120 ? content.subSequence(0, 5120) : contentText;
        builder2.a(appConfig);
        builder2.f = activity;
        // Bit 0x10 is read back below for setAutoCancel, so tapping the notification dismisses it.
        notification2.flags |= 0x10;
        builder2.a = "reminder";
        int sdk = Build.VERSION.SDK_INT;
        // Below API 26 there are no channels. A reminder with sound sets defaults to 1, the
        // default sound, and a quiet one is marked for the silent handling further down.
        if (sdk < 26) {
            if (sound) {
                notification2.defaults = 1;
            } else {
                builder2.c = true;
            }
        }
        String sb = MessageFormatter.format("tie.reminder.", reminder.key);
        new ArrayList<>();
        Bundle mergedExtras = new Bundle();
        Notification.Builder builder;
        // From API 26 the builder is bound to the chosen channel.
        if (sdk >= 26) {
            builder = x.i_2.a(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // Copies the fields gathered in notification2 and builder2 onto the platform builder. Of
        // these, when, icon, auto-cancel, defaults, title, content and content intent are set
        // above; the rest stay at their defaults.
        builder.setWhen(notification2.when).setSmallIcon(notification2.icon, notification2.iconLevel)
                .setContent(notification2.contentView).setTicker(notification2.tickerText, null)
                .setVibrate(notification2.vibrate)
                .setLights(notification2.ledARGB, notification2.ledOnMS, notification2.ledOffMS)
                .setOngoing((notification2.flags & 2) != 0).setOnlyAlertOnce((notification2.flags & 8) != 0)
                .setAutoCancel((notification2.flags & 0x10) != 0).setDefaults(notification2.defaults)
                .setContentTitle((CharSequence) builder2.d).setContentText((CharSequence) builder2.e).setContentInfo(null)
                .setContentIntent((PendingIntent) builder2.f).setDeleteIntent(notification2.deleteIntent)
                .setFullScreenIntent(null, (notification2.flags & 0x80) != 0).setNumber(0).setProgress(0, 0, false);
        x.g_2.b(builder, null);
        builder.setSubText(null).setUsesChronometer(false).setPriority(0);
        Iterator iterator = overrideList.iterator();
        if (iterator.hasNext()) {
            iterator.next().getClass();
            throw new ClassCastException();
        }
        Bundle extras = (Bundle) builder2.h;
        if (extras != null) {
            mergedExtras.putAll(extras);
        }
        builder.setShowWhen(true);
        x.e_2.i(builder, false);
        x.e_2.g(builder, null);
        x.e_2.j(builder, null);
        x.e_2.h(builder, false);
        x.f_2.b(builder, builder2.a);
        x.f_2.c(builder, 0);
        x.f_2.f(builder, 0);
        x.f_2.d(builder, null);
        x.f_2.e(builder, notification2.sound, notification2.audioAttributes);
        if (sdk < 28) {
            int size = overrideList2.size();
            ArrayList personUris = new ArrayList<>(size);
            Iterator iterator1 = overrideList2.iterator();
            if (iterator1.hasNext()) {
                iterator1.next().getClass();
                throw new ClassCastException();
            }
            int personCount = personUris.size();
            int total = overrideList4.size() + personCount;
            i.f_2 merged = new i.f_2();
            merged.a = j.a_2.a;
            merged.b = j.a_2.b;
            if (total > 0) {
                merged.a = new int[total];
                merged.b = new Object[total];
            }
            merged.addAll(personUris);
            merged.addAll(overrideList4);
            overrideList4 = new ArrayList<>(merged);
        }
        if (!overrideList4.isEmpty()) {
            int size = overrideList4.size();
            int index = 0;
            while (index < size) {
                Object person = overrideList4.get(index);
                index++;
                x.f_2.a(builder, (String) person);
            }
        }
        if (overrideList3.size() > 0) {
            if ((Bundle) builder2.h == null) {
                builder2.h = new Bundle();
            }
            Bundle carExtensions = ((Bundle) builder2.h).getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActions = new Bundle();
            if (overrideList3.size() > 0) {
                Integer.toString(0);
                if (overrideList3.get(0) == null) {
                    new Bundle();
                    throw null;
                }
                throw new ClassCastException();
            }
            carExtensions.putBundle("invisible_actions", invisibleActions);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActions);
            if ((Bundle) builder2.h == null) {
                builder2.h = new Bundle();
            }
            ((Bundle) builder2.h).putBundle("android.car.EXTENSIONS", carExtensions);
            mergedExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        builder.setExtras((Bundle) builder2.h);
        x.h_2.e(builder, null);
        if (sdkInt >= 26) {
            x.i_2.b(builder, 0);
            x.i_2.e(builder, null);
            x.i_2.f(builder, null);
            x.i_2.g(builder, 0L);
            x.i_2.d(builder, 0);
            // With a channel id present, per-notification sound, defaults, lights and vibration
            // are cleared, because from API 26 the channel decides them.
            if (!TextUtils.isEmpty(channelId)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdkInt >= 28) {
            Iterator iterator2 = overrideList2.iterator();
            if (iterator2.hasNext()) {
                iterator2.next().getClass();
                throw new ClassCastException();
            }
        }
        if (sdkInt >= 29) {
            x.j_2.a(builder, builder2.b);
            x.j_2.b(builder, null);
        }
        int silentMode;
        // In this method builder2.c is set only for quiet reminders below API 26. The branch
        // strips sound, vibration and the default sound and vibrate bits (mask 3). silentMode 1
        // then clears them again on the built notification unless flag 0x200 is set.
        if (builder2.c) {
            builder.setVibrate(null);
            builder.setSound(null);
            builder.setDefaults(notification2.defaults &= ~3);
            if (sdkInt >= 26) {
                if (TextUtils.isEmpty(null)) {
                    x.e_2.g(builder, "silent");
                }
                x.i_2.d(builder, 1);
                silentMode = 1;
            } else {
                silentMode = 1;
            }
        } else {
            silentMode = 0;
        }
        AppConfig style = (AppConfig) builder2.g;
        // Applying BigTextStyle lets the full capped content show when the notification is
        // expanded.
        if (style != null) {
            new Notification.BigTextStyle(builder).setBigContentTitle(null).bigText((CharSequence) style.text);
        }
        Notification notification;
        if (sdkInt >= 26) {
            notification = builder.build();
        } else {
            notification = builder.build();
            if (silentMode != 0) {
                if (x.e_2.f(notification) != null && (notification.flags & 0x200) != 0 && silentMode == 2) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~3;
                }
                if (x.e_2.f(notification) != null && (notification.flags & 0x200) == 0 && silentMode == 1) {
                    notification.sound = null;
                    notification.vibrate = null;
                    notification.defaults &= ~3;
                }
            }
        }
        if (style != null) {
            ((AppConfig) builder2.g).getClass();
        }
        // The compat template extra records which style class was applied, in the form androidx
        // NotificationCompat reads back.
        if (style != null) {
            BaseBundle notificationExtras = notification.extras;
            if (notificationExtras != null) {
                notificationExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$BigTextStyle");
            }
        }
        // The tag comes from the reminder key. With the fixed id 710001, posting again for the
        // same key replaces the earlier notification instead of adding a second one.
        notificationManager.notify(sb, 710001, notification);
    }
}
