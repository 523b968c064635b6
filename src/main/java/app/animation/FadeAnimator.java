package app.animation;

import android.animation.ValueAnimator;

/** A fading view's animator and state: 0 hidden, 1 fading in, 2 shown, 3 fading out. */
public final class FadeAnimator {
    public final ValueAnimator animator;
    public int animationState;

    public FadeAnimator(ValueAnimator animator) {
        this.animator = animator;
    }
}
