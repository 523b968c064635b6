/*
 * Immutable value type for an item carrying dates, minute times, UTC instants, status, progress,
 * recurrence, reminder, tags, series links, revisions and attachments. The primary constructor
 * stores every field and mirrors a few of them under second names. A second constructor fills in
 * defaults chosen by bit masks, and the static copy builds a new instance from an existing one. In
 * both masks, bit 1<<k stands for the k-th primary-constructor parameter counting from zero, with
 * mask2 continuing at k = 32. equals, hashCode and toString cover every primary field.
 */
package app.timetable;

import app.collect.EmptyList;
import app.hash.CommonUtils;
import app.util.Intrinsics;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

public final class Knot {
    /**
     * May be null: mask2 bit 2 of the default-filling constructor sets it to null, and hashCode
     * guards against that.
     */
    public final List<KnotAttachment> attachments;
    /**
     * Defaults to false under bit 1<<11; copy always keeps the source value.
     */
    public final boolean allDay;
    /**
     * Non-null; date and startDate hold the same string. copy replaces it with its argument unless
     * mask bit 1<<2 is set.
     */
    public final String anchorDate;
    /**
     * Stored as a plain double with no range check; the default-filling constructor uses 0.0, and
     * copy takes the argument unless bit 1<<17 is set.
     */
    public final double progress;
    public final String title;
    public final String timeMode;
    /**
     * Nullable; defaults to null under bit 1<<28, while copy always keeps the source value.
     */
    public final String sourceRef;
    public final @Nullable Integer startMinute;
    public final String source;
    public final String seriesParentUuid;
    /**
     * The default-filling constructor falls back to the item's own uuid here under bit 1<<30,
     * unlike seriesParentUuid, whose default under bit 1<<29 is null.
     */
    public final String seriesGroupUuid;
    /**
     * Must be non-null; the default is a new RecurrenceRule().
     */
    public final RecurrenceRule recurrence;
    /**
     * May be null; the default-filling constructor passes it through unchanged, and copy takes the
     * argument unless bit 1<<21 is set.
     */
    public final JSONObject reminder;
    /**
     * Defaults to 1 under mask2 bit 0, while serverRevision defaults to 0 under bit 1<<31;
     * seriesId mirrors this value.
     */
    public final long revision;
    public final long serverRevision;
    /**
     * copy takes the argument unless bit 1<<4 is set, and treats createdAt the same way with bit
     * 1<<3.
     */
    public final long updatedAt;
    public final String uuid;
    /**
     * Non-null; the default-filling constructor uses "active".
     */
    public final String status;
    /**
     * Raw List, non-null; the default is EmptyList.INSTANCE, and copy always keeps the source
     * knot's list.
     */
    public final List tags;
    public final String location;
    /**
     * The primary constructor does not check it, but copy runs the non-null check on it and always
     * keeps the source knot's value.
     */
    public final String kind;
    /**
     * copy runs the non-null check on it, and hashCode calls extra.hashCode() directly.
     */
    public final JSONObject extra;
    /**
     * Nullable; the default is null, and copy keeps it only under bit 1<<8, giving null otherwise.
     */
    public final String endDate;
    public final @Nullable Integer endMinute;
    public final String content;
    /**
     * Non-null; the default-filling constructor has no parameter for it and always passes "plain",
     * and copy uses "plain" unless mask bit 1<<7 is set.
     */
    public final String contentFormat;
    public final String color;
    /**
     * Non-null; defaults to an empty string under bit 1<<23.
     */
    public final String category;
    public final long createdAt;
    /**
     * Nullable; defaults to null under bit 1<<18, and copy takes the argument unless that bit is
     * set.
     */
    public final @Nullable Long completedAt;
    public final @Nullable Long endAtUtc;
    /**
     * Nullable; archivedAt mirrors it. Defaults to null under mask2 bit 1.
     */
    public final @Nullable Long deletedAt;
    /**
     * Defaults to 0 under mask bit 1<<19; copy always keeps the source value.
     */
    public final int priority;
    public final @Nullable Long startAtUtc;
    public final String originTimezone;
    /** Names other callers use: id is uuid, date and startDate anchorDate, note content, archivedAt deletedAt, seriesId the revision an exception is based on. */
    public final String id, date, startDate, note;
    public final Long archivedAt;
    public final long seriesId;

