/*
 * Holds one of two callbacks chosen by mode, each taking an integer index. Mode 0, from the date
 * constructor, writes a one-based value into a date field and refreshes the day wheel. Mode 1,
 * from the ledger constructor, looks up a row and asks the ledger screen to confirm it. The four
 * Object slots hold different types per mode and are cast back in invoke.
 */
package app.imagecrop;

import api.ApiClient;
import kotlin.Unit;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;
import app.bridera.DialogActionHandler;
import app.function.Callback;
import app.picker.PickerUtils;
import app.util.DateField;
import app.util.DateHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ContinuationTask implements Callback {
    public final int mode;
    public final Object first;
    public final Object fourth;
    public final Serializable third;
    public final Object second;

    public ContinuationTask(final DateField dateField, final DateField dateField2, final DateField dateField3, final DateHolder dateHolder) {
        this.mode = 0;
        this.first = dateField;
        this.fourth = dateHolder;
        this.second = dateField2;
        this.third = dateField3;
    }

    public ContinuationTask(final List items, final LedgerActivity ledgerActivity, final ArrayList amounts, final ApiClient client) {
        this.mode = 1;
        this.first = items;
        this.second = ledgerActivity;
        this.third = amounts;
        this.fourth = client;
    }

    @Override
    public final Object invoke(final Object arg) {
        // The argument must be an Integer, or the cast fails.
        final int value = (int) arg;
        return switch (this.mode) {
            case 0 -> {
                final DateField dateField = (DateField) this.first;
                final DateHolder dateHolder = (DateHolder) this.fourth;
                final DateField dateField2 = (DateField) this.second;
                final DateField dateField3 = (DateField) this.third;
                // Index 0 becomes value 1. The field is set before the day wheel update so that
                // the update sees the new value.
                dateField.value = (int) arg + 1;
                PickerUtils.updateDayWheel(dateField2, dateField3, dateField, dateHolder);
                yield Unit.INSTANCE;
            }
            default -> {
                final List list = (List) this.first;
                final LedgerActivity ledgerActivity = (LedgerActivity) this.second;
                final ArrayList list2 = (ArrayList) this.third;
                final ApiClient apiClient = (ApiClient) this.fourth;
                // items and amounts must share indexing, because the same position picks both the
                // JSON row and the amount shown; an index past either list throws.
                final JSONObject jSONObject = (JSONObject) list.get(value);
                // Confirming runs DialogActionHandler with action code 6 on this row and client.
                ledgerActivity.showConfirmDialog(String.valueOf(list2.get(value)) + "，已实际转账？", new DialogActionHandler(apiClient, ledgerActivity, jSONObject, 6));
                yield Unit.INSTANCE;
            }
        };
    }
}
