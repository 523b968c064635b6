/*
 * Holds the single shared SessionManager, created at class load with an empty app key.
 */
package app.sysinfo;

public abstract class SessionManagerHolder {
    public static final SessionManager instance;

    static {
        SessionManager sm = new SessionManager();
        sm.appKey = "";
        instance = sm;
    }
}
