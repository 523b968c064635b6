/*
 * Reapplies the video transform of one TextureView whenever the observed view changes size.
 */
package app.bridera;

import android.view.TextureView;
import android.view.View;

import cn.elrotro.tie.bridera.ui.BrideRaActivity;

import java.util.List;

public final class LayoutResizeListener implements View.OnLayoutChangeListener {
    public final BrideRaActivity activity;
    public final TextureView textureView;
    /**
     * Passed unchanged to applyVideoTransform together with the texture view.
     */
    public final int index;

    public LayoutResizeListener(BrideRaActivity activity, TextureView textureView, int index) {
        this.activity = activity;
        this.textureView = textureView;
        this.index = index;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        List pinned = BrideRaActivity.pinnedPackages;
        // Only width and height are compared, so a view that moves without resizing keeps its
        // current transform.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            return;
        }
        activity.applyVideoTransform(textureView, index);
    }
}
