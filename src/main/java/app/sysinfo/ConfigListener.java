package app.sysinfo;

import java.util.ArrayList;

/** Foreground state of the app for the analytics internals: started activities, and who hears of a switch (TaskRunner kind 6). */
public final class ConfigListener {
    public final ArrayList listeners = new ArrayList();
    public int activityCount;
    public boolean inForeground;
}
