package app.insets;

import android.view.View;

/** androidx.core.view.SoftwareKeyboardControllerCompat: the keyboard controller of a view, as the insets controllers take it. */
public class InsetsCallback {
    public final View view;

    public InsetsCallback(View view) {
        this.view = view;
    }
}
