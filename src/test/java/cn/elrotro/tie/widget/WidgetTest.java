package cn.elrotro.tie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.picker2.WidgetUpdater;
import app.sync.KnotDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Widgets drawn from knot.db through their receivers, a todo ticked on the widget, the app's push. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until MainApplication is in the build
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;

    @Before
    public void setUp() {
        host = new WidgetHost(app);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        KnotDatabase db = new KnotDatabase(app);
        db.migrate();
        for (String[] k : new String[][] {{"k1", "Buy milk", "2"}, {"k2", "Call mom", "1"}}) {
            db.executeUpdate("INSERT INTO tb_knot(uuid,kind,title,status,priority,recurrence_json,color,anchor_date,all_day,created_at,updated_at) VALUES(?,'todo',?,'open',?,'{\"type\":\"single\"}','',?,1,1,1)", List.of(k[0], k[1], k[2], today));
            db.executeUpdate("INSERT INTO tb_occurrence_cache(id,series_uuid,occurrence_key,local_date,all_day,built_at) VALUES(?,?,?,?,1,1)", List.of(k[0], k[0], today, today));
        }
        db.close();
    }

    @After
    public void tearDown() {
        host.deleteAll();
    }

    @Test
    public void todoAndNextWidgetsShowTheKnotsOfToday() throws Exception {
        View todos = host.show(TieTodoWidgetReceiver.class, 1, "Buy milk");
        assertNotNull(WidgetHost.find(todos, "Call mom"));
        View next = host.show(TieNextWidgetReceiver.class, 2, "Buy milk");
        assertNotNull(WidgetHost.find(next, "随后 · 全天 Call mom"));
    }

    @Test
    public void todoTickedOnTheWidgetIsQueuedForTheApp() throws Exception {
        View todos = host.show(TieTodoWidgetReceiver.class, 1, "Buy milk");
        View row = WidgetHost.find(todos, "Buy milk");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        SharedPreferences prefs = app.getSharedPreferences("tie_widget", 0);
        assertTrue(WidgetHost.await(() -> prefs.contains("pending_completed_v1")));
        assertEquals(Set.of("k1"), prefs.getStringSet("pending_completed_v1", null));
        JSONObject action = new JSONArray(prefs.getString("action_inbox_v1", "[]")).getJSONObject(0);
        assertEquals("complete_todo k1", action.getString("type") + " " + action.getString("targetUuid"));
    }

    @Test
    public void activeCheckinPushedByTheAppShowsOnTheWidgetAndAsOngoingNotification() throws Exception {
        new WidgetUpdater(app).update("{\"config\":{\"privacy\":\"full\"},\"activeCheckin\":{\"title\":\"晨跑\",\"emoji\":\"🏃\",\"startedAt\":1000}}", "");
        host.show(TieCheckinWidgetReceiver.class, 3, "晨跑");
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(28010);
        assertEquals("🏃  晨跑", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
