/*
 * Runs one of the form's toggles or pickers, chosen by kind. Kinds 0 and 4 and the default flip
 * the location, palette and repeat flags and redraw the panel. Kinds 1 to 3 open date or time
 * pickers seeded with the draft's current value, and each picker reports back through a
 * FieldSetter whose kind matches the field: 1 writes date, 2 startTime and 3 endTime.
 */
package app.editor;

import app.picker.PickerUtils;

public final class PickerAction implements O2.a_2 {
    public final int kind;
    public final DraftEditorView panel;

    public PickerAction(DraftEditorView panel, int kind) { this.kind = kind; this.panel = panel; }

    @Override public final Object c() {
        switch (kind) {
            case 0: { DraftEditorView draftEditorView = panel;
        draftEditorView.locationExpanded = !draftEditorView.locationExpanded;
        draftEditorView.refreshContent();
        return B2.j_2.a; }
            case 1: { DraftEditorView draftEditorView2 = panel;
        draftEditorView2.showDialog(PickerUtils.createDatePicker(draftEditorView2.activity, draftEditorView2.theme, draftEditorView2.draft.date, "选择日期", new FieldSetter(draftEditorView2, 1)));
        return B2.j_2.a; }
            case 2: { DraftEditorView draftEditorView3 = panel;
        draftEditorView3.showDialog(PickerUtils.createTimePicker(draftEditorView3.activity, draftEditorView3.theme, draftEditorView3.draft.startTime, P2.i_2.b(draftEditorView3.draft.kind, "todo") ? "选择开始时间" : "选择时间", new FieldSetter(draftEditorView3, 2)));
        return B2.j_2.a; }
            case 3: { DraftEditorView draftEditorView4 = panel;
        draftEditorView4.showDialog(PickerUtils.createTimePicker(draftEditorView4.activity, draftEditorView4.theme, draftEditorView4.draft.endTime, "选择结束时间", new FieldSetter(draftEditorView4, 3)));
        return B2.j_2.a; }
            case 4: { DraftEditorView draftEditorView5 = panel;
        draftEditorView5.paletteExpanded = !draftEditorView5.paletteExpanded;
        draftEditorView5.refreshContent();
        return B2.j_2.a; }
            default: { DraftEditorView draftEditorView6 = panel;
        draftEditorView6.repeatExpanded = !draftEditorView6.repeatExpanded;
        draftEditorView6.refreshContent();
        return B2.j_2.a; }
        }
    }
}
