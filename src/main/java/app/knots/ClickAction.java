/*
 * Handles clicks on a record panel's buttons. kind 0 clears the search input, and any other kind
 * runs the panel's retry action.
 */
package app.knots;

import android.view.View;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final RecordPanel presenter;

    public ClickAction(RecordPanel recordPanel, int i) {
        this.kind = i;
        this.presenter = recordPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.presenter.searchInput.setText("");
                return;
            default: {
                this.presenter.retryAction.c();
                return;
            }
        }
    }
}
