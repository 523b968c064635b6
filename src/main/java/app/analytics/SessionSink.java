package app.analytics;

import android.content.Context;

import app.sysinfo.ForegroundListener;

/** The analytics session's background listener; the exit report goes out with its application context. */
public final class SessionSink implements ForegroundListener {
    public static Context appContext;
}
