/*
 * Reacts to a mode spinner. When a different position is chosen, it stores that position in the
 * shared DateField, resets the text input and rebuilds the category grid in the container, with a
 * flag set when position 1 is selected.
 */
package app.ledger.task;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import app.util.DateField;

public final class ModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final LedgerActivity activity;
    public final EditText input;
    public final DateField mode;
    public final LinearLayout container;

    public ModeSpinnerListener(DateField dateField, EditText editText, LinearLayout linearLayout, LedgerActivity ledgerActivity) {
        this.mode = dateField;
        this.input = editText;
        this.container = linearLayout;
        this.activity = ledgerActivity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // Selecting the position already stored does nothing, so the typed text survives repeated
        // or initial selection callbacks that match it.
        if (i != this.mode.value) {
            this.mode.value = i;
            String s = i == 1 ? "" : "";
            EditText editText = this.input;
            editText.setText(s);
            // The grid is rebuilt into container and bound to the same input, with i == 1 as its
            // flag.
            LedgerActivity.renderCategoryGrid(this.container, this.activity, editText, i == 1);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
