/*
 * Turns a click into an account action chosen by the integer fixed at construction and passes it
 * to the owner's host, which must implement Callback or the cast throws.
 */
package app.account3;

import app.function.Callback;

import android.view.View;

public final class AccountActionClickListener implements View.OnClickListener {
    public final int action;
    public final ProfileView owner;

    public AccountActionClickListener(ProfileView owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View it) {
        // Codes 0, 1 and 2 each map to their own action; every other code, negatives included,
        // falls through to DELETION.
        switch (action) {
            case 0:
                ((Callback)owner.host).onAction(ListItem.AVATAR);
                return;
            case 1:
                ((Callback)owner.host).onAction(ListItem.RECOVER);
                return;
            case 2:
                ((Callback)owner.host).onAction(ListItem.LOGOUT);
                return;
            default:
                ((Callback)owner.host).onAction(ListItem.DELETION);
                return;
        }
    }
}
