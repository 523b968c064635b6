package app.sync

import app.audio.ValueFactory
import app.store.DiskCache
import app.glance.support.attachmentToJson
import app.glance.support.itemToJson
import app.glance.support.jsonToItem
import app.glance.support.jsonToOccurrence
import app.glance.support.occurrenceToJson
import app.internal.CompatHelper
import app.main.TaskFunction
import app.main.ThunkSupplier
import app.oaid.filterJsonFields
import app.timetable.DateUtils
import app.timetable.Knot
import app.timetable.KnotAttachment
import app.timetable.KnotListResult
import app.timetable.KnotOccurrence
import app.timetable.KnotOccurrenceView
import app.timetable.KnotSchedule
import app.timetable.KnotStats
import app.timetable.OccurrenceException
import app.timetable.ScheduleException
import app.timetable.TimetableImportPreview
import org.json.JSONArray
import org.json.JSONObject

/**
 * Repository over one KnotDatabase. Nested calls such as saveKnot → getKnot re-enter the same
 * monitor, which the JVM allows, so helpers can call each other while the lock is held.
 */
class TimetableRepository(@JvmField val database: KnotDatabase) {

    // region Constructor and fields

    var opened = false

    /**
     * Time source for every updated_at, deleted_at and built_at value written here. The cast is
     * unchecked, so a wrong underlying type would fail only when clock() is first invoked.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmField val clock: () -> Long = CurrentTimeMillis.CURRENT_TIME_MILLIS as () -> Long

    /**
     * Called once per outbox row to fill mutation_id, both in buildOutboxEntries and in
     * addInsertOutbox.
     */
    @Suppress("UNCHECKED_CAST")
    val idGenerator: () -> String = ValueFactory(1) as () -> String

    @JvmField val tokenGenerator: () -> Any? = ValueFactory(2)

    /**
     * Monitor shared by the public calls. rebuildOccurrenceCache, buildOutboxEntries and
     * ensureOpen do not take it themselves and rely on their callers holding it.
     */
    @JvmField val lock = Any()

    /**
     * Column order here must match knotValues position for position (35 entries). INSERT uses the
     * full list. UPDATE drops the first entry, uuid, and moves it to the WHERE clause.
     */
    val knotColumns: List<String> = "uuid,kind,title,content,content_format,anchor_date,end_date,start_minute,end_minute,all_day,time_mode,origin_timezone,start_at_utc,end_at_utc,status,progress,completed_at,priority,recurrence_json,recurrence_until,reminder_json,color,category,tags_json,location,extra_json,source,source_ref,series_parent_uuid,series_group_uuid,server_revision,revision,created_at,updated_at,deleted_at".split(',')

    /**
     * The LEFT JOIN keeps attachments that have no live local asset row. In that case every
     * asset_-prefixed column comes back null. Callers append their own WHERE clause after this
     * text.
     */
    val attachmentSelectSql: String = "SELECT a.*,l.relative_path AS asset_relative_path,l.preview_relative_path AS asset_preview_relative_path,\n        l.legacy_uri AS asset_legacy_uri,l.sha256 AS asset_sha256,l.local_state AS asset_local_state\n        FROM tb_attachment a LEFT JOIN tb_local_asset l ON l.asset_id=a.asset_id AND l.deleted_at IS NULL"

    /**
     * Built lazily from a ThunkSupplier that receives this repository, so nothing is created until
     * the first access.
     */
    val changeFlow = lazy(ThunkSupplier(3, this))

    // Names the Java callers use for knotColumns and changeFlow.
    @JvmField val columns = knotColumns

    /**
     * Alias of changeFlow and shares the same lazy instance, so both names yield one object.
     */
    @JvmField val changeBuilder = changeFlow

    // endregion

    // region Public API calls

    fun <T> withDatabase(block: (KnotDatabase) -> T): T = synchronized(lock) { ensureOpen(); block(database) }

    /**
     * Returns the value column of the first matching row as text, or null when the key is absent.
     */
    fun getSyncMeta(key: String): String? = synchronized(lock) { ensureOpen(); database.query("SELECT value FROM tb_sync_meta WHERE key=?", listOf(key)).firstOrNull()?.get("value")?.toString() }

    /**
     * INSERT OR REPLACE keys on the meta key, so writing an existing key overwrites its value. The
     * trailing let discards the update count.
     */
    fun putSyncMeta(key: String, value: String) = synchronized(lock) { ensureOpen(); database.executeUpdate("INSERT OR REPLACE INTO tb_sync_meta(key,value) VALUES (?,?)", listOf(key, value)).let { } }

    /**
     * Returns one page of live knots of a kind, together with the total count for the same filter.
     * Attachments for the page are loaded in a single extra query.
     */
    fun queryKnotPage(kind: String, page: Int, pageSize: Int, search: String?): KnotListResult = synchronized(lock) {
        ensureOpen()
        // Clamps the page size to 1..100, so 0 becomes 1 and 500 becomes 100.
        val size: Int = pageSize.coerceIn(1, 100)
        // Pages are 1-based, and any value below 1 is treated as page 1.
        val pageNumber: Int = maxOf(1, page)
        var query: String = "kind=? AND deleted_at IS NULL"
        // params grows alongside query, so the COUNT and page queries bind the same filter
        // arguments in the same order.
        val params: ArrayList<Any?> = arrayListOf(kind)

        // Todo lists leave out completed items
        if (kind == "todo") {
            query = "kind=? AND deleted_at IS NULL AND status != 'completed'"
        }

        // Blank search is treated as no filter. The term is wrapped in % on both sides and matched
        // against both title and content, so the same value is bound twice.
        if (search != null && search.isNotEmpty()) {
            query += " AND (title LIKE ? OR content LIKE ?)"
            params.addAll(listOf("%$search%", "%$search%"))
        }

        // The total ignores paging, so callers can compute the page count. first() throws if COUNT
        // returns no row.
        val total: Int = ((database.query(
            "SELECT COUNT(*) AS total FROM tb_knot WHERE $query", params).first()["total"] as Number).toInt())

        val sql: String = "SELECT * FROM tb_knot WHERE " + query + " ORDER BY " + (when (kind) {
            "todo" -> "priority DESC,anchor_date ASC,start_minute ASC"
            "note" -> "updated_at DESC"
            else -> "anchor_date ASC"
        }) + " LIMIT ? OFFSET ?"

        // The offset is computed in Long, e.g. page 3 with size 20 gives LIMIT 20 OFFSET 40.
        val rows = database.query(sql, params + listOf(size, (pageNumber - 1).toLong() * size))
        val knots = rows.map { row -> DiskCache(row).toKnot() }
        // Skips the attachment query on an empty page. An IN () list with no entries would
        // otherwise have to be built.
        val atts: Map<String, List<KnotAttachment>> = if (knots.isEmpty()) emptyMap() else {
            // The IN list is built from the page's knots and bound to their uuids in the same
            // order. Ordering by sort_order then created_at carries through into each knot's
            // group.
            val atts = database.query(
                "$attachmentSelectSql WHERE a.knot_uuid IN (${knots.joinToString(",", transform = TaskFunction(10))}) AND a.deleted_at IS NULL ORDER BY a.sort_order,a.created_at",
                knots.map(Knot::uuid),
            ).map { row -> DiskCache(row).toKnotAttachment() }
            atts.groupBy(KnotAttachment::knotUuid)
        }
        // Knots without attachments get an empty list rather than null.
        KnotListResult(ArrayList(knots.map { knot -> knot.copy(attachments = atts[knot.uuid] ?: emptyList()) }), total)
    }

