/*
 * Closes the agreement dialog held by a MembershipView. Kind 0, which the agreement web view
 * receives, first reports agreement true through agreementCallback; any other kind only dismisses.
 * The dialog field is null-checked, so with no open dialog a call does nothing beyond the
 * callback.
 */
package app.membership;

import app.function.Clock;

import B2.j_2;

import android.app.Dialog;

public final class DismissAction implements Clock {
    public final int kind;
    public final MembershipView view;

    public DismissAction(MembershipView membershipView, int kind) {
        this.kind = kind;
        this.view = membershipView;
    }

    @Override // app.callback.Clock
    public final Object call() {
        switch (this.kind) {
            case 0:
                // The callback runs before dismiss, so agreement is reported even when no dialog
                // is open.
                this.view.agreementCallback.invoke(Boolean.TRUE);
                Dialog dialog = this.view.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                return j_2.a;
            default:
                Dialog openDialog = this.view.dialog;
                if (openDialog != null) {
                    openDialog.dismiss();
                }
                return j_2.a;
        }
    }
}
