/*
 * Adds nothing to the legacy insets controller; only the type differs.
 */
package E;

import android.view.Window;

import app.dispatch.InsetsControllerLegacy;
import app.insets.InsetsCallback;

/** androidx.core.view.WindowInsetsControllerCompat.Impl20 (obfuscated name). */
public final class a0_2 extends InsetsControllerLegacy {
    /**
     * The window and keyboard callback go to the base unchanged.
     */
    public a0_2(Window window, InsetsCallback keyboard) {
        super(window, keyboard);
    }
}
