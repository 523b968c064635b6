/*
 * Turns item JSON into stored knots: create, update, save and updateProgress each build a knot
 * through applyEdits, save it through the repository, then call notifyChanged. notifyChanged runs
 * onChange first and then refresh, which pushes the widget config only when widgets is set. Series
 * edits are handed to SeriesEditTask, while deleteFollowing either removes the whole knot or ends
 * its recurrence early and soft-deletes the later exceptions. Timestamps come from clock and new
 * ids from idGenerator, so a new knot, its attachments and its exceptions all come from one source
 * of ids and times.
 */
package app.oaid;

import app.account.ItemJsonMapper;
import app.account.SeriesEditTask;
import app.function.Callback;
import app.function.Clock;
import app.sync.TimetableRepository;
import app.timetable.Knot;
import app.timetable.KnotAttachment;
import app.timetable.OccurrenceException;
import app.timetable.RecurrenceRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The knot store the editors write through: item JSON in the shape ItemJsonMapper.itemToJson
 * gives (title, detail, type, date, start_time, recurrence_rule, attachments ...) is applied to
 * knots in knot.db, then onChange runs (sync and reminders follow the change) and the widgets are
 * redrawn. As the services' inbox store it is also what refreshes the widgets.
 */
public final class OaidHolder {
    public final TimetableRepository repository;
    /**
     * The same repository object as repository, kept under a second name.
     */
    public final TimetableRepository delegate;
    public final Clock clock;
    public final Function0 onChange;
    /** onChange, under the name the editor's delete uses. */
    public final Object refreshTask;
    /** The widgets' config store the app's state is pushed through; null where no widgets are wired. */
    public app.store.OaidHolder widgets;
    /** invoke(prefix) gives a new uuid for a knot, attachment or exception. */
    public final Callback idGenerator = new Callback() {
        @Override
        public Object invoke(Object prefix) {
            // The prefix is ignored, so every call gives a random UUID whatever kind of record
            // asked for it.
            return UUID.randomUUID().toString();
        }
    };

    public OaidHolder(TimetableRepository repository, Function0 onChange) {
        this.repository = repository;
        this.delegate = repository;
        this.onChange = onChange;
        this.refreshTask = onChange;
        // Gives the wall-clock time in epoch milliseconds as a Long; callers read it through
        // Number.longValue.
        this.clock = new Clock() {
            @Override
            public Object invoke() {
                return System.currentTimeMillis();
            }
        };
    }

    /** JSON values compare by content: objects and arrays by text, numbers by value, null equals JSONObject.NULL. */
    public static boolean valuesEqual(Object a, Object b) {
        // Only a null on the a side is handled here; a non-null a against a JSONObject.NULL b
        // falls through to equals and compares unequal.
        if (a == null || a == JSONObject.NULL) return b == null || b == JSONObject.NULL;
        // Mixed number types compare by double value, so Integer 1 and Double 1.0 are equal.
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        if (a instanceof JSONObject || a instanceof JSONArray) return b != null && a.toString().equals(b.toString());
        return a.equals(b);
    }