    public Knot(String uuid, String kind, String anchorDate, long createdAt, long updatedAt, String title, String content,
            String contentFormat, String endDate, Integer startMinute, Integer endMinute, boolean allDay,
            String timeMode, String originTimezone, Long startAtUtc, Long endAtUtc, String status, double progress,
            Long completedAt, int priority, RecurrenceRule recurrence, JSONObject reminder, String color,
            String category, List tags, String location, JSONObject extra, String source, String sourceRef,
            String seriesParentUuid, String seriesGroupUuid, long serverRevision, long revision, Long deletedAt,
            List attachments) {
        // Only these parameters go through the non-null check; kind, endDate, timeMode, extra,
        // source and the other unchecked ones are stored as passed.
        Intrinsics.checkNotNullParameter("uuid", uuid);
        Intrinsics.checkNotNullParameter("anchorDate", anchorDate);
        Intrinsics.checkNotNullParameter("title", title);
        Intrinsics.checkNotNullParameter("content", content);
        Intrinsics.checkNotNullParameter("contentFormat", contentFormat);
        Intrinsics.checkNotNullParameter("status", status);
        Intrinsics.checkNotNullParameter("recurrence", recurrence);
        Intrinsics.checkNotNullParameter("color", color);
        Intrinsics.checkNotNullParameter("category", category);
        Intrinsics.checkNotNullParameter("tags", tags);
        Intrinsics.checkNotNullParameter("location", location);
        Intrinsics.checkNotNullParameter("seriesGroupUuid", seriesGroupUuid);
        this.uuid = uuid;
        this.kind = kind;
        this.anchorDate = anchorDate;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.title = title;
        this.content = content;
        this.contentFormat = contentFormat;
        this.endDate = endDate;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.allDay = allDay;
        this.timeMode = timeMode;
        this.originTimezone = originTimezone;
        this.startAtUtc = startAtUtc;
        this.endAtUtc = endAtUtc;
        this.status = status;
        this.progress = progress;
        this.completedAt = completedAt;
        this.priority = priority;
        this.recurrence = recurrence;
        this.reminder = reminder;
        this.color = color;
        this.category = category;
        this.tags = tags;
        this.location = location;
        this.extra = extra;
        this.source = source;
        this.sourceRef = sourceRef;
        this.seriesParentUuid = seriesParentUuid;
        this.seriesGroupUuid = seriesGroupUuid;
        this.serverRevision = serverRevision;
        this.revision = revision;
        this.deletedAt = deletedAt;
        this.attachments = attachments;
        // The alias fields take the same arguments as their counterparts, so id == uuid, date ==
        // startDate == anchorDate, note == content, archivedAt == deletedAt and seriesId ==
        // revision hold for every instance.
        this.id = uuid;
        this.date = this.startDate = anchorDate;
        this.note = content;
        this.archivedAt = deletedAt;
        this.seriesId = revision;
    }

