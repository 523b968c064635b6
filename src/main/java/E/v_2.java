package E;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** ViewCompat.getRootWindowInsets (obfuscated name). */
public final class v_2 {
    /** The insets the view's window last dispatched, or null while it is detached. */
    public static Z_2 a(View view) {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        return insets == null ? null : new Z_2(insets);
    }
}