    /** The knot with the item fields present in json applied; cleared names extra keys (the place) to drop. */
    public Knot applyEdits(JSONObject json, Knot knot, Set cleared) {
        try {
            // The time is read once, so updatedAt, completedAt and new attachment times within one
            // edit all share it.
            long now = ((Number) clock.invoke()).longValue();
            // extra is copied by a text round trip, so the keys removed and added below never
            // touch the original knot's extra.
            JSONObject extra = new JSONObject(knot.extra.toString());
            // cleared keys go before the edits are merged, so a key that is both cleared and
            // edited ends up with its new value.
            for (Object key : cleared) extra.remove((String) key);
            JSONObject edits = json.optJSONObject("extra");
            if (edits != null) for (String key : iterable(edits.keys())) extra.put(key, edits.get(key));
            for (String key : new String[]{"city", "adcode", "lng", "lat"}) if (json.has(key)) extra.put(key, json.get(key));
            double progress = extra.has("progress") ? extra.optDouble("progress", knot.progress) : knot.progress;
            // Worked cases: is_completed 1 gives 100; is_completed 0 caps a stored 100 at 99; with
            // no is_completed, an extra progress of 99.6 rounds to 100 and completes the knot.
            if (json.has("is_completed")) progress = json.optInt("is_completed") == 1 ? 100.0 : Math.min(progress, 99.0);
            // Rounds half up and clamps to 0..100; for example -3 becomes 0 and 42.5 becomes 43.
            progress = Math.max(0.0, Math.min(100.0, Math.floor(progress + 0.5)));
            extra.put("progress", (int) progress);
            boolean done = progress >= 100.0;
            RecurrenceRule rule = knot.recurrence;
            JSONObject ruleJson = json.optJSONObject("recurrence_rule");
            // A recurrence_rule present in the JSON replaces the rule whole, so fields it omits
            // become null instead of keeping their old values; type defaults to "single".
            if (ruleJson != null) {
                JSONArray days = ruleJson.optJSONArray("days");
                List<Integer> dayList = null;
                if (days != null) {
                    dayList = new ArrayList<>();
                    for (int i = 0; i < days.length(); i++) dayList.add(days.getInt(i));
                }
                rule = new RecurrenceRule(ruleJson.optString("type", "single"), ruleJson.has("interval") ? ruleJson.getDouble("interval") : null,
                        dayList, ruleJson.isNull("until") ? null : ruleJson.optString("until", null), ruleJson.has("weekStart") ? ruleJson.getInt("weekStart") : null);
            }
            JSONObject reminder = knot.reminder;
            // A JSON null reminder_offset removes offsetMinutes, while any other value sets it;
            // the reminder is copied before either change.
            if (json.has("reminder_offset")) {
                reminder = new JSONObject(reminder == null ? "{}" : reminder.toString());
                if (json.isNull("reminder_offset")) reminder.remove("offsetMinutes"); else reminder.put("offsetMinutes", json.get("reminder_offset"));
            }
            List tags = knot.tags;
            // Present tags replace the list whole, so an empty array clears it.
            if (json.has("tags")) {
                JSONArray array = json.getJSONArray("tags");
                tags = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) tags.add(array.getString(i));
            }
            List<KnotAttachment> attachments = knot.attachments;
            // Present attachments are rebuilt from scratch, with created and updated times set to
            // now.
            if (json.has("attachments")) attachments = attachments(json.getJSONArray("attachments"), knot.uuid, now);
            // An empty or missing uuid keeps the knot's own. done forces status "completed"; a
            // knot that was completed and no longer is goes back to "active"; any other status is
            // kept. completedAt keeps an earlier time, takes now on first completion and is null
            // when not done.
            return new Knot(json.optString("uuid", "").isEmpty() ? knot.uuid : json.optString("uuid"), text(json, "type", knot.kind), text(json, "date", knot.anchorDate), knot.createdAt, now,
                    text(json, "title", knot.title), json.has("detail") ? json.optString("detail", "") : knot.content, knot.contentFormat,
                    text(json, "end_date", knot.endDate),
                    json.has("start_time") ? ItemJsonMapper.parseMinuteOfDay(json.optString("start_time", null)) : knot.startMinute,
                    json.has("end_time") ? ItemJsonMapper.parseMinuteOfDay(json.optString("end_time", null)) : knot.endMinute,
                    json.has("all_day") ? json.optInt("all_day") == 1 : knot.allDay, text(json, "time_mode", knot.timeMode),
                    text(json, "timezone", knot.originTimezone), knot.startAtUtc, knot.endAtUtc,
                    done ? "completed" : ("completed".equals(knot.status) ? "active" : knot.status), progress,
                    done ? (knot.completedAt != null ? knot.completedAt : now) : null,
                    json.has("priority") ? json.optInt("priority") : knot.priority, rule, reminder, text(json, "color", knot.color),
                    json.has("category") ? json.optString("category", "") : knot.category, tags,
                    json.has("location") ? json.optString("location", "") : knot.location, extra, text(json, "source", knot.source), text(json, "source_ref", knot.sourceRef),
                    knot.seriesParentUuid, knot.seriesGroupUuid, knot.serverRevision, knot.revision, knot.deletedAt, attachments);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the original throwable unwrapped, so checked JSON errors reach
            // callers as they are.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Each entry needs asset_id, and getString throws without it. An empty id gets a generated
     * one, sort_order defaults to the entry's index, and only four metadata keys are kept. The
     * state is "ready" when relative_path is present and "metadata_only" otherwise.
     */
    private List<KnotAttachment> attachments(JSONArray array, String knotUuid, long now) throws Exception {
        List<KnotAttachment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject a = array.getJSONObject(i);
            JSONObject metadata = new JSONObject();
            for (String key : new String[]{"duration_seconds", "width", "height", "cover_url"}) if (a.has(key)) metadata.put(key, a.get(key));
            String uuid = a.optString("id", "");
            list.add(new KnotAttachment(uuid.isEmpty() ? (String) idGenerator.invoke("attachment") : uuid, knotUuid, a.getString("asset_id"), now, now,
                    a.optString("type", "image"), a.optString("display_name", ""), a.optString("url", ""), a.optString("relative_path", null),
                    a.optString("preview_url", null), a.optString("preview_relative_path", null), a.optString("mime", ""), a.optLong("size"),
                    a.optString("sha256", null), metadata, a.optString("source", "files"), a.optString("source_device_id", ""), a.optInt("sort_order", i),
                    "device_only", a.has("relative_path") ? "ready" : "metadata_only", 0L, null));
        }
        return list;
    }

