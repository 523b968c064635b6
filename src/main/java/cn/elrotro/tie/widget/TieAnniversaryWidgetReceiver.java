/*
 * Widget receiver whose no-argument constructor fixes the kind to ANNIVERSARY.
 */
package cn.elrotro.tie.widget;

public final class TieAnniversaryWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieAnniversaryWidgetReceiver() {
        super(ProductKind.ANNIVERSARY);
    }
}