    /**
     * Returns live, non-cancelled check-ins whose span overlaps [start, end]. A check-in without
     * end_date spans only its anchor day. E.g. for range d5..d10, a check-in from d3 to d6 matches
     * because d3 ≤ d10 and d6 ≥ d5.
     */
    fun queryCheckinsInRange(start: String, end: String): ArrayList<Knot> {
       synchronized(lock) {
            ensureOpen()
            // Arguments are bound as (end, start) to match the order of the two placeholders.
            // Dates are compared as text.
            return database.query(
                "SELECT * FROM tb_knot WHERE kind='checkin' AND deleted_at IS NULL AND status!='cancelled'\n            AND anchor_date<=? AND COALESCE(end_date,anchor_date)>=? ORDER BY anchor_date,start_minute,uuid",
                listOf(end, start),
            ).mapTo(ArrayList()) { row -> DiskCache(row).toKnot() }
        }
    }

    /**
     * Refreshes the occurrence cache for this window if needed, then joins cached occurrences back
     * to their series knot and to any exception. For modified exceptions, the exception's
     * overrides are applied to the knot.
     */
    fun queryOccurrenceViews(rangeStart: String, rangeEnd: String, displayTimezone: String): ArrayList<KnotOccurrenceView> = synchronized(lock) {
        ensureOpen()
        rebuildOccurrenceCache(rangeStart, rangeEnd, displayTimezone)
        // Exception columns are selected with an ex_ prefix so they do not collide with the knot
        // columns from k.* in the same flat row.
        database.query(
            "SELECT k.*, c.id AS occurrence_id,c.series_uuid,c.occurrence_key,c.exception_uuid,\n" +
                "        c.local_date,c.start_minute AS occurrence_start_minute,c.end_minute AS occurrence_end_minute,\n" +
                "        c.start_at_utc AS occurrence_start_at_utc,c.end_at_utc AS occurrence_end_at_utc,\n" +
                "        c.all_day AS occurrence_all_day,\n" +
                "        e.uuid AS ex_uuid,e.series_uuid AS ex_series_uuid,e.occurrence_key AS ex_occurrence_key,\n" +
                "        e.exception_type AS ex_exception_type,e.effective_local_date AS ex_effective_local_date,\n" +
                "        e.effective_start_minute AS ex_effective_start_minute,e.effective_end_minute AS ex_effective_end_minute,\n" +
                "        e.effective_start_utc AS ex_effective_start_utc,e.effective_end_utc AS ex_effective_end_utc,\n" +
                "        e.override_mask_json AS ex_override_mask_json,e.override_payload_json AS ex_override_payload_json,\n" +
                "        e.base_series_revision AS ex_base_series_revision,e.server_revision AS ex_server_revision,\n" +
                "        e.revision AS ex_revision,e.created_at AS ex_created_at,e.updated_at AS ex_updated_at,\n" +
                "        e.deleted_at AS ex_deleted_at\n" +
                "       FROM tb_occurrence_cache c\n" +
                "       JOIN tb_knot k ON k.uuid=c.series_uuid\n" +
                "       LEFT JOIN tb_occurrence_exception e ON e.uuid=c.exception_uuid\n" +
                "       WHERE c.display_timezone=? AND c.local_date BETWEEN ? AND ? AND k.deleted_at IS NULL\n" +
                "       ORDER BY c.local_date,c.start_minute,c.id",
            listOf(displayTimezone, rangeStart, rangeEnd),
        ).mapTo(ArrayList()) { row ->
            val ex: OccurrenceException? = if (row["ex_uuid"] != null) {
                // Keeps only the ex_ columns and strips the prefix, so the row has the plain
                // exception column names that toOccurrenceException reads.
                val exRow = row.filterKeys { key ->
                    key.startsWith("ex_")
                }.mapKeys { entry -> entry.key.removePrefix("ex_") }
                DiskCache(exRow).toOccurrenceException()
            } else null
            // The knot is read from the same row, whose unprefixed columns come from k.*. The
            // occurrence_-aliased columns go to toKnotOccurrence below.
            var knot = DiskCache(row).toKnot()
            // Only modified exceptions change the displayed knot. Other exception types pass
            // through unchanged.
            if (ex != null && ex.type == "modified") {
                val item_obj: JSONObject = itemToJson(knot)
                // Applies only the fields named in the mask that the payload also contains, by
                // writing them into the knot's JSON form and parsing it back. E.g. mask [title,
                // color] with a payload holding only title changes the title alone.
                for (field: String in ex.overrideMask) {
                    if (ex.overridePayload.has(field)) {
                        item_obj.put(field, ex.overridePayload.get(field))
                    }
                }
                knot = jsonToItem(item_obj)
            }
            KnotOccurrenceView(knot, DiskCache(row).toKnotOccurrence(), ex)
        }
    }

    /**
     * Returns a live knot with its live attachments, or null when the row is missing or
     * soft-deleted.
     */
    fun getKnot(uuid: String): Knot? = synchronized(lock) {
        ensureOpen()
        // Returns null from the synchronized block early, so the attachment query runs only for a
        // knot that exists.
        val knot = database.query("SELECT * FROM tb_knot WHERE uuid=? AND deleted_at IS NULL", listOf(uuid)).firstOrNull()?.let { row -> DiskCache(row).toKnot() } ?: return@synchronized null
        val atts = database.query("$attachmentSelectSql WHERE a.knot_uuid=? AND a.deleted_at IS NULL ORDER BY a.sort_order,a.created_at", listOf(uuid)).map { row -> DiskCache(row).toKnotAttachment() }
        knot.copy(attachments = atts)
    }

