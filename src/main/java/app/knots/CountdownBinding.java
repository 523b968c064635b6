/*
 * Tag object that links a countdown card view to the updater that rebinds its numbers.
 */
package app.knots;

import android.widget.LinearLayout;

public final class CountdownBinding {
    public final CountdownUpdater countdown;

    public CountdownBinding(LinearLayout linearLayout, CountdownUpdater countdownUpdater) {
        this.countdown = countdownUpdater;
    }
}
