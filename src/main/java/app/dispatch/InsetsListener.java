/*
 * Lets implementers override onApplyWindowInsets with the app's wrapper type. The androidx
 * callback reaches that method through applyInsets.
 */
package app.dispatch;

import android.view.View;

/** {@link InsetsApplier} whose method is named onApplyWindowInsets. */
public interface InsetsListener extends InsetsApplier {
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets);

    @Override
    default WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        return onApplyWindowInsets(view, insets);
    }
}
