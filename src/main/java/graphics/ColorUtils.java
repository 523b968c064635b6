package graphics;

import androidx.compose.ui.graphics.ColorKt;

/** Packed Compose colour values. */
public final class ColorUtils {
    /** Opaque black. */
    public static final long DEFAULT_TEXT_COLOR = ColorKt.Color(0xFF000000);

    private ColorUtils() {
    }
}
