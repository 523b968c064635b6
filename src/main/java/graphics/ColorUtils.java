package graphics;

/** Compose colour constants as packed longs. */
public final class ColorUtils {
    /** Color.Black (0xFF000000 in the sRGB space). */
    public static final long DEFAULT_TEXT_COLOR = 0xFF000000L << 32;
}
