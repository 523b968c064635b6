package I;

import android.widget.EdgeEffect;

/** EdgeEffectCompat before API 31 (obfuscated name). */
public final class a_2 {
    /** onPull. */
    public static void a(EdgeEffect effect, float deltaDistance, float displacement) {
        effect.onPull(deltaDistance, displacement);
    }
}
