/*
 * Builds and owns the pieces of one event form: a MediaPickerView for the node's AttachmentDraft
 * and a DraftEditorView for its EventDraft. Both are wired to EditorCallback and EditorAction
 * instances that point back here. Those actions read and set the closed, busy and saving flags,
 * which form the state shared by the form, the picker and the save task. close releases the media
 * picker, and after it alerts are no longer shown.
 */
package app.editor;

import app.main.ValueSaver;

import app.timetable.EventDraft;

import app.account.LinkedNode;

import app.theme.ThemeTokens;

import app.picker2.MediaPicker;
import app.picker2.VoiceRecorder;

import app.imagecrop.MediaPickerView;

import app.account.AttachmentDraft;

import app.account2.ScheduleAction;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.Closeable;
import java.util.concurrent.Executor;

/**
 * Edits one event draft: owns the form view, its attachment picker and
 * the save, delete and cancel callbacks.
 */
public final class EventEditor implements Closeable {
    public final Activity activity;
    public final LinkedNode event;
    public final boolean allDay;
    public final ScheduleAction saveAction;
    public final ScheduleAction deleteAction;
    public final ScheduleAction cancelAction;
    public final ValueSaver bridge;
    /**
     * Runs the save work that EditorAction kind 1 queues.
     */
    public final Executor worker;
    public final MediaPickerView audioRecorder;
    public final DraftEditorView attachmentPanel;
    public final DraftEditorView activePanel;
    /**
     * Set by close and never cleared here; the save and delete-confirmation actions check it.
     */
    public boolean closed;
    public boolean busy;
    public boolean saving;

    public EventEditor(Activity activity, ThemeTokens themeTokens, LinkedNode event, boolean allDay,
                Executor worker, MediaPicker picker, VoiceRecorder  audio, boolean anchor,
                ScheduleAction saveAction, ScheduleAction deleteAction, ScheduleAction cancelAction,
                ScheduleAction pickAction, ValueSaver bridge) {
        P2.i_2.f("worker", worker);
        P2.i_2.f("audio", audio);
        this.activity = activity;
        this.event = event;
        this.allDay = allDay;
        this.saveAction = saveAction;
        this.deleteAction = deleteAction;
        this.cancelAction = cancelAction;
        this.bridge = bridge;
        this.worker = worker;
        // EditorCallback 0 stores the picker's attachment list in the draft, and 1 mirrors the
        // picker's busy state into busy and the panel.
        this.audioRecorder = new MediaPickerView(activity, themeTokens, (AttachmentDraft) event.state,
                worker, picker, audio, anchor, new EditorCallback(this, 0), new EditorCallback(this, 1));
        // Actions of kinds 1, 2 and 3 (save, cancel, delete confirmation) are handed to the panel,
        // and pickAction is passed through as given.
        this.attachmentPanel = new DraftEditorView(activity, themeTokens, (EventDraft) event.owner,
                allDay, this.audioRecorder, new EditorAction(this, 1), new EditorAction(this, 2),
                new EditorAction(this, 3), pickAction);
        // Both panel fields refer to the same view.
        this.activePanel = this.attachmentPanel;
    }

    public final void showAlert(String title, String message) {
        if (!closed) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show();
        }
    }

    @Override
    public final void close() {
        // The guard makes close idempotent, so the recorder is closed once even if close is called
        // again.
        if (!closed) {
            closed = true;
            audioRecorder.close();
        }
    }
}
