/*
 * Holder for a kind code, a payload, an optional callback, an enabled flag and a copy-on-write
 * listener list, which can be changed while it is being iterated.
 */
package app.imagecrop;

import app.account2.ActivityBinding;
import P2.g_2;

import java.util.concurrent.CopyOnWriteArrayList;

public final class EventSource {
    public int kind;
    public Object payload;
    public g_2 callback;
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;

    public EventSource(int kind, Object payload) {
        this(true);
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * ActivityBinding sources start disabled with kind 1, while the int and Object constructor
     * starts enabled.
     */
    public EventSource(ActivityBinding payload) {
        this(false);
        this.kind = 1;
        this.payload = payload;
    }

    public EventSource(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }
}
