package app.compose;

import ui.modifier.ScaleType;

/** An image scale that fits the whole image inside the bounds. */
public final class ScaleBorder {
    public final ScaleType scaleType;

    public ScaleBorder(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
