/*
 * Wraps a SpringAnimation whose spring is built from the settings in j each time it starts, so
 * changes to j count from the next start onward.
 */
package Q;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/** androidx.dynamicanimation SpringAnimation (obfuscated name): hands on to it with the spring in j. */
public final class e_2 {
    /**
     * The vertical translation property, a shared default for callers.
     */
    public static final DynamicAnimation.ViewProperty l = DynamicAnimation.TRANSLATION_Y;
    public f_2 j;
    public final SpringAnimation animation;

    public e_2(View view, DynamicAnimation.ViewProperty property, float finalPosition) {
        this.animation = new SpringAnimation(view, property, finalPosition);
    }

    /** cancel. */
    public void a() {
        animation.cancel();
    }

    /** start. */
    public void d() {
        // Without j the animation keeps the spring made from finalPosition in the constructor.
        if (j != null) {
            // Stiffness is the square of the natural frequency: a = 20 gives stiffness 400.
            animation.setSpring(new SpringForce(j.finalPosition).setStiffness((float) (j.a * j.a)).setDampingRatio((float) j.b));
        }
        animation.start();
    }
}
