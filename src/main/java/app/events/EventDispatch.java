/*
 * Delivers one lifecycle event to a LifecycleRegistry as a Runnable, at most once however often it
 * is run.
 */
package app.events;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import app.util.Intrinsics;

public final class EventDispatch implements Runnable {
    public final Lifecycle.Event event;
    public boolean dispatched;
    public final LifecycleRegistry registry;

    public EventDispatch(LifecycleRegistry registry, Lifecycle.Event event) {
        Intrinsics.checkParameter("registry", registry);
        Intrinsics.checkParameter("event", event);
        this.registry = registry;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The flag is set only after handleLifecycleEvent returns, so if delivery throws, a later
        // run tries again.
        if (this.dispatched) {
            return;
        }
        this.registry.handleLifecycleEvent(this.event);
        this.dispatched = true;
    }
}
