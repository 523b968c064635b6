/*
 * Immutable set of five counts (total, today, week, month, upcoming) with value equality. Neither
 * the relation among the counts nor their sign is checked.
 */
package app.timetable;

import app.hash.CommonUtils;

public final class KnotStats {
    public final int total;
    public final int today;
    public final int week;
    public final int month;
    public final int upcoming;

    public KnotStats(int total, int today, int week, int month, int upcoming) {
        this.total = total;
        this.today = today;
        this.week = week;
        this.month = month;
        this.upcoming = upcoming;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KnotStats)) {
            return false;
        }
        KnotStats knotStats = (KnotStats) obj;
        // The five counts are compared in declaration order with ==.
        if (this.total != knotStats.total) {
            return false;
        }
        if (this.today != knotStats.today) {
            return false;
        }
        if (this.week != knotStats.week) {
            return false;
        }
        if (this.month != knotStats.month) {
            return false;
        }
        return this.upcoming == knotStats.upcoming;
    }

    @Override
    public final int hashCode() {
        // Each count is folded in through CommonUtils.mixInt with multiplier 31, starting from
        // total; upcoming is added last without a multiply. Because equals compares the same five
        // fields, equal stats always hash alike.
        return Integer.hashCode(this.upcoming) + CommonUtils.mixInt(this.month, CommonUtils.mixInt(this.week, CommonUtils.mixInt(this.today, Integer.hashCode(this.total) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        // For example, new KnotStats(4, 1, 2, 3, 0) prints "KnotStats(total=4, today=1, week=2,
        // month=3, upcoming=0)".
        StringBuilder sb = new StringBuilder("KnotStats(total=");
        sb.append(this.total);
        sb.append(", today=");
        sb.append(this.today);
        sb.append(", week=");
        sb.append(this.week);
        sb.append(", month=");
        sb.append(this.month);
        sb.append(", upcoming=");
        sb.append(this.upcoming);
        sb.append(")");
        return sb.toString();
    }
}
