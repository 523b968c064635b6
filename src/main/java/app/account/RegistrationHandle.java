/*
 * Handle for one listener registered on a broadcaster. Closing it unregisters that listener by its
 * numeric id.
 */
package app.account;

import java.util.LinkedHashMap;

import app.broadcast.Broadcaster;

/** Removes a registration from its broadcaster when closed. */
public final class RegistrationHandle implements AutoCloseable {

    public final Broadcaster broadcaster;

    public final long id;

    public RegistrationHandle(Broadcaster broadcaster, long id) {
        this.broadcaster = broadcaster;
        this.id = id;
    }

    @Override
    public final void close() {
        // The removal holds the broadcaster's lock, and LinkedHashMap.remove with an absent key
        // does nothing, so closing twice is harmless.
        synchronized (this.broadcaster.lock) {
            ((LinkedHashMap) this.broadcaster.listeners).remove(Long.valueOf(this.id));
        }
    }
}
