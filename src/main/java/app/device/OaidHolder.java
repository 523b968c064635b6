package app.device;

import android.content.Context;

/** The analytics internals' application context: the one set at start, else the caller's. */
public final class OaidHolder {
    private OaidHolder() {
    }

    /** The application context, or null when neither is known. */
    public static Context resolveContext(Context context) {
        Context started = environment.AppEnvironment.contextHolder.context;
        if (started != null) {
            return started.getApplicationContext();
        }
        return context == null ? null : context.getApplicationContext();
    }
}