    /**
     * Filters in memory: every live knot is loaded and its extra JSON is checked for a matching
     * timetableBatchId. Knots with no such key yield an empty string from optString and match only
     * an empty batchId.
     */
    fun getKnotsByTimetableBatch(batchId: String): List<Knot> = synchronized(lock) {
        ensureOpen()
        database.query("SELECT * FROM tb_knot WHERE deleted_at IS NULL", emptyList()).map { row -> DiskCache(row).toKnot() }.filter { item ->
            item.extra.optString("timetableBatchId") == batchId
        }.sortedWith(compareBy(TaskFunction(13), TaskFunction(14)))
    }

    /**
     * Inserts or updates a knot, replaces its attachment rows, refreshes local asset rows, and
     * queues outbox entries for the knot and for each added, changed or removed attachment.
     * Everything runs in one transaction. Returns the stored form.
     */
    fun saveKnot(item: Knot): Knot = synchronized(lock) {
        ensureOpen()
        // Round-trips through JSON so the saved copy is the normalised form that jsonToItem
        // produces.
        val item_obj = jsonToItem(itemToJson(item))
        // getKnot takes the same lock again, which is allowed because JVM monitors are reentrant.
        // A soft-deleted knot reads as absent here, but its row still exists and is updated.
        val old: Knot? = getKnot(item.uuid)
        // A soft-deleted row makes old null but rowExists true. The knot then takes the UPDATE
        // path, while its outbox operation is insert with base revision 0.
        val rowExists = old != null || database.query("SELECT 1 FROM tb_knot WHERE uuid=?", listOf(item.uuid)).isNotEmpty()
        val now = clock()

        // A knot without a series group forms its own group
        val group_uuid = if (item_obj.seriesGroupUuid.isEmpty()) item_obj.uuid else item_obj.seriesGroupUuid

        // An existing row keeps its original creation time and server revision, whatever the
        // caller passed.
        val created_at = old?.createdAt ?: item_obj.createdAt
        // Revisions only increase: an existing knot at revision 4 becomes 5, and a new knot asking
        // for 0 starts at 1.
        val revision = if (old != null) old.revision + 1L else maxOf(1L, item_obj.revision)

        val save_item = item_obj.copy(
            createdAt = created_at,
            updatedAt = now,
            seriesGroupUuid = group_uuid,
            serverRevision = old?.serverRevision ?: item_obj.serverRevision,
            revision = revision,
        )

        // The UPDATE drops uuid from the values, matching knotColumns.drop(1), and appends it last
        // for WHERE uuid=?.
        val stmt_values = knotValues(save_item)
        val knot_statement: SqlStatement = if (rowExists) {
            SqlStatement(
                "UPDATE tb_knot SET ${knotColumns.drop(1).joinToString(",", transform=TaskFunction(11))} WHERE uuid=?",
                stmt_values.drop(1) + save_item.uuid,
            )
        }
        else {
            SqlStatement(
                "INSERT INTO tb_knot(${knotColumns.joinToString(",")}) VALUES (${knotColumns.joinToString(",", transform=TaskFunction(12))})",
                stmt_values,
            )
        }

        val statements: MutableList<SqlStatement> = arrayListOf(knot_statement)
        val workspace_id = getSyncMeta("local_workspace_id") ?: "legacy"
        // Starts as every attachment the knot had before. Entries are removed as the new list
        // reuses them, so whatever remains at the end was dropped.
        val existingAtts = (old?.attachments ?: emptyList()).associateBy(KnotAttachment::uuid).toMutableMap()
        // All attachment rows are deleted and re-inserted rather than diffed. This DELETE must
        // precede the inserts in the statement list.
        statements += SqlStatement(
            "DELETE FROM tb_attachment WHERE knot_uuid=?",
            listOf(save_item.uuid),
        )

        for (attachment in save_item.attachments.orEmpty()) {
            // Keeps the server revision already stored for an attachment uuid. Only a new
            // attachment takes the caller's value.
            statements += SqlStatement("INSERT INTO tb_attachment(uuid,knot_uuid,asset_id,kind,display_name,local_uri,remote_key,mime,size,sha256,metadata_json,sync_status,source,source_device_id,sort_order,storage_mode,server_revision,created_at,updated_at,deleted_at)\n                VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", listOf(attachment.uuid, save_item.uuid, attachment.assetId, attachment.kind, attachment.displayName, "", null, attachment.mime, attachment.size, attachment.sha256, (attachment.metadata ?: JSONObject()).toString(), "local", attachment.source, attachment.sourceDeviceId, attachment.sortOrder, "device_only", existingAtts[attachment.uuid]?.serverRevision ?: attachment.serverRevision, attachment.createdAt, now, attachment.deletedAt))
            // A local asset row is written only when the attachment carries a relative path or a
            // local URI. The URI goes to legacy_uri only when there is no relative path.
            if (!attachment.relativePath.isNullOrEmpty() || attachment.localUri.isNotEmpty()) {
                statements += SqlStatement("INSERT OR REPLACE INTO tb_local_asset(asset_id,workspace_id,relative_path,preview_relative_path,legacy_uri,sha256,local_state,verified_at,created_at,updated_at,deleted_at)\n                    VALUES (?,?,?,?,?,?,?,?,?,?,NULL)", listOf(attachment.assetId, workspace_id, attachment.relativePath ?: "", attachment.previewRelativePath, if (attachment.relativePath.isNullOrEmpty()) attachment.localUri else null, attachment.sha256, attachment.localState, now, attachment.createdAt, now))
            }
        }

        // Uses the pre-save server revision as the base revision, or 0 when no live knot existed.
        statements += buildOutboxEntries("knot", save_item.uuid, if (old == null) "insert" else "update", old?.serverRevision ?: 0L, itemToJson(save_item), now)
        for (attachment in save_item.attachments.orEmpty()) {
            val previous = existingAtts.remove(attachment.uuid)
            statements += buildOutboxEntries("attachment", attachment.uuid, if (previous == null) "insert" else "update", previous?.serverRevision ?: 0L, attachmentToJson(attachment), now)
        }

        // Attachments left in existingAtts were removed by this save. They get delete outbox
        // entries.
        for (deleted in existingAtts.values) {
            statements += buildOutboxEntries("attachment", deleted.uuid, "delete", deleted.serverRevision, attachmentToJson(deleted.copy(deletedAt = now)), now)
            // The trash statement runs after the re-inserts, so an asset still referenced by a
            // kept attachment stays untouched because of its NOT EXISTS guard.
            statements += assetTrashStatement(now, deleted.assetId)
        }

        database.runInTransaction { tx -> statements.forEach { stmt -> tx.executeUpdate(stmt.sql, stmt.args) } }
        save_item
    }

