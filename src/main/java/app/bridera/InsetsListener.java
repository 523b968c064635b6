/*
 * Forwards each window-insets dispatch to BrideRaActivity.applyInsetPadding for the given view and
 * returns the same insets object rather than a consumed copy.
 */
package app.bridera;

import android.view.View;
import android.view.WindowInsets;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
    public final BrideRaActivity activity;

    public InsetsListener(BrideRaActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        BrideRaActivity.applyInsetPadding(activity, view, insets);
        return insets;
    }
}
