/*
 * Feeds each animation frame's float value into the splash view's progress and asks it to redraw.
 */
package app.drawer

import android.animation.ValueAnimator

class AnimationUpdater(private val owner: SplashView) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        owner.progress = value
        owner.invalidate()
    }
}
