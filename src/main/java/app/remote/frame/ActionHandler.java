package app.remote.frame;

import app.function.Callback;
import app.login.AuthView;
import kotlin.Unit;

/**
 * A one-argument callback chosen by kind. Kind 1 is a sign-in form's password field: it stores the
 * typed text as the password, or with flag set as its confirmation, and while registering shows
 * the new password's strength.
 */
public final class ActionHandler implements Callback {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public ActionHandler(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public Object invoke(Object value) {
        AuthView view = (AuthView) target;
        if (flag) {
            view.draft.confirmPassword = (String) value;
        } else {
            view.draft.password = (String) value;
            if (view.draft.registering) view.updatePasswordStrength();
        }
        return Unit.INSTANCE;
    }
}
