/*
 * Widget receiver whose no-argument constructor fixes the kind to QUICK.
 */
package cn.elrotro.tie.widget;

public final class TieQuickWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieQuickWidgetReceiver() {
        super(ProductKind.QUICK);
    }
}
