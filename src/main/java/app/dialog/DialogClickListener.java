package app.dialog;

import android.content.DialogInterface;

import app.editor.EditorAction;
import app.editor.EventEditor;
import app.main.DispatchTask;

/**
 * The confirm button of the knot editor's delete dialog: the editor's worker runs EditorAction of
 * the given kind (the deletion), then the editor reports it (EditorAction 0) or shows the failure.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final EventEditor editor;

    public DialogClickListener(int kind, EventEditor editor) {
        this.kind = kind;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editor.closed || editor.saving) return;
        editor.saving = true;
        if (editor.attachmentPanel != null) editor.attachmentPanel.setSaving(true);
        editor.worker.execute(new DispatchTask(new EditorAction(editor, kind), editor, new EditorAction(editor, 0), "删除失败", 9));
    }
}
