/*
 * Ties one back-press entry to an androidx lifecycle. Each start appends the entry to the
 * dispatcher's stack through a fresh BackRegistration, each stop cancels that registration, and
 * destroy also detaches the observer. The observer stays attached between a stop and the next
 * start, so one instance can enrol the same entry many times.
 */
package app.belverix;

import app.imagecrop.EventSource;
import app.overlay.DispatchTask;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

// Enrols the bound callback with the dispatcher while its owner's lifecycle is
// started, cancels that enrolment on stop, and tears everything down when the
// lifecycle is destroyed.
public final class LifecycleBackCallback implements LifecycleEventObserver, OnBackCancellable {

    public final OnBackPressedDispatcher dispatcher;
    public final Lifecycle lifecycle;
    public final EventSource entry;
    public BackRegistration registration;

    public LifecycleBackCallback(OnBackPressedDispatcher dispatcher, Lifecycle lifecycle, EventSource entry) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.entry = entry;
        // Adding an observer replays events up to the lifecycle's current state, so a lifecycle
        // that is already started enrols the entry at once.
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            OnBackPressedDispatcher dispatcher = this.dispatcher;
            EventSource entry = this.entry;
            dispatcher.callbacks.addLast(entry);
            BackRegistration registration = new BackRegistration(dispatcher, entry);
            // Listing the registration among the entry's listeners lets a cancel aimed at the
            // entry also pull it off the dispatcher's stack.
            entry.listeners.add(registration);
            dispatcher.updateEnabledCallbacks();
            entry.callback = new DispatchTask(0, dispatcher, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 8);
            this.registration = registration;
        } else if (event == Lifecycle.Event.ON_STOP) {
            if (registration != null) registration.cancel();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            cancel();
        }
    }

    @Override
    public void cancel() {
        // The observer is removed first, so a later lifecycle event cannot re-enrol the entry
        // after teardown.
        lifecycle.removeObserver(this);
        entry.listeners.remove(this);
        if (registration != null) registration.cancel();
        registration = null;
    }
}
