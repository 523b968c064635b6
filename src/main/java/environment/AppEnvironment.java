package environment;

import app.sysinfo.ContextHolder;

/** The analytics internals' application context; it holds no context until analytics is started. */
public final class AppEnvironment {
    public static volatile ContextHolder contextHolder = new ContextHolder(null);

    private AppEnvironment() {
    }
}
