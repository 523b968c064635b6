/*
 * Static volatile generation counter plus a lock object; instances hold no fields.
 */
package app.sync2;

public final class SyncState {
    public static volatile int generation;
    public static final Object lock = new Object();
}