    /**
     * Soft-deletes a live knot and all its live attachments, bumps its revision and queues delete
     * entries. A missing or already-deleted knot is a no-op.
     */
    fun deleteKnot(uuid: String): Unit = synchronized(lock) {
        ensureOpen()
        val old = getKnot(uuid) ?: return@synchronized
        val now = clock()
        val deleted = old.copy(deletedAt = now, updatedAt = now, revision = old.revision + 1)

        // Attachments are marked deleted before the asset trash statements run in the same
        // transaction, so the NOT EXISTS check no longer sees them.
        val statements: MutableList<SqlStatement> = arrayListOf(
            SqlStatement(
                "UPDATE tb_knot SET deleted_at=?,updated_at=?,revision=? WHERE uuid=?",
                listOf(now, now, deleted.revision, uuid),
            ),
            SqlStatement(
                "UPDATE tb_attachment SET deleted_at=?,updated_at=? WHERE knot_uuid=? AND deleted_at IS NULL",
                listOf(now, now, uuid),
            ),
        )

        statements += buildOutboxEntries("knot", uuid, "delete", old.serverRevision, itemToJson(deleted), now)
        for (attachment in old.attachments.orEmpty()) {
            statements += buildOutboxEntries("attachment", attachment.uuid, "delete", attachment.serverRevision, attachmentToJson(attachment.copy(deletedAt = now)), now)
            statements += assetTrashStatement(now, attachment.assetId)
        }
        database.runInTransaction { tx -> statements.forEach { stmt -> tx.executeUpdate(stmt.sql, stmt.args) } }
    }

    /**
     * Inserts every knot of a previewed timetable in one transaction and returns how many were
     * inserted. Outbox entries use operation insert and base revision 0.
     */
    fun importTimetable(preview: TimetableImportPreview): Int = synchronized(lock) {
        ensureOpen()
        // Reads soft-deleted rows too, so uuids of deleted knots still count as taken below.
        val existingKnots = database.query("SELECT * FROM tb_knot", emptyList()).map { row -> DiskCache(row).toKnot() }
        // Rejects a preview whose fingerprint matches a live knot's timetableFingerprint. Only
        // after those knots are deleted can the same timetable be imported again.
        if (existingKnots.any { existing ->
                existing.deletedAt == null && existing.extra.optString("timetableFingerprint") == preview.fingerprint
            }) throw IllegalArgumentException("这份课表已经导入；如需重新导入，请先删除原导入批次")

        val existingIds = existingKnots.map(Knot::uuid).toSet()
        val uniqueIds = preview.items.map(Knot::uuid).distinct()
        // Rejects an empty preview, duplicate uuids inside the preview, and any uuid that is
        // already in tb_knot.
        if (preview.items.isEmpty() || uniqueIds.size != preview.items.size || preview.items.any { item -> item.uuid in existingIds })
            throw IllegalArgumentException("导入课表标识无效，请重新预览")

        val statements = preview.items.flatMap { item ->
            val insertStmt: List<SqlStatement> = listOf(
                SqlStatement(
                    "INSERT INTO tb_knot(${knotColumns.joinToString(",")}) VALUES (${knotColumns.joinToString(",", transform = TaskFunction(15))})",
                    knotValues(item),
                )
            )
            // clock() is read once per item, so created_at on the outbox rows can differ between
            // items.
            insertStmt + buildOutboxEntries("knot", item.uuid, "insert", 0L, itemToJson(item), clock())
        }

        database.runInTransaction { tx -> statements.forEach {
            stmt -> tx.executeUpdate(stmt.sql, stmt.args)
        } }

        preview.items.size
    }

    /**
     * Upserts the exception for one (series, occurrence key) pair and queues an outbox entry. A
     * later save for the same pair reuses the stored uuid and creation time and bumps the
     * revision.
     */
    fun saveOccurrenceException(exception: OccurrenceException): OccurrenceException = synchronized(lock) {
        ensureOpen()
        val item_obj: OccurrenceException = jsonToOccurrence(occurrenceToJson(exception))
        // The lookup has no deleted_at filter, so a soft-deleted exception for the same pair is
        // updated in place rather than duplicated.
        val old: OccurrenceException? = database.query(
            "SELECT * FROM tb_occurrence_exception WHERE series_uuid=? AND occurrence_key=?",
            listOf(exception.seriesUuid, exception.occurrenceKey),
        ).firstOrNull()?.let { row -> DiskCache(row).toOccurrenceException() }
        val now: Long = clock()
        val item: OccurrenceException = item_obj.copy(
            uuid = old?.uuid ?: item_obj.uuid,
            createdAt = old?.createdAt ?: item_obj.createdAt,
            updatedAt = now,
            serverRevision = old?.serverRevision ?: item_obj.serverRevision,
            revision = if (old != null) old.revision + 1L else maxOf(1L, item_obj.revision),
        )
        // Column order for both statements below. item_vals must list values in exactly this order
        // (17 entries).
        val knotColumnsOccurrence: List<String> = "uuid,series_uuid,occurrence_key,exception_type,effective_local_date,effective_start_minute,effective_end_minute,effective_start_utc,effective_end_utc,override_mask_json,override_payload_json,base_series_revision,server_revision,revision,created_at,updated_at,deleted_at".split(',')

        val item_vals: List<Any?> = listOf(
            item.uuid, item.seriesUuid, item.occurrenceKey, item.type, item.effectiveLocalDate,
            item.effectiveStartMinute, item.effectiveEndMinute, item.effectiveStartUtc, item.effectiveEndUtc,
            JSONArray(item.overrideMask).toString(), item.overridePayload.toString(),
            item.baseSeriesRevision,
            item.serverRevision,
            item.revision, item.createdAt, now, item.deletedAt,
        )
        // The UPDATE sets every column, including uuid (already equal to old.uuid), and binds
        // old.uuid once more for WHERE.
        val save_stmt: SqlStatement = if (old != null) {
            SqlStatement(
                "UPDATE tb_occurrence_exception SET ${knotColumnsOccurrence.joinToString(",", transform = TaskFunction(6))} WHERE uuid=?",
                item_vals + old.uuid,
            )
        } else {
            SqlStatement(
                "INSERT INTO tb_occurrence_exception(${knotColumnsOccurrence.joinToString(",")}) VALUES (${knotColumnsOccurrence.joinToString(",", transform = TaskFunction(7))})",
                item_vals,
            )
        }

        val statements: List<SqlStatement> = listOf(
            save_stmt,
        ) + buildOutboxEntries(
            "occurrence_exception", item.uuid, if (old == null) "insert" else "update",
            old?.serverRevision ?: 0L,
            occurrenceToJson(item), now
        )
        database.runInTransaction { tx ->
            for (stmt in statements) {
                tx.executeUpdate(stmt.sql, stmt.args)
            }
        }
        item
    }

