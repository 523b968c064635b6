package app.util3;

/**
 * For unique identifier
 */
public abstract class UniqueIdConstants {

    /**
     * Zero value; the static block pads it to 32 characters minus the "SUB" plus timestamp length.
     */
    public static final int DEFAULT = 0;

    static {
        // The zero-padded result is built but not kept.
        String.format("%0" + (32 - ("SUB" + System.currentTimeMillis()).length()) + "d", DEFAULT);
    }

}
