/*
 * Widget receiver whose no-argument constructor fixes the kind to CHECKIN_STATS.
 */
package cn.elrotro.tie.widget;

public final class TieCheckinStatsWidgetReceiver extends ProductReceiver {
    public static final int $stable = 0;

    public TieCheckinStatsWidgetReceiver() {
        super(ProductKind.CHECKIN_STATS);
    }
}
