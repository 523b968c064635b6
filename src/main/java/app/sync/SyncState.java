/*
 * Holds a named JSON state object in memory and persists it through NativeSettingsStore. The
 * stored form wraps the state with a "state" field and a "version" of 0. The constructor starts
 * from the defaults and overlays whatever is stored, rejecting any other version. Reads hand out
 * copies. Writes are compare-and-set against the current "token" value and go through save, which
 * stores the state first and then replaces the in-memory object. All reads and writes in the class
 * take the instance lock.
 */
package app.sync;

import app.util.Intrinsics;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncState {
    public JSONObject current;
    public final String key;
    public final Object lock = new Object();
    public final NativeSettingsStore store;
    public final Set syncedKeys;

    public SyncState(NativeSettingsStore store, String key, JSONObject defaults, Set syncedKeys) {
        try {
            this.store = store;
            this.key = key;
            this.syncedKeys = syncedKeys;
            new JSONObject(defaults.toString());
            this.current = new JSONObject(defaults.toString());
            // Stored values overlay the defaults key by key. Default keys absent from storage keep
            // their default values.
            String value = store.getValue(key);
            if (value != null) {
                JSONObject stored = new JSONObject(value);
                // A stored record whose version is not 0 is rejected. A record missing "version"
                // or "state" raises JSONException, which is rethrown.
                if (stored.getInt("version") != 0) {
                    throw new IllegalStateException("设置来自不兼容的版本，请更新应用");
                }
                JSONObject target = this.current;
                JSONObject state = stored.getJSONObject("state");
                Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", state);
                mergeInto(target, state);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The merge is shallow. Each top-level key of source replaces the target's entry whole; nested
     * objects are never merged.
     */
    public static void mergeInto(JSONObject target, JSONObject source) {
        try {
            Iterator<String> keys = source.keys();
            Intrinsics.checkNotNullExpressionValue("keys(...)", keys);
            while (keys.hasNext()) {
                String next = keys.next();
                target.put(next, source.get(next));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final String getToken() {
        try {
            Object obj = this.lock;
            synchronized (obj) {
                // A token that is absent or JSON null both read as null.
                if (this.current.has("token") && !this.current.isNull("token")) {
                    return this.current.getString("token");
                }
                return null;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final boolean updateIfToken(JSONObject changes, String token) {
        try {
            Object obj = this.lock;
            synchronized (obj) {
                // getToken takes the same lock again, which is allowed because Java monitors are
                // reentrant. areEqual treats two nulls as equal, so a null expected token matches
                // a signed-out state.
                if (!Intrinsics.areEqual(getToken(), token)) {
                    return false;
                }
                // Changes are merged into a copy. If saving throws, current keeps its old state. A
                // "token" key in changes replaces the token itself.
                JSONObject updated = new JSONObject(this.current.toString());
                mergeInto(updated, changes);
                save(updated);
                return true;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** The account key is the session token; callers read it under these names too. */
    public final String getAccountId() {
        return getToken();
    }

    public final String currentAccountId() {
        return getToken();
    }

    public final String currentUser() {
        return getToken();
    }

    public final String currentCode() {
        return getToken();
    }

    /**
     * Compare-and-set like updateIfToken, but the state becomes a copy of values instead of a
     * merge (a sign-out resets the profile to its defaults).
     */
    public final boolean resetIfCurrent(JSONObject values, String token) {
        try {
            synchronized (this.lock) {
                if (!Intrinsics.areEqual(getToken(), token)) {
                    return false;
                }
                // values is copied, so later changes by the caller do not reach the stored state.
                save(new JSONObject(values.toString()));
                return true;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /** Callers' other names for {@link #snapshot()}. */
    public final JSONObject load() {
        return snapshot();
    }

    public final JSONObject read() {
        return snapshot();
    }

    public final JSONObject readSettings() {
        return snapshot();
    }

    public final JSONObject getUser() {
        return snapshot();
    }

    public final JSONObject getProfile() {
        return snapshot();
    }

    public final JSONObject profile() {
        return snapshot();
    }

    public final JSONObject safeState() {
        return snapshot();
    }

    public final JSONObject snapshot() {
        try {
            JSONObject copy;
            Object obj = this.lock;
            synchronized (obj) {
                // The copy is made by serializing and re-parsing, so callers cannot change the
                // held state through it.
                copy = new JSONObject(this.current.toString());
            }
            return copy;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Persists only the synced keys (or everything when none are given) and keeps the full state in memory
    public final void save(JSONObject state) throws JSONException {
        JSONObject persisted;
        Set set = this.syncedKeys;
        // Example: with syncedKeys {"token"} and a state holding token and theme, only token is
        // stored while memory keeps both. After a restart, theme comes back from the defaults.
        if (set == null) {
            persisted = state;
        } else {
            JSONObject filtered = new JSONObject();
            for (String name : (Set<String>) set) {
                if (state.has(name)) {
                    filtered.put(name, state.get(name));
                }
            }
            persisted = filtered;
        }
        String serialized = new JSONObject().put("state", persisted).put("version", 0).toString();
        Intrinsics.checkNotNullExpressionValue("toString(...)", serialized);
        // putValue throws before the assignment below if the write fails, so memory never runs
        // ahead of storage. save itself takes no lock; the callers in this class hold it.
        this.store.putValue(this.key, serialized);
        this.current = state;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
