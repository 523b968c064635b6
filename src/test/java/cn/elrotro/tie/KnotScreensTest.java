/*
 * Robolectric tests of the knot screens reached from home: the create form with its wheel sheets,
 * the detail sheet of a home card, the drawer's lists with paging, search and ticking countdowns,
 * and a photo attachment that is picked, rotated, cropped and saved. Consent is stored before each
 * launch, so MainActivity opens straight on home. The helpers find views by text, content
 * description or type in the top window, climb to a clickable ancestor to tap, and settle by
 * alternating the data executor with the main looper. Results are read back through the app's
 * repository rather than the screen.
 */
package cn.elrotro.tie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import app.account.ConsentStore;
import app.editor.DraftEditorView;
import app.knots.KnotListPresenter;
import app.picker.PickerUtils;
import app.sync.NativeSettingsStore;
import app.timetable.CountdownValue;
import app.timetable.DateUtils;
import app.timetable.Knot;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The knot screens as a user reaches them from home: the form (P1), the detail sheet (P2), the lists (P3), attachments (P10). */
@RunWith(RobolectricTestRunner.class)
public class KnotScreensTest {
    /**
     * The Robolectric application, cast so the tests can reach its data executor and services.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Consent was given on an earlier start, so the launcher opens on home. */
    @Before
    public void launch() throws Exception {
        // Stored before the activity is built, because the launcher decides between the consent
        // gate and home when it starts.
        new ConsentStore(new NativeSettingsStore(app)).save();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        settle();
    }

