/*
 * Holds the application context, the repository, settings and notifier, and a preferences file
 * whose last_refresh time splits reminders already handled from ones still ahead. refresh is
 * synchronized, so two calls on one instance run one after the other.
 */
package app.http;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.picker2.ReminderNotifier;
import app.sync.SyncState;
import app.sync.TimetableRepository;
import app.timetable.PlannedReminder;
import app.widget.util.WidgetUtilsKt;

import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;

/**
 * The reminder scheduler. refresh() posts the reminders that came due since the last refresh,
 * plans the next 30 days from knot.db and the settings, and sets one alarm (the tick that
 * ReminderNotifier.cancelTick cancels) for the earliest; the tick's receiver calls refresh again.
 */
public final class HttpService {
    public final Context context;
    public final TimetableRepository repository;
    public final SyncState settings;
    public final ReminderNotifier notifier;
    public final SharedPreferences prefs;

    public HttpService(Context context, TimetableRepository repository, SyncState settings, ReminderNotifier notifier) {
        this.context = context.getApplicationContext();
        this.repository = repository;
        this.settings = settings;
        this.notifier = notifier;
        this.prefs = this.context.getSharedPreferences("tie_reminder_schedule", 0);
    }

    /** Returns how many reminders are planned. */
    public synchronized int refresh() {
        long now = System.currentTimeMillis();
        String zone = TimeZone.getDefault().getID();
        LocalDate today = LocalDate.now();
        long last = prefs.getLong("last_refresh", now);
        // Occurrences from yesterday through 31 days ahead are read once and feed both the due
        // pass and the planned list.
        List views = repository.queryOccurrenceViews(today.minusDays(1).toString(), today.plusDays(31).toString(), zone);
        for (PlannedReminder due : (List<PlannedReminder>) WidgetUtilsKt.buildReminderNotifications(views, settings.snapshot(), last, zone)) {
            // Reminders built from the last refresh on that are already at or before now came due
            // between refreshes and are posted here.
            if (due.at <= now) notifier.showReminder(due);
        }
        List<PlannedReminder> planned = WidgetUtilsKt.buildReminderNotifications(views, settings.snapshot(), now, zone);
        // The new time is stored before the alarm is set, so the next refresh posts only what
        // comes due after this one.
        prefs.edit().putLong("last_refresh", now).apply();
        // The earlier tick is cancelled first, so only the tick set below remains.
        notifier.cancelTick();
        if (!planned.isEmpty()) {
            Intent tick = new Intent("cn.elrotro.tie.NATIVE_REMINDER_TICK").setClassName(context, "cn.elrotro.tie.platform.ReminderReceiver")
                    .setData(Uri.parse("tie://native-reminder/alarm"));
            // A fixed request code with FLAG_UPDATE_CURRENT makes every refresh reuse one
            // PendingIntent.
            PendingIntent pending = PendingIntent.getBroadcast(context, 710001, tick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = context.getSystemService(AlarmManager.class);
            // The first planned reminder is used as the earliest.
            long at = planned.get(0).at;
            // From API 31, when exact alarms are not allowed, an inexact alarm is set instead,
            // which may fire late.
            if (Build.VERSION.SDK_INT < 31 || alarms.canScheduleExactAlarms()) {
                alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
            } else {
                alarms.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pending);
            }
        }
        return planned.size();
    }
}
