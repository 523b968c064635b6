/*
 * Widget receiver whose no-argument constructor fixes the kind to TODAY.
 */
package cn.elrotro.tie.widget;

public final class TieWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieWidgetReceiver() {
        super(ProductKind.TODAY);
    }
}
