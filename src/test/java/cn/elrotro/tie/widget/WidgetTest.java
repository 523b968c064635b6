package cn.elrotro.tie.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Widgets drawn from knot.db through their receivers, and a todo ticked on the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until MainApplication is in the build
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WidgetHost host;

    @Before
    public void setUp() {
        host = new WidgetHost(app);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("knot.db"), null);
        db.execSQL("CREATE TABLE tb_knot(uuid TEXT, title TEXT, kind TEXT, status TEXT, priority INT, recurrence_json TEXT, color TEXT, category TEXT, extra_json TEXT, anchor_date TEXT, end_date TEXT, start_minute INT, start_at_utc INT, end_at_utc INT, deleted_at INT)");
        db.execSQL("CREATE TABLE tb_occurrence_cache(id INTEGER PRIMARY KEY, series_uuid TEXT, occurrence_key TEXT, local_date TEXT, start_minute INT, end_minute INT, all_day INT, exception_uuid TEXT, built_at INT)");
        db.execSQL("CREATE TABLE tb_occurrence_exception(uuid TEXT, exception_type TEXT, override_payload_json TEXT, deleted_at INT)");
        String[][] knots = {{"k1", "Buy milk", "2"}, {"k2", "Call mom", "1"}};
        for (String[] k : knots) {
            db.execSQL("INSERT INTO tb_knot VALUES(?,?,'todo','open',?,'{\"type\":\"single\"}','','','{}',?,NULL,NULL,NULL,NULL,NULL)", new Object[] {k[0], k[1], k[2], today});
            db.execSQL("INSERT INTO tb_occurrence_cache(series_uuid,occurrence_key,local_date,all_day,built_at) VALUES(?,?,?,1,1)", new Object[] {k[0], today, today});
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
}
