/*
 * When run, either closes the activity's dialog or turns the entry form's fields into a JSON body
 * and sends it to the books endpoint. The body always has kind, day, amount, category, note,
 * merchant, place and payer_id. With more than one payer it also carries either a split_between id
 * list or per-person allocations, and recurrence fields depend on whether an existing entry is
 * being edited. A new entry is POSTed to booksPath, while an edit is PUT to booksPath plus a
 * suffix taken from the existing entry and carries its revision. Bad input is thrown as
 * IllegalArgumentException, and every throwable leaves call unchanged.
 */
package app.ledger.task;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiClient;
import app.function.Clock;
import app.collect.CollectionUtils;
import app.core.MemberRow;
import app.core.Pair2;
import kotlin.Unit;
import app.format.MessageFormatter;
import strings.StringFormatter;
import task.LedgerTask0;
import app.util.DateHolder;

public final class ExpenseSaveAction implements Clock {
    public final LedgerActivity activity;
    public final EditText amountInput;
    public final Spinner kindSpinner;
    public final DateHolder date;
    public final EditText categoryInput;
    public final EditText noteInput;
    public final EditText merchantInput;
    public final EditText placeInput;
    /**
     * JSON objects in the same order as payerSpinner's items, so the selected position indexes
     * straight into this list; its size also decides whether split data is sent.
     */
    public final List payers;
    public final Spinner payerSpinner;
    /**
     * MemberRow entries whose first is a person id, second a CheckBox and third an EditText
     * holding that person's amount.
     */
    public final ArrayList splitRows;
    public final Spinner splitModeSpinner;
    public final Spinner recurrenceSpinner;
    /**
     * Entry being edited, or null when creating; it selects POST or PUT, adds revision and changes
     * how the recurrence spinner position is read.
     */
    public final JSONObject existing;
    /**
     * Only read when existing is non-null.
     */
    public final boolean repeating;
    /**
     * Values sent as recurrence. For a new entry, spinner position p maps to index p - 1; when
     * editing a repeating entry, the position is the index itself.
     */
    public final List recurrenceOptions;
    public final String originalRecurrence;
    public final ApiClient api;
    /**
     * When false, call only dismisses the activity's dialog and sends nothing.
     */
    public final boolean submit;
    public final String booksPath;

    public ExpenseSaveAction(boolean z, LedgerActivity ledgerActivity, EditText editText, Spinner spinner, DateHolder dateHolder, EditText editText2, EditText editText3, EditText editText4, EditText editText5, List list, Spinner spinner2, ArrayList arrayList, Spinner spinner3, Spinner spinner4, JSONObject jSONObject, boolean z2, List list2, String str, ApiClient apiClient, String str2) {
        this.submit = z;
        this.activity = ledgerActivity;
        this.amountInput = editText;
        this.kindSpinner = spinner;
        this.date = dateHolder;
        this.categoryInput = editText2;
        this.noteInput = editText3;
        this.merchantInput = editText4;
        this.placeInput = editText5;
        this.payers = list;
        this.payerSpinner = spinner2;
        this.splitRows = arrayList;
        this.splitModeSpinner = spinner3;
        this.recurrenceSpinner = spinner4;
        this.existing = jSONObject;
        this.repeating = z2;
        this.recurrenceOptions = list2;
        this.originalRecurrence = str;
        this.api = apiClient;
        this.booksPath = str2;
    }