    /**
     * Points an attachment's asset at a new relative path inside the current local workspace.
     * First it checks that the workspace, the attachment row and the asset row still equal the
     * values captured in info, and it throws on any difference. Returns the previous row's
     * non-empty, deduplicated paths, or an empty list when no row existed.
     */
    fun bindLocalAsset(info: AttachmentInfo, relativePath: String): List<String> = synchronized(lock) {
        ensureOpen()
        val workspace_id = getSyncMeta("local_workspace_id") ?: "legacy"
        if (workspace_id != info.label) throw IllegalStateException("本地工作区已变更，请重新选择原文件")
        val attachment_uuid = info.primary["uuid"].toString()
        val attachment = database.query("SELECT a.* FROM tb_attachment a JOIN tb_knot k ON k.uuid=a.knot_uuid\n        WHERE a.uuid=? AND a.deleted_at IS NULL AND k.deleted_at IS NULL", listOf(attachment_uuid)).firstOrNull()
        // Compares the whole freshly read row with the stored map, so a change to any column since
        // capture aborts the bind.
        if (attachment != info.primary) throw IllegalStateException("附件在选择期间已变更，请重新打开事项")
        val old_asset = database.query("SELECT * FROM tb_local_asset WHERE asset_id=?", listOf(info.primary["asset_id"].toString())).firstOrNull()
        if (old_asset != info.fallback) throw IllegalStateException("本机关联已更新，请重新打开事项")

        val now = clock()
        val asset_id = info.primary["asset_id"].toString()
        // An empty hash is stored as NULL rather than as an empty string.
        val metadata_sha = info.getSha256().ifEmpty { null }
        // The row is written with local_state ready and cleared preview and legacy fields.
        // created_at is kept from the previous row, or set to now for a new one.
        val sql_args: List<Any?> = listOf(
            asset_id,
            info.label,
            relativePath,
            metadata_sha,
            now,
            old_asset?.get("created_at") ?: now,
            now,
        )
        val statements: List<SqlStatement> = listOf(
            SqlStatement(
                "INSERT OR REPLACE INTO tb_local_asset\n" +
                        "            (asset_id,workspace_id,relative_path,preview_relative_path,legacy_uri,sha256,local_state,verified_at,created_at,updated_at,deleted_at)\n" +
                        "            VALUES (?,?,?,NULL,NULL,?,'ready',?,?,?,NULL)",
                sql_args,
            ),
        )

        database.runInTransaction { tx -> statements.forEach {
                stmt -> tx.executeUpdate(stmt.sql, stmt.args)
            }
        }

        listOfNotNull(old_asset?.get("relative_path") as? String, old_asset?.get("preview_relative_path") as? String).filter(String::isNotEmpty).distinct()
    }

    /**
     * Removes the asset row outright, not with a soft delete.
     */
    fun unbindLocalAsset(assetId: String) = synchronized(lock) { ensureOpen(); database.executeUpdate("DELETE FROM tb_local_asset WHERE asset_id=?", listOf(assetId)).let { } }
    /**
     * Same path shape as bindLocalAsset's result: non-empty, deduplicated, and empty when no row
     * exists.
     */
    fun localPaths(assetId: String): List<String> = synchronized(lock) { ensureOpen(); val row = database.query("SELECT relative_path,preview_relative_path FROM tb_local_asset WHERE asset_id=?", listOf(assetId)).firstOrNull(); listOfNotNull(row?.get("relative_path") as? String, row?.get("preview_relative_path") as? String).filter(String::isNotEmpty).distinct() }
    /**
     * True when any live asset row uses the path as either its main or its preview path.
     */
    fun localPathInUse(path: String): Boolean = synchronized(lock) { ensureOpen(); database.query("SELECT 1 FROM tb_local_asset WHERE deleted_at IS NULL AND (relative_path=? OR preview_relative_path=?) LIMIT 1", listOf(path, path)).isNotEmpty() }

    /**
     * Captures the current attachment row, its local asset row (possibly null) and the workspace
     * id for a later bindLocalAsset. It throws when the attachment is gone, its asset id differs
     * or is empty, or its kind is not image, video or audio.
     */
    fun attachmentInfo(attachmentUuid: String, assetId: String): AttachmentInfo = synchronized(lock) {
        ensureOpen()
        val attachment = database.query("SELECT a.* FROM tb_attachment a JOIN tb_knot k ON k.uuid=a.knot_uuid\n        WHERE a.uuid=? AND a.deleted_at IS NULL AND k.deleted_at IS NULL", listOf(attachmentUuid)).firstOrNull() ?: throw IllegalStateException("附件已变更或移除，请重新打开事项")
        if (attachment["asset_id"] != assetId || assetId.isEmpty()) throw IllegalStateException("附件内容已变更，请重新打开事项")
        if (attachment["kind"] !in listOf("image", "video", "audio")) throw IllegalStateException("此附件类型暂不支持本机关联")
        val fallback = database.query("SELECT * FROM tb_local_asset WHERE asset_id=?", listOf(assetId)).firstOrNull()?.toMap()
        AttachmentInfo(attachment.toMap(), fallback, getSyncMeta("local_workspace_id") ?: "legacy")
    }

    /**
     * Counts only live attachments, so an asset used only by deleted attachments reports false.
     */
    fun hasAttachment(assetId: String): Boolean = synchronized(lock) {
        ensureOpen()
        val total = database.query("SELECT COUNT(*) AS total FROM tb_attachment WHERE asset_id=? AND deleted_at IS NULL", listOf(assetId)).firstOrNull()?.get("total") as? Number
        total != null && total.toLong() > 0L
    }

