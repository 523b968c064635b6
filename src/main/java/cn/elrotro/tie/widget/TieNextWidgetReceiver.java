/*
 * Widget receiver whose no-argument constructor fixes the kind to NEXT.
 */
package cn.elrotro.tie.widget;

public final class TieNextWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieNextWidgetReceiver() {
        super(ProductKind.NEXT);
    }
}
