/*
 * Thin wrapper over the API 33 platform back dispatcher: register, unregister and a callback built
 * from a Runnable. A single stateless instance in impl serves all callers.
 */
package app.belverix;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/** androidx.activity OnBackPressedDispatcher's API 33 calls on the platform back dispatcher. */
public final class TextChangeListener {
    public static final TextChangeListener impl = new TextChangeListener();

    public void registerCallback(OnBackInvokedDispatcher dispatcher, int priority, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(priority, callback);
    }

    public void unregisterCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.unregisterOnBackInvokedCallback(callback);
    }

    public OnBackInvokedCallback createCallback(Runnable onBackInvoked) {
        // The method reference becomes the callback's single onBackInvoked method, so this
        // callback gets no progress or cancel events.
        return onBackInvoked::run;
    }
}
