/*
 * Widget receiver whose no-argument constructor fixes the kind to COUNTDOWN.
 */
package cn.elrotro.tie.widget;

public final class TieCountdownWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieCountdownWidgetReceiver() {
        super(ProductKind.COUNTDOWN);
    }
}