    @Override
    public final Object call() {
        try {
            if (!this.submit) {
                Dialog dialog = this.activity.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else {
                // Zero or a negative amount is rejected here, before the body is built or any
                // request is made.
                long parseAmount = LedgerTask0.parseLong(this.amountInput.getText().toString());
                if (parseAmount <= 0) {
                    throw new IllegalArgumentException("金额必须大于零");
                }
                // Kind position 0 maps to "expense" and any other to "income"; day is the held
                // LocalDate in ISO yyyy-MM-dd form; the payer is the object at the payer spinner's
                // selected position.
                JSONObject buildJsonObject = LedgerTask0.buildJsonObject(new Pair2[] {
                    new Pair2("kind", this.kindSpinner.getSelectedItemPosition() == 0 ? "expense" : "income"),
                    new Pair2("day", ((LocalDate) this.date.value).toString()),
                    new Pair2("amount", parseAmount),
                    new Pair2("category", this.categoryInput.getText().toString()),
                    new Pair2("note", this.noteInput.getText().toString()),
                    new Pair2("merchant", this.merchantInput.getText().toString()),
                    new Pair2("place", this.placeInput.getText().toString()),
                    new Pair2("payer_id", ((JSONObject) this.payers.get(this.payerSpinner.getSelectedItemPosition())).getString(""))
                });
                // With one payer or none, neither split_between nor allocations is added.
                if (this.payers.size() > 1) {
                    List selectedSplitRows = new ArrayList<>();
                    Iterator rowIterator = this.splitRows.iterator();
                    while (rowIterator.hasNext()) {
                        Object row = rowIterator.next();
                        // Only checked rows take part; if none is checked the save fails before
                        // any request.
                        if (((CheckBox) ((MemberRow) row).second).isChecked()) {
                            selectedSplitRows.add(row);
                        }
                    }
                    if (selectedSplitRows.isEmpty()) {
                        throw new IllegalArgumentException("请选择分摊人");
                    }
                    // Split mode position 0 sends only the selected person ids. Any other position
                    // sends one object per selected person, with the amount parsed from that row's
                    // EditText.
                    if (this.splitModeSpinner.getSelectedItemPosition() == 0) {
                        List mutableList = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(selectedSplitRows));
                        Iterator it = selectedSplitRows.iterator();
                        while (it.hasNext()) {
                            mutableList.add((String) ((MemberRow) it.next()).first);
                        }
                        buildJsonObject.put("split_between", new JSONArray((Collection) mutableList));
                    } else {
                        List mutableList2 = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(selectedSplitRows));
                        Iterator it2 = selectedSplitRows.iterator();
                        while (it2.hasNext()) {
                            MemberRow memberRow = (MemberRow) it2.next();
                            mutableList2.add(LedgerTask0.buildJsonObject(new Pair2[] {new Pair2("person_id", memberRow.first), new Pair2("amount", LedgerTask0.parseLong(((EditText) memberRow.third).getText().toString()))}));
                        }
                        buildJsonObject.put("allocations", new JSONArray((Collection) mutableList2));
                    }
                }
                Spinner spinner = this.recurrenceSpinner;
                // A missing recurrence spinner counts as position 0.
                int selectedItemPosition = spinner != null ? spinner.getSelectedItemPosition() : 0;
                JSONObject jSONObject = this.existing;
                List list = this.recurrenceOptions;
                if (jSONObject == null) {
                    // For a new entry, position 0 adds no recurrence; position 2, for example,
                    // sends recurrenceOptions[1].
                    if (selectedItemPosition > 0) {
                        buildJsonObject.put("recurrence", list.get(selectedItemPosition - 1));
                    }
                } else {
                    // Edits carry the existing entry's revision; getInt throws if the field is
                    // absent.
                    buildJsonObject.put("revision", jSONObject.getInt("revision"));
                    // For a repeating entry, position p sends recurrenceOptions[p]. A
                    // non-repeating entry with an original recurrence at position 1 sends
                    // stop_repeating true instead, and otherwise nothing is added.
                    if (this.repeating) {
                        buildJsonObject.put("recurrence", list.get(selectedItemPosition));
                    } else if (this.originalRecurrence != null && selectedItemPosition == 1) {
                        buildJsonObject.put("stop_repeating", true);
                    }
                }
                // Only edits get a suffix; a new entry gets "", so its URL is booksPath itself.
                String format = jSONObject != null ? MessageFormatter.format("", jSONObject.getString("")) : null;
                if (format == null) {
                    format = "";
                }
                ApiClient.request(this.api, StringFormatter.concatStrings(this.booksPath, format), jSONObject == null ? "POST" : "PUT", buildJsonObject, null, null, 24);
            }
            // Both the dismiss branch and the submit branch return Unit.
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable leave without being declared; the
        // RuntimeException return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
