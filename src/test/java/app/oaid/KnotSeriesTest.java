package app.oaid;

import static org.junit.Assert.assertEquals;


import app.sync.TimetableRepository;
import cn.elrotro.tie.MainApplication;
import app.timetable.Knot;
import app.timetable.KnotOccurrenceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A repeating knot through the knot store the editors write to: its week, one occurrence edited, this and following split off. */
@RunWith(RobolectricTestRunner.class)
public class KnotSeriesTest {
    /**
     * Read side: occurrence queries and raw knot lookups.
     */
    private TimetableRepository repository;
    /**
     * Write side, the same store the editors use.
     */
    private OaidHolder store;
    /**
     * The series created in setUp, so every test starts from the same knot.
     */
    private Knot series;

    @Before
    public void setUp() throws Exception {
        repository = ((MainApplication) RuntimeEnvironment.getApplication()).getServices().repository;
        store = ((MainApplication) RuntimeEnvironment.getApplication()).getServices().todoStore;
        // Mondays and Wednesdays from Monday 2 March 2026, 09:00 to 10:00.
        series = store.create(new JSONObject().put("type", "todo").put("title", "Swim").put("date", "2026-03-02")
                .put("start_time", "09:00").put("end_time", "10:00")
                .put("recurrence_rule", new JSONObject().put("type", "weekly").put("days", new JSONArray().put(1).put(3))));
    }

    /** "date title start" of each occurrence in the week from Monday. */
    private List<String> week(String monday) {
        List<String> shown = new ArrayList<>();
        // Queries from the Monday through six days later, so a week spans Monday to Sunday.
        for (KnotOccurrenceView view : repository.queryOccurrenceViews(monday, app.timetable.DateUtils.addDays(6, monday), "UTC")) {
            shown.add(view.occurrence.localDate + " " + view.knot.title + " " + view.occurrence.startMinute);
        }
        return shown;
    }

    @Test
    public void repeatingKnotFallsOnItsDaysOfTheWeek() {
        assertEquals(List.of("2026-03-09 Swim 540", "2026-03-11 Swim 540"), week("2026-03-09"));
        // The week before the series starts on 2 March has no occurrences.
        assertEquals(List.of(), week("2026-02-23"));
    }

    @Test
    public void oneOccurrenceEditedLeavesTheOthers() throws Exception {
        // Moves only the 11 March occurrence to the 12th at 18:00 under a new title, which shows
        // as 1080, or 18 × 60.
        store.updateOccurrence(series.uuid, "2026-03-11T09:00", new JSONObject().put("title", "Swim late").put("date", "2026-03-12").put("start_time", "18:00"),
                Collections.emptySet());
        assertEquals(List.of("2026-03-09 Swim 540", "2026-03-12 Swim late 1080"), week("2026-03-09"));
        // Later weeks keep the series' own title and time.
        assertEquals(List.of("2026-03-16 Swim 540", "2026-03-18 Swim 540"), week("2026-03-16"));
    }

    @Test
    public void thisAndFollowingSplitsTheSeries() throws Exception {
        Knot following = (Knot) store.updateFollowing(series.uuid, "2026-03-16T09:00", new JSONObject().put("title", "Run"), Collections.emptySet());
        assertEquals(List.of("2026-03-09 Swim 540", "2026-03-11 Swim 540"), week("2026-03-09"));
        assertEquals(List.of("2026-03-16 Run 540", "2026-03-18 Run 540"), week("2026-03-16"));
        // Splitting at 16 March ends the original series the day before, on 15 March.
        assertEquals("2026-03-15", repository.getKnot(series.uuid).recurrence.until);
        // The new series points back to the original through seriesParentUuid.
        assertEquals(series.uuid, following.seriesParentUuid);
    }

    @Test
    public void deletingThisAndFollowingEndsTheSeries() {
        // Deleting from 11 March keeps only the 9 March occurrence and nothing after it.
        store.deleteFollowing(series.uuid, "2026-03-11T09:00");
        assertEquals(List.of("2026-03-09 Swim 540"), week("2026-03-09"));
        assertEquals(List.of(), week("2026-03-16"));
    }

    @Test
    public void knotSavedAgainAfterItsDeletionIsBack() {
        // Its row stays soft-deleted under the same uuid, as when a draft is saved after sync deleted the knot.
        repository.deleteKnot(series.uuid);
        assertEquals(List.of(), week("2026-03-09"));
        // Saving the same Knot object under its old uuid must bring all its occurrences back.
        repository.saveKnot(series);
        assertEquals(List.of("2026-03-09 Swim 540", "2026-03-11 Swim 540"), week("2026-03-09"));
    }
}
