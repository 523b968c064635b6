/*
 * Holds a destination name, a JSON params object and an optional home action, with equals,
 * hashCode and toString built over all three fields in that order; a null homeAction hashes to 0.
 */
package app.timetable;

import app.format.MessageFormatter;
import app.util.Intrinsics;
import org.json.JSONObject;

public final class ExternalDestination {
    public final String homeAction;
    public final String name;
    public final JSONObject params;

    /**
     * Bit 2 of mask swaps params for a new empty object, and bit 4 makes homeAction null; without
     * bit 4 it is "today", since this constructor takes no homeAction argument. Example: mask 0
     * keeps params and sets "today", while mask 6 gives empty params and a null homeAction.
     */
    public ExternalDestination(String name, JSONObject params, int mask) {
        this((mask & 2) != 0 ? new JSONObject() : params, name, (mask & 4) != 0 ? null : "today");
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof ExternalDestination)) {
                return false;
            }
            ExternalDestination destination = (ExternalDestination) other;
            if (!Intrinsics.areEqual(this.name, destination.name)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.params, destination.params)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.homeAction, destination.homeAction)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hash = this.name.hashCode() * 31;
        int result = (this.params.hashCode() + hash) * 31;
        return result + (this.homeAction == null ? 0 : this.homeAction.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ExternalDestination(name=");
        sb.append(this.name);
        sb.append(", params=");
        sb.append(this.params);
        sb.append(", homeAction=");
        // The closing parenthesis is passed to MessageFormatter.format together with homeAction
        // rather than appended here.
        return MessageFormatter.format(sb, this.homeAction, ")");
    }

    public ExternalDestination(JSONObject params, String name, String homeAction) {
        Intrinsics.checkNotNullParameter("params", params);
        this.name = name;
        this.params = params;
        this.homeAction = homeAction;
    }
}
