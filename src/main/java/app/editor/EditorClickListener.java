/*
 * Handles taps on the form's buttons, one button per kind: discard, pick, a date picker for the
 * draft's timezone field, a clear-or-pick toggle for that field, and one that calls the panel's
 * host. Pick and the host call are skipped while the panel is saving, and the host call also waits
 * for cityLoading to clear.
 */
package app.editor;

import app.timetable.EventDraft;

import app.picker.PickerUtils;

import android.view.View;

public final class EditorClickListener implements View.OnClickListener {
    public final int kind;   // selects which button this listener serves
    public final DraftEditorView panel;

    public EditorClickListener(DraftEditorView panel, int kind) { this.kind = kind; this.panel = panel; }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: { this.panel.onDiscard.c(); break; }
            case 1: { DraftEditorView draftEditorView = this.panel; if (!draftEditorView.saving) { draftEditorView.onPick.c(); } break; }
            case 2: { DraftEditorView draftEditorView2 = this.panel; draftEditorView2.showDialog(PickerUtils.createDatePicker(draftEditorView2.activity, draftEditorView2.theme, draftEditorView2.draft.timezone, "选择截止日期", new FieldSetter(draftEditorView2, 0))); break; }
            // A set value is cleared on tap. An empty one opens the date picker starting from "",
            // whose FieldSetter kind 4 writes the same timezone field as kind 0.
            case 3: { DraftEditorView draftEditorView3 = this.panel; EventDraft eventDraft = draftEditorView3.draft; if (eventDraft.timezone.length() > 0) { eventDraft.getClass(); eventDraft.timezone = ""; draftEditorView3.refreshContent(); } else { draftEditorView3.showDialog(PickerUtils.createDatePicker(draftEditorView3.activity, draftEditorView3.theme, "", "选择截止日期", new FieldSetter(draftEditorView3, 4))); } break; }
            default: { DraftEditorView draftEditorView4 = this.panel; if (!draftEditorView4.saving && !draftEditorView4.cityLoading) { draftEditorView4.host.c(); } break; }
        }
    }
}