    /** A new knot from item JSON (kind in "type", date in "date"). */
    public Knot create(JSONObject fields) {
        long now = ((Number) clock.invoke()).longValue();
        String uuid = fields.optString("uuid", "");
        if (uuid.isEmpty()) uuid = (String) idGenerator.invoke("knot");
        Knot blank = new Knot(uuid, fields.optString("type", "todo"), fields.optString("date"), now, now, "", "", "plain", null, null, null, false,
                "floating", null, null, null, "active", 0.0, null, 0, new RecurrenceRule(), null, "#008bc2CC", "", new ArrayList<>(), "",
                new JSONObject(), "manual", null, null, uuid, 0L, 1L, null, new ArrayList<KnotAttachment>());
        Knot saved = repository.saveKnot(applyEdits(fields, blank, java.util.Collections.emptySet()));
        notifyChanged(null);
        return saved;
    }

    /** Applies item JSON to the stored knot named by its "uuid". */
    public Knot update(JSONObject fields, Set cleared) {
        Knot knot = repository.getKnot(fields.optString("uuid"));
        // An update needs a stored knot; a missing uuid ends in IllegalStateException before
        // anything is saved.
        if (knot == null) throw new IllegalStateException("事项不存在");
        Knot saved = repository.saveKnot(applyEdits(fields, knot, cleared));
        notifyChanged(null);
        return saved;
    }

    /** Creates or updates from a draft in item JSON. */
    public Knot save(JSONObject draft) {
        // A lookup miss creates the knot, and a hit updates it with no cleared keys; update then
        // reads the knot a second time.
        return repository.getKnot(draft.optString("uuid")) == null ? create(draft) : update(draft, java.util.Collections.emptySet());
    }

    /** Edits one occurrence of a series (an exception of kind "modified"). */
    public Object updateOccurrence(String uuid, String occurrenceKey, JSONObject fields, Set cleared) {
        // Kind 1 goes to SeriesEditTask for a single occurrence, and kind 0 (updateFollowing) for
        // the split.
        return editSeries(uuid, occurrenceKey, fields, cleared, 1);
    }

    /** Edits this and the following occurrences: the series is split at the occurrence. */
    public Object updateFollowing(String uuid, String occurrenceKey, JSONObject fields, Set cleared) {
        return editSeries(uuid, occurrenceKey, fields, cleared, 0);
    }

    private Object editSeries(String uuid, String occurrenceKey, JSONObject fields, Set cleared, int kind) {
        Knot series = repository.getKnot(uuid);
        if (series == null) throw new IllegalStateException("重复事项不存在");
        // notifyChanged runs only after the task returns, so a throwing task leaves nothing
        // notified.
        Object result = new SeriesEditTask(this, fields, cleared, uuid, occurrenceKey, kind).invoke(series);
        notifyChanged(null);
        return result;
    }

