/*
 * Immutable value of five fields: a type string, an optional interval, a days list, an until
 * string and an optional weekStart, plus kind copied from type. The no-argument constructor gives
 * type "single" with every other field null. withUntil rebuilds a rule that changes only until.
 * equals, hashCode and toString use the five fields and ignore kind, which always equals type.
 */
package app.timetable;

import java.util.List;

import androidx.annotation.Nullable;

import app.util.Intrinsics;

public final class RecurrenceRule {

    public final String type;

    public final @Nullable Double interval;

    public final List days;

    public final String until;

    public final @Nullable Integer weekStart;

    /** type, under the name some callers use. */
    public final String kind;

    public RecurrenceRule() {

        // Delegates so that kind is also set to "single".
        this("single", null, null, null, null);

    }

    public RecurrenceRule(String type, Double interval, List days, String until, Integer weekStart) {

        this.type = type;
        this.interval = interval;
        this.days = days;
        this.until = until;
        this.weekStart = weekStart;
        this.kind = type;

    }

    public static RecurrenceRule withUntil(RecurrenceRule source, String until) {

        // Only until changes, and the days list reference is shared with source. Example:
        // withUntil(rule, null) returns a rule equal to rule in every field except that until is
        // null.
        String type = source.type;
        Double interval = source.interval;
        List days = source.days;
        Integer weekStart = source.weekStart;
        // type is checked here, although the five-argument constructor itself accepts any value.
        Intrinsics.checkParameterNotNull("type", type);
        return new RecurrenceRule(type, interval, days, until, weekStart);

    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        if (!(object instanceof RecurrenceRule)) return false;
        RecurrenceRule other = (RecurrenceRule) object;
        if (!Intrinsics.areEqual(type, other.type)) return false;
        if (!Intrinsics.areEqual(interval, other.interval)) return false;
        if (!Intrinsics.areEqual(days, other.days)) return false;
        if (!Intrinsics.areEqual(until, other.until)) return false;
        if (!Intrinsics.areEqual(weekStart, other.weekStart)) return false;
        return true;

    }

    @Override
    public final int hashCode() {

        // kind is left out because it always holds the same value as type.
        int result = type.hashCode();
        result = result * 31 + (interval == null ? 0 : interval.hashCode());
        result = result * 31 + (days == null ? 0 : days.hashCode());
        result = result * 31 + (until == null ? 0 : until.hashCode());
        result = result * 31 + (weekStart == null ? 0 : weekStart.hashCode());
        return result;

    }

    @Override
    public final String toString() {

        return "RecurrenceRule(type=" + type + ", interval=" + interval + ", days=" + days + ", until=" + until + ", weekStart=" + weekStart + ")";

    }

}
