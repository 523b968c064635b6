package cn.elrotro.tie.presentation.ledger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import api.ApiClient;
import app.audio.DecodeTask;
import app.ledger.task.LedgerActionTask;
import app.ledger.task.PersonOrInviteAction;
import app.picker2.ActionInboxSync;
import cn.elrotro.tie.MainApplication;
import cn.elrotro.tie.Screens;
import standin.backend.BackendStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ledger against the backend stand-in: a book created, an entry saved and voided, summary and settlement read back. */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest {
    private static BackendStandIn backend;

    /** Before the application is made: it reads tie.api.base once. */
    @BeforeClass
    public static void setUp() throws Exception {
        backend = Screens.startBackend();
    }

    @AfterClass
    public static void tearDown() {
        Screens.stopBackend(backend);
    }

    @Test
    public void bookEntryVoidSummaryAndSettlement() throws Exception {
        ActionInboxSync services = ((MainApplication) RuntimeEnvironment.getApplication()).getServices();
        JSONObject session = (JSONObject) services.primaryRunner.request("/api/v2/auth/register", "POST",
                new JSONObject().put("username", "alice").put("password", "secret1"), null);
        services.prefs.save(services.prefs.snapshot().put("token", session.getString("token")).put("id", session.getLong("id")));
        LedgerActivity ledger = Robolectric.buildActivity(LedgerActivity.class).setup().get();
        settle(ledger);
        ApiClient api = new ApiClient(ledger);

        EditText name = new EditText(ledger);
        name.setText("旅行");
        new DecodeTask(name, "新建账本", ledger, api, 2).invoke();
        settle(ledger);
        assertEquals("旅行", ledger.book.getString("name"));

        EditText friend = new EditText(ledger);
        friend.setText("小林");
        new PersonOrInviteAction(api, ledger, friend).call();
        settle(ledger);
        String me = ledger.book.getString("self_id"), other = ledger.recurringRules.get(1).getString("id");
        JSONObject entry = new JSONObject().put("kind", "expense").put("day", ledger.month.atDay(1).toString()).put("amount", 9000)
                .put("category", "餐饮").put("payer_id", me).put("split_between", new org.json.JSONArray().put(me).put(other));
        ApiClient.request(api, ledger.booksPath() + "/entries", "POST", entry, null, null, 24);
        settle(ledger);
        ApiClient.request(api, ledger.booksPath() + "/entries", "POST", new JSONObject(entry.toString()).put("amount", 3000), null, null, 24);
        settle(ledger);
        JSONObject second = ledger.entries.get(0);
        assertEquals(12000, ledger.summary.getLong("expense"));

        ApiClient.request(api, ledger.booksPath() + "/entries/" + second.getString("id") + "/void", "POST",
                new JSONObject().put("revision", second.getLong("revision")), null, null, 24);
        settle(ledger);
        assertEquals(9000, ledger.summary.getLong("expense"));

        List<JSONObject> suggested = (List<JSONObject>) new LedgerActionTask(ledger, 13).invoke();
        assertEquals(1, suggested.size());
        assertEquals(other, suggested.get(0).getString("sender"));
        assertEquals(me, suggested.get(0).getString("recipient"));
        assertEquals(4500, suggested.get(0).getLong("amount"));
    }

    /** Runs the main looper until the screen's background call is back. */
    private static void settle(LedgerActivity ledger) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!ledger.loading) return;
            Thread.sleep(25);
        }
    }
}
