package app.dispatch;

import android.view.Window;

import app.insets.InsetsCallback;

/** androidx.core.view.WindowInsetsControllerCompat from API 26 under the callers' name. */
public class Api26WindowController extends InsetsControllerLegacy {
    public Api26WindowController(Window window, InsetsCallback keyboard) {
        super(window, keyboard);
    }
}
