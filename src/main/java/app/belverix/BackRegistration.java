package app.belverix;

import app.imagecrop.EventSource;

// Removes a single callback from the dispatcher stack, clearing the active
// entry when it was that callback.
public final class BackRegistration implements OnBackCancellable {

    public final OnBackPressedDispatcher dispatcher;
    public final EventSource entry;

    public BackRegistration(OnBackPressedDispatcher dispatcher, EventSource entry) {
        this.dispatcher = dispatcher;
        this.entry = entry;
    }

    @Override
    public void cancel() {
        dispatcher.callbacks.remove(entry);
        // Clearing activeEntry keeps a removed entry from receiving the next back press.
        if (P2.i_2.b(dispatcher.activeEntry, entry)) {
            dispatcher.activeEntry = null;
        }
        entry.listeners.remove(this);
        P2.g_2 callback = entry.callback;
        // The callback is cleared after it is invoked, so a second cancel finds null and does not
        // call it again.
        if (callback != null) ((O2.a_2) callback).c();
        entry.callback = null;
    }
}
