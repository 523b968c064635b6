package app.editor;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** The knot form's repeat spinner: the chosen mode (daily, weekly, monthly) goes to the draft and the form redraws. */
public final class RepeatSelectListener implements AdapterView.OnItemSelectedListener {
    public final DraftEditorView panel;
    public final List<String> values;

    public RepeatSelectListener(DraftEditorView panel, List<String> values) {
        this.panel = panel;
        this.values = values;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String mode = values.get(position);
        // The spinner reports its first selection too; only a change redraws.
        if (mode.equals(panel.draft.repeatMode)) return;
        panel.draft.repeatMode = mode;
        panel.repeatType = mode;
        panel.refreshContent();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