    /**
     * Soft-deletes every live knot of a timetable batch, together with its attachments and live
     * occurrence exceptions, in one transaction. Returns the number of knots found. An empty batch
     * id is rejected before any query.
     */
    fun deleteKnotBatch(batchId: String): Int = synchronized(lock) {
        if (batchId.isEmpty()) throw IllegalArgumentException("课表批次无效")
        // ensureOpen is reached through this call, which runs before any other query here.
        val knots = getKnotsByTimetableBatch(batchId)
        val statements = mutableListOf<SqlStatement>()
        val now = clock()

        for (knot in knots) {
            // Re-reads each knot to get its attachments, since getKnotsByTimetableBatch returns
            // knots without them.
            val old = getKnot(knot.uuid) ?: continue
            val deleted = old.copy(deletedAt = now, updatedAt = now, revision = old.revision + 1)
            statements += SqlStatement("UPDATE tb_knot SET deleted_at=?,updated_at=?,revision=? WHERE uuid=?", listOf(now, now, deleted.revision, old.uuid))
            statements += buildOutboxEntries("knot", old.uuid, "delete", old.serverRevision, itemToJson(deleted), now)
            (old.attachments ?: emptyList()).forEach { attachment ->
                statements += SqlStatement("UPDATE tb_attachment SET deleted_at=?,updated_at=? WHERE uuid=?", listOf(now, now, attachment.uuid))
                statements += buildOutboxEntries("attachment", attachment.uuid, "delete", attachment.serverRevision, attachmentToJson(attachment.copy(deletedAt = now)), now)
                statements += assetTrashStatement(now, attachment.assetId)
            }
            database.query("SELECT * FROM tb_occurrence_exception WHERE series_uuid=? AND deleted_at IS NULL", listOf(old.uuid)).map { row -> DiskCache(row).toOccurrenceException() }.forEach { exception ->
                statements += SqlStatement("UPDATE tb_occurrence_exception SET deleted_at=?,updated_at=? WHERE uuid=?", listOf(now, now, exception.uuid))
                statements += buildOutboxEntries("occurrence_exception", exception.uuid, "delete", exception.serverRevision, occurrenceToJson(exception.copy(deletedAt = now)), now)
            }
        }
        // When the batch matched nothing, no transaction is opened and 0 is returned.
        if (statements.isNotEmpty()) {
            database.runInTransaction { tx ->
                statements.forEach { statement ->
                    tx.executeUpdate(statement.sql, statement.args)
                }
            }
        }
        knots.size
    }

    /**
     * List-header counts for the live knots of one kind (open ones for todos): all, dated today,
     * this Monday-to-Sunday week, this month, and upcoming within 30 days. Anniversaries count by
     * their date in the current year (for upcoming, the next one).
     */
    fun statsFor(kind: String): KnotStats = synchronized(lock) {
        // Dates use the device's default zone via LocalDate.now().
        ensureOpen()
        val today = java.time.LocalDate.now()
        // dayOfWeek.value is 1 for Monday, so this steps back to the Monday of the current week.
        // On a Thursday (value 4) it subtracts 3 days.
        val weekStart = today.minusDays(today.dayOfWeek.value - 1L)
        val dates = database.query("SELECT anchor_date FROM tb_knot WHERE kind=? AND deleted_at IS NULL" + (if (kind == "todo") " AND status != 'completed'" else ""), listOf(kind)).map { row ->
            val date = java.time.LocalDate.parse(row["anchor_date"] as String)
            // Moves an anniversary into the current year. LocalDate.withYear turns February 29
            // into February 28 in a non-leap year.
            if (kind == "anniversary") date.withYear(today.year) else date
        }
        // Arguments in order: total, today, this week (Monday up to, not including, the next
        // Monday), this month, and upcoming. Upcoming is strictly after today and at most 30 days
        // ahead. An anniversary already passed this year is rolled to next year first.
        KnotStats(dates.size, dates.count { it == today }, dates.count { it >= weekStart && it < weekStart.plusDays(7) },
            dates.count { it.year == today.year && it.month == today.month },
            dates.count { val next = if (kind == "anniversary" && it < today) it.plusYears(1) else it; next > today && next <= today.plusDays(30) })
    }

    // Names other callers use for the calls above.
    fun findByUuid(uuid: String) = getKnot(uuid)
    /**
     * These delegate unchanged and take the lock through their targets. recordChange takes no lock
     * and only builds statements without running them.
     */
    fun find(uuid: String) = getKnot(uuid)
    fun save(item: Knot) = saveKnot(item)
    fun saveException(exception: OccurrenceException) = saveOccurrenceException(exception)
    fun listOccurrences(rangeStart: String, rangeEnd: String, displayTimezone: String) = queryOccurrenceViews(rangeStart, rangeEnd, displayTimezone)
    fun getString(key: String) = getSyncMeta(key)
    fun getAttachmentLocalInfo(attachmentUuid: String, assetId: String) = attachmentInfo(attachmentUuid, assetId)
    fun deleteLocalAsset(assetId: String) = unbindLocalAsset(assetId)
    fun hasAttachments(assetId: String) = hasAttachment(assetId)
    fun localAssetPaths(assetId: String) = localPaths(assetId)
    fun <T> transact(block: (KnotDatabase) -> T): T = withDatabase(block)
    fun recordChange(entityType: String, entityUuid: String, operation: String, baseRevision: Long, payload: JSONObject, createdAt: Long) =
        buildOutboxEntries(entityType, entityUuid, operation, baseRevision, payload, createdAt)

    // endregion

    // region Cache and outbox helpers

