package app.analytics;

import android.content.Context;

import app.sysinfo.ContextHolder;
import environment.AppEnvironment;

/** Readies the analytics internals for a send: they take the given context where they hold none. */
public final class SessionConfig {
    private SessionConfig() {
    }

    public static synchronized void prepare(Context context) {
        if (AppEnvironment.contextHolder.context == null && context != null) {
            AppEnvironment.contextHolder = new ContextHolder(context.getApplicationContext());
        }
    }
}
