/*
 * A single click listener class serving several AuthView controls, with kind selecting the branch.
 * Kind 0 calls the view's listener, 1 submits, 2 runs the WeChat callback, and any other value
 * runs onSwitch. Submit and WeChat clicks are ignored while the view is busy.
 */
package app.login;

import android.view.View;

import app.function.Clock;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final AuthView view;

    public ClickHandler(AuthView authView, int i) {
        this.kind = i;
        this.view = authView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.view.listener.invoke();
                return;
            case 1:
                AuthView authView = this.view;
                if (!authView.busy) {
                    authView.onSubmit.invoke();
                    return;
                }
                return;
            case 2:
                AuthView authView2 = this.view;
                if (!authView2.busy) {
                    Clock clock = authView2.onWechat;
                    // onWechat may be null, in which case the click does nothing.
                    if (clock != null) {
                        clock.invoke();
                        return;
                    }
                    return;
                }
                return;
            default:
                AuthView authView3 = this.view;
                // Switching is blocked while a code is being sent or while the countdown is still
                // above zero.
                if (!authView3.codeSending && authView3.countdown <= 0) {
                    authView3.onSwitch.invoke();
                    return;
                }
                return;
        }
    }
}
