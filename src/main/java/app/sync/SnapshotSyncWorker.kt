package app.sync

import android.content.Context
import app.timetable.KnotOccurrenceView
import java.util.concurrent.Executor
import org.json.JSONObject

/** What a snapshot sync worker serves: it hands out the lock the worker's work holds. */
interface SyncWorkerSource {
    fun getLock(): Any
}

/** The settings snapshot as read in [context]. */
class SnapshotSource(@JvmField val context: Context, @JvmField val snapshot: () -> JSONObject)

/** A worker's parts: its source and lock, the settings snapshot, the occurrence query (first date, last date, zone), its executor. */
class SnapshotSyncWorker(
    @JvmField val source: SyncWorkerSource,
    @JvmField val settings: () -> JSONObject,
    @JvmField val lock: () -> Any,
    @JvmField val occurrences: (String, String, String) -> List<KnotOccurrenceView>,
    @JvmField val snapshotSource: SnapshotSource,
    @JvmField val executor: Executor,
)
