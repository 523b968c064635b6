/*
 * Forwards a click to the event detail view: action 0 runs its edit callback, and every other
 * action value runs its close callback.
 */
package app.drawer;

import android.view.View;

public final class SwitchClickListener implements View.OnClickListener {
    public final int action;
    public final EventDetailView detailView;

    public SwitchClickListener(EventDetailView detailView, int action) {
        this.action = action;
        this.detailView = detailView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0 -> this.detailView.onEdit.invoke();
            default -> this.detailView.onClose.invoke();
        }
    }
}
