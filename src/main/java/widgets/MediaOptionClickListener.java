package widgets;

import android.app.Dialog;
import android.view.View;

import app.imagecrop.MediaPickerView;

/**
 * One option of the media picker's "add" sheet (kind 0): records its index in the shared holder
 * and closes the sheet, whose dismiss action then starts the chosen capture.
 */
public final class MediaOptionClickListener implements View.OnClickListener {
    public final P2.r_2 selection;
    public final int index;
    public final MediaPickerView picker;
    public final int kind;

    public MediaOptionClickListener(P2.r_2 selection, int index, MediaPickerView picker, int kind) {
        this.selection = selection;
        this.index = index;
        this.picker = picker;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        selection.a = index;
        Dialog sheet = picker.actionSheet;
        if (sheet != null) sheet.dismiss();
    }
}
