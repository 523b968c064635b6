/*
 * Immutable value for one dated instance of a knot series. It records the series it belongs to,
 * its key, an optional exception id, its local date, optional start and end minutes of the day,
 * optional UTC instants and an all-day flag. id, seriesUuid, occurrenceKey and localDate go
 * through checkParameterNotNull; the rest may be null. equals and hashCode use the ten constructor
 * fields; key is left out because it always holds the same string as occurrenceKey.
 */
package app.timetable;

import app.hash.CommonUtils;
import app.util.Checks;

public final class KnotOccurrence {
    public final String id;
    public final String seriesUuid;
    public final String occurrenceKey;
    public final String exceptionUuid;
    public final String localDate;
    /**
     * startMinute and endMinute are boxed and may be null, as may the two UTC instants. No
     * relation among them, or to allDay, is checked here.
     */
    public final Integer startMinute;
    public final Integer endMinute;
    public final Long startAtUtc;
    public final Long endAtUtc;
    public final boolean allDay;
    /** occurrenceKey, under the name some callers use. */
    public final String key;

    public KnotOccurrence(String id, String seriesUuid, String occurrenceKey, String exceptionUuid, String localDate, Integer startMinute, Integer endMinute, Long startAtUtc, Long endAtUtc, boolean allDay) {
        Checks.checkParameterNotNull("id", id);
        Checks.checkParameterNotNull("seriesUuid", seriesUuid);
        Checks.checkParameterNotNull("occurrenceKey", occurrenceKey);
        Checks.checkParameterNotNull("localDate", localDate);
        this.id = id;
        this.seriesUuid = seriesUuid;
        this.occurrenceKey = occurrenceKey;
        this.exceptionUuid = exceptionUuid;
        this.localDate = localDate;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.startAtUtc = startAtUtc;
        this.endAtUtc = endAtUtc;
        this.allDay = allDay;
        // Assigned from the same argument, so key and occurrenceKey always refer to the same
        // string.
        this.key = occurrenceKey;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KnotOccurrence)) {
            return false;
        }
        KnotOccurrence knotOccurrence = (KnotOccurrence) obj;
        // Compares the ten constructor fields in order and stops at the first mismatch.
        if (!Checks.areEqual(this.id, knotOccurrence.id)) {
            return false;
        }
        if (!Checks.areEqual(this.seriesUuid, knotOccurrence.seriesUuid)) {
            return false;
        }
        if (!Checks.areEqual(this.occurrenceKey, knotOccurrence.occurrenceKey)) {
            return false;
        }
        if (!Checks.areEqual(this.exceptionUuid, knotOccurrence.exceptionUuid)) {
            return false;
        }
        if (!Checks.areEqual(this.localDate, knotOccurrence.localDate)) {
            return false;
        }
        if (!Checks.areEqual(this.startMinute, knotOccurrence.startMinute)) {
            return false;
        }
        if (!Checks.areEqual(this.endMinute, knotOccurrence.endMinute)) {
            return false;
        }
        if (!Checks.areEqual(this.startAtUtc, knotOccurrence.startAtUtc)) {
            return false;
        }
        if (!Checks.areEqual(this.endAtUtc, knotOccurrence.endAtUtc)) {
            return false;
        }
        return this.allDay == knotOccurrence.allDay;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with id's hash, which relies on id being non-null as the constructor
        // checks. Each further field is then folded in, in constructor order, with multiplier 31;
        // a null nullable field adds 0.
        int keyHash = CommonUtils.mixString(this.occurrenceKey, CommonUtils.mixString(this.seriesUuid, this.id.hashCode() * 31, 31), 31);
        String exceptionUuid = this.exceptionUuid;
        int localDateHash = CommonUtils.mixString(this.localDate, (keyHash + (exceptionUuid == null ? 0 : exceptionUuid.hashCode())) * 31, 31);
        Integer startMinute = this.startMinute;
        int startMinuteHash = (localDateHash + (startMinute == null ? 0 : startMinute.hashCode())) * 31;
        Integer endMinute = this.endMinute;
        int endMinuteHash = (startMinuteHash + (endMinute == null ? 0 : endMinute.hashCode())) * 31;
        Long startAtUtc = this.startAtUtc;
        int startAtHash = (endMinuteHash + (startAtUtc == null ? 0 : startAtUtc.hashCode())) * 31;
        Long endAtUtc = this.endAtUtc;
        // allDay's hash is added last with no further multiply.
        return Boolean.hashCode(this.allDay) + ((startAtHash + (endAtUtc != null ? endAtUtc.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        // Prints the ten constructor fields; key is not printed because it repeats occurrenceKey.
        StringBuilder builder = CommonUtils.builderOf("KnotOccurrence(id=", this.id, ", seriesUuid=", this.seriesUuid, ", occurrenceKey=");
        CommonUtils.appendAll(builder, this.occurrenceKey, ", exceptionUuid=", this.exceptionUuid, ", localDate=");
        builder.append(this.localDate);
        builder.append(", startMinute=");
        builder.append(this.startMinute);
        builder.append(", endMinute=");
        builder.append(this.endMinute);
        builder.append(", startAtUtc=");
        builder.append(this.startAtUtc);
        builder.append(", endAtUtc=");
        builder.append(this.endAtUtc);
        builder.append(", allDay=");
        builder.append(this.allDay);
        builder.append(")");
        return builder.toString();
    }
}
