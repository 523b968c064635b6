package app.knots;

import android.widget.FrameLayout;

import k0.a0_2;

public final class FrameViewHolder extends a0_2 {
    public final FrameLayout container;

    /**
     * The same FrameLayout is the holder's root view and its bind target.
     */
    public FrameViewHolder(FrameLayout frameLayout) {
        super(frameLayout);
        this.container = frameLayout;
    }
}
