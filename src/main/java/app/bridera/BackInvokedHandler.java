/*
 * Routes a system back gesture by kind: 0 calls handleBack on a BrideRaActivity, and any other
 * value calls c() on the O2.a_2 held in target.
 */
package app.bridera;

import android.window.OnBackInvokedCallback;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class BackInvokedHandler implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public BackInvokedHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onBackInvoked() {
        switch (this.kind) {
            case 0: {
                BrideRaActivity activity = (BrideRaActivity) this.target;
                List list = BrideRaActivity.pinnedPackages;
                activity.handleBack();
                break;
            }
            default: {
                // For every kind other than 0, target must be an O2.a_2, or this cast fails when
                // back is invoked.
                O2.a_2 onBackInvoked = (O2.a_2) this.target;
                P2.i_2.f("$onBackInvoked", onBackInvoked);
                onBackInvoked.c();
                break;
            }
        }
    }
}
