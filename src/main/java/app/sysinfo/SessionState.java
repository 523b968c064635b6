package app.sysinfo;

import android.content.Context;

import org.json.JSONArray;

import environment.AppEnvironment;

/** The analytics session's records and key counters, guarded by lock (SessionConfig restores it). */
public final class SessionState {
    public static Context context = AppEnvironment.contextHolder.context;
    public SessionTracker tracker;
    public Object sessionData;
    public Object pageData;
    public Object eventData;
    public JSONArray events;
    public int globalKeyCount;
    public int eventKeyCount;
    public long threadStart;
    public boolean started;
    public boolean stopped;
    public Object lock;
}
