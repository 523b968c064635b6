/*
 * Animator end listener whose kind picks how the target is treated. Kind 0 dismisses it as a
 * BottomSheetDialog; any other kind treats it as a SplashView and calls its listener's onFinished.
 */
package app.imagecrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.KeyEvent;

import app.drawer.SplashView;

public final class DismissAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final KeyEvent.Callback target;

    public DismissAnimatorListener(KeyEvent.Callback target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                P2.i_2.f("animation", animator);
                ((BottomSheetDialog) target).dismiss();
                break;
            default:
                P2.i_2.f("animation", animator);
                SplashView splashView = (SplashView) target;
                // The attachment check skips the callback when the splash view has already left
                // its window before the animation ends.
                if (splashView.isAttachedToWindow()) {
                    splashView.listener.onFinished();
                }
        }
    }
}