    private void settle() throws Exception {
        // Six rounds, because work on the data executor may post to the main looper, which may in
        // turn queue more data work; one round would not cover such a chain.
        for (int i = 0; i < 6; i++) {
            app.dataExecutor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A view matches when it is of the given type and either no text is asked for, or it is a
     * TextView showing exactly that text, or its content description equals it; && binds tighter
     * than ||. With null text the first view of that type, depth-first, is returned.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription())))) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text in the top window (a sheet over the page, else the page). */
    private void click(String text) throws Exception {
        // A showing dialog, such as a sheet, takes taps before the page beneath it.
        View root = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = find(root, View.class, text);
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private void press(View view) throws Exception {
        view.performClick();
        settle();
    }

    /** Turns the wheels of the open sheet (time: hh, mm; date: year's position, month, day) to these values and confirms. */
    private void turnWheels(int... values) throws Exception {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The wheels are taken to be siblings: the first NumberPicker's parent holds them in
        // order, and values[i] goes to child i.
        ViewGroup wheels = (ViewGroup) find(sheet, NumberPicker.class, null).getParent();
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = (NumberPicker) wheels.getChildAt(i);
            // The change listener is called directly because NumberPicker.setValue does not notify
            // it.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, wheel.getValue(), values[i]);
        }
        click("确定");
    }

    @Test
    public void formCreatesADailyColouredTodoThenDeletesOneOccurrence() throws Exception {
        click("新建");
        click("新建待办");
        DraftEditorView form = activity.knotForm.formScreen.attachmentPanel;
        // The first EditText in the form is the title field.
        find(form, EditText.class, null).setText("游泳");
        // Rows: date, start, end, colour, repeat (with dividers between).
        press(form.container.getChildAt(1));
        // The year wheel's 51st place is this year: 50 is last year.
        turnWheels(50, 5, 20);
        press(form.container.getChildAt(3));
        // Start at 09:00.
        turnWheels(9, 0);
        press(form.container.getChildAt(5));
        // End at 10:00.
        turnWheels(10, 0);
        // Row 9 is repeat; turning on its switch is what makes the series daily.
        press(form.container.getChildAt(9));
        find(form, Switch.class, null).setChecked(true);
        // Row 7 is colour; the swatch is then picked by its description.
        press(form.container.getChildAt(7));
        click("颜色 #FF6B6BCC");
        press(form.saveButton);

        String today = PickerUtils.today();
        Knot knot = (Knot) app.getServices().repository.queryKnotPage("todo", 1, 20, "游泳").items.get(0);
        assertEquals("daily", knot.recurrence.type);
        assertEquals("#FF6B6BCC", knot.color);
        // 09:00 is stored as minutes from midnight: 9 × 60 = 540.
        assertEquals(540, (int) knot.startMinute);
        // Year place 50 put the date in last year.
        assertEquals((java.time.LocalDate.now().getYear() - 1) + "-05-20", knot.date);
        // A daily series begun last year has one occurrence on each of the 7 days from today to
        // today + 6.
        assertEquals(7, app.getServices().repository.queryOccurrenceViews(today, DateUtils.addDays(6, today), "UTC").size());

        // The week's first card on home (the series began last year): edit only this occurrence, and delete it.
        click("游泳");
        click("编辑");
        // The neutral button of the scope question is the one that limits the edit to this
        // occurrence.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        DraftEditorView edit = activity.knotForm.formScreen.attachmentPanel;
        ViewGroup body = (ViewGroup) edit.container.getParent();
        // The last child of the form body is the delete control; the dialog that follows is
        // confirmed with its positive button.
        press(body.getChildAt(body.getChildCount() - 1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Today − 6 to today + 6 spans 13 days of the daily series; 12 left means exactly one
        // occurrence in that range was removed.
        assertEquals(12, app.getServices().repository.queryOccurrenceViews(DateUtils.addDays(-6, today), DateUtils.addDays(6, today), "UTC").size());
        // After the delete the app is back on home.
        assertTrue(activity.home.isAttachedToWindow());
    }

    @Test
    public void homeCardOpensItsDetailSheetToSetProgressAndEdit() throws Exception {
        // Created through the store, which the home page does not observe, hence the explicit
        // refreshHome.
        Knot knot = app.getServices().todoStore.create(new JSONObject().put("type", "todo").put("title", "复盘")
                .put("date", PickerUtils.today()).put("start_time", "09:00").put("end_time", "10:00"));
        activity.refreshHome();
        settle();
        click("复盘");
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The sheet shows the date followed by the start and end times joined by an en dash.
        assertNotNull(find(sheet, TextView.class, PickerUtils.today() + " 09:00–10:00"));
        // Tapping the 50% chip writes the progress straight to the repository.
        click("50%");
        assertEquals(50.0, app.getServices().repository.getKnot(knot.uuid).progress, 0);
        click("编辑");
        // Edit opens the form on the same knot, not on a copy.
        assertEquals(knot.uuid, activity.knotForm.draft.uuid);
        assertEquals("复盘", find(activity.knotForm.formScreen.attachmentPanel, EditText.class, null).getText().toString());
    }

    @Test
    public void drawerCountsOpenTheTodoListThatPagesAndSearches() throws Exception {
        for (int i = 1; i <= 23; i++) {
            app.getServices().todoStore.create(new JSONObject().put("type", "todo").put("title", "读第 " + i + " 章").put("date", PickerUtils.today()));
        }
        app.getServices().todoStore.create(new JSONObject().put("type", "countdown").put("title", "考试").put("date", DateUtils.addDays(3, PickerUtils.today())));
        click("菜单");
        // The drawer entry shows the type and its count.
        click("待办，23项");
        // Choosing an entry closes the drawer before the list opens.
        assertNull(activity.popupPanel.openPanel);
        KnotListPresenter list = activity.dialogNavigator.activeDialog;
        // Scrolling far past the end is what loads the next page.
        list.view.getRecycler().scrollBy(0, 100000);
        settle();
        // Two pages of 20 hold all 23.
        assertEquals(2, list.snapshot.page);
        assertEquals(23, list.snapshot.items.size());

        // Titles containing the query: chapter 1 and chapters 10 to 19, that is 11.
        list.view.getSearch().setText("第 1");
        // Advances the main looper's clock by a second, so that delayed work posted after the text
        // change runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(11, list.snapshot.items.size());

        activity.onBackPressed();
        settle();
        click("菜单");
        click("倒计时，1项");
        KnotListPresenter countdowns = activity.dialogNavigator.activeDialog;
        // The countdown ticks each second (of the wall clock) while its list is shown.
        CountdownValue before = (CountdownValue) countdowns.snapshot.countdowns.values().iterator().next();
        // The countdown's seconds come from the wall clock, so real time must pass as well as
        // looper time.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CountdownValue after = (CountdownValue) countdowns.snapshot.countdowns.values().iterator().next();
        // At least one tick ran in between, so the seconds differ.
        assertNotEquals(before.seconds, after.seconds);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void formAttachesAPhotoPickedFromTheLibraryCroppedSquareAndKeepsItOnDisk() throws Exception {
        // 32x16 pixels: red on the left, blue on the right.
        byte[] image = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAAQCAIAAAD4YuoOAAAAIElEQVR42mP4z8BAEiJR+X+GUQtGLRi1YNSCUQuGggUAUKb+ELySDi8AAAAASUVORK5CYII=");
        // The image is written into the cache directory so the picker result can point to it by
        // file Uri.
        java.io.File picked = new java.io.File(app.getCacheDir(), "picked.png");
        java.nio.file.Files.write(picked.toPath(), image);
        click("新建");
        click("新建待办");
        DraftEditorView form = activity.knotForm.formScreen.attachmentPanel;
        find(form, EditText.class, null).setText("带照片");
        click("加入照片、视频或录音");
        click("从相册选择");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The library pick is answered with RESULT_OK and the file's Uri.
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
        // The copy is made on the network executor.
        for (int i = 0; i < 30; i++, Thread.sleep(100)) settle();
        // The attachment thumbnail is described by the picked file's name.
        click("查看图片 picked.png");
        click("编辑图片");
        click("旋转图片");
        click("裁剪比例 1:1");
        click("保存图片编辑");
        // The edited image is written in the background, so the test waits again before saving the
        // form.
        for (int i = 0; i < 30; i++, Thread.sleep(100)) settle();
        press(form.saveButton);
        Knot knot = (Knot) app.getServices().repository.queryKnotPage("todo", 1, 20, "带照片").items.get(0);
        app.timetable.KnotAttachment attachment = app.getServices().repository.getKnot(knot.uuid).attachments.get(0);
        assertEquals("image", attachment.kind);
        // The stored relative path is resolved to a file through AttachmentStore and decoded from
        // disk.
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(new app.attachment.AttachmentStore(app).resolveFile(attachment.relativePath).getPath());
        // Square, from the 1:1 crop.
        assertEquals(saved.getWidth(), saved.getHeight());
        // Turned a quarter: the left and right halves became top and bottom.
        assertNotEquals(android.graphics.Color.red(saved.getPixel(0, 0)) > 128, android.graphics.Color.red(saved.getPixel(0, saved.getHeight() - 1)) > 128);
    }
}
