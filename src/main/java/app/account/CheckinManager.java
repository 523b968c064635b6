/*
 * Turns a live check-in, held as one JSON record in the settings store, into a saved timetable
 * item, and renders saved check-ins back to JSON. finishActive reads the active record through
 * getActive, builds a Knot with buildCheckin, saves it in the repository, runs the syncer and only
 * then removes the active record. toJson is the reverse mapping and fills defaults for missing
 * fields. The static category list and its id index are shared by all instances, and the
 * synchronized methods serialize each instance's access to the active record.
 */
package app.account;

import app.audio.ValueFactory;
import app.codec.CheckinCodec;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.core.Pair2;
import app.picker2.CleanupTask;
import app.sync.NativeSettingsStore;
import app.sync.TimetableRepository;
import app.function.Clock;
import app.timetable.DateUtils;
import app.timetable.Knot;
import app.timetable.RecurrenceRule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckinManager {
    public static final CheckinCodec codec = new CheckinCodec(6);
    /**
     * Nine built-in categories, each built from an id, two further strings and a hex colour;
     * volatile so that a list swapped in by another thread is seen by readers.
     */
    public static volatile List<CheckinCategory> categories = Lists.listOf(new CheckinCategory[]{new CheckinCategory("study", "\u5b66\u4e60", "\ud83d\udcda", "#5577C6"), new CheckinCategory("running", "\u8dd1\u6b65", "\ud83c\udfc3", "#E36F4A"), new CheckinCategory("fitness", "\u5065\u8eab", "\ud83c\udfcb\ufe0f", "#9B5DB5"), new CheckinCategory("swimming", "\u6e38\u6cf3", "\ud83c\udfca", "#298FB8"), new CheckinCategory("hiking", "\u5f92\u6b65", "\ud83e\udd7e", "#4E8B61"), new CheckinCategory("cycling", "\u9a91\u884c", "\ud83d\udeb4", "#C18332"), new CheckinCategory("reading", "\u9605\u8bfb", "\ud83d\udcd6", "#806B56"), new CheckinCategory("focus", "\u4e13\u6ce8", "\ud83c\udfaf", "#3F7E7A"), new CheckinCategory("other", "\u5176\u4ed6", "\u2728", "#6F7782")});
    /**
     * Index from category id to category, filled by the static block below; Java runs that block
     * after the field initializers above it, so categories is already set when it runs.
     */
    public static final ConcurrentHashMap categoriesByKey;
    /** Guards categories and categoriesByKey when the companion catalog replaces them. */
    public static final Object lock = new Object();
    public final TimetableRepository repository;
    public final NativeSettingsStore prefs;
    public final CleanupTask syncer;
    /**
     * Returns the current time as a Number of epoch milliseconds; buildCheckin uses it for the
     * modified time and, for new records, the created time.
     */
    public final Clock clock;
    /**
     * Supplies a zone id String, used as the end timezone of a finished live check-in and as the
     * fallback timezone in toJson.
     */
    public final Clock zoneProvider;
    public final Clock textSanitizer;

    /**
     * Parses localDate first so that a malformed date fails with IllegalStateException naming that
     * date; the conversion itself is left to DateUtils.localToUtcMillis.
     */
    public static final long localToEpochMillis(int minuteOfDay, String localDate, String zoneId) {
        try {
            TimeZone timeZone = DateUtils.UTC;
            DateUtils.parseDateMillis(localDate);
        } catch (IllegalArgumentException unused) {
            throw new IllegalStateException("\u65e0\u6548\u65e5\u671f\uff1a".concat(localDate));
        }
        return DateUtils.localToUtcMillis(minuteOfDay, localDate, zoneId);
    }

    /**
     * Builds a completed check-in Knot from UTC start and end millis. The local date and minute
     * for both start and end are computed in timezone; endTimezone is only recorded in the extra
     * JSON. With existing, its created time, series group, revisions and deletion time carry over;
     * a new record gets revision 1, server revision 0 and its own uuid as series group.
     */
    public final Knot buildCheckin(String uuid, String title, String categoryId, String note, String color, JSONObject place, long startedAt, long endedAt, String timezone, String endTimezone, String captureMode, String endReason, Knot existing) throws JSONException {
        // Zero-length and reversed ranges are rejected, so the duration below is always positive.
        if (endedAt <= startedAt) {
            throw new IllegalStateException("\u7ed3\u675f\u65f6\u95f4\u5fc5\u987b\u665a\u4e8e\u5f00\u59cb\u65f6\u95f4");
        }
        long now = ((Number) this.clock.invoke()).longValue();
        TimeZone timeZone = DateUtils.UTC;
        Pair2 start = DateUtils.localDateMinuteOf(startedAt, timezone);
        Pair2 end = DateUtils.localDateMinuteOf(endedAt, timezone);
        // duration_seconds rounds the millisecond span half up and never drops below 1. For
        // example, 90,500 ms gives floor(90.5 + 0.5) = 91, 1,499 ms gives 1, and 400 ms gives 0,
        // which is raised to 1.
        JSONObject checkinExtra = new JSONObject().put("schema_version", 1).put("capture_mode", captureMode).put("end_reason", endReason).put("duration_seconds", Math.max(1L, (long) Math.floor(((double) (endedAt - startedAt)) / 1000.0d + 0.5d))).put("end_local_date", end.first).put("end_timezone", endTimezone);
        // An explicit mapVisible wins; otherwise the map is shown when an adcode is known.
        Object mapVisible = null;
        // A JSON null for mapVisible counts as absent, so it falls through to the adcode rule.
        if (place != null) {
            mapVisible = place.opt("mapVisible");
            if (mapVisible != null && mapVisible.equals(JSONObject.NULL)) {
                mapVisible = null;
            }
        }
        // For example, a place with a non-empty adcode and no mapVisible gives true, while a
        // missing place or an empty adcode gives false.
        if (mapVisible == null) {
            String adcode = place != null ? place.optString("adcode") : null;
            mapVisible = !(adcode == null || adcode.length() == 0);
        }
        checkinExtra.put("map_visible", mapVisible);
        // Copies the four location keys as they are and only when present, so absent coordinates
        // stay absent rather than becoming null or zero.
        for (String key : (List<String>) Lists.listOf(new String[]{"city", "adcode", "lng", "lat"})) {
            if (place != null && place.has(key)) {
                checkinExtra.put(key, place.get(key));
            }
        }
        String startDate = (String) start.first;
        // Edits keep the original created time; only the modified time moves to now.
        long createdAt = existing != null ? existing.createdAt : now;
        String cleanTitle = CheckinCodec.accept(title);
        String cleanNote = CheckinCodec.accept(note);
        String endDate = (String) end.first;
        Integer startMinute = (Integer) start.second;
        Integer endMinute = (Integer) end.second;
        Long startAt = startedAt;
        Long endAt = endedAt;
        Long finishedAt = endedAt;
        RecurrenceRule defaultRecurrence = new RecurrenceRule();
        JSONObject emptyExtra = new JSONObject();
        String locationText;
        // A missing place or a missing location becomes an empty string before cleaning, which
        // toJson later treats as no location.
        if (place == null || (locationText = place.optString("location")) == null) {
            locationText = "";
        }
        String location = CheckinCodec.accept(locationText);
        String seriesGroupUuid;
        if (existing == null || (seriesGroupUuid = existing.seriesGroupUuid) == null) {
            seriesGroupUuid = uuid;
        }
        // The kind "checkin" passed here is the value toJson checks before it will render the
        // record.
        return new Knot(uuid, "checkin", startDate, createdAt, now, cleanTitle, cleanNote, endDate, startMinute, endMinute, false, "floating", timezone, startAt, endAt, "completed", 100.0d, finishedAt, 0, defaultRecurrence, emptyExtra, color, categoryId, null, location, checkinExtra, "manual", null, null, seriesGroupUuid, existing != null ? existing.serverRevision : 0L, existing != null ? existing.revision : 1L, existing != null ? existing.deletedAt : null, null, 822083584, 4);
    }

    /**
     * Removes the stored active check-in. Given a uuid, it removes only a record whose uuid
     * matches, so a stale uuid leaves a different active record in place. With a null uuid, or
     * when nothing is stored, the key is removed unconditionally. A stored record without a uuid
     * makes getString throw JSONException.
     */
    public final synchronized void clearActive(String uuid) throws JSONException {
        JSONObject entities = CheckinCodec.callNative(this.prefs.get("tie.checkin.active.v1"));
        if (uuid != null && entities != null && !Objects.equals(entities.getString("uuid"), uuid)) {
            return;
        }
        this.prefs.remove("tie.checkin.active.v1");
    }

    /**
     * Ends the active check-in and returns it as JSON. If the repository already holds a checkin
     * Knot with the active uuid, that record is returned and the active key is dropped without
     * saving again, so a repeated call gives the same result. Any exception, checked or not,
     * leaves through rethrow unchanged.
     */
    public final synchronized JSONObject finishActive(long now, String endReason) {
        try {
            JSONObject active = getActive();
            if (active == null) {
                throw new IllegalStateException("\u6ca1\u6709\u6b63\u5728\u8fdb\u884c\u7684\u6253\u5361");
            }
            String uuid = active.getString("uuid");
            TimetableRepository timetableRepository = this.repository;
            Knot item = timetableRepository.findByUuid(uuid);
            if (item != null) {
                // An item with this uuid but of another kind is ignored, and a new check-in is
                // built.
                if (!Objects.equals(item.kind, "checkin")) {
                    item = null;
                }
                if (item != null) {
                    this.prefs.remove("tie.checkin.active.v1");
                    return toJson(item);
                }
            }
            long startedAt = active.getLong("startedAt");
            String title = active.getString("title");
            String categoryId = active.getString("categoryId");
            String note = active.optString("note");
            String color = active.getString("color");
            JSONObject place = active.optJSONObject("place");
            // Forces a length of at least one second so that buildCheckin's end-after-start check
            // cannot fail. For example, a start of 10,000 and now of 10,200 give an end of 11,000.
            long endedAt = Math.max(now, 1000 + startedAt);
            String timezone = active.getString("timezone");
            // Recorded as "live", with the end timezone read from zoneProvider at finish time;
            // start and end local times still use the timezone stored when the check-in began.
            Knot knot = buildCheckin(uuid, title, categoryId, note, color, place, startedAt, endedAt, timezone, (String) this.zoneProvider.invoke(), "live", endReason, null);
            Knot saved = this.repository.save(knot);
            this.syncer.run();
            JSONObject json = toJson(saved);
            // The active record is removed only after save, sync and JSON conversion all succeed;
            // if any of them throws, the record stays for another attempt.
            this.prefs.remove("tie.checkin.active.v1");
            return json;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * finishActive treats a null result from here as no running check-in.
     */
    public final synchronized JSONObject getActive() throws JSONException {
        return CheckinCodec.textPrimary(this.repository, this.prefs);
    }

    /**
     * Produces the same keys that finishActive reads from an active record (uuid, title,
     * categoryId, note, color, place, startedAt, timezone) plus end fields, and fills defaults
     * wherever the extra JSON lacks a value.
     */
    public final JSONObject toJson(Knot knot) throws JSONException {
        String kind = knot.kind;
        String data = knot.anchorDate;
        String item = knot.category;
        Long endedAt = knot.endAtUtc;
        Long startedAt = knot.startAtUtc;
        JSONObject extra = knot.extra;
        // Any other kind, or a record without both UTC instants, is rejected, because startedAt
        // and endedAt are required in the output.
        if (!Objects.equals(kind, "checkin") || startedAt == null || endedAt == null) {
            throw new IllegalStateException("\u6253\u5361\u8bb0\u5f55\u683c\u5f0f\u4e0d\u6b63\u786e");
        }
        CheckinCategory category = CheckinCodec.categoryOf(item);
        // Map visibility defaults to true: only a stored Boolean false hides the map, so records
        // without map_visible show it.
        JSONObject jSONObject = new JSONObject().put("mapVisible", !Objects.equals(extra.opt("map_visible"), Boolean.FALSE));
        for (String key : (List<String>) Lists.listOf(new String[]{"city", "adcode"})) {
            Object value = extra.opt(key);
            String text = value instanceof String ? (String) value : null;
            // Empty strings and non-strings are dropped, so city and adcode appear only when
            // usable.
            if (text != null && text.length() > 0) {
                jSONObject.put(key, text);
            }
        }
        for (String key : (List<String>) Lists.listOf(new String[]{"lng", "lat"})) {
            Object value = extra.opt(key);
            Number number = value instanceof Number ? (Number) value : null;
            if (number != null) {
                double doubleValue = number.doubleValue();
                // Non-finite coordinates are skipped, since org.json's put throws JSONException
                // for NaN or infinite numbers.
                if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue)) {
                    jSONObject.put(key, number);
                }
            }
        }
        String location = knot.location;
        if (location.length() <= 0) {
            location = null;
        }
        if (location != null) {
            jSONObject.put("location", location);
        }
        final JSONObject jSONObject2 = jSONObject;
        // An empty stored category id or colour falls back to the values of the category resolved
        // by CheckinCodec.categoryOf.
        JSONObject jSONObject3 = new JSONObject().put("uuid", knot.uuid).put("title", knot.title).put("categoryId", item.length() == 0 ? category.id : item).put("note", knot.content);
        String color = knot.color;
        final JSONObject jSONObject4 = jSONObject3.put("color", color.length() == 0 ? category.color : color).put("place", jSONObject2).put("startDate", data);
        Number startMinute = knot.startMinute;
        String startTime;
        if (startMinute != null) {
            TimeZone timeZone = DateUtils.UTC;
            startTime = DateUtils.formatMinuteOfDay(startMinute.intValue());
        } else {
            startTime = "00:00";
        }
        Object endLocalDate = extra.opt("end_local_date");
        String endDate;
        if (endLocalDate instanceof String) {
            endDate = (String) endLocalDate;
        } else {
            endDate = null;
        }
        // endDate prefers the end local date recorded in extra, then the Knot's own endDate, then
        // the anchor date also used as startDate, so the output always has a value.
        final JSONObject jSONObject5 = jSONObject4.put("startTime", startTime).put("endDate", (endDate == null && (endDate = knot.endDate) == null) ? data : endDate);
        Number endMinute = knot.endMinute;
        String endTime = "00:00";
        if (endMinute != null) {
            TimeZone timeZone = DateUtils.UTC;
            endTime = DateUtils.formatMinuteOfDay(endMinute.intValue());
        }
        final JSONObject jSONObject6 = jSONObject5.put("endTime", endTime);
        String originTimezone = knot.originTimezone;
        // Without a stored origin timezone, the current zone from zoneProvider is reported.
        JSONObject jSONObject7 = jSONObject6.put("timezone", originTimezone == null ? (String) this.zoneProvider.invoke() : originTimezone).put("startedAt", startedAt.longValue()).put("endedAt", endedAt.longValue());
        Object captureModeValue = extra.opt("capture_mode");
        String captureMode = captureModeValue instanceof String ? (String) captureModeValue : null;
        // Records that lack a capture mode or an end reason report "live" and "completed".
        JSONObject jSONObject8 = jSONObject7.put("captureMode", captureMode == null ? "live" : captureMode);
        Object endReasonValue = extra.opt("end_reason");
        String endReason = endReasonValue instanceof String ? (String) endReasonValue : null;
        return jSONObject8.put("endReason", endReason == null ? "completed" : endReason);
    }

    // Indexes the categories by their id, keeping list order.
    static {
        Iterable source = categories;
        int capacity = C2.z_2.h0(CollectionUtils.collectionSizeOrDefault(source));
        // The capacity never falls below 16, even for a short or empty list.
        int initialCapacity = capacity < 16 ? 16 : capacity;
        Map map = new LinkedHashMap(initialCapacity);
        // If two categories share an id, the later one wins, because put replaces the earlier
        // entry.
        for (Object category : source) {
            map.put(((CheckinCategory) category).id, category);
        }
        // Copied into a ConcurrentHashMap so lookups from several threads need no outside locking.
        categoriesByKey = new ConcurrentHashMap(map);
    }

    /**
     * Only the repository, store and syncer come from the caller; the clock and both providers are
     * built here, so every instance reads time through TimeMillisProbeC.INSTANCE.
     */
    public CheckinManager(TimetableRepository repository, NativeSettingsStore settingsStore, CleanupTask syncer) {
        TimeMillisProbeC clock = TimeMillisProbeC.INSTANCE;
        ValueFactory zoneProvider = new ValueFactory(4);
        ValueFactory textSanitizer = new ValueFactory(5);
        this.repository = repository;
        this.prefs = settingsStore;
        this.syncer = syncer;
        this.clock = clock;
        this.zoneProvider = zoneProvider;
        this.textSanitizer = textSanitizer;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable, checked or not, is thrown as it is; the RuntimeException return type
        // only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
