/*
 * Bridges the androidx insets callback to the app's wrapper: it wraps the incoming insets, calls
 * applyInsets, then unwraps impl.insets from the result.
 */
package app.dispatch;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;

/** androidx.core.view.OnApplyWindowInsetsListener taking the app's {@link WindowInsetsCompat}. */
public interface InsetsApplier extends OnApplyWindowInsetsListener {
    WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets);

    @Override
    default androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        // The returned wrapper must not be null, because its impl is read.
        return applyInsets(view, new WindowInsetsCompat(insets)).impl.insets;
    }
}
