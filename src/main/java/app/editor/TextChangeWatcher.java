/*
 * Copies each change of a text input into the panel's draft as it is typed. Kind 0 sets the title,
 * kind 1 the repeat interval, and any other kind stores the text in the draft metadata under
 * "timetableTeacher". The before and after callbacks do nothing for any kind.
 */
package app.editor;

import app.timetable.EventDraft;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Copies the form's text inputs into the draft as they change.
 */
public final class TextChangeWatcher implements TextWatcher {
    public final int kind;
    public final DraftEditorView owner;

    public TextChangeWatcher(DraftEditorView owner, int kind) { this.kind = kind; this.owner = owner; }

    private final void ignoreEditableA(Editable s) {}

    private final void ignoreEditableB(Editable s) {}

    private final void ignoreEditableC(Editable s) {}

    private final void ignoreSequenceA(CharSequence s, int start, int count, int after) {}

    private final void ignoreSequenceB(CharSequence s, int start, int count, int after) {}

    private final void ignoreSequenceC(CharSequence s, int start, int count, int after) {}

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) { switch (kind) { case 0: ignoreSequenceA(s, start, count, after); break; case 1: ignoreSequenceB(s, start, count, after); break; default: ignoreSequenceC(s, start, count, after); break; } }

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
        switch (kind) {
            case 0: { EventDraft draft = this.owner.getDraft(); String text = String.valueOf(s); draft.getClass(); draft.title = text; break; }
            case 1: {
        // A null result from the parse is treated as 0.
        Integer parseOrNull = X2.q_2.P(String.valueOf(s));
        int intValue = parseOrNull != null ? parseOrNull.intValue() : 0;
        DraftEditorView draftEditorView = this.owner;
        // Only a real change is applied. Typing "3" when the interval is 1 sets it to 3 and resets
        // priority to 1, the value EditorAction writes as weekStart.
        if (draftEditorView.getDraft().repeatInterval != intValue) {
            draftEditorView.getDraft().priority = 1;
            draftEditorView.getDraft().repeatInterval = intValue;
            TextView textView = draftEditorView.repeatView;
            if (textView != null) {
                // The label is blanked while the repeat section is expanded for a repeating mode,
                // and shows repeatSummary otherwise.
                textView.setText(draftEditorView.repeatExpanded && !P2.i_2.b(draftEditorView.getDraft().repeatMode, "single") ? "" : draftEditorView.repeatSummary());
            }
        }
        break; }
            default: {
        this.owner.getDraft().metadata.put("timetableTeacher", String.valueOf(s));
        break; }
        }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override public final void afterTextChanged(Editable s) { switch (kind) { case 0: ignoreEditableA(s); break; case 1: ignoreEditableB(s); break; default: ignoreEditableC(s); break; } }

    // Rethrows checked exceptions (such as JSONException) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
