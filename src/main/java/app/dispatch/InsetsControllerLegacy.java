package app.dispatch;

import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

import app.insets.InsetsCallback;

/**
 * androidx.core.view.WindowInsetsControllerCompat below API 26 under the callers' name, and the base of
 * the controllers for the later levels: hands on to the real controller, which picks its own impl by API level.
 */
public class InsetsControllerLegacy extends a.a_2 {
    public final WindowInsetsControllerCompat controller;

    public InsetsControllerLegacy(Window window, InsetsCallback keyboard) {
        this.controller = new WindowInsetsControllerCompat(window, keyboard.view);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        controller.setAppearanceLightStatusBars(light);
    }

    @Override
    public void setLightNavigationBars(boolean light) {
        controller.setAppearanceLightNavigationBars(light);
    }

    /** Light status bars. */
    public void setLightBars(boolean light) {
        setLightStatusBars(light);
    }

    /** hide: hides the given inset types (8 is the keyboard). */
    public void y(int types) {
        controller.hide(types);
    }
}
