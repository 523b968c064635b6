package app.knots

import app.timetable.KnotStats

/**
 * The Kotlin callers copy the Java snapshot with named arguments, as data classes allow. As with
 * KnotListSnapshot.copy, a copy turns firstLoaded true: the copies are made once a load is done.
 */
fun KnotListSnapshot.copy(
    items: List<*> = this.items, total: Int = this.total, page: Int = this.page, stats: KnotStats = this.stats,
    loading: Boolean = this.loading, refreshing: Boolean = this.refreshing,
) = KnotListSnapshot(items, total, page, stats, loading, refreshing, loadingMore, true, filter, countdowns)
