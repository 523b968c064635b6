/*
 * Builds the shared default text color once, wrapping ColorUtils.DEFAULT_TEXT_COLOR in a
 * FixedColorProvider during static initialization.
 */
package ui.text;

import app.color.FixedColorProvider;

import graphics.ColorUtils;

public final class TextDefaults {
    public static final FixedColorProvider defaultColor;

    static {
        long defaultText = ColorUtils.DEFAULT_TEXT_COLOR;
        defaultColor = new FixedColorProvider(defaultText);
        new TextStyle(defaultColor, null, null, 126);
    }
}
