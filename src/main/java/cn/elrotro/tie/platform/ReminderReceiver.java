package cn.elrotro.tie.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.elrotro.tie.MainApplication;

/**
 * The reminder alarm's receiver (action cn.elrotro.tie.NATIVE_REMINDER_TICK): on the data thread
 * the scheduler posts the reminders that came due and arms the next tick.
 */
public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"cn.elrotro.tie.NATIVE_REMINDER_TICK".equals(intent.getAction())) return;
        MainApplication app = (MainApplication) context.getApplicationContext();
        PendingResult pending = goAsync();
        app.dataExecutor.execute(() -> {
            try {
                app.getServices().scheduler.refresh();
            } finally {
                pending.finish();
            }
        });
    }
}
