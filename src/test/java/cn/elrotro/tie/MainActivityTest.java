/*
 * Robolectric tests of MainActivity from a fresh install: the consent gate and its memory across
 * starts, home with the check-in pill, drawer, quick-create overlay, pages, week paging and the
 * date jump, the long press and tap on the home grid, and the links and shortcuts that open pages.
 * Each test launches the activity with an intent, accepts consent where it needs home, and settles
 * by alternating the data executor with the main looper. Taps go through click, which finds a text
 * or content description and climbs to a clickable ancestor. The last test calls the static
 * routeOf directly without any activity.
 */
package cn.elrotro.tie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import app.account.ConsentStore;
import app.drawer.TimetableWidget;
import app.picker.PickerUtils;
import app.sync.NativeSettingsStore;
import app.timetable.EntryRoute;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The launcher's MainActivity on a new install: S1 start and consent, S2 home navigation, S3 links and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, cast for its data executor and services.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /** Lets the data executor and the main looper run until both are idle. */
    private void settle() throws Exception {
        // Six rounds, so work that hops between the data executor and the main looper and back has
        // time to finish.
        for (int i = 0; i < 6; i++) {
            app.dataExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private MainActivity launch(Intent intent) throws Exception {
        // setClass makes the intent explicit for MainActivity whatever its action or data.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).setup().get();
        settle();
        return activity;
    }

    /** The consent gate's shown page finishes loading (the WebView's part), then the user taps accept. */
    private void accept(MainActivity activity) throws Exception {
        WebView page = activity.gate.page.webView;
        // The client's onPageFinished is called by hand with the last loaded URL, so that the gate
        // treats its page as loaded before the accept tap.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        click(activity, "同意并继续");
    }

    /** The view showing the text, or described by it (a card shows its title and time). */
    private static View find(View view, String text) {
        // && binds tighter than ||: a TextView showing exactly the text, or any view described by
        // it.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) || text.equals(String.valueOf(view.getContentDescription()))) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the shown text: the tap goes to the nearest clickable view holding it. */
    private void click(MainActivity activity, String text) throws Exception {
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        // performClick returns true only when a click listener ran, so a tap that reaches nothing
        // fails here.
        assertTrue(text, view.performClick());
        settle();
    }

    @Test
    public void startShowsTheConsentGateThenTheHomeWeekFromKnotDb() throws Exception {
        String today = PickerUtils.today();
        app.getServices().todoStore.create(new JSONObject().put("type", "todo").put("title", "晨跑").put("date", today)
                .put("start_time", "08:00").put("end_time", "09:00"));
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // With no stored consent the gate is shown first.
        assertTrue(activity.gate.isAttachedToWindow());

        // Declining opens a dialog and leaves the gate in place.
        click(activity, "放弃使用");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.gate.isAttachedToWindow());

        accept(activity);
        // Once accepted, the gate is dropped and the consent is stored.
        assertNull(activity.gate);
        assertTrue(new ConsentStore(new NativeSettingsStore(app)).isAccepted());
        assertTrue(activity.home.isAttachedToWindow());
        assertNotNull(find(activity.home, "晨跑"));

        // Once consent is stored, the next start goes straight to home.
        MainActivity again = launch(new Intent(Intent.ACTION_MAIN));
        assertNull(again.gate);
        assertNotNull(find(again.home, "晨跑"));
    }

    @Test
    public void homeNavigatesThroughDrawerPagesWeeksAndBack() throws Exception {
        // The running check-in is stored under its settings key with a start 125 s ago.
        new NativeSettingsStore(app).putValue("tie.checkin.active.v1", new JSONObject().put("uuid", "c1").put("title", "晨读")
                .put("startedAt", System.currentTimeMillis() - 125_000).toString());
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        accept(activity);
        // The week title is kept to compare after paging forward and jumping back.
        String thisWeek = activity.home.titleView.getText().toString();

        // The running check-in shows under the title, with its time pill.
        assertTrue(find(activity.home, "进行中：晨读").isShown());
        // 125 000 ms is 2 min 5 s, so the pill's time begins with 02:.
        assertTrue(activity.home.statusView.statusText.getText().toString().startsWith("进行中 · 02:"));

        // The drawer opens from the menu; system back (through the app's back dispatcher) closes it.
        click(activity, "菜单");
        assertNotNull(activity.popupPanel.openPanel);
        // The back press goes through the app's back dispatcher, which closes the drawer first.
        activity.onBackPressed();
        settle();
        assertNull(activity.popupPanel.openPanel);
        // A tap on the dimmed scrim slides it out and takes it off the page.
        click(activity, "菜单");
        click(activity, "关闭抽屉菜单");
        // 400 ms of looper time lets the slide-out finish, after which the scrim is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(activity.popupPanel.openPanel);
        assertNull(find(activity.popupPanel.container, "关闭抽屉菜单"));

        // The plus opens the quick-create overlay over home; back closes it.
        click(activity, "新建");
        // The plus opens the quick-create overlay on top of home.
        assertNotNull(find(activity.popupPanel.currentPanel, "快速创建"));
        activity.onBackPressed();
        settle();
        assertNull(activity.popupPanel.currentPanel);

        // A drawer entry opens its route's page; back returns home.
        click(activity, "菜单");
        click(activity, "设置");
        // The settings entry attaches the settings page.
        assertTrue(activity.settingsPage.isAttached());
        activity.onBackPressed();
        settle();
        assertTrue(activity.home.isAttachedToWindow());

        // openRoute returns true when it handled the route; the list page is then set.
        assertTrue(activity.openRoute(new EntryRoute("TodoList")));
        settle();
        assertNotNull(activity.listPage);
        activity.onBackPressed();
        settle();
        // Back clears the list page and shows home again.
        assertNull(activity.listPage);
        assertTrue(activity.home.isAttachedToWindow());

        // Next week, then the jump sheet back to today's date.
        click(activity, "下一周");
        // Next week changes the title.
        assertNotEquals(thisWeek, activity.home.titleView.getText().toString());
        // Tapping the title opens the jump sheet as activity.dialog.
        activity.home.titleView.performClick();
        settle();
        View sheet = activity.dialog.getWindow().getDecorView();
        String[] today = PickerUtils.today().split("-");
        // The DatePicker is taken as the second child of the row that is the parent of the parent
        // of the by-date label.
        DatePicker date = (DatePicker) ((ViewGroup) find(sheet, "按日期").getParent().getParent()).getChildAt(1);
        // DatePicker months count from 0, hence the − 1.
        date.updateDate(Integer.parseInt(today[0]), Integer.parseInt(today[1]) - 1, Integer.parseInt(today[2]));
        assertTrue(find(sheet, "确认").performClick());
        settle();
        // Jumping to today's date brings back the week first shown.
        assertEquals(thisWeek, activity.home.titleView.getText().toString());
    }

    /** A finger on the home grid: pressed, held for holdMillis, released at the same point. */
    private void touch(View grid, float x, float y, long holdMillis) throws Exception {
        // DOWN at time 0, the main looper advanced by holdMillis, then UP at holdMillis at the
        // same point, so the hold length comes from looper time alone.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void holdingThenTappingTheLastHalfHourAsksForAnItemEndingAt2359() throws Exception {
        // Home shows the whole day, as the settings' 显示时段 saves it (HomeHoursTask).
        app.getServices().backgroundRunner.writeConfig(new JSONObject().put("homeStartHour", 0).put("homeEndHour", 24), java.util.Collections.emptySet());
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        accept(activity);
        TimetableWidget home = activity.home;
        // x is one pixel right of 40 dp; y is one pixel above 24 × HOUR_DP, inside the last half
        // hour of the day.
        float x = home.dpToPxInt(40) + 1, y = 24 * home.dpToPxInt(TimetableWidget.HOUR_DP) - 1;
        // A 500 ms hold starts a time selection.
        touch(home.gridLayout, x, y, 500);
        assertTrue(home.getHasTimeSelection());
        // A 50 ms tap at the same point then asks for an item in the selected slot.
        touch(home.gridLayout, x, y, 50);
        // The last half hour starts at 23:30 and ends at 23:59, not at 24:00.
        assertEquals("23:30", TimetableWidget.formatTime(home.startPicker));
        assertEquals("23:59", TimetableWidget.formatTime(home.endPicker));
    }

    @Test
    public void linksAndShortcutsOpenTheirPages() throws Exception {
        // The add link's type is note, so the form opens a note draft.
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://add?type=note")));
        accept(activity);
        assertEquals("note", activity.knotForm.draft.kind);

        // Later intents reach the running activity (singleTop).
        activity.onBackPressed();
        // onNewIntent is called on the same activity, as the system does for a singleTop activity
        // already on top.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://checkin")));
        settle();
        assertNotNull(activity.knotForm.searchScreen);

        activity.onBackPressed();
        activity.onNewIntent(new Intent("cn.elrotro.tie.addTodo"));
        settle();
        assertEquals("todo", activity.knotForm.draft.kind);

        String uuid = app.getServices().todoStore.create(new JSONObject().put("type", "todo").put("title", "复诊")
                .put("date", PickerUtils.today())).uuid;
        activity.onBackPressed();
        // A reminder intent carrying uuid and date opens the form on that knot.
        activity.onNewIntent(new Intent("cn.elrotro.tie.NATIVE_REMINDER_OPEN",
                Uri.parse("tie://native-reminder/detail?uuid=" + uuid + "&date=" + PickerUtils.today())));
        settle();
        assertEquals(uuid, activity.knotForm.draft.uuid);
    }

    @Test
    public void routeOfReadsLinksShortcutsAndReminders() throws Exception {
        assertEquals("todo", MainActivity.routeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://add?type=other"))).params.getString("type"));
        assertEquals("Checkin", MainActivity.routeOf(new Intent("app.action.start_checkin")).name);
        assertEquals("VoiceCapture", MainActivity.routeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://voice"))).name);
        assertEquals("Home", MainActivity.routeOf(new Intent("cn.elrotro.tie.search")).name);
        // A reminder link's occurrenceKey is kept, and its date comes out as occurrenceDate.
        EntryRoute reminder = MainActivity.routeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://native-reminder/detail?uuid=k1&occurrenceKey=k1@2026-01-05&date=2026-01-05")));
        assertEquals("k1@2026-01-05", reminder.params.getString("occurrenceKey"));
        assertEquals("2026-01-05", reminder.params.getString("occurrenceDate"));
        // A reminder link without a uuid gives no route.
        assertNull(MainActivity.routeOf(new Intent("cn.elrotro.tie.NATIVE_REMINDER_OPEN", Uri.parse("tie://native-reminder/detail"))));
        assertNull(MainActivity.routeOf(new Intent(Intent.ACTION_VIEW, Uri.parse("tie://unknown"))));
        // A plain launcher intent gives no route either.
        assertNull(MainActivity.routeOf(new Intent(Intent.ACTION_MAIN)));
    }
}