    /**
     * Deletes an occurrence of a series and the ones after it: the series now ends the day before
     * (from its first day on, the whole knot goes), and its exceptions from that day on go too.
     */
    public void deleteFollowing(String uuid, String occurrenceKey) {
        Knot series = repository.getKnot(uuid);
        if (series == null) throw new IllegalStateException("重复事项不存在");
        // The first ten characters of the key are read as a yyyy-MM-dd date; a shorter key throws
        // here.
        String date = occurrenceKey.substring(0, 10);
        // ISO dates compare correctly as strings, so an occurrence on or before the anchor date
        // deletes the whole knot.
        if (date.compareTo(series.anchorDate) <= 0) {
            repository.deleteKnot(uuid);
        } else {
            long now = ((Number) clock.invoke()).longValue();
            // Keys that start with the date sort at or after it, so the query picks that day's
            // exceptions and all later ones that are not yet deleted.
            List<java.util.Map<String, Object>> rows = repository.withDatabase(db -> db.query(
                    "SELECT * FROM tb_occurrence_exception WHERE series_uuid=? AND occurrence_key>=? AND deleted_at IS NULL", java.util.Arrays.asList(uuid, date)));
            for (java.util.Map<String, Object> row : rows) {
                OccurrenceException ex = new app.store.DiskCache(row).toOccurrenceException();
                // Each exception is saved back with every field unchanged except the update time
                // and the final timestamp, both set to now.
                repository.saveOccurrenceException(new OccurrenceException(ex.uuid, ex.seriesUuid, ex.occurrenceKey, ex.type, ex.baseSeriesRevision, ex.createdAt, now,
                        ex.effectiveLocalDate, ex.effectiveStartMinute, ex.effectiveEndMinute, ex.effectiveStartUtc, ex.effectiveEndUtc, ex.overrideMask, ex.overridePayload,
                        ex.serverRevision, ex.revision, now));
            }
            // The series is kept, with its recurrence ending via withUntil on the day before the
            // deleted occurrence.
            repository.saveKnot(Knot.copy(series, null, 0L, 0L, null, 0.0, null, RecurrenceRule.withUntil(series.recurrence, app.timetable.DateUtils.addDays(-1, date)),
                    null, null, null, null, 0L, 0L, null, null, ~1048576, 7));
        }
        notifyChanged(null);
    }

    /** Sets the progress (0..100) of a knot; 100 completes it. */
    public Knot updateProgress(String uuid, int value) {
        Knot knot = repository.getKnot(uuid);
        if (knot == null) throw new IllegalStateException("事项不存在");
        try {
            // Routing the value through extra.progress applies applyEdits' rounding, clamping and
            // status rules; for example 150 completes the knot, and 0 on a completed knot makes it
            // "active" again and clears completedAt.
            Knot saved = repository.saveKnot(applyEdits(new JSONObject().put("extra", new JSONObject().put("progress", value)), knot, java.util.Collections.emptySet()));
            notifyChanged(null);
            return saved;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** Runs the change action and redraws the widgets; the callers pass null (Unit) under these names. */
    public void notifyChanged(Object unused) {
        // The change action runs before the widgets redraw; if it throws, refresh is skipped.
        onChange.invoke();
        refresh(unused);
    }

    /** Pushes the stored widget config and the active check-in to the home-screen widgets. */
    public void refresh(Object unused) {
        try {
            // Reads the stored config and applies it back; with no widgets wired nothing happens.
            if (widgets != null) widgets.apply(widgets.read());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setValue(Object unused) {
        // Another name for notifyChanged.
        notifyChanged(unused);
    }

    public void update(Object unused) {
        // Another name for notifyChanged.
        notifyChanged(unused);
    }

    private static String text(JSONObject json, String key, String fallback) {
        // A missing key keeps the fallback, a JSON null clears the field to null, and any other
        // value is read as text.
        return json.has(key) ? (json.isNull(key) ? null : json.optString(key)) : fallback;
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        // The wrapped iterator is shared, so the Iterable can be walked only once.
        return () -> iterator;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the throwable escapes as it is; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
