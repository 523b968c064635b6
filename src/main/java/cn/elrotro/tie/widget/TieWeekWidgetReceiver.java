/*
 * Widget receiver whose no-argument constructor fixes the kind to WEEK.
 */
package cn.elrotro.tie.widget;

public final class TieWeekWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieWeekWidgetReceiver() {
        super(ProductKind.WEEK);
    }
}
