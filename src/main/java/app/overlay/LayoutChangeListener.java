/*
 * Reacts to layout changes of the view it was built with. Kind 0 refreshes a MirrorView on every
 * change, and any other kind resizes a MediaPickerView's cells.
 */
package app.overlay;

import android.view.View;
import android.widget.LinearLayout;

import app.imagecrop.MediaPickerView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final LinearLayout layout;

    public LayoutChangeListener(LinearLayout linearLayout, int kind) {
        this.kind = kind;
        this.layout = linearLayout;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                ((MirrorView) this.layout).updateUi();
                return;
            default:
                MediaPickerView mediaPickerView = (MediaPickerView) this.layout;
                // Only a width change resizes; for example, width 1080 to 1080 with a new height
                // does nothing.
                if (right - left != oldRight - oldLeft) {
                    mediaPickerView.resizeCells(right - left);
                    return;
                }
                return;
        }
    }
}
