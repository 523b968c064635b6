/*
 * Forwards to EdgeEffect calls that exist only from API 31, so callers must check the level first
 * or the call fails at runtime.
 */
package I;

import android.widget.EdgeEffect;

/** EdgeEffectCompat from API 31 (obfuscated name). */
public final class b_2 {
    /** getDistance. */
    public static float b(EdgeEffect effect) {
        return effect.getDistance();
    }

    /** onPullDistance. */
    public static float c(EdgeEffect effect, float deltaDistance, float displacement) {
        // Returns the part of deltaDistance the effect took, which can be less than was asked.
        return effect.onPullDistance(deltaDistance, displacement);
    }
}
