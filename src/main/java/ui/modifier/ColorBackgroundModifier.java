/*
 * Draw modifier that paints a background from a ColorProvider. Its toString uses the same
 * BackgroundModifier label as the image variant.
 */
package ui.modifier;

import androidx.glance.unit.ColorProvider;

public final class ColorBackgroundModifier implements DrawModifier {
    public final ColorProvider colorProvider;

    public ColorBackgroundModifier(ColorProvider colorProvider) {
        this.colorProvider = colorProvider;
    }

    @Override
    public final String toString() {
        return "BackgroundModifier(colorProvider=" + this.colorProvider + ')';
    }
}
