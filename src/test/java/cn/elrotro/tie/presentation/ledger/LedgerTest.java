package cn.elrotro.tie.presentation.ledger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import api.ApiClient;
import app.ledger.task.LedgerActionTask;
import cn.elrotro.tie.BackendTest;
import cn.elrotro.tie.Screens;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The ledger opened from the drawer against the backend stand-in: its buttons, the members dialog
 * (a person added, an invite shared), a cover from the gallery, entries, a void, summary and settlement.
 */
@RunWith(RobolectricTestRunner.class)
public class LedgerTest extends BackendTest {

    @Test
    public void ledgerFromTheDrawer() throws Exception {
        Screens screens = new Screens();
        screens.register("alice");
        screens.press("菜单");
        screens.press("账本");
        LedgerActivity ledger = Robolectric.buildActivity(LedgerActivity.class, shadowOf(screens.activity).getNextStartedActivity()).setup().get();
        settle(ledger);
        assertEquals("日常账本", ledger.book.getString("name"));

        press(ledger, "记一笔");
        assertEquals("保存", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog().dismiss();

        // 更多 → 成员: the owner's last row adds a person, the person's row shares an invite.
        choose(ledger, "成员", 1);
        field(dialog().getWindow().getDecorView()).setText("小林");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(ledger);
        assertEquals("小林", ledger.recurringRules.get(1).getString("label"));
        choose(ledger, "成员", 1);
        Intent share = shadowOf(ledger).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#"));

        // 更多 → 账本封面 → 从相册选择: the picked image becomes the book's cover.
        File picked = new File(ledger.getCacheDir(), "cover.png");
        Files.write(picked.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        choose(ledger, "账本封面", 0);
        shadowOf(ledger).receiveResult(shadowOf(ledger).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked file is read off the main thread, then the upload and the reload run.
        for (int i = 0; i < 40 && !"photo".equals(ledger.cover.mode); i++, Thread.sleep(50)) settle(ledger);
        assertEquals("photo", ledger.cover.mode);
        assertNotNull(ledger.cover.image);

        String me = ledger.book.getString("self_id"), other = ledger.recurringRules.get(1).getString("id");
        ApiClient api = new ApiClient(ledger);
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

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The first text field of a view tree. */
    private static EditText field(View view) {
        List<EditText> fields = new java.util.ArrayList<>();
        Screens.collect(view, fields);
        return fields.get(0);
    }

    /** Presses a button of the ledger's screen. */
    private static void press(LedgerActivity ledger, String label) throws InterruptedException {
        View button = Screens.find(ledger.host, label);
        button.performClick();
        settle(ledger);
    }

    /** 更多, then an item of the book's menu, then row of the list it opens. */
    private static void choose(LedgerActivity ledger, String item, int row) throws InterruptedException {
        press(ledger, "更多");
        ShadowAlertDialog menu = shadowOf(dialog());
        menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf(item));
        settle(ledger);
        shadowOf(dialog()).clickOnItem(row);
        settle(ledger);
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
