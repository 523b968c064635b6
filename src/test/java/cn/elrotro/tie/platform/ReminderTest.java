package cn.elrotro.tie.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.picker2.ActionInboxSync;
import cn.elrotro.tie.MainApplication;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A knot's reminder: the scheduler arms the tick for the next one, and the tick posts the one that came due. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    @Test
    public void tickPostsTheDueReminderAndArmsTheNext() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The notification permission is granted up front so that posting is not refused.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ActionInboxSync services = app.getServices();
        LocalDateTime due = LocalDateTime.now().minusMinutes(2), next = LocalDateTime.now().plusHours(2);
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm");
        services.todoStore.create(new JSONObject().put("type", "todo").put("title", "交作业").put("date", due.toLocalDate().toString())
                .put("start_time", due.format(time)).put("reminder_offset", 0));
        services.todoStore.create(new JSONObject().put("type", "todo").put("title", "开会").put("date", next.toLocalDate().toString())
                .put("start_time", next.format(time)).put("reminder_offset", 0));
        // The refresh the saves started is done, and the last refresh was before the first knot's reminder time.
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until an empty task submitted to dataExecutor has run.
        app.dataExecutor.submit(() -> null).get();
        app.getSharedPreferences("tie_reminder_schedule", 0).edit().putLong("last_refresh", System.currentTimeMillis() - 600_000).commit();

        // The explicit class routes the broadcast straight to ReminderReceiver.
        app.sendBroadcast(new Intent("cn.elrotro.tie.NATIVE_REMINDER_TICK").setClass(app, ReminderReceiver.class)
                .setData(Uri.parse("tie://native-reminder/alarm")));
        shadowOf(Looper.getMainLooper()).idle();
        app.dataExecutor.submit(() -> null).get();

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("交作业", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }
}
