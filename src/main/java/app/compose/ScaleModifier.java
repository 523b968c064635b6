package app.compose;

import ui.modifier.ScaleType;

/** An image scale: the ScaleType it applies. */
public final class ScaleModifier {
    public final ScaleType scaleType;

    public ScaleModifier(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
