/*
 * Sends a click to the CompanionCheckInView given at construction. Kinds 0 to 2 all call
 * onActionClick; any other kind runs pauseAction, but only when the view is not busy.
 */
package app.companion;

import android.view.View;

public final class ButtonClickListener implements View.OnClickListener {

    public final int kind;

    public final CompanionCheckInView view;

    public ButtonClickListener(CompanionCheckInView companionCheckInView, int i) {
        this.kind = i;
        this.view = companionCheckInView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.view.onActionClick();
                break;
            case 1:
                this.view.onActionClick();
                break;
            case 2:
                this.view.onActionClick();
                break;
            default:
                CompanionCheckInView companionCheckInView = this.view;
                // While the view is busy, a pause click is ignored and nothing is kept for later.
                if (!companionCheckInView.busy) {
                    companionCheckInView.pauseAction.get();
                    break;
                }
                break;
        }
    }
}
