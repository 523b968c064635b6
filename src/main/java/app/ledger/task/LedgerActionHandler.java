/*
 * Routes the results of ledger loading and book actions back into the activity, selected by the
 * action code given at construction. Action 0 copies a loaded Snapshot into the activity's fields
 * and redraws. Actions 1, 3 and 7 open a book by id; 5 shares an invite token through the system
 * chooser; 8 shows a load failure in a toast. Actions 2, 4, 6 and any other code reload the
 * activity.
 */
package app.ledger.task;

import android.content.Intent;
import android.widget.Toast;

import app.collect.CollectionsKt;
import kotlin.Unit;
import app.function.Callback;
import app.internal.CompatHelper;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LedgerActionHandler implements Callback {
    public final int action;
    public final LedgerActivity activity;

    public LedgerActionHandler(LedgerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            int action = this.action;
            Unit unit = Unit.INSTANCE;
            LedgerActivity activity = this.activity;
            switch (action) {
                case 0: {
                    Snapshot snapshot = (Snapshot) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    JSONObject page = snapshot.page;
                    ArrayList days = snapshot.days;
                    activity.dailyTotals = days;
                    // The first day in the list becomes the selected date, or null when the list
                    // is empty.
                    DailyExpense firstDay = (DailyExpense) CollectionsKt.firstOrNull(days);
                    activity.selectedDate = firstDay != null ? firstDay.day : null;
                    activity.books = snapshot.books;
                    activity.cover = snapshot.cover;
                    activity.book = snapshot.book;
                    activity.recurringRules = snapshot.people;
                    activity.summary = snapshot.totals;
                    // Entries and the has_more flag come from the page object; getJSONArray and
                    // getBoolean throw when a key is missing. renderLedger runs only after every
                    // field is assigned.
                    JSONArray jsonArray = page.getJSONArray("entries");
                    activity.entries = CompatHelper.toObjectList(jsonArray);
                    activity.hasMoreEntries = page.getBoolean("has_more");
                    activity.renderLedger();
                    return unit;
                }
                case 1: {
                    // The value is a position in books, and the book at that position supplies the
                    // id; a position outside the list throws.
                    int index = (Integer) value;
                    String string = ((JSONObject) ((List) activity.books).get(index)).getString("id");
                    activity.loadBook(string);
                    return unit;
                }
                case 2:
                    LedgerActivity.reload(activity);
                    return unit;
                case 3: {
                    JSONObject object = (JSONObject) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    String string = object.getString("id");
                    activity.loadBook(string);
                    return unit;
                }
                case 4:
                    LedgerActivity.reload(activity);
                    return unit;
                case 5: {
                    JSONObject object = (JSONObject) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    // Builds a plain-text send intent with the invite token appended as a fragment
                    // to a fixed page address, and wraps it in a chooser.
                    activity.startActivity(Intent.createChooser(new Intent("android.intent.action.SEND")
                                                                    .setType("text/plain")
                                                                    .putExtra("android.intent.extra.TEXT",
                                                                              "https://invite.example/ledger-invite.html#" + object.getString("token")),
                                                          "\u5206\u4eab\u9080\u8bf7"));
                    return unit;
                }
                case 6:
                    LedgerActivity.reload(activity);
                    return unit;
                case 7: {
                    final JSONObject object = (JSONObject) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    String string = object.getString("id");
                    activity.loadBook(string);
                    return unit;
                }
                case 8: {
                    Throwable error = (Throwable) value;
                    int defaultValue = LedgerActivity.DEFAULT_VALUE;
                    String message = error.getMessage();
                    // A throwable without a message falls back to a fixed failure text.
                    String text = message == null ? "\u8d26\u672c\u52a0\u8f7d\u5931\u8d25" : message;
                    Toast.makeText(activity, text, 1).show();
                    return unit;
                }
                // Unknown codes behave like 2, 4 and 6 and reload.
                default:
                    LedgerActivity.reload(activity);
                    return unit;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
