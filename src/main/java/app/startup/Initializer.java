package app.startup;

import android.content.Context;

/**
 * Implementations need a no-argument constructor, because AppInitializer creates them by
 * reflection.
 */
public interface Initializer {

    /**
     * Called by {@link AppInitializer} before {@link #create(Context)}.
     */
    void configure();

    /**
     * Creates the component; called by {@link AppInitializer}, which stores the result.
     */
    Object create(Context context);
}
