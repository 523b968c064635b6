package app.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.account.ConsentStore;
import app.citypicker.CityPickerDialog;
import app.picker2.ActionInboxSync;
import app.sync.NativeSettingsStore;
import app.timetable.Knot;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.MainActivity;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The check-in screen opened by its tie://checkin link: start, stop, abandon and backfill as the user taps them, kept in knot.db. */
@RunWith(RobolectricTestRunner.class)
public class CheckinTest extends BackendTest {
    private MainActivity activity;
    private ActionInboxSync services;

    /** Consent given before, the link opens the check-in screen over home. */
    @Before
    public void openCheckin() throws Exception {
        // Consent is saved before the activity is built, so it starts with consent already given.
        new ConsentStore(new NativeSettingsStore(RuntimeEnvironment.getApplication())).save();
        // The link names MainActivity explicitly, so the intent resolves without a manifest
        // lookup.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tie://checkin")).setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        services = ((MainApplication) activity.getApplication()).getServices();
        idle();
    }

    /** The main looper, and the app's data thread where saves and recordings run. */
    private static void idle() throws Exception {
        // Eight rounds, each of which drains the main looper, waits for a no-op task on the data
        // executor, then sleeps 60 ms, about half a second in all; work that posts more work gets
        // several passes to finish.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((MainApplication) RuntimeEnvironment.getApplication()).dataExecutor.submit(() -> { }).get();
            Thread.sleep(60);
        }
    }

    private static View find(View view, String label) {
        // Matches on content description or TextView text; a null description becomes the string
        // null and never matches a real label.
        if (label.equals(String.valueOf(view.getContentDescription())) || view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        // Depth-first search in child order, so the first matching view wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private void tap(String label) throws Exception {
        View view = find(activity.getWindow().getDecorView(), label);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private String start() throws Exception {
        tap("跑步");
        tap("开始打卡");
        // Starting creates an active session, whose uuid later becomes the knot's uuid.
        return services.sessionStore.getActive().getString("uuid");
    }

    @Test
    public void startedAndStoppedBecomesACheckinKnotWithItsDuration() throws Exception {
        String uuid = start();
        // Waits past one second so the recorded duration is at least 1.
        Thread.sleep(1100);
        tap("结束并保存");
        assertNull(services.sessionStore.getActive());
        Knot knot = services.repository.find(uuid);
        assertEquals("checkin", knot.kind);
        assertEquals("跑步", knot.title);
        long seconds = knot.extra.getLong("duration_seconds");
        // The duration must equal the rounded start-to-end gap, for example 1234 ms giving 1.
        assertTrue("duration " + seconds, seconds >= 1 && seconds == Math.round((knot.endAtUtc - knot.startAtUtc) / 1000.0));
        assertEquals("completed", knot.extra.getString("end_reason"));
    }

    @Test
    public void abandonLeavesNoRecord() throws Exception {
        String uuid = start();
        tap("放弃本次");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(services.sessionStore.getActive());
        // Nothing is written for an abandoned session.
        assertNull(services.repository.find(uuid));
    }

    @Test
    public void backfillEndingBeforeItsStartIsRefused() throws Exception {
        tap("补录记录");
        View root = activity.getWindow().getDecorView();
        ((EditText) find(root, "实际开始 日期")).setText("2026-03-02");
        ((EditText) find(root, "实际开始 时间")).setText("10:00");
        ((EditText) find(root, "实际结束 日期")).setText("2026-03-02");
        ((EditText) find(root, "实际结束 时间")).setText("09:30");
        // The end time, 09:30, falls before the start time, 10:00, on the same day.
        tap("保存补录");
        assertEquals("结束时间必须晚于开始时间", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // The refused backfill leaves no checkin knot, so the first page reports a total of 0.
        assertEquals(0, services.repository.queryKnotPage("checkin", 1, 20, null).total);
    }

    @Test
    public void placePickedFromTheCatalogGoesWithTheCheckin() throws Exception {
        // Waits up to 50 idle rounds while the city catalog is still loading.
        for (int i = 0; i < 50 && activity.knotForm.searchScreen.loadingCities; i++) idle(); // the catalog comes over the network
        tap("地点");
        CityPickerDialog picker = (CityPickerDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(picker.rootLayout, "搜索城市、省份或行政区划代码")).setText("广东");
        // Filtering by 广东 leaves two entries.
        assertEquals(2, picker.placeAdapter.getCount());
        ((ListView) ((ViewGroup) picker.rootLayout.getChildAt(3)).getChildAt(0)).performItemClick(null, 1, 1);
        idle();
        assertNotNull("the city label", find(activity.getWindow().getDecorView(), "深圳市"));
        start();
        // The picked place's adcode travels into the active session started afterwards.
        assertEquals("440300", services.sessionStore.getActive().getJSONObject("place").getString("adcode"));
    }
}
