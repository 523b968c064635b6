/*
 * A static forward that sets the listener deciding how a view takes window insets; passing null
 * removes it.
 */
package E;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

/** androidx.core.view.ViewCompat (obfuscated name). */
public final class u_2 {
    /** setOnApplyWindowInsetsListener. */
    public static void u(View view, OnApplyWindowInsetsListener listener) {
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
    }
}
