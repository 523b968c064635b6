package app.belverix;

import app.imagecrop.EventSource;
import app.overlay.DispatchTask;

// Enrols the bound callback with the dispatcher while its owner's lifecycle is
// started, cancels that enrolment on stop, and tears everything down when the
// lifecycle is destroyed.
public final class LifecycleBackCallback implements f0.h_2, OnBackCancellable {

    public final OnBackPressedDispatcher dispatcher;
    public final f0.k_2 lifecycle;
    public final EventSource entry;
    public BackRegistration registration;

    public LifecycleBackCallback(OnBackPressedDispatcher dispatcher, f0.k_2 lifecycle, EventSource entry) {
        this.dispatcher = dispatcher;
        this.lifecycle = lifecycle;
        this.entry = entry;
        lifecycle.a(this);
    }

    @Override
    public void a(f0.i_2 source, f0.f_2 event) {
        // On start the entry is appended to the end of the dispatcher stack, which is where
        // handleBackPress starts its backward scan, so the most recently started owner is asked
        // first.
        if (event == f0.f_2.ON_START) {
            OnBackPressedDispatcher dispatcher = this.dispatcher;
            EventSource entry = this.entry;
            dispatcher.callbacks.addLast(entry);
            BackRegistration registration = new BackRegistration(dispatcher, entry);
            entry.listeners.add(registration);
            dispatcher.updateEnabledCallbacks();
            // The enabled state is recounted as soon as the entry joins the stack, before the
            // entry's callback is replaced.
            entry.callback = new DispatchTask(0, dispatcher, OnBackPressedDispatcher.class, "updateEnabledCallbacks", "updateEnabledCallbacks()V", 0, 0, 8);
            this.registration = registration;
        } else if (event == f0.f_2.ON_STOP) {
            // Stop only cancels the stack registration and keeps the field, and the next start
            // replaces it.
            if (registration != null) registration.cancel();
        } else if (event == f0.f_2.ON_DESTROY) {
            cancel();
        }
    }

    @Override
    public void cancel() {
        lifecycle.f(this);
        entry.listeners.remove(this);
        if (registration != null) registration.cancel();
        registration = null;
    }
}
