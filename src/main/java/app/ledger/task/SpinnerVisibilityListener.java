/*
 * Shared item-selection listener whose behaviour, and the cast of target, depend on kind. Kind 0
 * shows a text view only for positions after 0. Kind 1 shows every row's amount field only at
 * position 1. Any other kind asks a TimetableImportActivity to refresh its preview.
 * Nothing-selected callbacks go to empty per-kind methods, so clearing the selection changes
 * nothing.
 */
package app.ledger.task;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.elrotro.tie.presentation.timetable.TimetableImportActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.core.MemberRow;

public final class SpinnerVisibilityListener implements AdapterView.OnItemSelectedListener {
    /**
     * Its type must match kind: a TextView for 0, an ArrayList of MemberRow for 1, and a
     * TimetableImportActivity otherwise; a mismatch fails with ClassCastException when an item is
     * selected.
     */
    public final Object target;
    public final int kind;

    public SpinnerVisibilityListener(int kind, Object obj) {
        this.target = obj;
        this.kind = kind;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                TextView pathInput = (TextView) this.target;
                // Position 0 makes the view GONE, taking no layout space; position 2, for example,
                // makes it VISIBLE.
                pathInput.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
                return;
            case 1:
                ArrayList splitRows = (ArrayList) this.target;
                // Every row is toggled, checked or not, so a row that is checked later already has
                // the right visibility.
                Iterator splitRowIterator = splitRows.iterator();
                while (splitRowIterator.hasNext()) {
                    MemberRow row = (MemberRow) splitRowIterator.next();
                    ((EditText) row.third).setVisibility(i != 1 ? View.GONE : View.VISIBLE);
                }
                return;
            // Any kind other than 0 or 1 comes here.
            default:
                ((TimetableImportActivity) this.target).refreshPreview();
                return;
        }
    }

    private final void skipSelectionA(AdapterView adapterView) {
    }

    private final void skipSelectionB(AdapterView adapterView) {
    }

    private final void skipSelectionC(AdapterView adapterView) {
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (this.kind) {
            case 0:
                skipSelectionA(parent);
                return;
            case 1:
                skipSelectionB(parent);
                return;
            default:
                skipSelectionC(parent);
                return;
        }
    }
}
