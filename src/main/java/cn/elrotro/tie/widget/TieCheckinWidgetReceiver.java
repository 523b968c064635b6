/*
 * Widget receiver whose no-argument constructor fixes the kind to CHECKIN.
 */
package cn.elrotro.tie.widget;

public final class TieCheckinWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieCheckinWidgetReceiver() {
        super(ProductKind.CHECKIN);
    }
}
