package app.editor;

import app.timetable.EventDraft;

import java.util.List;

import org.json.JSONObject;

/**
 * Callbacks handed to the attachment picker: kind 0 stores the attachment list
 * in the draft, any other kind tracks the picker's busy state.
 */
public final class EditorCallback implements O2.c_2 {
    public final int kind;
    public final EventEditor owner;

    public EditorCallback(EventEditor owner, int kind) { this.kind = kind; this.owner = owner; }

    @Override public final Object e(Object arg) {
        switch (kind) {
            // Unchecked cast; the picker must pass a List of JSONObject here.
            case 0: { List<JSONObject> attachments = (List<JSONObject>) arg;
        P2.i_2.f("it", attachments);
        EventDraft eventDraft = (EventDraft) owner.event.owner;
        // Throws NullPointerException if the draft is missing, before any field is written.
        eventDraft.getClass();
        eventDraft.attachments = attachments;
        return B2.j_2.a; }
            // Unboxing throws NullPointerException if the picker passes null.
            default: { boolean busy = ((Boolean) arg).booleanValue();
        owner.busy = busy;
        DraftEditorView draftEditorView = owner.attachmentPanel;
        // attachmentPanel is assigned after the picker is built, so a callback fired during that
        // construction finds it null.
        if (draftEditorView != null) {
            draftEditorView.setAttachmentBusy(busy);
        }
        return B2.j_2.a; }
        }
    }
}
