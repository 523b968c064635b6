/*
 * Abstract holder whose only member is one shared SyncState instance.
 */
package app.sync2;

public abstract class StateHolder {
    public static final SyncState shared = new SyncState();
}
