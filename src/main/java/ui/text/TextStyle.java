/*
 * An immutable text style made of color, font size and weight, with field-by-field equality that
 * tolerates a null size or weight. The constructor's defaultFlags act bit by bit: 1 swaps in
 * TextDefaults.defaultColor, 2 drops fontSize and 4 drops fontWeight, so 126 keeps the color
 * passed and sets both others to null.
 */
package ui.text;

import app.color.ColorProvider;

import units.AppHolder;

import app.util.Intrinsics;

public final class TextStyle {
    public final ColorProvider color;
    public final AppHolder fontSize;
    public final FontWeight fontWeight;

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof TextStyle)) return false;
        TextStyle textstyle = (TextStyle) obj;
        if (!Intrinsics.areEqual(color, textstyle.color)) return false;
        if (!Intrinsics.areEqual(fontSize, textstyle.fontSize)) return false;
        if (!Intrinsics.areEqual(fontWeight, textstyle.fontWeight)) return false;
        return true;
    }

    public final int hashCode() {
        // 923521 is 31^4
        return ((color.hashCode() * 31 + (fontSize != null ? fontSize.hashCode() : 0)) * 31 + (fontWeight != null ? fontWeight.hashCode() : 0)) * 923521;
    }

    // Each set bit in defaultFlags replaces the matching argument with its default
    public TextStyle(ColorProvider color, AppHolder fontSize, FontWeight fontWeight, int defaultFlags) {
        color = (defaultFlags & 1) != 0 ? TextDefaults.defaultColor : color;
        fontSize = (defaultFlags & 2) != 0 ? null : fontSize;
        fontWeight = (defaultFlags & 4) != 0 ? null : fontWeight;
        this.color = color;
        this.fontSize = fontSize;
        this.fontWeight = fontWeight;
    }

    public final String toString() {
        // Attributes this class does not hold always print as null.
        return "TextStyle(color=" + color + ", fontSize=" + fontSize + ", fontWeight="
                + fontWeight + ", fontStyle=null, textDecoration=null, textAlign=null, fontFamily=null)";
    }
}
