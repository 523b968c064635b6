package app.dispatch;

import android.view.Window;

import app.insets.InsetsCallback;

/** androidx.core.view.WindowInsetsControllerCompat from API 30 under the callers' name. */
public class Api30WindowController extends InsetsControllerLegacy {
    public Api30WindowController(Window window, InsetsCallback keyboard) {
        super(window, keyboard);
    }
}
