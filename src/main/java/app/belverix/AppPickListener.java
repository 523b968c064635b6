/*
 * Builds the platform's API 34 back-animation callback from four caller-supplied handlers, one per
 * gesture event. A single shared instance in impl serves every caller, as it keeps no state.
 */
package app.belverix;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;
import android.window.OnBackInvokedCallback;

import java.util.function.Consumer;

/** androidx.activity OnBackPressedDispatcher's API 34 callback, with the back gesture's four handlers. */
public final class AppPickListener {
    public static final AppPickListener impl = new AppPickListener();

    public OnBackInvokedCallback createCallback(Consumer<BackEvent> onBackStarted, Consumer<BackEvent> onBackProgressed, Runnable onBackInvoked, Runnable onBackCancelled) {
        // Each of the four overrides only forwards to its matching handler, with nothing filtered
        // or reordered, so all gesture logic lives in the passed consumers and runnables.
        return new OnBackAnimationCallback() {
            @Override
            public void onBackStarted(BackEvent backEvent) {
                onBackStarted.accept(backEvent);
            }

            @Override
            public void onBackProgressed(BackEvent backEvent) {
                onBackProgressed.accept(backEvent);
            }

            @Override
            public void onBackInvoked() {
                onBackInvoked.run();
            }

            @Override
            public void onBackCancelled() {
                onBackCancelled.run();
            }
        };
    }
}
