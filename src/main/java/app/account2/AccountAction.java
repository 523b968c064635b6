/*
 * Clock callback whose result depends on the kind fixed at construction. Kind 0 returns the
 * session token held by the owner's settings client. Every other kind resets the owner's login and
 * user-center state, opens the home screen and returns Done.INSTANCE.
 */
package app.account2;

import app.core.Done;
import app.function.Clock;

/** Callbacks used by the account controller, selected by kind. */
public final class AccountAction implements Clock {
    public final int kind;
    public final AccountController owner;

    public AccountAction(AccountController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public final Object invoke() {
        switch (kind) {
            case 0:
        return owner.settings.session.getToken();
            case 1: {
        AccountController controller = owner;
        controller.reset();
        controller.host.openHome();
        return Done.INSTANCE;
    }
            case 2: {
        AccountController controller = owner;
        controller.reset();
        controller.host.openHome();
        return Done.INSTANCE;
    }
            // Kinds 1, 2 and any unlisted value all take this same reset-and-go-home path.
            default: {
        AccountController controller = owner;
        controller.reset();
        controller.host.openHome();
        return Done.INSTANCE;
    }
        }
    }
}