    fun rebuildOccurrenceCache(rangeStart: String, rangeEnd: String, displayTimezone: String) {
        // Get the current data generation
        val current: Long = getSyncMeta("data_generation")?.toLongOrNull() ?: 1L
        // Window identity is timezone plus both range ends as text. The same range viewed in
        // another zone is cached separately.
        val cacheKey: String = displayTimezone + ":" + rangeStart + ":" + rangeEnd
        val cache: Long? = (database.query("SELECT data_generation FROM tb_occurrence_cache_window WHERE cache_key=?", listOf(cacheKey)).firstOrNull()?.get("data_generation") as? Number)?.toLong()
        // The cache is reused while no outbox entry has bumped data_generation since this window
        // was built.
        if (cache == current) return

        // The candidate query reaches two days past each end of the range
        val paddedStart: String = DateUtils.addDays(-2, rangeStart)
        // Candidates are live non-checkin knots anchored on or before the padded end whose
        // recurrence has not ended before the padded start. Knots with a modified exception whose
        // date falls in the padded range are added too. associateBy then drops duplicates by uuid.
        val paddedEnd: String = DateUtils.addDays(2, rangeEnd)
        val items = (
                database.query("SELECT * FROM tb_knot WHERE deleted_at IS NULL AND kind!='checkin' AND anchor_date<=? AND (recurrence_until IS NULL OR recurrence_until>=?)", listOf(paddedEnd, paddedStart)) + database.query(
            "SELECT DISTINCT k.* FROM tb_knot k JOIN tb_occurrence_exception e ON e.series_uuid=k.uuid\n            WHERE k.deleted_at IS NULL AND e.deleted_at IS NULL AND e.exception_type='modified' AND e.effective_local_date BETWEEN ? AND ?",
            listOf(paddedStart, paddedEnd),
        )
        ).map { row -> DiskCache(row).toKnot() }.associateBy(Knot::uuid).values

        // Loads every live exception and groups it by series, whether or not the series falls in
        // this window.
        val exceptions = database.query("SELECT * FROM tb_occurrence_exception WHERE deleted_at IS NULL", emptyList()).map { row -> DiskCache(row).toOccurrenceException() }.groupBy(OccurrenceException::seriesUuid)
        val rows: ArrayList<KnotOccurrence> = arrayListOf()

        for (item in items) {
            val occ_exceptions: List<ScheduleException> = exceptions[item.uuid].orEmpty().map { ex -> ScheduleException(ex.uuid, ex.seriesUuid, ex.occurrenceKey, ex.type, ex.effectiveLocalDate, ex.effectiveStartMinute, ex.effectiveEndMinute, ex.effectiveStartUtc, ex.effectiveEndUtc, ex.deletedAt) }
            val schedule = KnotSchedule(item.uuid, item.anchorDate, item.startMinute, item.endMinute, item.allDay, item.timeMode, item.originTimezone, item.status, item.recurrence, item.deletedAt)

            // Deleted or cancelled series, and inverted ranges, produce no occurrences, but their
            // old cached rows are still cleared below.
            val occurrences: List<KnotOccurrence> = if ((item.deletedAt ?: 0L) == 0L && item.status != "cancelled" && rangeEnd >= rangeStart) {
                val active_exceptions: List<ScheduleException> = occ_exceptions.filter { ex -> (ex.deletedAt ?: 0L) == 0L }
                val exceptionsByKey: Map<String, ScheduleException> = active_exceptions.associateBy(ScheduleException::occurrenceKey)
                // Zoned items are expanded two days beyond each end. A date generated there can
                // land inside the range once resolveOccurrence places it in the display timezone,
                // and results are filtered back to the range afterwards.
                val windowStart: String = if (item.timeMode == "zoned") DateUtils.addDays(-2, rangeStart) else rangeStart
                val windowEnd: String = if (item.timeMode == "zoned") DateUtils.addDays(2, rangeEnd) else rangeEnd
                val firstDate: String = maxOf(item.anchorDate, windowStart)
                // The last date is the recurrence end or the window end, whichever comes first.
                // Dates are compared as text, so the order holds only for a fixed-width
                // year-month-day form.
                val lastDate: String = minOf(item.recurrence.until ?: windowEnd, windowEnd)
                val found: LinkedHashMap<String, KnotOccurrence> = LinkedHashMap()
                if (firstDate <= lastDate) {
                    // Expansion is capped at 4000 days
                    val dayCount: Int = minOf(4000, DateUtils.daysBetween(firstDate, lastDate) + 1)
                    for (index in 0 until dayCount) {
                        val date: String = DateUtils.addDays(index, firstDate)
                        val days: Int = DateUtils.daysBetween(item.anchorDate, date)
                        var condBool: Boolean = days >= 0
                        if (condBool) {
                            // An interval below 1, or a missing one, becomes 1. A fractional value
                            // is truncated, so 2.7 becomes 2.
                            val interval = maxOf(1, (item.recurrence.interval ?: 1.0).toInt())
                            // daily: with interval 3 the anchor day, +3 and +6 match. Any unknown
                            // type produces no occurrences.
                            when (item.recurrence.type) {
                                "single" -> condBool = date == item.anchorDate
                                "daily" -> condBool = days % interval == 0
                                "weekly" -> {
                                    // With no weekdays listed, the anchor's own weekday is used.
                                    val days_of_week = item.recurrence.days?.takeIf { list -> list.isNotEmpty() } ?: listOf(DateUtils.weekdayOf(item.anchorDate))
                                    val week_start: Int? = item.recurrence.weekStart
                                    val weekOffset = if (week_start != null && week_start == 1) DateUtils.weekdayOf(item.anchorDate) - 1 else 0
                                    // Week number is days since anchor (plus the offset) divided
                                    // by 7. With interval 2 and no offset, day 15 is in week 2 and
                                    // matches if its weekday is listed, while day 8 is in week 1
                                    // and is skipped.
                                    condBool = (days + weekOffset) / 7 % interval == 0 && DateUtils.weekdayOf(date) in days_of_week
                                }
                                "monthly" -> {
                                    val anchor_calendar = DateUtils.newCalendar()
                                    anchor_calendar.timeInMillis = DateUtils.parseDateMillis(item.anchorDate)
                                    val occurrence_calendar = DateUtils.newCalendar()
                                    occurrence_calendar.timeInMillis = DateUtils.parseDateMillis(date)
                                    // Whole months between anchor and candidate: year difference
                                    // times 12 plus month difference.
                                    val months = (occurrence_calendar.get(1) - anchor_calendar.get(1)) * 12 + occurrence_calendar.get(2) - anchor_calendar.get(2)
                                    // Matches on the anchor's day of month, clamped to the
                                    // candidate month's length. An anchor on the 31st recurs on
                                    // the 28th or 29th in February and on the 30th in 30-day
                                    // months.
                                    condBool = months >= 0 && months % interval == 0 && occurrence_calendar.get(5) == minOf(anchor_calendar.get(5), occurrence_calendar.getActualMaximum(5))
                                }
                                else -> condBool = false
                            }
                        }
                        if (condBool) {
                            val occurrence_key: String = CompatHelper.occurrenceKeyOf(schedule, date)

                            // An exception sharing the occurrence key is handed to
                            // resolveOccurrence. A null result drops the date, and a resolved date
                            // outside the range is discarded.
                            CompatHelper.resolveOccurrence(schedule, date, exceptionsByKey[occurrence_key], displayTimezone)?.let { occ ->
                                if (occ.localDate >= rangeStart && occ.localDate <= rangeEnd) found[occurrence_key] = occ
                            }
                        }
                    }
                }

                // Modified exceptions moved outside the regular pattern still produce an occurrence
                for (ex in occ_exceptions) {
                    val occurrence_key: String = ex.occurrenceKey
                    if ((ex.deletedAt ?: 0L) == 0L && ex.type == "modified" && !found.containsKey(occurrence_key)) {
                        // The first 10 characters of the exception's key are used as the base date
                        // for a moved occurrence that the pattern did not produce.
                        CompatHelper.resolveOccurrence(schedule, occurrence_key.take(10), ex, displayTimezone)?.let { occ ->
                            if (occ.localDate >= rangeStart && occ.localDate <= rangeEnd) found[occurrence_key] = occ
                        }
                    }
                }

                found.values.sortedWith(compareBy(TaskFunction(18), TaskFunction(19), TaskFunction(20)))
            }
            else {
                emptyList()
            }

            rows += occurrences
        }

        val built_at = clock()
        // Clears this timezone's cached rows across the whole range, plus the window marker,
        // before inserting. Overlapping windows in the same zone therefore replace each other's
        // rows for shared dates.
        val statements: MutableList<SqlStatement> = mutableListOf(
            SqlStatement("DELETE FROM tb_occurrence_cache WHERE display_timezone=? AND local_date BETWEEN ? AND ?", listOf(displayTimezone, rangeStart, rangeEnd)),
            SqlStatement("DELETE FROM tb_occurrence_cache_window WHERE cache_key=?", listOf(cacheKey)),
        )

        for (row in rows) {
            // The row id gets the timezone appended, so the same occurrence can be cached once per
            // display timezone.
            statements += SqlStatement("INSERT OR REPLACE INTO tb_occurrence_cache(id,series_uuid,occurrence_key,exception_uuid,\n            display_timezone,local_date,start_minute,end_minute,start_at_utc,end_at_utc,all_day,built_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", listOf("${row.id}:$displayTimezone", row.seriesUuid, row.occurrenceKey, row.exceptionUuid, displayTimezone, row.localDate, row.startMinute, row.endMinute, row.startAtUtc, row.endAtUtc, if (row.allDay) 1 else 0, built_at))
        }

        // Stores the generation read at the start. A bump made after that read makes the next call
        // rebuild again.
        statements += SqlStatement("INSERT INTO tb_occurrence_cache_window(cache_key,data_generation,built_at) VALUES (?,?,?)", listOf(cacheKey, current, built_at))
        database.runInTransaction { tx -> statements.forEach { stmt -> tx.executeUpdate(stmt.sql, stmt.args) } }
    }

