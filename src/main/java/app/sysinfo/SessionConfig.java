/*
 * Builds one shared SessionState when the class loads. It first sets empty defaults, then restores
 * the thread start time and two key counts from preferences and creates the tracker.
 */
package app.sysinfo;

import android.content.SharedPreferences;

import org.json.JSONArray;

import util.PreferenceStore;

public abstract class SessionConfig {
    public static final SessionState state;

    static {
        SessionState session = new SessionState();
        session.tracker = null;
        session.sessionData = null;
        session.pageData = null;
        session.eventData = null;
        session.events = new JSONArray();
        session.globalKeyCount = 0;
        session.eventKeyCount = 0;
        session.threadStart = 0L;
        session.started = false;
        session.stopped = false;
        session.lock = new Object();
        // Any failure here is swallowed, so state is still assigned; unread values keep their zero
        // defaults and the tracker stays null.
        try {
            SharedPreferences prefs = PreferenceStore.open(SessionState.context);
            session.threadStart = prefs.getLong("thtstart", 0L);
            session.globalKeyCount = prefs.getInt("gkvc", 0);
            session.eventKeyCount = prefs.getInt("ekvc", 0);
            session.tracker = new SessionTracker();
        } catch (Throwable t) {
        }
        state = session;
    }
}
