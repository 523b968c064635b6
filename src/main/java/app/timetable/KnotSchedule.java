/*
 * Immutable description of when a knot happens. It holds an anchor date, optional start and end
 * minutes of the day, an all-day flag, a time mode, an optional origin time zone, a status, a
 * recurrence rule and an optional deletion time. uuid, anchorDate, timeMode, status and recurrence
 * go through checkParameterNotNull; the others may be null. equals and hashCode both cover all ten
 * fields, and for the recurrence they rely on RecurrenceRule's own equals and hashCode.
 */
package app.timetable;

import app.hash.CommonUtils;
import app.util.Checks;

public final class KnotSchedule {
    public final String uuid;
    public final String anchorDate;
    /**
     * Boxed so they may be null. Neither the order of start and end nor their relation to allDay
     * is checked here.
     */
    public final Integer startMinute;
    public final Integer endMinute;
    public final boolean allDay;
    public final String timeMode;
    /**
     * May be null; the text is not checked against any zone list here.
     */
    public final String originTimezone;
    public final String status;
    public final RecurrenceRule recurrence;
    public final Long deletedAt;

    public KnotSchedule(String uuid, String anchorDate, Integer startMinute, Integer endMinute, boolean allDay, String timeMode, String originTimezone, String status, RecurrenceRule recurrence, Long deletedAt) {
        Checks.checkParameterNotNull("uuid", uuid);
        Checks.checkParameterNotNull("anchorDate", anchorDate);
        Checks.checkParameterNotNull("timeMode", timeMode);
        Checks.checkParameterNotNull("status", status);
        Checks.checkParameterNotNull("recurrence", recurrence);
        this.uuid = uuid;
        this.anchorDate = anchorDate;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.allDay = allDay;
        this.timeMode = timeMode;
        this.originTimezone = originTimezone;
        this.status = status;
        this.recurrence = recurrence;
        this.deletedAt = deletedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KnotSchedule)) {
            return false;
        }
        KnotSchedule knotSchedule = (KnotSchedule) obj;
        // Compares fields in constructor order and returns false at the first difference; allDay
        // uses ==, and the rest go through Checks.areEqual.
        if (!Checks.areEqual(this.uuid, knotSchedule.uuid)) {
            return false;
        }
        if (!Checks.areEqual(this.anchorDate, knotSchedule.anchorDate)) {
            return false;
        }
        if (!Checks.areEqual(this.startMinute, knotSchedule.startMinute)) {
            return false;
        }
        if (!Checks.areEqual(this.endMinute, knotSchedule.endMinute)) {
            return false;
        }
        if (this.allDay != knotSchedule.allDay) {
            return false;
        }
        if (!Checks.areEqual(this.timeMode, knotSchedule.timeMode)) {
            return false;
        }
        if (!Checks.areEqual(this.originTimezone, knotSchedule.originTimezone)) {
            return false;
        }
        if (!Checks.areEqual(this.status, knotSchedule.status)) {
            return false;
        }
        if (!Checks.areEqual(this.recurrence, knotSchedule.recurrence)) {
            return false;
        }
        if (!Checks.areEqual(this.deletedAt, knotSchedule.deletedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash with uuid's hash, then folds in anchorDate, startMinute, endMinute,
        // allDay, timeMode, originTimezone and status with multiplier 31. A null nullable field
        // contributes 0.
        int anchorHash = CommonUtils.mixString(this.anchorDate, this.uuid.hashCode() * 31, 31);
        Integer startMinute = this.startMinute;
        int startMinuteHash = (anchorHash + (startMinute == null ? 0 : startMinute.hashCode())) * 31;
        Integer endMinute = this.endMinute;
        int timeModeHash = CommonUtils.mixString(this.timeMode, CommonUtils.mixBoolean((startMinuteHash + (endMinute == null ? 0 : endMinute.hashCode())) * 31, 31, this.allDay), 31);
        String originTimezone = this.originTimezone;
        // recurrence's hashCode is added after status and the sum is multiplied by 31. This
        // class's hashCode stays consistent with its equals only while RecurrenceRule's hashCode
        // stays consistent with its equals.
        int recurrenceHash = (this.recurrence.hashCode() + CommonUtils.mixString(this.status, (timeModeHash + (originTimezone == null ? 0 : originTimezone.hashCode())) * 31, 31)) * 31;
        Long deletedAt = this.deletedAt;
        // deletedAt is added last, as 0 when it is null.
        return recurrenceHash + (deletedAt != null ? deletedAt.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints all ten fields; recurrence is printed through its own toString.
        StringBuilder builder = CommonUtils.builderOf("KnotSchedule(uuid=", this.uuid, ", anchorDate=", this.anchorDate, ", startMinute=");
        builder.append(this.startMinute);
        builder.append(", endMinute=");
        builder.append(this.endMinute);
        builder.append(", allDay=");
        builder.append(this.allDay);
        builder.append(", timeMode=");
        builder.append(this.timeMode);
        builder.append(", originTimezone=");
        CommonUtils.appendAll(builder, this.originTimezone, ", status=", this.status, ", recurrence=");
        builder.append(this.recurrence);
        builder.append(", deletedAt=");
        builder.append(this.deletedAt);
        builder.append(")");
        return builder.toString();
    }
}