    /**
     * Returns two statements for the caller's transaction. The first increments data_generation,
     * which invalidates every occurrence cache window (it changes no row if that meta key is
     * absent). The second queues the mutation with a new id, retry count 0 and no error. The
     * payload is passed through filterJsonFields for this entity type first.
     */
    fun buildOutboxEntries(entityType: String, entityUuid: String, operation: String, baseRevision: Long, payload: JSONObject, createdAt: Long): List<SqlStatement> {
        val filtered = filterJsonFields(payload, entityType)
        return listOf(SqlStatement("UPDATE tb_sync_meta SET value=CAST(value AS INTEGER)+1 WHERE key='data_generation'", emptyList<Any?>()), SqlStatement("INSERT OR REPLACE INTO tb_sync_outbox(mutation_id,entity_type,entity_uuid,operation,base_revision,payload_json,created_at,retry_count,last_error) VALUES (?,?,?,?,?,?,?,0,NULL)", listOf(idGenerator(), entityType, entityUuid, operation, baseRevision, filtered.toString(), createdAt)))
    }

    /**
     * Runs block on a live knot, or throws IllegalStateException with the given message when none
     * exists. Being inline, the block runs while the lock is held.
     */
    inline fun <T> withKnot(uuid: String, message: String, block: (Knot) -> T): T = synchronized(lock) {
        val knot = getKnot(uuid) ?: throw IllegalStateException(message)
        block(knot)
    }

    /**
     * Migrates the database on the first call and sets opened, so later calls do nothing.
     */
    fun ensureOpen() { if (!opened) { database.migrate(); opened = true } }

    // endregion

    companion object {
        @JvmStatic
        fun knotValues(m: Knot): List<Any?> {
            val recurrence = m.recurrence
            // Recurrence is stored as JSON in recurrence_json. Its until value is also copied into
            // its own recurrence_until column, which the occurrence cache query filters on.
            val recurrence_obj = JSONObject().apply {
                put("type", recurrence.type)
                put("interval", recurrence.interval as Any?)
                put("days", recurrence.days?.let { days -> JSONArray(days) })
                put("until", recurrence.until)
                put("weekStart", recurrence.weekStart as Any?)
            }

            // all_day becomes 1 or 0. Progress is rounded half up and clamped to 0..100, so 42.5
            // becomes 43 and 130 becomes 100. A null reminder is stored as an empty JSON object.
            return listOf(
                m.uuid, m.kind, m.title, m.content, m.contentFormat, m.anchorDate, m.endDate,
                m.startMinute, m.endMinute, if (m.allDay) 1 else 0, m.timeMode, m.originTimezone, m.startAtUtc, m.endAtUtc,
                m.status,
                Math.floor(m.progress + 0.5).coerceIn(0.0, 100.0).toInt(), m.completedAt, m.priority,
                recurrence_obj.toString(), recurrence.until,
                (m.reminder ?: JSONObject()).toString(),
                m.color, m.category, JSONArray(m.tags).toString(), m.location, m.extra.toString(),
                m.source, m.sourceRef, m.seriesParentUuid, m.seriesGroupUuid, m.serverRevision,
                m.revision, m.createdAt, m.updatedAt,
                m.deletedAt,
            )
        }

        @JvmStatic
        fun addInsertOutbox(list: ArrayList<SyncMutation>, repository: TimetableRepository, entityType: String, entityUuid: String, payload: JSONObject) {
            // Builds an in-memory insert mutation with base revision 0 and a new mutation id,
            // without writing to the database.
            list.add(SyncMutation(repository.idGenerator(), entityType, entityUuid, "insert", 0L, filterJsonFields(payload, entityType)))
        }

        @JvmStatic
        fun getIntValue(map: Map<String, Any?>?, key: String): Int {
            // Returns 0 for a null map, a missing key or a non-numeric value. A decimal is
            // truncated, so 3.7 gives 3.
            return (map?.get(key) as? Number)?.toInt() ?: 0
        }

        @JvmStatic
        fun assetTrashStatement(now: Long, assetId: String) = SqlStatement("UPDATE tb_local_asset SET local_state='trash',deleted_at=?,updated_at=? WHERE asset_id=? AND NOT EXISTS (SELECT 1 FROM tb_attachment WHERE asset_id=? AND deleted_at IS NULL)", listOf(now, now, assetId, assetId))
    }

}
