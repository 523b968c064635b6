/*
 * One e_2 callback type that calls either textRowContent or productContent, chosen by index. It
 * passes palette and flags unchanged, together with the composer and the unboxed changed value.
 */
package cn.elrotro.tie.widget;

import O2.e_2;

import app.compose.h_2;

public final class WidgetDataLambda implements e_2 {
    public final int index;
    public final Object first;
    public final Object second;
    public final Palette palette;
    public final int flags;

    public WidgetDataLambda(final Object first, final Object second, final Palette palette, final int flags, final int index) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.palette = palette;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object composer, final Object changed) {
        switch (this.index) {
            // Index 0 expects two Strings. Any other index, such as 1 or 7, takes the default
            // branch and expects a ProductKind and a WidgetData, so mismatched objects fail with
            // ClassCastException.
            case 0: {
                final String text = (String)this.first;
                final String text2 = (String)this.second;
                final h_2 composerValue = (h_2)composer;
                // changed must be an Integer; a null value fails with NullPointerException when it
                // is unboxed.
                final int value = (Integer)changed;
                return TieWidgetKt.textRowContent(text, text2, this.palette, this.flags, composerValue, value);
            }
            default: {
                final ProductKind kind = (ProductKind)this.first;
                final WidgetData data = (WidgetData)this.second;
                final h_2 composerValue = (h_2)composer;
                final int value = (Integer)changed;
                return TieWidgetKt.productContent(kind, data, this.palette, this.flags, composerValue, value);
            }
        }
    }
}
