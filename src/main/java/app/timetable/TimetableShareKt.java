/*
 * Turns a shared timetable JSON into a preview of dated course items, and provides small date,
 * time and number helpers used around it. parseTimetableShare checks the envelope and recomputes a
 * SHA-256 of the data block to match the stated hash. It then checks the timetable, period
 * profile, courses and overrides, and expands each course week into one Knot. The optObjectList,
 * optStringOrEmpty, optJsonValue, requireIntInRange and parseClockMinutes helpers do the typed
 * reads, and each throws a message-bearing exception on bad input. computeCountdown works the
 * other way, reading a Knot's anchor date and minutes back into a remaining-time breakdown.
 */
package app.timetable;

import app.account.ItemJsonMapper;
import codec.CanonicalJsonWriter;
import app.collect.CollectionUtils;
import app.collect.CollectionsKt;
import app.collect.MapsKt;
import app.widget.support.AppHelper;
import app.format.MessageFormatter;
import app.main.TaskFunction;
import parser.JsonScanner;
import app.picker.PickerUtils;
import app.ranges.IntRange;
import app.ranges.IntIterator;
import kotlin.Result.Failure;
import app.text.NumberParser;
import app.text.StringSplitter;
import util.NullChecks;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TimetableShareKt {
    /**
     * Uses Locale.ROOT so digits and month names do not depend on the device locale, while
     * SimpleDateFormat still applies the JVM default time zone.
     */
    public static final String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(millis));
    }

    /**
     * Null or empty input gives an empty string; otherwise each of the first three dash-separated
     * parts goes through normalizeNumberField, so a missing part shows as 0.
     */
    public static String formatChineseDate(String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        List<String> parts = StringSplitter.split(value, new char[]{'-'}, 0, 6);
        return normalizeNumberField(0, parts) + "年" + normalizeNumberField(1, parts) + "月" + normalizeNumberField(2, parts) + "日";
    }

    /**
     * An index past the end of parts, or a blank part, gives "0". A numeric part is printed
     * without a fraction when it is whole, so 5.0 becomes "5" while 2.5 stays "2.5". A non-blank
     * part that parseNumber cannot read gives "NaN".
     */
    public static final String normalizeNumberField(int index, List<String> parts) {
        String part = (String) CollectionsKt.getOrNull(index, parts);
        if (part != null) {
            String trimmed = StringSplitter.trim(part).toString();
            if (trimmed.length() <= 0) {
                trimmed = null;
            }
            if (trimmed != null) {
                Number number = NumberParser.parseNumber(trimmed);
                if (number != null) {
                    double value = number.doubleValue();
                    String text = value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
                    if (text != null) {
                        return text;
                    }
                }
            }
            if (!StringSplitter.isBlank(part)) {
                return "NaN";
            }
        }
        return "0";
    }

    /**
     * The due time is the anchor date at the start minute, or at the end minute when no start is
     * set, in the item's origin zone or else the device zone. If the anchor date is missing or
     * fails to parse, dueMillis stays 0, so the result is reported as already finished.
     */
    public static CountdownValue computeCountdown(Knot item, long now) {
        String id = TimeZone.getDefault().getID();
        NullChecks.checkNotNullParameter("deviceZone", id);
        String anchorDate = item.anchorDate;
        Number startMinute = item.startMinute;
        String startText = startMinute != null ? DateUtils.formatMinuteOfDay(startMinute.intValue()) : null;
        Number endMinute = item.endMinute;
        String endText = endMinute != null ? DateUtils.formatMinuteOfDay(endMinute.intValue()) : null;
        String originTimezone = item.originTimezone;
        long dueMillis = 0L;
        if (anchorDate != null && anchorDate.length() != 0) {
            Object parsed;
            try {
                // The parsed value is not used; the call only decides whether the anchor date is
                // valid.
                parsed = DateUtils.parseDateMillis(anchorDate);
            } catch (Throwable th) {
                parsed = PickerUtils.wrapFailure(th);
            }
            if (!(parsed instanceof Failure)) {
                // a non-empty start time takes precedence over the end time
                String dueText = endText;
                if (startText != null && startText.length() > 0) {
                    dueText = startText;
                }
                Integer dueMinute = ItemJsonMapper.parseMinuteOfDay(dueText);
                // 1439 is 23*60+59, so an item with no readable minute counts down to the last
                // minute of its anchor day.
                dueMillis = DateUtils.toEpochMillis(dueMinute != null ? dueMinute.intValue() : 1439, anchorDate, originTimezone != null ? originTimezone : id);
            }
        }
        long remaining = dueMillis - now;
        // Zero or negative remaining time returns all-zero fields with the finished flag set, so
        // the caller never sees negative parts.
        if (remaining <= 0L) {
            return new CountdownValue(0L, 0, 0, 0, true);
        }
        // For example, remaining = 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second, because
        // each part is the remainder of the next larger unit.
        return new CountdownValue(remaining / 86400000, (int) (remaining % 86400000 / 3600000), (int) (remaining % 3600000 / 60000), (int) (remaining % 60000 / 1000), false);
    }

    /**
     * A null object, an absent key or an explicit JSON null all give the fallback. This lets
     * callers pass a null override and fall back to the course's own field.
     */
    public static Object optJsonValue(JSONObject jsonObject, String key, Object fallback) {
        Object value;
        return (jsonObject == null || (value = jsonObject.opt(key)) == null) ? fallback : value == JSONObject.NULL ? fallback : value;
    }

    /**
     * Only zero-padded 24-hour "HH:mm" passes, so "8:30" and "24:00" are rejected. "08:30" gives
     * 8*60+30 = 510.
     */
    public static int parseClockMinutes(String text) {
        Pattern pattern = Pattern.compile("^([01][0-9]|2[0-3]):[0-5][0-9]$");
        NullChecks.checkNotNullExpressionValue("compile(...)", pattern);
        if (!pattern.matcher(text).matches()) {
            throw new IllegalArgumentException("课表中有无效的上课时间");
        }
        String hours = text.substring(0, 2);
        NullChecks.checkNotNullExpressionValue("substring(...)", hours);
        int minutes = Integer.parseInt(hours) * 60;
        String rest = text.substring(3);
        NullChecks.checkNotNullExpressionValue("substring(...)", rest);
        return Integer.parseInt(rest) + minutes;
    }

    /**
     * Accepts only a Number whose double value equals its int value, so 3.0 passes and 3.5, NaN,
     * infinity and strings are rejected. Bounds are inclusive. A long beyond int range fails the
     * equality check because intValue truncates it.
     */
    public static int requireIntInRange(int min, int max, Object value) {
        if (value instanceof Number) {
            Number number = (Number) value;
            double doubleValue = number.doubleValue();
            if (!Double.isInfinite(doubleValue) && !Double.isNaN(doubleValue) && number.doubleValue() == number.intValue()) {
                int intValue = number.intValue();
                if (min <= intValue && intValue <= max) {
                    return number.intValue();
                }
            }
        }
        throw new IllegalArgumentException("课表周次、星期或节次无效");
    }

    /**
     * A new batch id and timestamp are drawn per call and shared by all items built here. An empty
     * startOverride means the timetable's own start_date is used. A null offsetMinutes yields
     * items with the reminder disabled.
     */
    public static TimetableImportPreview parseTimetableShare(JSONObject transfer, String startOverride, Integer offsetMinutes) {
        try {
            String batchId = UUID.randomUUID().toString();
            long now = System.currentTimeMillis();
            NullChecks.checkNotNullParameter("transfer", transfer);
            String startDateText = startOverride;
            NullChecks.checkNotNullParameter("startOverride", startOverride);
            NullChecks.checkNotNullParameter("batch", batchId);
            // The envelope must name exactly this schema version and kind; absent or non-string
            // fields read as "" and fail the check.
            if (!optStringOrEmpty(transfer, "schema_version").equals("2.0") || !optStringOrEmpty(transfer, "kind").equals("timetable_share")) {
                throw new IllegalArgumentException("不支持的课表分享格式");
            }
            JSONObject data = transfer.optJSONObject("data");
            if (data == null) {
                throw new IllegalStateException("课表分享结构不完整");
            }
            JSONObject scope = transfer.optJSONObject("scope");
            // Exactly one timetable is accepted, and only under the selected_timetables scope
            // mode; a missing scope compares as null and is rejected.
            if (!NullChecks.areEqual(scope != null ? scope.optString("mode") : null, "selected_timetables") || optObjectList(data, "timetables").size() != 1) {
                throw new IllegalArgumentException("分享必须包含一份课表");
            }

            // SHA-256 over the canonical serialization of the data block
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // The data block is serialized, parsed again with JsonScanner and rewritten by
            // CanonicalJsonWriter, so the hash covers the writer's output rather than the incoming
            // text.
            String payload = data.toString();
            CanonicalJsonWriter canonicalJsonWriter = new CanonicalJsonWriter(7);
            canonicalJsonWriter.buffer = new StringBuilder();
            JsonScanner jsonScanner = new JsonScanner();
            jsonScanner.source = payload;
            jsonScanner.length = payload.length();
            // Peeks at the first character and rewinds; the array branch then consumes '[' before
            // readArray, while the object branch lets expect consume '{'.
            int start = jsonScanner.index;
            char firstChar = jsonScanner.next();
            jsonScanner.index = start;
            if (firstChar == '[') {
                jsonScanner.next();
                jsonScanner.result = jsonScanner.readArray();
            } else {
                jsonScanner.expect('{');
                jsonScanner.result = jsonScanner.readObject();
            }
            // only whitespace may follow the top-level value
            while (true) {
                int position = jsonScanner.index;
                if (position >= jsonScanner.length) {
                    break;
                }
                String source = jsonScanner.source;
                jsonScanner.index = position + 1;
                if (!JsonScanner.isSpace(source.charAt(position))) {
                    // This checked exception passes out through sneakyThrow unwrapped, like the
                    // other failures in this method.
                    throw new IOException("Improperly terminated JSON object");
                }
            }
            canonicalJsonWriter.writeValue(jsonScanner.result);
            // The digest is taken over the UTF-8 bytes of the canonical text.
            byte[] digest = messageDigest.digest(((StringBuilder) canonicalJsonWriter.buffer).toString().getBytes("utf-8"));
            NullChecks.checkNotNullExpressionValue("digest(...)", digest);
            StringBuilder sb = new StringBuilder();
            sb.append((CharSequence) "");
            int count = 0;
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
            // string. The empty appends add no separators or brackets.
            for (byte b : digest) {
                if (++count > 1) {
                    sb.append((CharSequence) "");
                }
                sb.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
            }
            sb.append((CharSequence) "");
            String payloadHash = sb.toString();
            JSONObject integrity = transfer.optJSONObject("integrity");
            // A missing integrity block compares as null and fails, so a share without a hash is
            // rejected.
            if (!NullChecks.areEqual(payloadHash, integrity != null ? integrity.optString("payload_sha256") : null)) {
                throw new IllegalArgumentException("课表分享校验失败，请重新分享");
            }

            JSONObject timetable = (JSONObject) optObjectList(data, "timetables").get(0);
            if (startOverride.length() == 0) {
                startDateText = optStringOrEmpty(timetable, "start_date");
            }
            if (startDateText.length() <= 0) {
                throw new IllegalArgumentException("请补填这份课表的开学日期");
            }
            // The pattern only checks shape. LocalDate.parse then rejects values such as
            // "2024-02-30" that match the pattern but are not real dates.
            Pattern datePattern = Pattern.compile("^[0-9]{4}-[0-9]{2}-[0-9]{2}$");
            NullChecks.checkNotNullExpressionValue("compile(...)", datePattern);
            if (!datePattern.matcher(startDateText).matches()) {
                throw new IllegalArgumentException("开学日期无效");
            }
            LocalDate startDate;
            try {
                startDate = LocalDate.parse(startDateText);
            } catch (Exception e) {
                throw new IllegalStateException("开学日期无效");
            }
            // Compared with DayOfWeek values, 1 is Monday and 7 is Sunday; no other week start is
            // allowed.
            int firstDayOfWeek = requireIntInRange(1, 7, timetable.opt("first_day_of_week"));
            if (firstDayOfWeek != 1 && firstDayOfWeek != 7) {
                throw new IllegalArgumentException("课表周起始日无效");
            }
            int weekCount = requireIntInRange(1, 366, timetable.opt("week_count"));
            String timezone = optStringOrEmpty(timetable, "timezone");
            ZoneId zoneId;
            try {
                zoneId = ZoneId.of(timezone);
            } catch (Exception e) {
                throw new IllegalStateException("课表时区无效");
            }
            // first day of the week that contains the start date
            LocalDate weekStart = startDate.minusDays((startDate.getDayOfWeek().getValue() - firstDayOfWeek + 7) % 7);

            JSONObject periodProfile = null;
            // The first profile whose id equals the timetable's period_profile_id is used; ids are
            // compared as raw JSON values.
            for (JSONObject profile : optObjectList(data, "period_profiles")) {
                if (NullChecks.areEqual(profile.opt("id"), timetable.opt("period_profile_id"))) {
                    periodProfile = profile;
                    break;
                }
            }
            if (periodProfile == null) {
                throw new IllegalStateException("分享课表缺少作息表");
            }
            Map<Integer, JSONObject> periods = new LinkedHashMap<>();
            for (JSONObject period : optObjectList(periodProfile, "periods")) {
                // put returns the earlier entry when a period number repeats, which is how a
                // duplicate is caught.
                if (periods.put(requireIntInRange(1, 100, period.opt("period_no")), period) != null) {
                    throw new IllegalArgumentException("课表节次重复");
                }
            }

            ArrayList<JSONObject> courseSeries = optObjectList(data, "course_series");
            Set<String> courseIds = new LinkedHashSet<>();
            for (JSONObject course : courseSeries) {
                // Each course id must be non-empty and unique, and its timetable_id must match the
                // single timetable; the set built here is used later to check override references.
                if (optStringOrEmpty(course, "id").length() <= 0 || !courseIds.add(optStringOrEmpty(course, "id")) || !NullChecks.areEqual(course.opt("timetable_id"), timetable.opt("id"))) {
                    throw new IllegalArgumentException("课程标识或所属课表无效");
                }
            }

            // overrides keyed by "<course id>|<original week>"
            LinkedHashMap<String, JSONObject> overrides = new LinkedHashMap<>();
            for (JSONObject override : optObjectList(data, "course_overrides")) {
                // Soft-deleted overrides are dropped before the duplicate check, so a deleted
                // record never clashes with a live one for the same week.
                if (optStringOrEmpty(override, "deleted_at").length() > 0) {
                    continue;
                }
                // For example, course "c1" in week 3 gives the key "c1|3". The week is
                // range-checked before the key is built.
                String key = optStringOrEmpty(override, "course_series_id") + "|" + requireIntInRange(1, weekCount, override.opt("original_week_no"));
                // Each override must point to a known course, carry a boolean is_cancelled and be
                // the only live override for its course and week.
                if (!courseIds.contains(optStringOrEmpty(override, "course_series_id")) || !(override.opt("is_cancelled") instanceof Boolean) || overrides.put(key, override) != null) {
                    throw new IllegalArgumentException("调课记录无效或重复");
                }
            }

            ArrayList<Knot> items = new ArrayList<>();
            // The fingerprint joins the payload hash and the effective start date, so the same
            // share imported with a different start date gets a different fingerprint.
            String fingerprint = MessageFormatter.concat(payloadHash, "|", startDateText);
            String timetableName = optStringOrEmpty(timetable, "name");
            if (timetableName.length() == 0) {
                timetableName = "分享课表";
            }
            for (JSONObject course : courseSeries) {
                Object weeksValue = course.opt("weeks");
                JSONArray weeks = weeksValue instanceof JSONArray ? (JSONArray) weeksValue : null;
                if (weeks == null) {
                    throw new IllegalStateException("课程缺少上课周次");
                }
                Set<Integer> courseWeeks = new LinkedHashSet<>();
                int weekTotal = weeks.length();
                for (int index = 0; index < weekTotal; index++) {
                    int originalWeek = requireIntInRange(1, weekCount, weeks.opt(index));
                    // The week is recorded before the cancellation check below, so a cancelled
                    // week still counts as one the course has.
                    if (!courseWeeks.add(originalWeek)) {
                        throw new IllegalArgumentException("课程周次重复");
                    }
                    JSONObject override = overrides.get(optStringOrEmpty(course, "id") + "|" + originalWeek);
                    // A cancelled week yields no item.
                    if (override != null && NullChecks.areEqual(override.opt("is_cancelled"), Boolean.TRUE)) {
                        continue;
                    }
                    // An override must state the same original weekday as the course, as a raw
                    // JSON value comparison.
                    if (override != null && !NullChecks.areEqual(override.opt("original_day_of_week"), course.opt("day_of_week"))) {
                        throw new IllegalArgumentException("调课原始星期不一致");
                    }
                    // Each override field replaces the course value only when present; endPeriod
                    // is checked against startPeriod, so a course cannot end before it starts.
                    int week = requireIntInRange(1, weekCount, optJsonValue(override, "new_week_no", originalWeek));
                    int dayOfWeek = requireIntInRange(1, 7, optJsonValue(override, "new_day_of_week", course.opt("day_of_week")));
                    int startPeriod = requireIntInRange(1, 100, optJsonValue(override, "new_start_period", course.opt("start_period")));
                    int endPeriod = requireIntInRange(startPeriod, 100, optJsonValue(override, "new_end_period", course.opt("end_period")));
                    IntRange periodRange = new IntRange(startPeriod, endPeriod, 1);
                    boolean allPeriodsKnown = true;
                    // Every period from start to end must exist in the profile, not just the two
                    // endpoints whose times are read below.
                    if (!(periodRange instanceof Collection) || !((Collection) periodRange).isEmpty()) {
                        Iterator iterator = periodRange.iterator();
                        while (true) {
                            IntIterator rangeIterator = (IntIterator) iterator;
                            if (!rangeIterator.hasNext) {
                                break;
                            }
                            if (!periods.containsKey(rangeIterator.nextInt())) {
                                allPeriodsKnown = false;
                                break;
                            }
                        }
                    }
                    if (!allPeriodsKnown) {
                        throw new IllegalArgumentException("课程引用了不存在的节次");
                    }
                    int startMinute = parseClockMinutes(optStringOrEmpty((JSONObject) MapsKt.getValue(startPeriod, periods), "start_time"));
                    int endMinute = parseClockMinutes(optStringOrEmpty((JSONObject) MapsKt.getValue(endPeriod, periods), "end_time"));
                    if (endMinute <= startMinute) {
                        throw new IllegalArgumentException("课程结束时间必须晚于开始时间");
                    }
                    // For example, week 2 on day 3 with firstDayOfWeek 1 gives (3-1+7)%7 + 7 = 9
                    // days after weekStart.
                    long dayOffset = (dayOfWeek - firstDayOfWeek + 7) % 7 + (week - 1) * 7;
                    LocalDate date = weekStart.plusDays(dayOffset);
                    String itemId = UUID.randomUUID().toString();
                    NullChecks.checkNotNullExpressionValue("toString(...)", itemId);
                    String colorArgb = optStringOrEmpty(course, "color_argb");
                    // For example, "#FF112233" becomes "#112233FF". Any value not in #AARRGGBB
                    // form gets the fixed default colour.
                    Pattern colorPattern = Pattern.compile("^#[0-9a-fA-F]{8}$");
                    NullChecks.checkNotNullExpressionValue("compile(...)", colorPattern);
                    String color;
                    if (colorPattern.matcher(colorArgb).matches()) {
                        // #AARRGGBB becomes #RRGGBBAA
                        String rgb = colorArgb.substring(3);
                        NullChecks.checkNotNullExpressionValue("substring(...)", rgb);
                        String alpha = colorArgb.substring(1, 3);
                        NullChecks.checkNotNullExpressionValue("substring(...)", alpha);
                        color = "#" + rgb + alpha;
                    } else {
                        color = "#008BC2CC";
                    }
                    String dateText = date.toString();
                    NullChecks.checkNotNullExpressionValue("toString(...)", dateText);
                    String title = optStringOrEmpty(course, "title");
                    if (title.length() == 0) {
                        title = "未命名课程";
                    }
                    String note = optStringOrEmpty(course, "note");
                    String anchorDate = date.toString();
                    // Both instants are computed in the timetable's own zone, not the device zone,
                    // so a course keeps its wall-clock time where the timetable was made.
                    long startMillis = date.atTime(startMinute / 60, startMinute % 60).atZone(zoneId).toInstant().toEpochMilli();
                    long endMillis = date.atTime(endMinute / 60, endMinute % 60).atZone(zoneId).toInstant().toEpochMilli();
                    // A non-string new_location, such as a number, ends up as an empty location
                    // rather than the course's own.
                    Object locationValue = optJsonValue(override, "new_location", optStringOrEmpty(course, "location"));
                    String location = locationValue instanceof String ? (String) locationValue : null;
                    if (location == null) {
                        location = "";
                    }
                    String courseId = optStringOrEmpty(course, "id");
                    JSONObject reminder = new JSONObject().put("enabled", offsetMinutes != null).put("offsetMinutes", offsetMinutes != null ? offsetMinutes.intValue() : 0);
                    // Both the original and the effective week and day are stored, so a moved
                    // session can be traced back to its course week.
                    JSONObject metadata = new JSONObject().put("timetableBatchId", batchId).put("timetableName", timetableName).put("timetableFingerprint", fingerprint).put("timetableTeacher", optJsonValue(override, "new_teacher", optStringOrEmpty(course, "teacher"))).put("timetableCourseId", optStringOrEmpty(course, "id")).put("timetableOriginalWeek", originalWeek).put("timetableWeek", week).put("timetableDay", dayOfWeek);
                    NullChecks.checkNotNullExpressionValue("put(...)", metadata);
                    items.add(new Knot(itemId, "todo", dateText, now, now, title, note, anchorDate, Integer.valueOf(startMinute), Integer.valueOf(endMinute), false, "zoned", timezone, Long.valueOf(startMillis), Long.valueOf(endMillis), null, 0.0, null, 0, null, reminder, color, null, null, location, metadata, "timetable_share", courseId, null, null, 0L, 0L, null, null, -509671296, 7));
                    // The limit covers the whole share, not one course; the item that takes the
                    // count past 10000 aborts the import.
                    if (items.size() > 10000) {
                        throw new IllegalArgumentException("分享课表事项过多，请缩小分享范围");
                    }
                }

                // every override of this course must refer to a week the course actually has
                ArrayList<JSONObject> courseOverrides = new ArrayList<>();
                // Cancelled overrides are included too, so each live override of this course is
                // checked.
                for (JSONObject override : overrides.values()) {
                    if (optStringOrEmpty(override, "course_series_id").equals(optStringOrEmpty(course, "id"))) {
                        courseOverrides.add(override);
                    }
                }
                boolean allWeeksScheduled = true;
                for (JSONObject override : courseOverrides) {
                    // original_week_no was already range-checked when the override map was built,
                    // so getInt succeeds here.
                    Integer overrideWeek = override.getInt("original_week_no");
                    if (!courseWeeks.contains(overrideWeek)) {
                        allWeeksScheduled = false;
                        break;
                    }
                }
                if (!allWeeksScheduled) {
                    throw new IllegalArgumentException("调课记录引用了未上课的原始周次");
                }
            }
            // A share whose every session is cancelled reaches this point with no items and is
            // rejected.
            if (items.isEmpty()) {
                throw new IllegalArgumentException("这份课表没有可以导入的上课安排");
            }
            // The items are ordered by a comparator built from three keys before being placed in
            // the preview.
            List sorted = CollectionsKt.sortedWith(items, AppHelper.comparatorOf(new TaskFunction(21), new TaskFunction(22), new TaskFunction(23)));
            return new TimetableImportPreview(timetableName, fingerprint, startDateText, timezone, sorted);
        } catch (Throwable thrown) {
            // Any failure, including checked ones such as NoSuchAlgorithmException or IOException,
            // is rethrown as the same object without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A missing key or a non-array value throws, as does any element that is not a JSON object.
     * Each call builds a fresh list in array order, so repeated calls on the same key return
     * separate lists.
     */
    public static ArrayList<JSONObject> optObjectList(JSONObject jsonObject, String key) {
        Object value = jsonObject.opt(key);
        JSONArray array = value instanceof JSONArray ? (JSONArray) value : null;
        if (array == null) {
            throw new IllegalStateException("课表分享缺少必要数据");
        }
        IntRange indices = app.ranges.RangesKt.until(0, array.length());
        ArrayList<JSONObject> list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(indices));
        Iterator iterator = indices.iterator();
        while (true) {
            IntIterator rangeIterator = (IntIterator) iterator;
            if (!rangeIterator.hasNext) {
                return list;
            }
            Object element = array.opt(rangeIterator.nextInt());
            JSONObject object = element instanceof JSONObject ? (JSONObject) element : null;
            if (object == null) {
                throw new IllegalStateException("课表分享结构无效");
            }
            list.add(object);
        }
    }

    /**
     * Numbers, booleans and JSON null all read as "", so numeric ids or names are treated as
     * absent.
     */
    public static String optStringOrEmpty(JSONObject jsonObject, String key) {
        Object value = jsonObject.opt(key);
        String text = value instanceof String ? (String) value : null;
        return text == null ? "" : text;
    }

    /**
     * True only when DateUtils.parseDateMillis accepts the value and its first four characters
     * read as an integer of at least 100. For example, "0099-01-01" gives false. Any exception
     * gives false instead of propagating.
     */
    public static boolean isValidYear(String value) {
        NullChecks.checkNotNullParameter("value", value);
        Object result;
        try {
            DateUtils.parseDateMillis(value);
            result = Integer.parseInt(StringSplitter.take(4, value)) >= 100;
        } catch (Throwable th) {
            result = PickerUtils.wrapFailure(th);
        }
        Boolean fallback = Boolean.FALSE;
        return (Boolean) (result instanceof Failure ? fallback : result);
    }

    /**
     * The hour must be at most 23 and the minute at most 59, so "23:59" passes and "24:00" or
     * "12:60" fail. Exactly two digits must sit on each side of the colon.
     */
    public static boolean isValidClockTime(String value) {
        NullChecks.checkNotNullParameter("value", value);
        Pattern pattern = Pattern.compile("^\\d{2}:\\d{2}$");
        NullChecks.checkNotNullExpressionValue("compile(...)", pattern);
        return pattern.matcher(value).matches() && Integer.parseInt(StringSplitter.take(2, value)) <= 23 && Integer.parseInt(StringSplitter.takeLast(2, value)) <= 59;
    }

    // Names other callers use for the two checks above.
    public static boolean isValidDate(String value) {
        return isValidYear(value);
    }

    public static boolean isValidTime(String value) {
        return isValidClockTime(value);
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
