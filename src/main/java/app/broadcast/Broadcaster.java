package app.broadcast;

import app.account.RegistrationHandle;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function0;

/**
 * Observer registry: each registered listener is called on every notification, in registration
 * order, until its {@link RegistrationHandle} is closed. Listeners run on the notifying thread,
 * outside the lock.
 */
public class Broadcaster {
    public final Object lock = new Object();
    public final LinkedHashMap<Long, Function0<?>> listeners = new LinkedHashMap<>();
    private long nextId;

    public final RegistrationHandle register(Function0<?> listener) {
        synchronized (lock) {
            long id = nextId++;
            listeners.put(id, listener);
            return new RegistrationHandle(this, id);
        }
    }

    public final RegistrationHandle subscribe(Function0<?> listener) {
        return register(listener);
    }

    public final RegistrationHandle addListener(Function0<?> listener) {
        return register(listener);
    }

    public final void notifyListeners() {
        ArrayList<Function0<?>> current;
        synchronized (lock) {
            current = new ArrayList<>(listeners.values());
        }
        for (Function0<?> listener : current) {
            listener.invoke();
        }
    }

    public final void notifyChanged() {
        notifyListeners();
    }
}
