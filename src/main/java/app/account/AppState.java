/*
 * Reminder scheduling is recomputed on worker, never on the caller's thread. refresh() reads the
 * setting, reschedules through scheduler, checks the notifier's capability and stores the outcome.
 * It then posts DispatchRunnable kind 6 to the main looper.
 */
package app.account;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;
import app.event.Broadcaster;
import app.http.HttpService;
import app.picker2.ReminderNotifier;
import app.sync.SyncState;

import java.util.concurrent.Executor;

/**
 * The app state that follows data and settings changes: refresh() reschedules the reminders on
 * the worker and keeps their status for the settings page; update() then tells settingsChannel's
 * listeners on the main thread.
 */
public final class AppState {
    public final HttpService scheduler;
    public final ReminderNotifier notifier;
    public final SyncState settings;
    public final Executor worker;
    public final Broadcaster settingsChannel = new Broadcaster();
    /**
     * Placeholder until the first refresh finishes. The notifications flag stays null until it has
     * actually been checked.
     */
    public volatile ReminderStatus reminderStatus = new ReminderStatus(true, 0, true, "", null);

    public AppState(HttpService scheduler, ReminderNotifier notifier, SyncState settings, Executor worker) {
        this.scheduler = scheduler;
        this.notifier = notifier;
        this.settings = settings;
        this.worker = worker;
    }

    public void refresh() {
        worker.execute(() -> {
            // A missing key counts as enabled.
            boolean enabled = settings.snapshot().optBoolean("enableNotification", true);
            int count = scheduler.refresh();
            ReminderCapability capability = notifier.checkStatus();
            // The first failing check picks the message: the setting being off, then notification
            // permission, then exact alarms, then the count. For example, enabled with both
            // capabilities and a count of 3 gives the "3 scheduled" text.
            String message = !enabled ? "提醒已关闭" : !capability.notifications ? "通知权限未开启，提醒无法显示"
                    : !capability.exact ? "未允许精确闹钟，提醒可能延迟" : count > 0 ? "已安排 " + count + " 条提醒" : "暂无待提醒事项";
            // A new object replaces the whole status, so a reader of the volatile field never sees
            // a mix of old and new values.
            reminderStatus = new ReminderStatus(enabled, count, capability.exact, message, capability.notifications);
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(6, this));
        });
    }

    public void update() {
        settingsChannel.notifyListeners();
    }
}
