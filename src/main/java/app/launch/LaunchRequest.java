package app.launch;

import app.event.Event;

/**
 * The phone-side server's answer to starting an app in a window: the virtual display it runs on
 * and how it got there (0 to 3 when started; else it failed).
 */
public final class LaunchRequest implements Event {
    public final String packageName;
    public final int displayId;
    public final int mode;

    public LaunchRequest(String packageName, int displayId, int mode) {
        this.packageName = packageName;
        this.displayId = displayId;
        this.mode = mode;
    }
}
