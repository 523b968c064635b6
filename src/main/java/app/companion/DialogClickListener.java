/*
 * Handles a dialog button click by running the stored Clock action. Neither the kind nor the
 * button index changes the result, since every branch calls get() exactly once.
 */
package app.companion;

import android.content.DialogInterface;

import app.function.Clock;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Clock action;

    public DialogClickListener(Clock clock, int i) {
        this.kind = i;
        this.action = clock;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                this.action.get();
                return;
            case 1:
                this.action.get();
                return;
            case 2: {
                // LedgerActivity.instanceCount is read and thrown away; it has no effect on the
                // action that follows.
                int ignored = LedgerActivity.instanceCount;
                this.action.get();
                return;
            }
            default:
                this.action.get();
                return;
        }
    }
}
