/*
 * Converts between date strings in the form yyyy-MM-dd, minutes of the day, and epoch
 * milliseconds. Dates are parsed into and formatted from a strict, purely Gregorian calendar fixed
 * at UTC. A date string therefore maps to the epoch millis of its UTC midnight, and day arithmetic
 * is plain multiples of 86400000 ms. Time zones come into play only in localDateMinuteOf and
 * localToUtcMillis, which resolve a zone ID through zoneOf against the IDs the runtime reports.
 * The five methods at the end are one-line aliases that forward to these helpers.
 */
package app.timetable;

import app.collect.CollectionUtils;
import app.collect.Lists;
import app.format.MessageFormatter;
import app.text.StringSplitter;
import app.core.Pair2;
import app.util.Checks;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public final class DateUtils {
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    /**
     * Built once, when the class loads, from TimeZone.getAvailableIDs. zoneOf checks membership
     * here because TimeZone.getTimeZone quietly returns GMT for an ID it does not know.
     */
    public static final Set availableZoneIds;

    static {
        String[] availableIDs = TimeZone.getAvailableIDs();
        Checks.checkExpressionNotNull("getAvailableIDs(...)", availableIDs);
        availableZoneIds = Lists.toSet(availableIDs);
    }

    public static String addDays(int days, String value) {
        Checks.checkParameterNotNull("value", value);
        GregorianCalendar newCalendar = newCalendar();
        // The day count is widened to long before multiplying, so large counts don't overflow int.
        // Because the calendar is UTC there is no daylight-saving shift: addDays(1, "2024-02-28")
        // gives "2024-02-29".
        newCalendar.setTimeInMillis((((long) days) * 86400000) + parseDateMillis(value));
        return formatDate(newCalendar);
    }

    public static GregorianCalendar newCalendar() {
        GregorianCalendar gregorianCalendar = new GregorianCalendar(UTC, Locale.ROOT);
        // Non-lenient: an out-of-range field, such as day 30 in February, throws when the time is
        // computed instead of rolling over into March.
        gregorianCalendar.setLenient(false);
        // Moving the Julian-to-Gregorian switch to the earliest possible instant makes every year
        // use Gregorian leap-year rules.
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        return gregorianCalendar;
    }

    public static int daysBetween(String from, String to) {
        Checks.checkParameterNotNull("from", from);
        Checks.checkParameterNotNull("to", to);
        // Both ends are UTC midnights, so the difference is an exact multiple of a day. The result
        // is negative when to precedes from: from "2024-03-01" to "2024-02-28" gives -2.
        return (int) ((parseDateMillis(to) - parseDateMillis(from)) / 86400000);
    }

    public static Pair2<String, Integer> localDateMinuteOf(long millis, String timezone) {
        Checks.checkParameterNotNull("timezone", timezone);
        TimeZone zone = zoneOf(timezone);
        // Same strict Gregorian setup as newCalendar, but in the requested zone, so the fields
        // read back are local wall-clock values.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(zone, Locale.ROOT);
        gregorianCalendar.setLenient(false);
        gregorianCalendar.setGregorianChange(new Date(Long.MIN_VALUE));
        gregorianCalendar.setTimeInMillis(millis);
        // Fields 11 (HOUR_OF_DAY) and 12 (MINUTE) give the minute of the day. For example,
        // 90000000 ms in "UTC" is one day plus one hour, giving ("1970-01-02", 60).
        return new Pair2<>(formatDate(gregorianCalendar), Integer.valueOf((gregorianCalendar.get(12) + (gregorianCalendar.get(11) * 60))));
    }

    public static String formatDate(GregorianCalendar gregorianCalendar) {
        // Reads YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based, hence the +1. Locale.ROOT keeps
        // the digits ASCII, and %04d pads short years, so year 987 prints as "0987".
        Object[] args = {Integer.valueOf(gregorianCalendar.get(1)), Integer.valueOf(gregorianCalendar.get(2) + 1), Integer.valueOf(gregorianCalendar.get(5))};
        Locale locale = Locale.ROOT;
        int length = args.length;
        Object[] copyOf = Arrays.copyOf(args, length);
        return String.format(locale, "%04d-%02d-%02d", Arrays.copyOf(copyOf, copyOf.length));
    }

    public static int weekdayOf(String value) {
        Checks.checkParameterNotNull("value", value);
        Calendar newCalendar = newCalendar();
        newCalendar.setTimeInMillis(parseDateMillis(value));
        int dayOfWeek = newCalendar.get(7);
        // Calendar numbers Sunday as 1 through Saturday as 7; this remaps to Monday 1 through
        // Sunday 7. For example, "2024-01-07", a Sunday, gives 7.
        return dayOfWeek == 1 ? 7 : dayOfWeek - 1;
    }

    /** The minute of the day of "HH:mm" (the inverse of formatMinuteOfDay); "10:05" gives 605. */
    public static Integer parseMinutes(String time) {
        // There is no range check. A string without a colon makes substring throw, and non-numeric
        // parts make parseInt throw NumberFormatException.
        int colon = time.indexOf(':');
        return Integer.parseInt(time.substring(0, colon)) * 60 + Integer.parseInt(time.substring(colon + 1));
    }

    public static String formatMinuteOfDay(int minuteOfDay) {
        // Clamped to 0..1439 before formatting, so -5 prints "00:00", 1500 prints "23:59" and 605
        // prints "10:05".
        int minutes = kotlin.ranges.RangesKt.coerceIn(minuteOfDay, 0, 1439);
        Object[] args = {Integer.valueOf(minutes / 60), Integer.valueOf(minutes % 60)};
        Locale locale = Locale.ROOT;
        int length = args.length;
        Object[] copyOf = Arrays.copyOf(args, length);
        return String.format(locale, "%02d:%02d", Arrays.copyOf(copyOf, copyOf.length));
    }

    public static long parseDateMillis(String value) {
        Checks.checkParameterNotNull("value", value);
        // Accepts exactly four digits, a dash, two digits, a dash and two digits, so "2024-1-5"
        // fails here and reaches the throw at the end.
        Pattern compile = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}$");
        Checks.checkExpressionNotNull("compile(...)", compile);
        if (compile.matcher(value).matches()) {
            Iterable parts = StringSplitter.split(value, new char[]{'-'}, 0, 6);
            ArrayList arrayList = new ArrayList(CollectionUtils.collectionSizeOrDefault(parts));
            Iterator it = parts.iterator();
            while (it.hasNext()) {
                arrayList.add(Integer.valueOf(Integer.parseInt((String) it.next())));
            }
            // Years below 100, such as "0099-12-31", get the same exception as a malformed string.
            if (((Number) arrayList.get(0)).intValue() < 100) {
                throw new IllegalArgumentException("\u65e0\u6548\u65e5\u671f\uff1a".concat(value).toString());
            }
            Calendar newCalendar = newCalendar();
            // clear() drops the time-of-day fields taken from the current instant, so the result
            // is that date's UTC midnight. An impossible date such as "2023-02-30" throws from
            // getTimeInMillis because the calendar is non-lenient.
            newCalendar.clear();
            newCalendar.set(((Number) arrayList.get(0)).intValue(), ((Number) arrayList.get(1)).intValue() - 1, ((Number) arrayList.get(2)).intValue());
            return newCalendar.getTimeInMillis();
        }
        throw new IllegalArgumentException("\u65e0\u6548\u65e5\u671f\uff1a".concat(value).toString());
    }

    public static TimeZone zoneOf(String timezone) {
        if (availableZoneIds.contains(timezone)) {
            TimeZone timeZone = TimeZone.getTimeZone(timezone);
            Checks.checkExpressionNotNull("getTimeZone(...)", timeZone);
            return timeZone;
        }
        throw new IllegalArgumentException(MessageFormatter.concat("\u65e0\u6cd5\u89e3\u6790\u65f6\u533a\uff1a", timezone).toString());
    }

    public static long localToUtcMillis(int minuteOfDay, String date, String timezone) {
        Checks.checkParameterNotNull("date", date);
        Checks.checkParameterNotNull("timezone", timezone);
        TimeZone zone = zoneOf(timezone);
        // The date's UTC midnight plus the minutes is the local wall time read as if it were UTC;
        // subtracting the zone offset turns it into a real instant. For example, minute 600 on
        // "2024-01-01" in Asia/Shanghai (UTC+8) is 02:00 UTC. The second pass re-reads the offset
        // at the first estimate, which matters when the wall time sits near a daylight-saving
        // change.
        long localMillis = (((long) minuteOfDay) * 60000) + parseDateMillis(date);
        long utcMillis = localMillis;
        // The offset is looked up at the estimated instant and refined once more.
        for (int pass = 0; pass < 2; pass++) {
            utcMillis = localMillis - zone.getOffset(utcMillis);
        }
        return utcMillis;
    }

    // Names other callers use for the helpers above.
    public static String plusDays(int days, String value) {
        return addDays(days, value);
    }

    public static int dayOfWeek(String value) {
        return weekdayOf(value);
    }

    public static String formatMinutes(int minuteOfDay) {
        return formatMinuteOfDay(minuteOfDay);
    }

    public static Pair2 toLocalDateAndMinute(long millis, String timezone) {
        return localDateMinuteOf(millis, timezone);
    }

    public static long toEpochMillis(int minuteOfDay, String date, String timezone) {
        return localToUtcMillis(minuteOfDay, date, timezone);
    }
}
