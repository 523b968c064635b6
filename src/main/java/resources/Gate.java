package resources;

/** The lock a ResourceRegistry's cache and observers are guarded by. */
public final class Gate {
}