    // A set bit in mask or mask2 keeps the value of the source knot for that field.
    public static Knot copy(Knot knot, String anchorDate, long createdAt, long updatedAt, String status, double progress,
            Long completedAt, RecurrenceRule recurrence, JSONObject reminder, JSONObject extra, String seriesParentUuid,
            String seriesGroupUuid, long serverRevision, long revision, Long deletedAt, List attachments, int mask,
            int mask2) {
        String endDate;
        // These fields have no parameter and come from knot regardless of mask: uuid, kind, title,
        // content, startMinute, endMinute, allDay, timeMode, originTimezone, priority, color,
        // category, tags, location, source and sourceRef.
        String uuid = knot.uuid;
        String kind = knot.kind;
        // Bit 1<<2 matches anchorDate's position in the primary constructor. For example, mask 4 |
        // 65536 keeps anchorDate and status from knot, while createdAt, progress and the rest come
        // from the arguments.
        if ((mask & 4) != 0) {
            anchorDate = knot.anchorDate;
        }
        long newCreatedAt = createdAt;
        if ((mask & 8) != 0) {
            newCreatedAt = knot.createdAt;
        }
        long newUpdatedAt = updatedAt;
        if ((mask & 16) != 0) {
            newUpdatedAt = knot.updatedAt;
        }
        String title = knot.title;
        String content = knot.content;
        // contentFormat and endDate have no parameter either, so an unset bit gives a fixed value,
        // "plain" or null, rather than the knot's own value.
        String contentFormat = (mask & 128) != 0 ? knot.contentFormat : "plain";
        if ((mask & 256) != 0) {
            endDate = knot.endDate;
        } else {
            endDate = null;
        }
        Integer startMinute = knot.startMinute;
        Integer endMinute = knot.endMinute;
        boolean allDay = knot.allDay;
        String timeMode = knot.timeMode;
        String originTimezone = knot.originTimezone;
        // startAtUtc and endAtUtc follow the same pattern: the knot's value under bits 1<<14 and
        // 1<<15, otherwise null.
        Long startAtUtc = (mask & 16384) != 0 ? knot.startAtUtc : null;
        Long endAtUtc = (mask & 32768) != 0 ? knot.endAtUtc : null;
        // Fields that do have a parameter take it unless their bit is set: status 1<<16, progress
        // 1<<17, completedAt 1<<18, recurrence 1<<20, reminder 1<<21, extra 1<<26,
        // seriesParentUuid 1<<29, seriesGroupUuid 1<<30.
        String newStatus = (mask & 65536) != 0 ? knot.status : status;
        double newProgress = (mask & 131072) != 0 ? knot.progress : progress;
        Long newCompletedAt = (mask & 262144) != 0 ? knot.completedAt : completedAt;
        int priority = knot.priority;
        RecurrenceRule newRecurrence = (mask & 1048576) != 0 ? knot.recurrence : recurrence;
        JSONObject newReminder = (mask & 2097152) != 0 ? knot.reminder : reminder;
        String color = knot.color;
        String category = knot.category;
        List tags = knot.tags;
        String location = knot.location;
        JSONObject newExtra = (67108864 & mask) != 0 ? knot.extra : extra;
        String source = knot.source;
        String sourceRef = knot.sourceRef;
        String newSeriesParentUuid = (536870912 & mask) != 0 ? knot.seriesParentUuid : seriesParentUuid;
        String newSeriesGroupUuid = (1073741824 & mask) != 0 ? knot.seriesGroupUuid : seriesGroupUuid;
        // Integer.MIN_VALUE is 1<<31, the sign bit, so serverRevision's position still fits in an
        // int mask.
        long newServerRevision = (mask & Integer.MIN_VALUE) != 0 ? knot.serverRevision : serverRevision;
        // Positions 32 to 34 move to mask2 as bits 0, 1 and 2 for revision, deletedAt and
        // attachments; with mask2 0, all three come from the arguments.
        long newRevision = (mask2 & 1) != 0 ? knot.revision : revision;
        Long newDeletedAt = (mask2 & 2) != 0 ? knot.deletedAt : deletedAt;
        List newAttachments = (mask2 & 4) != 0 ? knot.attachments : attachments;
        knot.getClass();
        // The chosen values go through the non-null check again before construction; this list
        // also covers kind, timeMode, extra and source, which the primary constructor does not
        // check.
        Intrinsics.checkNotNullParameter("uuid", uuid);
        Intrinsics.checkNotNullParameter("kind", kind);
        Intrinsics.checkNotNullParameter("anchorDate", anchorDate);
        Intrinsics.checkNotNullParameter("title", title);
        Intrinsics.checkNotNullParameter("content", content);
        Intrinsics.checkNotNullParameter("contentFormat", contentFormat);
        Intrinsics.checkNotNullParameter("timeMode", timeMode);
        Intrinsics.checkNotNullParameter("status", newStatus);
        Intrinsics.checkNotNullParameter("recurrence", newRecurrence);
        Intrinsics.checkNotNullParameter("color", color);
        Intrinsics.checkNotNullParameter("category", category);
        Intrinsics.checkNotNullParameter("tags", tags);
        Intrinsics.checkNotNullParameter("location", location);
        Intrinsics.checkNotNullParameter("extra", newExtra);
        Intrinsics.checkNotNullParameter("source", source);
        Intrinsics.checkNotNullParameter("seriesGroupUuid", newSeriesGroupUuid);
        return new Knot(uuid, kind, anchorDate, newCreatedAt, newUpdatedAt, title, content, contentFormat, endDate,
                startMinute, endMinute, allDay, timeMode, originTimezone, startAtUtc, endAtUtc, newStatus, newProgress,
                newCompletedAt, priority, newRecurrence, newReminder, color, category, tags, location, newExtra, source,
                sourceRef, newSeriesParentUuid, newSeriesGroupUuid, newServerRevision, newRevision, newDeletedAt,
                newAttachments);
    }

