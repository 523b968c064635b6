package cn.elrotro.tie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import java.util.TimeZone;

import app.main.CatalogTask;
import app.picker2.ActionInboxSync;
import app.sync.TimetableRepository;
import app.timetable.EntryRoute;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Widgets drawn from knot.db through their receivers (counts only as the widget settings choose), a todo ticked on the widget, the app's push. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;

    @Before
    public void setUp() throws Exception {
        host = new WidgetHost(app);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Two todos of today saved through the app's knot store; the home's week read builds their occurrences.
        ActionInboxSync services = ((MainApplication) app).getServices();
        // Each row is uuid, title and priority; k1 and k2 are the uuids the tests later look up,
        // tick and check.
        for (String[] k : new String[][] {{"k1", "Buy milk", "2"}, {"k2", "Call mom", "1"}}) {
            services.todoStore.create(new JSONObject().put("uuid", k[0]).put("type", "todo").put("title", k[1])
                    .put("priority", Integer.parseInt(k[2])).put("date", today).put("all_day", 1));
        }
        services.repository.queryOccurrenceViews(today, today, TimeZone.getDefault().getID());
    }

    @After
    public void tearDown() {
        // Tests reuse widget ids 1 to 3, so each test's Glance sessions are ended here and its
        // widget state does not reach the next test.
        host.deleteAll();
    }

    @Test
    public void todoAndNextWidgetsShowTheKnotsOfToday() throws Exception {
        // A knot synced without a recurrence is stored with recurrence_json NULL.
        ((MainApplication) app).getServices().repository.database.executeUpdate("UPDATE tb_knot SET recurrence_json=NULL WHERE uuid='k1'", List.of());
        // show returns only once Buy milk is drawn, so reaching the next line already proves that
        // the knot with NULL recurrence_json is listed.
        View todos = host.show(TieTodoWidgetReceiver.class, 1, "Buy milk");
        assertNotNull(WidgetHost.find(todos, "Call mom"));
        View next = host.show(TieNextWidgetReceiver.class, 2, "Buy milk");
        assertNotNull(WidgetHost.find(next, "随后 · 全天 Call mom"));
    }

    @Test
    public void countsOnlyTodoWidgetShowsTheCountWithoutAllDone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // saving with the check-in shown asks for it
        Screens screens = new Screens();
        // Opens the widget settings screen, picks the counts-only option and saves it before any
        // widget is shown, so the receiver draws with that choice.
        screens.activity.openRoute(new EntryRoute("WidgetSettings"));
        screens.idle();
        screens.press("仅显示数量");
        screens.press("保存并刷新组件");
        View todos = host.show(TieTodoWidgetReceiver.class, 1, "2 项");
        assertNull(WidgetHost.find(todos, "Buy milk"));
        assertNull(WidgetHost.find(todos, "待办都完成了"));
    }

    @Test
    public void todoTickedOnTheWidgetIsQueuedAndAppliedByTheApp() throws Exception {
        View todos = host.show(TieTodoWidgetReceiver.class, 1, "Buy milk");
        View row = WidgetHost.find(todos, "Buy milk");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        SharedPreferences prefs = app.getSharedPreferences("tie_widget", 0);
        // await idles the main looper in steps, which gives the click's handling time to write the
        // preferences before they are read.
        assertTrue(WidgetHost.await(() -> prefs.contains("pending_completed_v1")));
        assertEquals(Set.of("k1"), prefs.getStringSet("pending_completed_v1", null));
        // The inbox is a JSON array of actions; its first entry, with its type and targetUuid,
        // must be the tick of k1.
        JSONObject action = new JSONArray(prefs.getString("action_inbox_v1", "[]")).getJSONObject(0);
        assertEquals("complete_todo k1", action.getString("type") + " " + action.getString("targetUuid"));
        // The user opens the app: its resume applies the queue to knot.db.
        Robolectric.buildActivity(MainActivity.class).setup();
        TimetableRepository knots = ((MainApplication) app).getServices().repository;
        // Polled because applying the queue may finish after setup returns.
        assertTrue(WidgetHost.await(() -> "completed".equals(knots.getKnot("k1").status)));
        // Only k1 changes, and the inbox key is gone once its actions have been applied.
        assertEquals("active", knots.getKnot("k2").status);
        assertFalse(prefs.contains("action_inbox_v1"));
    }

    @Test
    public void activeCheckinPushedByTheAppShowsOnTheWidgetAndAsOngoingNotification() throws Exception {
        // A check-in started in the app is stored, then the check-in page refreshes the widgets (CatalogTask 4).
        ActionInboxSync services = ((MainApplication) app).getServices();
        // Writes the stored active check-in directly, as the app does after starting one; its
        // emoji and title are what the widget and the notification title show.
        services.sessionStore.prefs.putValue("tie.checkin.active.v1", "{\"uuid\":\"c1\",\"title\":\"晨跑\",\"emoji\":\"🏃\",\"startedAt\":1000}");
        new CatalogTask(services, 4).invoke();
        host.show(TieCheckinWidgetReceiver.class, 3, "晨跑");
        // The ongoing notification is looked up by its fixed id; its title joins the emoji and the
        // title with two spaces.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(28010);
        assertEquals("🏃  晨跑", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }
}
