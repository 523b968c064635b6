/*
 * Wraps one row map and reads typed values out of it. The private getters cast each column's raw
 * value, and the numeric ones accept any Number so that Long or Integer cursor values both work.
 * Each public to* method then builds one model from those getters. It fills an absent nullable
 * column with the model's default, so only the columns a method forces with !! must be present.
 */
package app.store

import app.timetable.Knot
import app.timetable.KnotAttachment
import app.timetable.KnotOccurrence
import app.timetable.OccurrenceException
import app.timetable.RecurrenceRule
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads one knot.db row (column name to value, as KnotDatabase.query returns it) as a model object.
 * The *_json columns hold JSON text; missing values take the defaults the model's JSON form uses.
 */
class DiskCache(private val row: Map<String, Any?>) {
    /**
     * A column holding something other than a String fails here with a ClassCastException rather
     * than being converted.
     */
    private fun text(column: String) = row[column] as String?
    private fun long(column: String) = (row[column] as Number?)?.toLong()
    /**
     * Goes through Number, so a stored Long is narrowed with toInt.
     */
    private fun int(column: String) = (row[column] as Number?)?.toInt()
    /**
     * Parses the column's JSON text and gives null when the column is null; malformed text throws
     * JSONException.
     */
    private fun obj(column: String) = text(column)?.let(::JSONObject)
    /**
     * A null column gives an empty list; otherwise each element of the JSON array is read with
     * getString.
     */
    private fun strings(column: String) = text(column)?.let(::JSONArray)?.let { a -> (0 until a.length()).map(a::getString) } ?: emptyList()

    /**
     * Uuid and anchor_date are required, and each throws through !! when missing; every other
     * column falls back to a default.
     */
    fun toKnot(): Knot {
        val uuid = text("uuid")!!
        // A row without recurrence_json reads as an empty rule, so the type below becomes "single"
        // and the other rule fields become null.
        val rule = obj("recurrence_json") ?: JSONObject()
        // Days stay null rather than empty when the rule has no days array.
        val days = rule.optJSONArray("days")?.let { a -> (0 until a.length()).map(a::getInt) }
        // For example, {"type":"weekly","days":[1,3]} gives RecurrenceRule("weekly", null, [1, 3],
        // null, null), because a missing until is turned into null by ifEmpty.
        val recurrence = RecurrenceRule(rule.optString("type", "single"), (rule.opt("interval") as? Number)?.toDouble(),
            days, rule.optString("until").ifEmpty { null }, (rule.opt("weekStart") as? Number)?.toInt())
        // all_day is stored as a number, and any nonzero value means true. series_group_uuid falls
        // back to the knot's own uuid, revision to 1, and attachments start as an empty list.
        return Knot(uuid, text("kind"), text("anchor_date")!!, long("created_at") ?: 0L, long("updated_at") ?: 0L, text("title") ?: "",
            text("content") ?: "", text("content_format") ?: "plain", text("end_date"), int("start_minute"), int("end_minute"),
            (long("all_day") ?: 0L) != 0L, text("time_mode") ?: "floating", text("origin_timezone"), long("start_at_utc"), long("end_at_utc"),
            text("status") ?: "active", (row["progress"] as Number?)?.toDouble() ?: 0.0, long("completed_at"), int("priority") ?: 0, recurrence,
            obj("reminder_json"), text("color") ?: "", text("category") ?: "", strings("tags_json"), text("location") ?: "",
            obj("extra_json") ?: JSONObject(), text("source") ?: "manual", text("source_ref"), text("series_parent_uuid"),
            text("series_group_uuid") ?: uuid, long("server_revision") ?: 0L, long("revision") ?: 1L, long("deleted_at"), emptyList<KnotAttachment>())
    }

    /** Attachment rows may carry the joined local asset as asset_* columns. */
    fun toKnotAttachment() = KnotAttachment(text("uuid"), text("knot_uuid"), text("asset_id"), long("created_at") ?: 0L, long("updated_at") ?: 0L,
        text("kind") ?: "image", text("display_name") ?: "", text("asset_legacy_uri") ?: text("local_uri") ?: "", text("asset_relative_path"), null,
        text("asset_preview_relative_path"), text("mime") ?: "", long("size") ?: 0L, text("asset_sha256") ?: text("sha256"), obj("metadata_json"),
        text("source") ?: "files", text("source_device_id") ?: "", int("sort_order") ?: 0, text("storage_mode") ?: "device_only",
        text("asset_local_state") ?: "metadata_only", long("server_revision") ?: 0L, long("deleted_at"))

    /**
     * Another name for toKnotAttachment; both read the same columns.
     */
    fun toAttachment() = toKnotAttachment()

    /**
     * The override mask is a JSON array of strings, and a missing override payload becomes an
     * empty object; as with knots, revision defaults to 1 and server_revision to 0.
     */
    fun toOccurrenceException() = OccurrenceException(text("uuid"), text("series_uuid"), text("occurrence_key"), text("exception_type"),
        long("base_series_revision") ?: 0L, long("created_at") ?: 0L, long("updated_at") ?: 0L, text("effective_local_date"),
        int("effective_start_minute"), int("effective_end_minute"), long("effective_start_utc"), long("effective_end_utc"),
        strings("override_mask_json"), obj("override_payload_json") ?: JSONObject(), long("server_revision") ?: 0L, long("revision") ?: 1L, long("deleted_at"))

    /** A row of the occurrence cache joined to its knot, the cache columns renamed as in queryOccurrenceViews. */
    fun toKnotOccurrence() = KnotOccurrence(text("occurrence_id"), text("series_uuid"), text("occurrence_key"), text("exception_uuid"), text("local_date"),
        int("occurrence_start_minute"), int("occurrence_end_minute"), long("occurrence_start_at_utc"), long("occurrence_end_at_utc"),
        (long("occurrence_all_day") ?: 0L) != 0L)
}
