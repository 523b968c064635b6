/*
 * Widget receiver whose no-argument constructor fixes the kind to TIME_SENSE.
 */
package cn.elrotro.tie.widget;

public final class TieTimeSenseWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieTimeSenseWidgetReceiver() {
        super(ProductKind.TIME_SENSE);
    }
}
