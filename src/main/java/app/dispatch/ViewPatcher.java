/*
 * Three static names for one action: asking the view to dispatch window insets again, so its
 * insets listeners run again.
 */
package app.dispatch;

import android.view.View;

import androidx.core.view.ViewCompat;

/** ViewCompat.requestApplyInsets under the callers' names. */
public final class ViewPatcher {
    public static void requestApplyInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    public static void requestInsets(View view) {
        ViewCompat.requestApplyInsets(view);
    }

    public static void patch(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
