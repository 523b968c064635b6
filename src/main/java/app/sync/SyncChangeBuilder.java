/*
 * Turns one incoming SyncChange into the SQL statements that apply it to local tables. The change
 * carries an entity type, operation, uuid, server revision, JSON payload and deletion text. Knots
 * and occurrence exceptions become a full-row INSERT OR REPLACE, or a soft-delete UPDATE when the
 * payload has no uuid. Attachments become an upsert, or a soft delete that also moves their shared
 * local asset to trash. Static helpers convert JSON values for binding, read and write
 * tb_sync_meta rows, and hand account-switch flags to the repository.
 */
package app.sync;

import app.collect.CollectionsKt;
import app.collect.EmptyList;
import app.collect.Lists;
import app.compose.FormatUtils;
import app.function.Clock;
import app.hash.CommonUtils;
import app.main.TaskFunction;
import app.picker.PickerUtils;
import kotlin.Result.Failure;
import app.util.Intrinsics;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncChangeBuilder {
    /**
     * Only scheduleSync uses the repository; buildStatements only builds statements and runs none.
     */
    public final TimetableRepository database;
    /**
     * The current time comes from this clock, as a Number of epoch milliseconds. It is used
     * wherever a deletion has no time of its own.
     */
    public final Clock nowProvider;

    public SyncChangeBuilder(TimetableRepository database, Clock clock) {
        Intrinsics.checkNotNullParameter("now", clock);
        this.database = database;
        this.nowProvider = clock;
    }

    public final List buildStatements(SyncChange syncChange) {
        SqlStatement statement;
        SqlStatement upsert;
        // This empty list is returned for entity types other than the three handled, and for
        // non-delete changes whose payload lacks a usable uuid.
        List result = EmptyList.INSTANCE;
        try {
            JSONObject payload = syncChange.payload;
            String operation = syncChange.operation;
            String uuid = syncChange.entityUuid;
            long serverRevision = syncChange.serverRevision;
            String entityType = syncChange.entityType;
            // The payload is re-parsed from its text, so reads below work on a separate
            // JSONObject.
            JSONObject json = new JSONObject(payload.toString());
            String deletedAtText = syncChange.deletedAt;
            // A numeric "deletedAt" in the payload takes priority. The change's deletedAt text is
            // consulted only when the payload has no number there.
            Object deletedAtValue = json.opt("deletedAt");
            Number deletedAtNumber = deletedAtValue instanceof Number ? (Number) deletedAtValue : null;
            Clock clock = this.nowProvider;
            Long deletedAt = deletedAtNumber != null ? Long.valueOf(deletedAtNumber.longValue()) : null;
            if (deletedAt == null) {
                // Null or empty deletion text leaves deletedAt null, so upserts store a row that
                // is not deleted.
                if (deletedAtText != null && deletedAtText.length() != 0) {
                    // Try each supported date format in turn, falling back to the current time
                    Object parsed;
                    try {
                        // Formats are tried in this order: an instant with Z, a date-time with
                        // offset, a local date-time in the device's default zone, and a plain date
                        // at UTC midnight.
                        parsed = Instant.parse(deletedAtText).toEpochMilli();
                    } catch (Throwable th) {
                        parsed = PickerUtils.createFailure(th);
                    }
                    // A parse that threw comes back as a Failure value, which this check turns
                    // into null so the next format is tried.
                    Long millis = (Long) (parsed instanceof Failure ? null : parsed);
                    if (millis == null) {
                        Object parsedOffset;
                        try {
                            parsedOffset = OffsetDateTime.parse(deletedAtText).toInstant().toEpochMilli();
                        } catch (Throwable th) {
                            parsedOffset = PickerUtils.createFailure(th);
                        }
                        millis = (Long) (parsedOffset instanceof Failure ? null : parsedOffset);
                        if (millis == null) {
                            Object parsedLocal;
                            try {
                                parsedLocal = LocalDateTime.parse(deletedAtText).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
                            } catch (Throwable th) {
                                parsedLocal = PickerUtils.createFailure(th);
                            }
                            Long localMillis = (Long) (parsedLocal instanceof Failure ? null : parsedLocal);
                            if (localMillis == null) {
                                Object parsedDate;
                                try {
                                    parsedDate = LocalDate.parse(deletedAtText).atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli();
                                } catch (Throwable th) {
                                    parsedDate = PickerUtils.createFailure(th);
                                }
                                Long dateMillis = (Long) (parsedDate instanceof Failure ? null : parsedDate);
                                // Text that matches none of the four formats counts as deleted
                                // now, using the clock's time.
                                if (dateMillis == null) {
                                    deletedAt = Long.valueOf(((Number) clock.now()).longValue());
                                } else {
                                    deletedAt = Long.valueOf(dateMillis.longValue());
                                }
                            } else {
                                deletedAt = Long.valueOf(localMillis.longValue());
                            }
                        } else {
                            deletedAt = Long.valueOf(millis.longValue());
                        }
                    } else {
                        deletedAt = Long.valueOf(millis.longValue());
                    }
                } else {
                    deletedAt = null;
                }
            }
            if (entityType.equals("knot") || entityType.equals("occurrence_exception")) {
                // Both entity types share this branch and differ only in the table name and the
                // upsert's columns.
                String table = !entityType.equals("knot") ? "tb_occurrence_exception" : "tb_knot";
                // When the payload uuid is missing, JSON null or empty by the length check,
                // nothing can be upserted. Only a delete still applies, addressed by the change's
                // own entityUuid.
                if (!json.has("uuid") || json.isNull("uuid") || CommonUtils.requireJsonStringLength(json, "uuid", "optString(...)") == 0) {
                    if (operation.equals("delete")) {
                        // The deletion time is the parsed deletedAt, or the current clock time
                        // when there was none. server_revision is updated alongside it.
                        statement = new SqlStatement(FormatUtils.concat("UPDATE ", table, " SET deleted_at=?,server_revision=? WHERE uuid=?"), Lists.listOf((Object[]) new Object[]{Long.valueOf(deletedAt != null ? deletedAt.longValue() : ((Number) clock.now()).longValue()), Long.valueOf(serverRevision), uuid}));
                        return PickerUtils.toSingletonList(statement);
                    }
                    return result;
                } else {
                    // With a usable payload uuid, every operation, delete included, becomes a full
                    // upsert. A deletion is carried by the deleted_at value.
                    if (entityType.equals("knot")) {
                        Object progressValue = optNonNull(json, "progress");
                        Number progressNumber = progressValue instanceof Number ? (Number) progressValue : null;
                        // A numeric progress is used as is. Otherwise a status of "completed"
                        // gives 100 and anything else gives 0.
                        double progress = progressNumber != null ? progressNumber.doubleValue() : Intrinsics.areEqual(json.optString("status"), "completed") ? 100.0d : 0.0d;
                        JSONObject recurrence = json.optJSONObject("recurrence");
                        // A knot without a series group is recorded as its own group, using its
                        // uuid.
                        Object seriesGroupUuid = optNonNull(json, "seriesGroupUuid");
                        String seriesGroup = seriesGroupUuid != null ? seriesGroupUuid.toString() : uuid;
                        // The 35 values must stay in the same order as the 35 columns listed
                        // below. Progress is rounded half up and clamped, for example 42.5 to 43,
                        // 150 to 100 and -3 to 0. allDay is stored as 1 or 0. Recurrence,
                        // reminder, tags and extra are stored as JSON text, with reminder
                        // defaulting to "{}".
                        List values = Lists.listOf((Object[]) new Object[]{uuid, optNonNull(json, "kind"), optNonNull(json, "title"), optNonNull(json, "content"), optNonNull(json, "contentFormat"), optNonNull(json, "anchorDate"), optNonNull(json, "endDate"), optNonNull(json, "startMinute"), optNonNull(json, "endMinute"), Integer.valueOf(json.optBoolean("allDay") ? 1 : 0), optNonNull(json, "timeMode"), optNonNull(json, "originTimezone"), optNonNull(json, "startAtUtc"), optNonNull(json, "endAtUtc"), optNonNull(json, "status"), Double.valueOf(kotlin.ranges.RangesKt.coerceIn(Math.floor(progress + 0.5d), 0.0d, 100.0d)), optNonNull(json, "completedAt"), optNonNull(json, "priority"), jsonValueOrNull(json, "recurrence", null), recurrence != null ? optNonNull(recurrence, "until") : null, jsonValueOrNull(json, "reminder", new JSONObject()), optNonNull(json, "color"), optNonNull(json, "category"), jsonValueOrNull(json, "tags", null), optNonNull(json, "location"), jsonValueOrNull(json, "extra", null), optNonNull(json, "source"), optNonNull(json, "sourceRef"), optNonNull(json, "seriesParentUuid"), seriesGroup, Long.valueOf(serverRevision), optNonNull(json, "revision"), optNonNull(json, "createdAt"), optNonNull(json, "updatedAt"), deletedAt});
                        // The VALUES text joins one transformed item per element of the same list
                        // with commas, so its length follows the column count. The list is also
                        // passed as the statement's parameters. INSERT OR REPLACE overwrites the
                        // whole existing row that has the same key.
                        upsert = new SqlStatement(FormatUtils.concat("INSERT OR REPLACE INTO tb_knot(uuid,kind,title,content,content_format,anchor_date,end_date,start_minute,end_minute,all_day,time_mode,origin_timezone,start_at_utc,end_at_utc,status,progress,completed_at,priority,recurrence_json,recurrence_until,reminder_json,color,category,tags_json,location,extra_json,source,source_ref,series_parent_uuid,series_group_uuid,server_revision,revision,created_at,updated_at,deleted_at) VALUES (", CollectionsKt.joinToString(values, ",", null, null, new TaskFunction(16), 30), ")"), values);
                    } else {
                        // The 17 columns, placeholders and values line up one to one. The
                        // payload's "type" field feeds exception_type.
                        upsert = new SqlStatement("INSERT OR REPLACE INTO tb_occurrence_exception(uuid,series_uuid,occurrence_key,exception_type,effective_local_date,effective_start_minute,effective_end_minute,effective_start_utc,effective_end_utc,override_mask_json,override_payload_json,base_series_revision,server_revision,revision,created_at,updated_at,deleted_at) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Lists.listOf((Object[]) new Object[]{uuid, optNonNull(json, "seriesUuid"), optNonNull(json, "occurrenceKey"), optNonNull(json, "type"), optNonNull(json, "effectiveLocalDate"), optNonNull(json, "effectiveStartMinute"), optNonNull(json, "effectiveEndMinute"), optNonNull(json, "effectiveStartUtc"), optNonNull(json, "effectiveEndUtc"), jsonValueOrNull(json, "overrideMask", null), jsonValueOrNull(json, "overridePayload", null), optNonNull(json, "baseSeriesRevision"), Long.valueOf(serverRevision), optNonNull(json, "revision"), optNonNull(json, "createdAt"), optNonNull(json, "updatedAt"), deletedAt}));
                    }
                    return PickerUtils.toSingletonList(upsert);
                }
            } else {
                if (entityType.equals("attachment")) {
                    // An attachment delete produces two statements whatever the payload holds,
                    // both addressed by the change's entityUuid.
                    if (operation.equals("delete")) {
                        long deletedMillis = deletedAt != null ? deletedAt.longValue() : ((Number) clock.now()).longValue();
                        Long deletedMillisValue = Long.valueOf(deletedMillis);
                        // The attachment update must run before the asset update. Otherwise the
                        // NOT EXISTS check would still count this attachment as live and leave its
                        // asset in place.
                        List params = Lists.listOf((Object[]) new Object[]{deletedMillisValue, clock.now(), Long.valueOf(serverRevision), uuid});
                        // Soft-deletes the attachment and trashes its asset once no live attachment refers to it
                        return Lists.listOf((Object[]) new SqlStatement[]{new SqlStatement("UPDATE tb_attachment SET deleted_at=?,updated_at=?,server_revision=? WHERE uuid=?", params), new SqlStatement("UPDATE tb_local_asset SET local_state='trash',deleted_at=?,updated_at=? WHERE asset_id=(SELECT asset_id FROM tb_attachment WHERE uuid=?)\n                AND NOT EXISTS (SELECT 1 FROM tb_attachment WHERE asset_id=(SELECT asset_id FROM tb_attachment WHERE uuid=?) AND deleted_at IS NULL)", Lists.listOf((Object[]) new Object[]{Long.valueOf(deletedAt != null ? deletedAt.longValue() : ((Number) clock.now()).longValue()), clock.now(), uuid, uuid}))});
                    }
                    // A non-delete attachment change is applied only when the payload has a usable
                    // uuid; otherwise the empty list is returned.
                    if (json.has("uuid") && !json.isNull("uuid") && CommonUtils.requireJsonStringLength(json, "uuid", "optString(...)") != 0) {
                        Object knotUuid = optNonNull(json, "knotUuid");
                        Object assetId = optNonNull(json, "assetId");
                        // Missing fields get fixed defaults: the asset id falls back to the
                        // attachment's uuid, text fields to "", size and sort order to 0, source
                        // to "files", and metadata to "{}".
                        if (assetId == null) {
                            assetId = uuid;
                        }
                        Object kind = optNonNull(json, "kind");
                        Object displayName = optNonNull(json, "displayName");
                        if (displayName == null) {
                            displayName = "";
                        }
                        Object mime = optNonNull(json, "mime");
                        if (mime == null) {
                            mime = "";
                        }
                        Object size = optNonNull(json, "size");
                        if (size == null) {
                            size = 0;
                        }
                        String metadata = jsonValueOrNull(json, "metadata", new JSONObject());
                        Object source = optNonNull(json, "source");
                        if (source == null) {
                            source = "files";
                        }
                        Object sourceDeviceId = optNonNull(json, "sourceDeviceId");
                        if (sourceDeviceId == null) {
                            sourceDeviceId = "";
                        }
                        Object sortOrder = optNonNull(json, "sortOrder");
                        if (sortOrder == null) {
                            sortOrder = 0;
                        }
                        Long revisionValue = Long.valueOf(serverRevision);
                        Object createdAt = optNonNull(json, "createdAt");
                        Object updatedAt = optNonNull(json, "updatedAt");
                        // Incoming attachments always get an empty local_uri, null remote_key and
                        // sha256, sync_status "synced" and storage_mode "device_only". The 20
                        // values match the 20 columns.
                        List params = Lists.listOf((Object[]) new Object[]{uuid, knotUuid, assetId, kind, displayName, "", null, mime, size, null, metadata, "synced", source, sourceDeviceId, sortOrder, "device_only", revisionValue, createdAt, updatedAt, deletedAt});
                        return PickerUtils.toSingletonList(new SqlStatement("INSERT OR REPLACE INTO tb_attachment(uuid,knot_uuid,asset_id,kind,display_name,local_uri,remote_key,mime,size,sha256,metadata_json,sync_status,source,source_device_id,sort_order,storage_mode,server_revision,created_at,updated_at,deleted_at)\n            VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", params));
                    }
                }
                return result;
            }
        } catch (JSONException e) {
            // JSON errors leave unchecked through sneakyThrow as the original JSONException.
            throw sneakyThrow(e);
        }
    }

    /**
     * Looks up the entry named scope, a colon, then key. It returns false when no value is stored,
     * and true only when a stored value differs from expected. For example, with "a:b" mapped to
     * "1", expected "2" gives true and expected "1" gives false.
     */
    public static final boolean hasChangedValue(LinkedHashMap map, String scope, String key, String expected) {
        String stored = (String) map.get(scope + ':' + key);
        return stored != null && !stored.equals(expected);
    }

    /**
     * A cleared bit means true. Mask 0 sets both flags, mask 6 clears both, and mask 2 gives first
     * false and second true. Other bits are ignored.
     */
    public static void scheduleSync(SyncChangeBuilder syncChangeBuilder, long id, int mask) {
        boolean first = (mask & 2) == 0;
        boolean second = (mask & 4) == 0;
        syncChangeBuilder.database.withDatabase(new AccountSwitch(id, first, second, syncChangeBuilder));
    }

    /**
     * A missing key and an explicit JSON null both come back as Java null, so callers handle the
     * two the same way.
     */
    public static Object optNonNull(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /**
     * Produces the JSON text of a value for a text column. A missing or null value becomes the
     * fallback's text, or the text "null" when there is no fallback. A string is returned quoted:
     * a becomes "a" with the quotes included. Objects, arrays and numbers use their own toString.
     */
    public static String jsonValueOrNull(JSONObject json, String key, JSONObject fallback) {
        Object value = optNonNull(json, key);
        if (value == null) {
            value = fallback == null ? JSONObject.NULL : fallback;
        }
        if (!(value instanceof String)) {
            return value.toString();
        }
        String quoted = JSONObject.quote((String) value);
        Intrinsics.checkNotNullExpressionValue("quote(...)", quoted);
        return quoted;
    }

    public static SqlStatement metaUpsert(String key, String value) {
        // INSERT OR REPLACE keeps one row per key, overwriting any earlier value.
        return new SqlStatement("INSERT OR REPLACE INTO tb_sync_meta(key,value) VALUES (?,?)", Lists.listOf((Object[]) new String[]{key, value}));
    }

    public static String readMeta(KnotDatabase knotDatabase, String key) {
        // Only the first matching row is read. Each row comes back as a Map from column name to
        // value.
        Object row = CollectionsKt.firstOrNull(knotDatabase.query("SELECT value FROM tb_sync_meta WHERE key=?", PickerUtils.toSingletonList(key)));
        if (row == null) {
            return null;
        }
        // The method returns null both when no row exists and when the stored value is null. Other
        // values are converted with toString.
        Object value = ((Map) row).get("value");
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
