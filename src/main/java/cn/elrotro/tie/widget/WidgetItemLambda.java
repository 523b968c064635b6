/*
 * One e_2 callback type that uses index to pick one of three TieWidgetKt content functions. It
 * passes its target, palette and flags along with the composer and the unboxed changed value.
 */
package cn.elrotro.tie.widget;

import O2.e_2;

import android.content.Context;

import app.compose.h_2;

public final class WidgetItemLambda implements e_2 {
    public final int index;
    public final Object target;
    public final Palette palette;
    public final int flags;

    public WidgetItemLambda(final Object target, final Palette palette, final int flags, final int index) {
        this.index = index;
        this.target = target;
        this.palette = palette;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object composer, final Object changed) {
        switch (this.index) {
            // Indexes 0 and 1 both expect a WidgetItem and go to itemRowContent and
            // itemCellContent respectively. Any other index, such as 2, treats target as a Context
            // for contextContent.
            case 0: {
                final WidgetItem widgetItem = (WidgetItem)this.target;
                final h_2 composerValue = (h_2)composer;
                // A changed value that is not an Integer fails with ClassCastException, and null
                // fails with NullPointerException when it is unboxed.
                final int value = (Integer)changed;
                return TieWidgetKt.itemRowContent(widgetItem, this.palette, this.flags, composerValue, value);
            }
            case 1: {
                final WidgetItem widgetItem = (WidgetItem)this.target;
                final h_2 composerValue = (h_2)composer;
                final int value = (Integer)changed;
                return TieWidgetKt.itemCellContent(widgetItem, this.palette, this.flags, composerValue, value);
            }
            default: {
                final Context context = (Context)this.target;
                final h_2 composerValue = (h_2)composer;
                final int value = (Integer)changed;
                return TieWidgetKt.contextContent(context, this.palette, this.flags, composerValue, value);
            }
        }
    }
}
