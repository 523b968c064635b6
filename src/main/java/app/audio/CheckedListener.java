/*
 * A value pairing a sound-switch generation with its on/off flag, with equality over exactly those
 * two fields.
 */
package app.audio;

/** The pipeline's sound switch: each change gets a new generation; audible is enabled. */
public final class CheckedListener {
    public final long generation;
    public final boolean enabled;
    public final boolean audible;

    public CheckedListener(long generation, boolean enabled) {
        this.generation = generation;
        this.enabled = enabled;
        this.audible = enabled;
    }

    @Override
    public boolean equals(Object other) {
        // audible is left out because it always equals enabled.
        return other instanceof CheckedListener && ((CheckedListener) other).generation == generation && ((CheckedListener) other).enabled == enabled;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(generation) * 31 + Boolean.hashCode(enabled);
    }
}
