/*
 * Symmetric easing built from the host dialog's path interpolator f. The first half is f squeezed
 * into 0 to 0.5, and the second half is its point reflection.
 */
package app.imagecrop;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

public final class MirroredInterpolator implements TimeInterpolator {
    public final BottomSheetDialog host;

    public MirroredInterpolator(BottomSheetDialog host) {
        this.host = host;
    }

    @Override
    public final float getInterpolation(float t) {
        BottomSheetDialog dialog = this.host;
        
        if (t < 0.5f) {
            return dialog.pathInterpolator.getInterpolation(t * 2) / 2.0f;
        }
        
        // For example, t = 0.75 gives 1 - f(0.5) / 2, mirroring t = 0.25, which gives f(0.5) / 2.
        return 1.0f - dialog.pathInterpolator.getInterpolation((1.0f - t) * 2) / 2.0f;
    }
}
