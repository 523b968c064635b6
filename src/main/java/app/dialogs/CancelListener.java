package app.dialogs;

import android.content.DialogInterface;

import app.picker2.MediaPicker;

/** A dialog cancelled with back or outside taps, by kind: 1 answers the waiting media picker's permission request "not granted". */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public CancelListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 1) {
            ((MediaPicker) target).answerPermission(false);
            return;
        }
        throw new IllegalArgumentException("kind " + kind);
    }
}
