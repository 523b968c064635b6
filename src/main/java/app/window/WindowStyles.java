package app.window;

import android.view.Window;

import androidx.core.view.WindowCompat;

/** Edge-to-edge windows through androidx.core WindowCompat. */
public final class WindowStyles {
    /** Lets the content draw behind the system bars; the insets listeners pad it. */
    public static void applyEdgeToEdge(Window window) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }
}
