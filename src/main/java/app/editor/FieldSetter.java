/*
 * Receives a picked value as a String, writes it into one field of the panel's draft, and then
 * refreshes the panel so the new value shows. Kinds 0 and 4 both write timezone, 1 writes the
 * date, 2 startTime and 3 endTime. Any other kind writes the color.
 */
package app.editor;

import app.timetable.EventDraft;

public final class FieldSetter implements O2.c_2 {
    public final int kind;   // selects which draft field is set
    public final DraftEditorView panel;

    public FieldSetter(DraftEditorView panel, int kind) { this.kind = kind; this.panel = panel; }

    @Override public final Object e(Object p1) {
        switch (kind) {
            case 0: { String str = (String) p1; P2.i_2.f("it", str); DraftEditorView draftEditorView = this.panel; EventDraft eventDraft = draftEditorView.draft; eventDraft.getClass(); eventDraft.timezone = str; draftEditorView.refreshContent(); return B2.j_2.a; }
            case 1: { String str2 = (String) p1; P2.i_2.f("it", str2); DraftEditorView draftEditorView2 = this.panel; EventDraft eventDraft2 = draftEditorView2.draft; eventDraft2.getClass(); eventDraft2.date = str2; draftEditorView2.refreshContent(); return B2.j_2.a; }
            case 2: { String str3 = (String) p1; P2.i_2.f("it", str3); DraftEditorView draftEditorView3 = this.panel; EventDraft eventDraft3 = draftEditorView3.draft; eventDraft3.getClass(); eventDraft3.startTime = str3; draftEditorView3.refreshContent(); return B2.j_2.a; }
            case 3: { String str4 = (String) p1; P2.i_2.f("it", str4); DraftEditorView draftEditorView4 = this.panel; EventDraft eventDraft4 = draftEditorView4.draft; eventDraft4.getClass(); eventDraft4.endTime = str4; draftEditorView4.refreshContent(); return B2.j_2.a; }
            case 4: { String str5 = (String) p1; P2.i_2.f("it", str5); DraftEditorView draftEditorView5 = this.panel; EventDraft eventDraft5 = draftEditorView5.draft; eventDraft5.getClass(); eventDraft5.timezone = str5; draftEditorView5.refreshContent(); return B2.j_2.a; }
            // Choosing a color also sets showExtras to true before the refresh; the other kinds
            // leave that flag as it is.
            default: { String str6 = (String) p1; P2.i_2.f("it", str6); DraftEditorView draftEditorView6 = this.panel; EventDraft eventDraft6 = draftEditorView6.draft; eventDraft6.getClass(); eventDraft6.color = str6; draftEditorView6.showExtras = true; draftEditorView6.refreshContent(); return B2.j_2.a; }
        }
    }
}
