/*
 * Pairs a route name with a JSON object of parameters and gives the pair value semantics: two
 * routes are equal only when both the name and the params compare equal, and hashCode folds the
 * same two fields.
 */
package app.timetable;

import app.util.Intrinsics;
import org.json.JSONObject;

public final class EntryRoute {
    public final String name;
    public final JSONObject params;

    /**
     * Starts with a fresh empty params object; note that the two-argument constructor takes params
     * first and name second.
     */
    public EntryRoute(String name) {
        this(new JSONObject(), name);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof EntryRoute)) {
                return false;
            }
            EntryRoute route = (EntryRoute) other;
            if (!Intrinsics.areEqual(this.name, route.name)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.params, route.params)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = this.name.hashCode() * 31;
        return this.params.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return "EntryRoute(name=" + this.name + ", params=" + this.params + ")";
    }

    public EntryRoute(JSONObject params, String name) {
        Intrinsics.checkNotNullParameter("name", name);
        Intrinsics.checkNotNullParameter("params", params);
        this.name = name;
        this.params = params;
    }
}
