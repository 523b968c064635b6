/*
 * Mutable holder for one start time stored as a long.
 */
package app.sysinfo;

public final class StartTimeHolder {
    public long startTime;
}
