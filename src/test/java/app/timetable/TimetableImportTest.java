/*
 * Drives the timetable import screen under Robolectric: each test writes a share as JSON into the
 * app's cache directory, opens the screen, answers its file-pick request with that file's Uri and
 * waits for the screen to settle before asserting. The share builder reads its data section back
 * with JsonScanner, writes it with CanonicalJsonWriter and puts the SHA-256 hex of that text into
 * the share's integrity block. A tampered share is made by editing the data only after the hash is
 * taken. One test covers preview, save and a refused second import of the same share; the other
 * covers a share whose hash no longer matches.
 */
package app.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.sync.TimetableRepository;
import codec.CanonicalJsonWriter;
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;
import parser.JsonScanner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A timetable share file picked on the import screen, previewed and saved as knots; a share whose hash does not match is refused. */
@RunWith(RobolectricTestRunner.class)
public class TimetableImportTest {
    @Test
    public void sharePickedPreviewedAndSavedAsKnots() throws Exception {
        // The file arrives while the screen is marked busy; the preview assertion below shows such
        // a result is still handled and not dropped.
        TimetableImportActivity screen = pick(share(false), true);
        // Two weeks of Monday's course, the second week moved to Wednesday by an override.
        assertTrue(screen.previewView.getText().toString().startsWith("高二(3)班\n2026-09-07 — 2026-09-16 · 2项"));
        // The save button is shown for a share that passed its check; the tampered test expects it
        // GONE instead.
        assertEquals(View.VISIBLE, screen.saveButton.getVisibility());
        screen.saveButton.performClick();
        // settle returns only once the screen is no longer busy, so the save's background work has
        // come back before isFinishing is read.
        settle(screen);
        assertTrue(screen.isFinishing());
        TimetableRepository repository = screen.viewModel.repository;
        // The batch id is read from the first parsed item's extra; the share's course runs in
        // weeks 1 and 2, so the batch holds 2 knots.
        assertEquals(2, repository.getKnotsByTimetableBatch(screen.parsed.items.get(0).extra.getString("timetableBatchId")).size());
        // The same share cannot be imported twice.
        assertThrows(IllegalArgumentException.class, () -> repository.importTimetable(TimetableShareKt.parseTimetableShare(share(false), "", null)));
    }

    @Test
    public void tamperedShareRefused() throws Exception {
        // Picked without the busy flag, so nothing but the hash mismatch can stop the preview.
        TimetableImportActivity screen = pick(share(true), false);
        assertTrue(screen.errorView.getText().toString().contains("校验失败"));
        assertEquals(View.GONE, screen.saveButton.getVisibility());
    }

    /** Opens the import screen and picks the share as its file; busy picks it while a code read is still running. */
    private static TimetableImportActivity pick(JSONObject share, boolean busy) throws Exception {
        // The share goes into the app's own cache directory so that a file Uri to it can be handed
        // back as the picker's result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "share.json");
        Files.writeString(file.toPath(), share.toString());
        // setup() runs the activity through create, start and resume before the first settle.
        TimetableImportActivity screen = Robolectric.buildActivity(TimetableImportActivity.class).setup().get();
        settle(screen);
        ArrayList<View> found = new ArrayList<>();
        // The pick button is found by its label text anywhere under bodyLayout; the first match is
        // taken.
        screen.bodyLayout.findViewsWithText(found, "选择课表文件", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The click started an activity for result; its intent is kept so that the result below is
        // addressed to that same request.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (busy) screen.setBusy(true); // the file button stays enabled while a code is read
        // RESULT_OK with the file Uri as data, as a document picker would answer.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(screen);
        return screen;
    }

    /** Runs the main looper until the screen is built and its background work is back. */
    private static void settle(TimetableImportActivity screen) throws Exception {
        // At most 200 rounds with a 25 ms sleep each, about five seconds; after that it returns
        // without failing, so a stuck screen shows up as a failed assertion rather than a hang.
        for (int i = 0; i < 200; i++) {
            // Blocks until a no-op submitted to the data executor has run, then idles the main
            // looper so that callbacks posted by that work are delivered.
            screen.getAppInstance().dataExecutor.submit(() -> null).get();
            shadowOf(Looper.getMainLooper()).idle();
            // saveButton is null until the screen has built its views, and busy stays set while
            // background work is out.
            if (screen.saveButton != null && !screen.busy) return;
            Thread.sleep(25);
        }
    }

    /** A share of one timetable; tampered changes the data after its hash was taken. */
    private static JSONObject share(boolean tampered) throws Exception {
        // One timetable of two weeks, one period profile with periods 1 and 2, one Monday course
        // over periods 1 to 2 in weeks 1 and 2, and one override moving week 2's Monday to day 3.
        JSONObject data = new JSONObject()
                .put("timetables", new JSONArray().put(new JSONObject().put("id", "t1").put("name", "高二(3)班").put("start_date", "2026-09-07")
                        .put("first_day_of_week", 1).put("week_count", 2).put("timezone", "Asia/Shanghai").put("period_profile_id", "p1")))
                .put("period_profiles", new JSONArray().put(new JSONObject().put("id", "p1").put("periods", new JSONArray()
                        .put(new JSONObject().put("period_no", 1).put("start_time", "08:00").put("end_time", "08:45"))
                        .put(new JSONObject().put("period_no", 2).put("start_time", "08:55").put("end_time", "09:40")))))
                .put("course_series", new JSONArray().put(new JSONObject().put("id", "c1").put("timetable_id", "t1").put("title", "数学")
                        .put("teacher", "王老师").put("location", "301").put("day_of_week", 1).put("start_period", 1).put("end_period", 2)
                        .put("weeks", new JSONArray().put(1).put(2)).put("color_argb", "#FF3366CC")))
                .put("course_overrides", new JSONArray().put(new JSONObject().put("id", "o1").put("course_series_id", "c1")
                        .put("original_week_no", 2).put("original_day_of_week", 1).put("is_cancelled", false).put("new_day_of_week", 3)));
        // The hash is taken over the canonical rewrite of this text, not over the text itself, so
        // key order in the JSONObject output does not matter.
        String payload = data.toString();
        JsonScanner scanner = new JsonScanner();
        scanner.source = payload;
        scanner.length = payload.length();
        // expect consumes the opening brace; readObject then reads the rest of the object.
        scanner.expect('{');
        CanonicalJsonWriter writer = new CanonicalJsonWriter(7);
        // The writer appends to buffer, so the buffer has to be set before writeValue runs.
        writer.buffer = new StringBuilder();
        writer.writeValue(scanner.readObject());
        StringBuilder hash = new StringBuilder();
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
        // hash.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(writer.buffer.toString().getBytes("UTF-8"))) hash.append(String.format("%02x", b));
        // The title changes after hashing, so the stored hash describes the original data and no
        // longer matches what is sent.
        if (tampered) data.getJSONArray("course_series").getJSONObject(0).put("title", "语文");
        // The envelope holds the schema version, kind, scope, the data and the integrity block
        // with the hash.
        return new JSONObject().put("schema_version", "2.0").put("kind", "timetable_share").put("scope", new JSONObject().put("mode", "selected_timetables"))
                .put("data", data).put("integrity", new JSONObject().put("payload_sha256", hash.toString()));
    }
}
