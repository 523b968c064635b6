/*
 * Immutable state of a knot list: items, total count, current page, stats, three progress flags, a
 * first-load flag, the active filter and per-uuid countdowns. KnotListPresenter and ResultPost
 * never change a snapshot in place. They replace it with the output of copy, whose bit mask
 * chooses which fields carry over. equals, hashCode and toString cover all ten fields.
 */
package app.knots;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.hash.CommonUtils;
import app.timetable.KnotStats;

public final class KnotListSnapshot {
    public final List items;
    /**
     * Count of matching items across all pages; hasMore compares it with items.size().
     */
    public final int total;
    /**
     * Last page applied; the initial snapshot uses 1.
     */
    public final int page;
    public final KnotStats stats;
    public final boolean loading;
    public final boolean refreshing;
    public final boolean loadingMore;
    public final boolean firstLoaded;
    public final String filter;
    /**
     * Keyed by knot uuid; only publish fills it, and only for COUNTDOWN.
     */
    public final Map countdowns;

    public KnotListSnapshot(List items, int total, int page, KnotStats stats, boolean loading, boolean refreshing, boolean loadingMore, boolean firstLoaded, String filter, Map countdowns) {
        this.items = items;
        this.total = total;
        this.page = page;
        this.stats = stats;
        this.loading = loading;
        this.refreshing = refreshing;
        this.loadingMore = loadingMore;
        this.firstLoaded = firstLoaded;
        this.filter = filter;
        this.countdowns = countdowns;
    }

    // Each set bit of mask keeps the current value of that field; firstLoaded becomes true when its bit is clear.
    public static KnotListSnapshot copy(KnotListSnapshot knotListSnapshot, List list, int i, int i2, KnotStats knotStats, boolean z, boolean z2, boolean z3, String str, LinkedHashMap map, int mask) {
        // Example: mask 1016 (0x3F8) clears bits 1, 2 and 4, so items, total and page take the
        // arguments and every other field is kept. Bit 0x80 is set, so firstLoaded keeps its
        // current value.
        List newItems = (mask & 1) != 0 ? knotListSnapshot.items : list;
        int newTotal = (mask & 2) != 0 ? knotListSnapshot.total : i;
        int newPage = (mask & 4) != 0 ? knotListSnapshot.page : i2;
        KnotStats newStats = (mask & 8) != 0 ? knotListSnapshot.stats : knotStats;
        boolean newLoading = (mask & 0x10) != 0 ? knotListSnapshot.loading : z;
        boolean newRefreshing = (mask & 0x20) != 0 ? knotListSnapshot.refreshing : z2;
        boolean newLoadingMore = (mask & 0x40) != 0 ? knotListSnapshot.loadingMore : z3;
        boolean newFirstLoaded = (mask & 0x80) != 0 ? knotListSnapshot.firstLoaded : true;
        String newFilter;
        if ((mask & 0x100) != 0) {
            newFilter = knotListSnapshot.filter;
        } else {
            newFilter = str;
        }
        Map newCountdowns;
        if ((mask & 0x200) != 0) {
            newCountdowns = knotListSnapshot.countdowns;
        } else {
            newCountdowns = map;
        }
        // The four object fields go through P2.i_2.f after merging, so the checks see the merged
        // values, not the raw arguments.
        P2.i_2.f("items", newItems);
        P2.i_2.f("stats", newStats);
        P2.i_2.f("filter", newFilter);
        P2.i_2.f("countdowns", newCountdowns);
        return new KnotListSnapshot(newItems, newTotal, newPage, newStats, newLoading, newRefreshing, newLoadingMore, newFirstLoaded, newFilter, newCountdowns);
    }

    /**
     * Example: with 20 items and total 45 this is true. With total 0 and no items, as in the
     * initial snapshot, it is false.
     */
    public final boolean hasMore() {
        return this.items.size() < this.total;
    }

    @Override
    public final boolean equals(Object other) {
        // Identity gives true at once. Otherwise all ten fields must match, and the object fields
        // are compared with P2.i_2.b.
        if (this != other) {
            if (!(other instanceof KnotListSnapshot)) {
                return false;
            }
            KnotListSnapshot knotListSnapshot = (KnotListSnapshot) other;
            if (!P2.i_2.b(this.items, knotListSnapshot.items)) {
                return false;
            }
            if (this.total != knotListSnapshot.total) {
                return false;
            }
            if (this.page != knotListSnapshot.page) {
                return false;
            }
            if (!P2.i_2.b(this.stats, knotListSnapshot.stats)) {
                return false;
            }
            if (this.loading != knotListSnapshot.loading) {
                return false;
            }
            if (this.refreshing != knotListSnapshot.refreshing) {
                return false;
            }
            if (this.loadingMore != knotListSnapshot.loadingMore) {
                return false;
            }
            if (this.firstLoaded != knotListSnapshot.firstLoaded) {
                return false;
            }
            if (!P2.i_2.b(this.filter, knotListSnapshot.filter)) {
                return false;
            }
            if (!P2.i_2.b(this.countdowns, knotListSnapshot.countdowns)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with factor 31 through the CommonUtils helpers.
        // stats and countdowns are dereferenced directly, so either being null throws
        // NullPointerException.
        int itemsHash = this.items.hashCode() * 31;
        int withTotal = CommonUtils.hashInt(this.total, itemsHash, 31);
        int withPage = CommonUtils.hashInt(this.page, withTotal, 31);
        int withFlags = CommonUtils.hashBoolean(CommonUtils.hashBoolean(CommonUtils.hashBoolean(CommonUtils.hashBoolean((this.stats.hashCode() + withPage) * 31, 31, this.loading), 31, this.refreshing), 31, this.loadingMore), 31, this.firstLoaded);
        int withFilter = CommonUtils.hashString(this.filter, withFlags, 31);
        return this.countdowns.hashCode() + withFilter;
    }

    @Override
    public final String toString() {
        return "KnotListSnapshot(items=" + this.items + ", total=" + this.total + ", page=" + this.page + ", stats=" + this.stats + ", loading=" + this.loading + ", refreshing=" + this.refreshing + ", loadingMore=" + this.loadingMore + ", firstLoaded=" + this.firstLoaded + ", filter=" + this.filter + ", countdowns=" + this.countdowns + ")";
    }

    public KnotListSnapshot() {
        // With total 0 and no items, hasMore is false. firstLoaded stays false until a copy clears
        // bit 0x80.
        this(C2.w_2.a, 0, 1, new KnotStats(0, 0, 0, 0, 0), false, false, false, false, "all", C2.x_2.a);
    }
}
