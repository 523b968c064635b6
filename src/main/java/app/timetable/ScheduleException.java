/*
 * Immutable holder whose ten constructor arguments map one-to-one onto its fields, in the same
 * order. Nothing is checked or defaulted, so any argument may be null.
 */
package app.timetable;

/** The part of an OccurrenceException that decides where an occurrence of a series falls, or that it is cancelled. */
public final class ScheduleException {
    public final String uuid;
    public final String seriesUuid;
    public final String occurrenceKey;
    /**
     * The type is stored as given; no value is checked here.
     */
    public final String type;
    public final String effectiveLocalDate;
    /**
     * These values are boxed, so a missing minute or UTC time stays null instead of becoming 0.
     */
    public final Integer effectiveStartMinute;
    public final Integer effectiveEndMinute;
    public final Long effectiveStartUtc;
    public final Long effectiveEndUtc;
    public final Long deletedAt;

    public ScheduleException(String uuid, String seriesUuid, String occurrenceKey, String type, String effectiveLocalDate, Integer effectiveStartMinute,
            Integer effectiveEndMinute, Long effectiveStartUtc, Long effectiveEndUtc, Long deletedAt) {
        this.uuid = uuid;
        this.seriesUuid = seriesUuid;
        this.occurrenceKey = occurrenceKey;
        this.type = type;
        this.effectiveLocalDate = effectiveLocalDate;
        this.effectiveStartMinute = effectiveStartMinute;
        this.effectiveEndMinute = effectiveEndMinute;
        this.effectiveStartUtc = effectiveStartUtc;
        this.effectiveEndUtc = effectiveEndUtc;
        this.deletedAt = deletedAt;
    }
}
