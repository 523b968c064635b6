/*
 * Base type holding one flag; volatile makes a write from one thread visible to reads on others.
 */
package app.state;

public abstract class ObservedState {
    public volatile boolean enabled;
}
