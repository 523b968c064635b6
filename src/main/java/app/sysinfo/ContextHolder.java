/*
 * Immutable wrapper for one Context, set at construction and never replaced.
 */
package app.sysinfo;

import android.content.Context;

public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
