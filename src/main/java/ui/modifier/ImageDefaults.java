/*
 * Shared scale modifiers and an indicator, built once in the static initializer and reused across
 * images.
 */
package ui.modifier;

import app.compose.ActiveCounter;
import app.compose.ScaleBorder;
import app.compose.ScaleModifier;
import app.compose.ScalePolicy;

public abstract class ImageDefaults {
    public static final ActiveCounter defaultIndicator;
    public static final ScaleModifier defaultScale;
    public static final ScaleModifier defaultScaleBlock;
    public static final ScaleModifier defaultTemplate;

    static {
        // Each preset fixes one ScaleType: FILL for the template, NONE for the scale and INSIDE
        // for the block.
        defaultTemplate = new ScaleModifier(ScaleType.FILL);
        defaultScale = new ScaleModifier(ScaleType.NONE);
        defaultIndicator = new ActiveCounter(ScalePolicy.DEFAULT, ScaleType.CROP);
        defaultScaleBlock = new ScaleModifier(ScaleType.INSIDE);
        new ScaleBorder(ScaleType.FIT);
    }
}
