/*
 * Immutable value pairing an installed app with a window state and a focus flag, compared by
 * value. equals matches all three fields, comparing the app through a null-aware helper and the
 * state by identity. hashCode mixes the same three fields.
 */
package app.bridera;

import adb.AppInfo;
import app.util.Intrinsics;

public final class AppEntry {

    public final AppInfo app;
    public final boolean focused;

    public final WindowState state;

    public AppEntry(AppInfo appInfo, WindowState windowState, boolean z) {
        Intrinsics.checkNotNullParameter("app", appInfo);
        this.app = appInfo;
        this.state = windowState;
        this.focused = z;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppEntry)) {
            return false;
        }
        AppEntry appEntry = (AppEntry) obj;
        return Intrinsics.areEqual(this.app, appEntry.app) && this.state == appEntry.state && this.focused == appEntry.focused;
    }

    @Override
    public final int hashCode() {
        // The fields are combined as (app * 31 + state) * 31 + focused, the usual field-by-field
        // pattern.
        int iHashCode = this.app.hashCode() * 31;
        return Boolean.hashCode(this.focused) + ((iHashCode + this.state.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "Entry(app=" + this.app + ", state=" + this.state + ", focused=" + this.focused + ")";
    }
}
