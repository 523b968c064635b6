/*
 * Fills a dialog layout with the form for a new entry, an existing entry or a recurring rule, and
 * returns the action that later saves it. When an entry JSON is given, each widget is prefilled
 * from it; otherwise defaults apply, such as today's date and the self member as payer. The
 * widgets, the date holder, the member rows and the recurrence lists are all handed to
 * ExpenseSaveAction, which reads them when the user saves. When editable is false, no delete
 * button is added and setEnabledRecursive is run over the finished layout.
 */
package app.ledger.task;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import api.ApiClient;
import app.audio.ValueFactory;
import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.EmptyMap;
import app.collect.Lists;
import app.collect.MapsKt;
import app.companion.MultiClickListener;
import app.core.MemberRow;
import app.function.Callback;
import app.internal.CompatHelper;
import app.main.ThunkSupplier;
import app.picker.PickerUtils;
import app.util.DateField;
import app.util.DateHolder;
import app.util.Intrinsics;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EntryFormBuilder implements Callback {
    public final LedgerActivity activity;
    public final JSONObject entry;
    public final boolean recurring;
    public final String recurrence;
    public final List members;
    public final boolean editable;
    public final JSONObject selfMember;
    public final ApiClient onSave;
    public final String bookId;

    public EntryFormBuilder(
            LedgerActivity activity,
            JSONObject entry,
            boolean recurring,
            String recurrence,
            List members,
            boolean editable,
            JSONObject selfMember,
            ApiClient onSave,
            String bookId) {
        this.activity = activity;
        this.entry = entry;
        this.recurring = recurring;
        this.recurrence = recurrence;
        this.members = members;
        this.editable = editable;
        this.selfMember = selfMember;
        this.onSave = onSave;
        this.bookId = bookId;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            // The value passed in is the layout that receives every field; the returned
            // ExpenseSaveAction is the result.
            LinearLayout layout = (LinearLayout) value;
            int defaultValue = LedgerActivity.DEFAULT_VALUE;
            LedgerActivity activity = this.activity;
            List<String> kinds = Lists.listOf(new String[]{"\u652f\u51fa", "\u6536\u5165"});
            JSONObject entry = this.entry;
            // Only a kind of "income" selects position 1. A missing entry or any other kind
            // selects position 0.
            int kindIndex = Intrinsics.areEqual(entry != null ? entry.optString("kind") : null, "income") ? 1 : 0;
            final Spinner kindSpinner = activity.createSpinner(layout, "\u6536\u652f", kinds, kindIndex);
            // The stored amount is a long that formatCents turns into display text; a new entry
            // starts with an empty field.
            final EditText amountField = activity.createEditText(layout, "\u91d1\u989d\uff08\u5143\uff09", entry != null ? CompatHelper.formatCents(entry.getLong("amount")) : "", true);
            amountField.setTextSize(32.0F);
            String category;
            // optString does not return null, so this default category is used only when there is
            // no entry.
            if (entry == null || (category = entry.optString("category")) == null) {
                category = "\u9910\u996e";
            }
            final EditText categoryInput = LedgerActivity.createInputField(activity, layout, "\u5206\u7c7b", category, 8);
            LinearLayout categoryGrid = activity.createColumn();
            // addView at the input's index inserts the grid there and shifts the category input
            // down one slot, so the grid sits just above it.
            layout.addView(categoryGrid, layout.indexOfChild(categoryInput));
            final DateField kindHolder = new DateField();
            // The assignment stores the current kind position in kindHolder before rendering, so
            // the grid is rendered with true only when position 1 is selected. ModeSpinnerListener
            // receives the same holder, grid and input for later changes.
            LedgerActivity.renderCategoryGrid(categoryGrid, activity, categoryInput, (kindHolder.value = kindSpinner.getSelectedItemPosition()) == 1);
            kindSpinner.setOnItemSelectedListener(new ModeSpinnerListener(kindHolder, categoryInput, categoryGrid, activity));
            boolean recurring = this.recurring;
            String dateText;
            // A recurring rule shows next_due when it is set, otherwise anchor_day. The heading
            // added above the date button changes to match.
            if (recurring) {
                boolean anchorOnly = entry.isNull("next_due");
                layout.addView(LedgerActivity.createText(activity, !anchorOnly ? "\u4e0b\u6b21\u8bb0\u8d26\u65e5" : "\u5468\u671f\u8d77\u7b97\u65e5", 14, 4));
                dateText = entry.getString(anchorOnly ? "anchor_day" : "next_due");
            } else if (entry != null) {
                dateText = entry.getString("day");
            } else {
                dateText = null;
            }
            DateHolder dateHolder = new DateHolder();
            LocalDate day;
            // With no stored date, as for a new entry, the form starts on today's date.
            if (dateText == null || (day = LocalDate.parse(dateText)) == null) {
                day = LocalDate.now();
            }
            // dateHolder carries the chosen day to the save action; the date button's click
            // listener gets the same holder, so a pick made there is what gets saved.
            dateHolder.value = day;
            String dayText = day.toString();
            View dayButton = activity.createButton(dayText, new ValueFactory(13));
            layout.addView(dayButton);
            dayButton.setOnClickListener(new MultiClickListener(activity, dateHolder, dayButton, 5));
            String entryRecurrence;
            // Only weekly, monthly or yearly count as a recurrence; any other value leaves
            // entryRecurrence null.
            if (entry == null || (entryRecurrence = entry.optString("recurrence")) == null || !Lists.listOf(new String[]{"weekly", "monthly", "yearly"}).contains(entryRecurrence)) {
                entryRecurrence = null;
            }
            List<String> recurrenceValues = Lists.listOf(new String[]{"weekly", "monthly", "yearly"});
            List<String> recurrenceLabels = Lists.listOf(new String[]{"\u6bcf\u5468", "\u6bcf\u6708", "\u6bcf\u5e74"});
            Spinner recurrenceSpinner;
            // Four cases. A recurring rule chooses among the three periods. A new entry gets an
            // extra first choice, so this.recurrence shifts by one (monthly at 1 becomes 2, an
            // unknown value at -1 becomes 0). An existing repeating entry offers only its own
            // period plus one other choice. Any other existing entry gets no spinner, leaving it
            // null.
            if (recurring) {
                recurrenceSpinner = activity.createSpinner(layout, "\u91cd\u590d", recurrenceLabels, recurrenceValues.indexOf(entryRecurrence));
            } else if (entry == null) {
                recurrenceSpinner = activity.createSpinner(layout, "\u91cd\u590d", CollectionsKt.plus(PickerUtils.toSingletonList("\u4e0d\u91cd\u590d"), recurrenceLabels), recurrenceValues.indexOf(this.recurrence) + 1);
            } else if (entryRecurrence != null) {
                recurrenceSpinner = activity.createSpinner(layout, "\u91cd\u590d", Lists.listOf(new String[]{recurrenceLabels.get(recurrenceValues.indexOf(entryRecurrence)), "\u505c\u6b62\u540e\u7eed\u91cd\u590d"}), 0);
            } else {
                recurrenceSpinner = null;
            }
            // The hint is added only for a new entry, starts hidden, and is handed to
            // SpinnerVisibilityListener in mode 0.
            if (entry == null && recurrenceSpinner != null) {
                View hintView = LedgerActivity.createText(activity, "\u4e0b\u6b21\u6253\u5f00\u8d26\u672c\u6216\u7edf\u8ba1\u65f6\uff0c\u4f1a\u8865\u8bb0\u6240\u6709\u5df2\u5230\u671f\u7684\u8d26\u5355\u3002", 13, 4);
                hintView.setVisibility(8);
                layout.addView(hintView);
                recurrenceSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(0, hintView));
            }
            String notePrefill;
            if (entry == null || (notePrefill = entry.optString("note")) == null) {
                notePrefill = "";
            }
            final EditText noteInput = LedgerActivity.createInputField(activity, layout, "\u5907\u6ce8", notePrefill, 8);
            LinearLayout optionalExpanded = activity.createColumn();
            optionalExpanded.setVisibility(8);
            // Merchant and place go into a column that starts hidden; the button's ThunkSupplier
            // receives that column.
            layout.addView(activity.createButton("\u5546\u6237\u4e0e\u5730\u70b9", new ThunkSupplier(14, optionalExpanded)));
            layout.addView(optionalExpanded);
            String merchantPrefill;
            if (entry == null || (merchantPrefill = entry.optString("merchant")) == null) {
                merchantPrefill = "";
            }
            final EditText merchantInput = LedgerActivity.createInputField(activity, optionalExpanded, "\u5546\u6237", merchantPrefill, 8);
            String locationPrefill;
            if (entry == null || (locationPrefill = entry.optString("place")) == null) {
                locationPrefill = "";
            }
            final EditText placeInput = LedgerActivity.createInputField(activity, optionalExpanded, "\u5730\u70b9", locationPrefill, 8);
            LinearLayout memberSection = activity.createColumn();
            List<JSONObject> members = this.members;
            // The payer and split controls only show when the book has more than one member.
            memberSection.setVisibility(members.size() > 1 ? 0 : 8);
            layout.addView(memberSection);
            // Labels keep the order of members, so a spinner position maps back to the member at
            // the same index.
            ArrayList labels = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(members));
            Iterator<JSONObject> labelIterator = members.iterator();
            while (labelIterator.hasNext()) {
                labels.add(labelIterator.next().getString("label"));
            }
            // Finds the payer's position in members: the entry's payer_id, or the self id when
            // there is no entry. The loop ends with index at the match, or -1 when nothing
            // matches. For example, ids a, b, c with payer b give index 1.
            Iterator<JSONObject> memberIterator = members.iterator();
            int index = 0;
            JSONObject selfMember = this.selfMember;
            while (true) {
                if (!memberIterator.hasNext()) {
                    index = -1;
                    break;
                }
                String memberId = memberIterator.next().getString("id");
                String payerId;
                if (entry == null || (payerId = entry.optString("payer_id")) == null) {
                    payerId = selfMember.getString("self_id");
                }
                if (Intrinsics.areEqual(memberId, payerId)) {
                    break;
                }
                index++;
            }
            final Spinner payerSpinner = activity.createSpinner(memberSection, "\u7ecf\u624b\u4eba", labels, index);
            // Position 1 is chosen only when split_mode is "exact"; otherwise position 0.
            final Spinner splitSpinner = activity.createSpinner(memberSection, "\u5206\u644a\u65b9\u5f0f", Lists.listOf(new String[]{"\u5747\u5206", "\u6307\u5b9a\u91d1\u989d"}), Intrinsics.areEqual(entry != null ? entry.optString("split_mode") : null, "exact") ? 1 : 0);
            JSONArray allocations;
            Map allocationMap;
            // Maps person_id to the allocated amount in cents, in allocation order. getJSONArray
            // throws when allocations is absent, and that exception leaves invoke through rethrow.
            if (entry != null && (allocations = entry.getJSONArray("allocations")) != null) {
                ArrayList allocationList = CompatHelper.toObjectList(allocations);
                int capacityHint = MapsKt.mapCapacity(CollectionUtils.collectionSizeOrDefault(allocationList));
                // The map capacity never goes below 16, however few allocations there are.
                int capacity = capacityHint < 16 ? 16 : capacityHint;
                LinkedHashMap<String, Object> mapEntries = new LinkedHashMap<>(capacity);
                for (Object alloc : allocationList) {
                    JSONObject allocJson = (JSONObject) alloc;
                    mapEntries.put(allocJson.getString("person_id"), allocJson.getLong("amount"));
                }
                allocationMap = mapEntries;
            } else {
                allocationMap = null;
            }
            if (allocationMap == null) {
                allocationMap = EmptyMap.INSTANCE;
            }
            ArrayList rows = new ArrayList(CollectionUtils.collectionSizeOrDefault(members));
            for (JSONObject member : members) {
                String memberId = member.getString("id");
                LinearLayout rowLayout = activity.newRow();
                memberSection.addView(rowLayout);
                CheckBox checkBox = new CheckBox(activity.themedContext());
                checkBox.setText(member.getString("label"));
                // A new entry checks only the self member; an existing entry checks exactly the
                // members that have an allocation.
                checkBox.setChecked(entry == null ? Intrinsics.areEqual(memberId, selfMember.getString("self_id")) : allocationMap.containsKey(memberId));
                LedgerActivity.addWeighted(rowLayout, checkBox);
                EditText amountInput = new EditText(activity.themedContext());
                amountInput.setHint("\u5143");
                amountInput.setInputType(8194);
                amountInput.setSingleLine();
                Object alloc = allocationMap.get(memberId);
                amountInput.setText(alloc != null ? CompatHelper.formatCents(((Long) alloc).longValue()) : "");
                amountInput.setWidth(activity.dp(92));
                // Turning off state saving keeps Android from restoring old text into these
                // inputs, which are created in code.
                amountInput.setSaveEnabled(false);
                rowLayout.addView(amountInput);
                // Each MemberRow ties a member id to its checkbox and amount input; rows follow
                // the order of members.
                rows.add(new MemberRow(memberId, checkBox, amountInput));
            }
            // The split spinner's listener receives every row, in mode 1.
            splitSpinner.setOnItemSelectedListener(new SpinnerVisibilityListener(1, rows));
            boolean editable = this.editable;
            ApiClient onSave = this.onSave;
            String bookId = this.bookId;
            LedgerActivity resultActivity;
            boolean resultRecurring;
            JSONObject savedEntry;
            // The delete or stop button appears only for an existing entry on an editable form.
            // Both branches leave resultActivity, resultRecurring and savedEntry set to the same
            // values.
            if (entry != null && editable) {
                String actionLabel = recurring ? "\u505c\u6b62\u91cd\u590d" : "\u5220\u9664\u8d26\u5355";
                DeleteConfirmAction deleteAction = new DeleteConfirmAction(resultActivity = activity, resultRecurring = recurring, onSave, bookId, savedEntry = entry);
                layout.addView(resultActivity.createButton(actionLabel, deleteAction));
            } else {
                resultActivity = activity;
                resultRecurring = recurring;
                savedEntry = entry;
            }
            if (!editable) {
                LedgerActivity.setEnabledRecursive(layout);
            }
            // recurrenceSpinner may be null here. recurrenceValues and entryRecurrence are passed
            // along with it.
            return new ExpenseSaveAction(editable, resultActivity, amountField, kindSpinner, dateHolder, categoryInput, noteInput, merchantInput, placeInput, members, payerSpinner, rows, splitSpinner, recurrenceSpinner, savedEntry, resultRecurring, recurrenceValues, entryRecurrence, onSave, bookId);
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
