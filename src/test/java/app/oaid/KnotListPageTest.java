package app.oaid;

import static org.junit.Assert.assertEquals;


import app.sync.TimetableRepository;
import cn.elrotro.tie.MainApplication;
import app.timetable.KnotListResult;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The todo list's pages of 20 and its search, as the list loaders read them. */
@RunWith(RobolectricTestRunner.class)
public class KnotListPageTest {
    @Test
    public void pagesOfTwentyAndSearch() throws Exception {
        TimetableRepository repository = ((MainApplication) RuntimeEnvironment.getApplication()).getServices().repository;
        OaidHolder store = ((MainApplication) RuntimeEnvironment.getApplication()).getServices().todoStore;
        for (int i = 1; i <= 23; i++) {
            store.create(new JSONObject().put("type", "todo").put("title", "Read chapter " + i).put("date", "2026-03-" + (10 + i % 9)));
        }
        store.create(new JSONObject().put("type", "todo").put("title", "Buy milk").put("date", "2026-03-10"));
        store.create(new JSONObject().put("type", "note").put("title", "Read later").put("date", "2026-03-10"));
        store.create(new JSONObject().put("type", "todo").put("title", "Read done").put("date", "2026-03-10").put("is_completed", 1));

        KnotListResult first = repository.queryKnotPage("todo", 1, 20, null);
        KnotListResult second = repository.queryKnotPage("todo", 2, 20, null);
        assertEquals(24, first.total);
        assertEquals(20, first.items.size());
        assertEquals(4, second.items.size());

        KnotListResult found = repository.queryKnotPage("todo", 1, 20, "chapter 1");
        // chapter 1 and 10 to 19.
        assertEquals(11, found.total);
        assertEquals(0, repository.queryKnotPage("todo", 1, 20, "milk ").total);
    }
}