    /**
     * Compares all primary fields in constructor order and returns at the first difference; the
     * alias fields are skipped because each mirrors a compared field.
     */
    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof Knot)) {
                return false;
            }
            Knot knot = (Knot) other;
            if (!Intrinsics.areEqual(this.uuid, knot.uuid)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.kind, knot.kind)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.anchorDate, knot.anchorDate)) {
                return false;
            }
            if (this.createdAt != knot.createdAt) {
                return false;
            }
            if (this.updatedAt != knot.updatedAt) {
                return false;
            }
            if (!Intrinsics.areEqual(this.title, knot.title)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.content, knot.content)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.contentFormat, knot.contentFormat)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.endDate, knot.endDate)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.startMinute, knot.startMinute)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.endMinute, knot.endMinute)) {
                return false;
            }
            if (this.allDay != knot.allDay) {
                return false;
            }
            if (!Intrinsics.areEqual(this.timeMode, knot.timeMode)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.originTimezone, knot.originTimezone)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.startAtUtc, knot.startAtUtc)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.endAtUtc, knot.endAtUtc)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.status, knot.status)) {
                return false;
            }
            // Double.compare instead of == keeps equals consistent with Double.hashCode in
            // hashCode: NaN equals NaN, while 0.0 and -0.0 differ.
            if (Double.compare(this.progress, knot.progress) != 0) {
                return false;
            }
            if (!Intrinsics.areEqual(this.completedAt, knot.completedAt)) {
                return false;
            }
            if (this.priority != knot.priority) {
                return false;
            }
            if (!Intrinsics.areEqual(this.recurrence, knot.recurrence)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.reminder, knot.reminder)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.color, knot.color)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.category, knot.category)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.tags, knot.tags)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.location, knot.location)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.extra, knot.extra)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.source, knot.source)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.sourceRef, knot.sourceRef)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.seriesParentUuid, knot.seriesParentUuid)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.seriesGroupUuid, knot.seriesGroupUuid)) {
                return false;
            }
            if (this.serverRevision != knot.serverRevision) {
                return false;
            }
            if (this.revision != knot.revision) {
                return false;
            }
            if (!Intrinsics.areEqual(this.deletedAt, knot.deletedAt)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.attachments, knot.attachments)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the same fields in the same order as equals, multiplying the running value by 31 after
     * each step; any field added to equals has to be folded here as well, so that equal knots hash
     * alike.
     */
    @Override
    public final int hashCode() {
        // The seed is uuid.hashCode() * 31; uuid is non-null by the constructor's check.
        int hashStringHash = this.uuid.hashCode() * 31;
        String kind = this.kind;
        // Non-null string, long, int and boolean fields go through CommonUtils mixing helpers with
        // multiplier 31, while nullable fields are folded inline and add 0 when null.
        int hashStringHash2 = CommonUtils.mixStringHash(kind, hashStringHash, 31);
        String anchorDate = this.anchorDate;
        int hashStringHash3 = CommonUtils.mixStringHash(anchorDate, hashStringHash2, 31);
        long createdAt = this.createdAt;
        int hashLongHash = CommonUtils.mixLongHash(createdAt, hashStringHash3, 31);
        long updatedAt = this.updatedAt;
        int hashLongHash2 = CommonUtils.mixLongHash(updatedAt, hashLongHash, 31);
        int hashStringHash4 = CommonUtils.mixStringHash(this.title, hashLongHash2, 31);
        int hashStringHash5 = CommonUtils.mixStringHash(this.content, hashStringHash4, 31);
        String contentFormat = this.contentFormat;
        int mixStringHash = CommonUtils.mixStringHash(contentFormat, hashStringHash5, 31);
        String endDate = this.endDate;
        int result = (mixStringHash + (endDate == null ? 0 : endDate.hashCode())) * 31;
        Integer startMinute = this.startMinute;
        int result2 = (result + (startMinute == null ? 0 : startMinute.hashCode())) * 31;
        Integer endMinute = this.endMinute;
        int result3 = (result2 + (endMinute == null ? 0 : endMinute.hashCode())) * 31;
        boolean allDay = this.allDay;
        int mixBooleanHash = CommonUtils.mixBooleanHash(result3, 31, allDay);
        String timeMode = this.timeMode;
        int mixStringHash2 = CommonUtils.mixStringHash(timeMode, mixBooleanHash, 31);
        String originTimezone = this.originTimezone;
        int result4 = (mixStringHash2 + (originTimezone == null ? 0 : originTimezone.hashCode())) * 31;
        Long startAtUtc = this.startAtUtc;
        int result5 = (result4 + (startAtUtc == null ? 0 : startAtUtc.hashCode())) * 31;
        Long endAtUtc = this.endAtUtc;
        int result6 = (result5 + (endAtUtc == null ? 0 : endAtUtc.hashCode())) * 31;
        String status = this.status;
        int mixStringHash3 = CommonUtils.mixStringHash(status, result6, 31);
        int progressHash = Double.hashCode(this.progress);
        int result7 = (mixStringHash3 + progressHash) * 31;
        Long completedAt = this.completedAt;
        int result8 = (result7 + (completedAt == null ? 0 : completedAt.hashCode())) * 31;
        int result9 = CommonUtils.mixIntHash(this.priority, result8, 31);
        RecurrenceRule recurrence = this.recurrence;
        // recurrence, tags and extra are hashed by calling hashCode on them directly, so they are
        // taken as non-null here.
        int recurrenceHash = recurrence.hashCode();
        int result10 = (result9 + recurrenceHash) * 31;
        JSONObject reminder = this.reminder;
        int result11 = (result10 + (reminder == null ? 0 : reminder.hashCode())) * 31;
        String color = this.color;
        int mixStringHash4 = CommonUtils.mixStringHash(color, result11, 31);
        String category = this.category;
        int mixStringHash5 = CommonUtils.mixStringHash(category, mixStringHash4, 31);
        List tags = this.tags;
        int tagsHash = tags.hashCode();
        int result12 = (mixStringHash5 + tagsHash) * 31;
        String location = this.location;
        int mixStringHash6 = CommonUtils.mixStringHash(location, result12, 31);
        JSONObject extra = this.extra;
        int extraHash = extra.hashCode();
        int result13 = (mixStringHash6 + extraHash) * 31;
        String source = this.source;
        int mixStringHash7 = CommonUtils.mixStringHash(source, result13, 31);
        String sourceRef = this.sourceRef;
        int result14 = (mixStringHash7 + (sourceRef == null ? 0 : sourceRef.hashCode())) * 31;
        String seriesParentUuid = this.seriesParentUuid;
        int result15 = (result14 + (seriesParentUuid == null ? 0 : seriesParentUuid.hashCode())) * 31;
        String seriesGroupUuid = this.seriesGroupUuid;
        int mixStringHash8 = CommonUtils.mixStringHash(seriesGroupUuid, result15, 31);
        long serverRevision = this.serverRevision;
        int hashLongHash3 = CommonUtils.mixLongHash(serverRevision, mixStringHash8, 31);
        long revision = this.revision;
        int hashLongHash4 = CommonUtils.mixLongHash(revision, hashLongHash3, 31);
        Long deletedAt = this.deletedAt;
        int result17 = (hashLongHash4 + (deletedAt == null ? 0 : deletedAt.hashCode())) * 31;
        List attachments = this.attachments;
        // attachments is added last without a trailing multiply and contributes 0 when null.
        int attachmentsHash = 0;
        if (attachments != null) {
            attachmentsHash = attachments.hashCode();
        }
        return result17 + attachmentsHash;
    }

    /**
     * Prints every primary field as name=value in constructor order; the alias fields are left
     * out.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Knot(uuid=");
        sb.append(this.uuid);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", anchorDate=");
        sb.append(this.anchorDate);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(", updatedAt=");
        sb.append(this.updatedAt);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", content=");
        sb.append(this.content);
        sb.append(", contentFormat=");
        sb.append(this.contentFormat);
        sb.append(", endDate=");
        sb.append(this.endDate);
        sb.append(", startMinute=");
        sb.append(this.startMinute);
        sb.append(", endMinute=");
        sb.append(this.endMinute);
        sb.append(", allDay=");
        sb.append(this.allDay);
        sb.append(", timeMode=");
        sb.append(this.timeMode);
        sb.append(", originTimezone=");
        sb.append(this.originTimezone);
        sb.append(", startAtUtc=");
        sb.append(this.startAtUtc);
        sb.append(", endAtUtc=");
        sb.append(this.endAtUtc);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", completedAt=");
        sb.append(this.completedAt);
        sb.append(", priority=");
        sb.append(this.priority);
        sb.append(", recurrence=");
        sb.append(this.recurrence);
        sb.append(", reminder=");
        sb.append(this.reminder);
        sb.append(", color=");
        sb.append(this.color);
        sb.append(", category=");
        sb.append(this.category);
        sb.append(", tags=");
        sb.append(this.tags);
        sb.append(", location=");
        sb.append(this.location);
        sb.append(", extra=");
        sb.append(this.extra);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", sourceRef=");
        sb.append(this.sourceRef);
        sb.append(", seriesParentUuid=");
        sb.append(this.seriesParentUuid);
        sb.append(", seriesGroupUuid=");
        sb.append(this.seriesGroupUuid);
        sb.append(", serverRevision=");
        sb.append(this.serverRevision);
        sb.append(", revision=");
        sb.append(this.revision);
        sb.append(", deletedAt=");
        sb.append(this.deletedAt);
        sb.append(", attachments=");
        sb.append(this.attachments);
        sb.append(")");
        return sb.toString();
    }

    // A set bit in mask or mask2 replaces the matching argument with its default value.
    public Knot(String uuid, String kind, String anchorDate, long createdAt, long updatedAt, String title,
            String content, String endDate, Integer startMinute, Integer endMinute, boolean allDay, String timeMode,
            String originTimezone, Long startAtUtc, Long endAtUtc, String status, double progress, Long completedAt,
            int priority, RecurrenceRule recurrence, JSONObject reminder, String color, String category, List tags,
            String location, JSONObject extra, String source, String sourceRef, String seriesParentUuid,
            String seriesGroupUuid, long serverRevision, long revision, Long deletedAt, List attachments, int mask,
            int mask2) {
        // Bit positions follow the same rule as in copy: for example, mask 65536 | 131072 yields
        // status "active" and progress 0.0, and mask2 1 yields revision 1. Only the positions
        // tested here have defaults; bits for uuid, kind, anchorDate, createdAt, updatedAt, title,
        // content, startMinute, endMinute, timeMode, originTimezone, reminder, color, location,
        // extra and source change nothing, and contentFormat is always "plain".
        this(uuid, kind, anchorDate, createdAt, updatedAt, title, content, "plain", (mask & 256) != 0 ? null : endDate,
                startMinute, endMinute, (mask & 2048) != 0 ? false : allDay, timeMode, originTimezone,
                (mask & 16384) != 0 ? null : startAtUtc, (32768 & mask) != 0 ? null : endAtUtc,
                (65536 & mask) != 0 ? "active" : status, (131072 & mask) != 0 ? 0.0d : progress,
                (262144 & mask) != 0 ? null : completedAt, (524288 & mask) != 0 ? 0 : priority,
                (1048576 & mask) != 0 ? new RecurrenceRule() : recurrence, reminder, color,
                (8388608 & mask) != 0 ? "" : category, (16777216 & mask) != 0 ? EmptyList.INSTANCE : tags, location,
                extra, source, (268435456 & mask) != 0 ? null : sourceRef,
                (536870912 & mask) != 0 ? null : seriesParentUuid, (1073741824 & mask) != 0 ? uuid : seriesGroupUuid,
                (mask & Integer.MIN_VALUE) != 0 ? 0L : serverRevision, (mask2 & 1) != 0 ? 1L : revision,
                (mask2 & 2) != 0 ? null : deletedAt, (mask2 & 4) != 0 ? null : attachments);
    }
}
