package app.compose;

import ui.modifier.ScaleType;

/** An image scale placed by a ScalePolicy. */
public final class ActiveCounter {
    public final ScalePolicy policy;
    public final ScaleType scaleType;

    public ActiveCounter(ScalePolicy policy, ScaleType scaleType) {
        this.policy = policy;
        this.scaleType = scaleType;
    }
}
