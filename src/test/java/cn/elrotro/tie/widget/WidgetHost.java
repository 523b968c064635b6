package cn.elrotro.tie.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The launcher's part for widget tests: binds widgets, sends their update, reads what they draw. */
public final class WidgetHost {
    private final Context context;
    private final AppWidgetManager manager;
    private final List<Integer> bound = new ArrayList<>();

    public WidgetHost(Context context) {
        this.context = context;
        this.manager = AppWidgetManager.getInstance(context);
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Binds widget id to receiver, sends APPWIDGET_UPDATE as the launcher does, waits for text. */
    public View show(Class<?> receiver, int id, String text) throws InterruptedException {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, receiver);
        shadowOf(manager).addBoundWidget(id, info);
        bound.add(id);
        // Robolectric also hands an explicit broadcast to every receiver whose filter takes its
        // action, unless the data doesn't match: the Uri keeps it to the named one, as on a device.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, Uri.parse("widget:" + id))
                .setComponent(info.provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        return waitFor(id, text);
    }

    /**
     * Glance works on background threads and waits on delayed main-looper tasks: idle in steps
     * until the text shows (60 s at most).
     */
    public View waitFor(int id, String text) throws InterruptedException {
        if (await(() -> shadowOf(manager).getViewFor(id) != null && find(shadowOf(manager).getViewFor(id), text) != null)) {
            return shadowOf(manager).getViewFor(id);
        }
        fail("widget " + id + " never showed " + text);
        return null;
    }

    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            Thread.sleep(20);
            // No faster than real time: Glance ends a session that hasn't drawn within 45 s of this clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the Glance sessions: Glance keeps per-widget state process-wide. */
    public void deleteAll() {
        for (int id : bound) {
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(id);
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
