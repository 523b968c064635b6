/*
 * Handles clicks on the CheckInView panel. Kind 0 marks the draft unsaved and rebuilds. Kind 1
 * fires onLocationChanged, and kind 3 or any higher kind fires onPlaceChanged. Kind 2 calls
 * onNoteChanged only when switchToLive() returns false.
 */
package app.companion;

import android.view.View;

public final class PanelClickListener implements View.OnClickListener {

    public final int kind;

    public final CheckInView view;

    public PanelClickListener(CheckInView checkInView, int i) {
        this.kind = i;
        this.view = checkInView;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                CheckInView checkInView = this.view;
                checkInView.draft.saved = false;
                checkInView.rebuild();
                break;
            case 1:
                this.view.onLocationChanged.get();
                break;
            case 2:
                CheckInView checkInView2 = this.view;
                // When switchToLive returns true, the click ends there and onNoteChanged is not
                // called.
                if (!checkInView2.switchToLive()) {
                    checkInView2.onNoteChanged.get();
                    break;
                }
                break;
            default:
                this.view.onPlaceChanged.get();
                break;
        }
    }
}
