/*
 * Routes a tap on either mode toggle of the binding form to BindAccountForm.switchMode with the
 * same target; mode 0 passes false, and any other mode passes true.
 */
package app.login;

import android.view.View;

import app.theme.ThemeTokens;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final BindAccountForm owner;
    public final ThemeTokens target;

    public ToggleClickListener(BindAccountForm owner, ThemeTokens target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                BindAccountForm.switchMode(owner, target, false);
                break;
            default:
                BindAccountForm.switchMode(owner, target, true);
                break;
        }
    }
}
