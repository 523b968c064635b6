/*
 * Adds one text input to a dialog layout and returns a PersonOrInviteAction that acts on it. Mode
 * 0 builds the field for an invite link or code; any other mode builds a name field. The argument
 * order decides which of two PersonOrInviteAction constructors runs, so it must be kept.
 */
package app.ledger.task;

import android.widget.EditText;
import android.widget.LinearLayout;

import api.ApiClient;
import app.function.Callback;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

public final class InviteFormBuilder implements Callback {
    public final int mode;
    public final LedgerActivity activity;
    public final ApiClient callback;

    public InviteFormBuilder(LedgerActivity activity, ApiClient callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        ApiClient callback = this.callback;
        LedgerActivity activity = this.activity;
        LinearLayout layout = (LinearLayout) value;
        // Any mode other than 0 falls through to the name field.
        switch (mode) {
            case 0: {
                int defaultValue = LedgerActivity.DEFAULT_VALUE;
                EditText inviteInput = LedgerActivity.createInputField(activity, layout, "\u9080\u8bf7\u94fe\u63a5\u6216\u9080\u8bf7\u7801", null, 12);
                return new PersonOrInviteAction(inviteInput, activity, callback);
            }
            default: {
                int defaultValue = LedgerActivity.DEFAULT_VALUE;
                EditText nameInput = LedgerActivity.createInputField(activity, layout, "\u540d\u5b57", null, 12);
                return new PersonOrInviteAction(callback, activity, nameInput);
            }
        }
    }
}
