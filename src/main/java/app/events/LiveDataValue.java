package app.events;

import collections.LinkedEntryMap;

/**
 * A value observers watch (LiveData's state): the value and the one posted from another thread,
 * taken under lock, the flags of a dispatch in progress, and the observers.
 */
public class LiveDataValue {
    /** Marks that no value was set or posted. */
    public static final Object NOT_SET = new Object();
    public final Object lock = new Object();
    public volatile Object pendingData = NOT_SET;
    public volatile Object data = NOT_SET;
    public boolean dispatching;
    public boolean dispatchInvalidated;
    public final LinkedEntryMap observers = new LinkedEntryMap();
}
