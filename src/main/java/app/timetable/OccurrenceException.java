/*
 * Immutable value holder of seventeen public final fields, keyed by uuid, seriesUuid and
 * occurrenceKey. The full constructor stores every argument as given after passing five reference
 * arguments through the not-null check. The flag constructor fills in defaults and delegates to
 * it. copy rebuilds an instance from a source with a chosen subset of six fields replaced. equals,
 * hashCode and toString each cover all seventeen fields in declaration order, so instances are
 * equal exactly when every field matches.
 */
package app.timetable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.collect.EmptyList;
import app.util.Intrinsics;

/**
 * Every field is final, so no field can be reassigned after construction; changing a value means
 * building a new instance, for example through copy.
 */
public final class OccurrenceException {

    public final String uuid;

    public final String seriesUuid;

    public final String occurrenceKey;

    /**
     * copy passes this field through the not-null check; the full constructor does not.
     */
    public final String type;

    public final long baseSeriesRevision;

    public final long createdAt;

    public final long updatedAt;

    /**
     * Boxed or reference typed so null can mean no value; the flag constructor forces this field
     * and the two minute fields to null when bits 0x80, 0x100 and 0x200 are set.
     */
    public final String effectiveLocalDate;

    public final Integer effectiveStartMinute;

    public final Integer effectiveEndMinute;

    /**
     * The flag constructor always passes null for both UTC fields, so only the full constructor or
     * copy can give them a value.
     */
    public final Long effectiveStartUtc;

    public final Long effectiveEndUtc;

    /**
     * Stored as the reference passed in; the flag constructor substitutes EmptyList.INSTANCE when
     * bit 0x1000 is set.
     */
    public final List<String> overrideMask;

    /**
     * The flag constructor substitutes a fresh empty JSONObject when bit 0x2000 is set.
     */
    public final JSONObject overridePayload;

    /**
     * The flag constructor starts every instance at serverRevision 0 and revision 1; copy replaces
     * both unless bits 0x4000 and 0x8000 are set.
     */
    public final long serverRevision;

    public final long revision;

    /**
     * The flag constructor always passes null here, so a non-null value arrives only through the
     * full constructor or copy.
     */
    public final Long deletedAt;

    /**
     * Stores each argument unchanged; uuid, seriesUuid, occurrenceKey, overrideMask and
     * overridePayload go through the not-null check, and all five checks run before any field is
     * assigned.
     */
    public OccurrenceException(String uuid, String seriesUuid, String occurrenceKey, String type, long baseSeriesRevision, long createdAt, long updatedAt, String effectiveLocalDate, Integer effectiveStartMinute, Integer effectiveEndMinute, Long effectiveStartUtc, Long effectiveEndUtc, List overrideMask, JSONObject overridePayload, long serverRevision, long revision, Long deletedAt) {

        Intrinsics.checkParameterNotNull("uuid", uuid);
        Intrinsics.checkParameterNotNull("seriesUuid", seriesUuid);
        Intrinsics.checkParameterNotNull("occurrenceKey", occurrenceKey);
        Intrinsics.checkParameterNotNull("overrideMask", overrideMask);
        Intrinsics.checkParameterNotNull("overridePayload", overridePayload);
        this.uuid = uuid;
        this.seriesUuid = seriesUuid;
        this.occurrenceKey = occurrenceKey;
        this.type = type;
        this.baseSeriesRevision = baseSeriesRevision;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.effectiveLocalDate = effectiveLocalDate;
        this.effectiveStartMinute = effectiveStartMinute;
        this.effectiveEndMinute = effectiveEndMinute;
        this.effectiveStartUtc = effectiveStartUtc;
        this.effectiveEndUtc = effectiveEndUtc;
        this.overrideMask = overrideMask;
        this.overridePayload = overridePayload;
        this.serverRevision = serverRevision;
        this.revision = revision;
        this.deletedAt = deletedAt;

    }

    // Bits set in flags replace the matching argument with its default value.
    public OccurrenceException(String uuid, String seriesUuid, String occurrenceKey, String type, long baseSeriesRevision, long createdAt, long updatedAt, String effectiveLocalDate, Integer effectiveStartMinute, Integer effectiveEndMinute, ArrayList overrideMask, JSONObject overridePayload, int flags) {

        // Example: flags 0x1380 (0x80|0x100|0x200|0x1000) gives a null date, null start and end
        // minutes and an empty mask, while the given payload is kept. Bits other than 0x80, 0x100,
        // 0x200, 0x1000 and 0x2000 have no effect here.
        this(uuid, seriesUuid, occurrenceKey, type, baseSeriesRevision, createdAt, updatedAt, (flags & 0x80) != 0 ? null : effectiveLocalDate, (flags & 0x100) != 0 ? null : effectiveStartMinute, (flags & 0x200) != 0 ? null : effectiveEndMinute, null, null, (flags & 0x1000) != 0 ? EmptyList.INSTANCE : overrideMask, (flags & 0x2000) != 0 ? new JSONObject() : overridePayload, 0L, 1L, null);

    }

    // Bits set in flags keep the source's value instead of the given one.
    public static OccurrenceException copy(OccurrenceException source, String newUuid, long newCreatedAt, long newUpdatedAt, long newServerRevision, long newRevision, Long newDeletedAt, int flags) {

        String occurrenceKey;

        String type;

        long baseSeriesRevision;

        long createdAt;

        long updatedAt;

        String effectiveLocalDate;

        Integer effectiveStartMinute;

        Integer effectiveEndMinute;

        Long effectiveStartUtc;

        Long effectiveEndUtc;

        List overrideMask;

        JSONObject overridePayload;

        long serverRevision;

        long revision;

        Long deletedAt;

        // Example: flags 0x21 (0x1|0x20) keeps the source's uuid and createdAt, while updatedAt,
        // serverRevision, revision and deletedAt come from the arguments. Bits 0x1, 0x20, 0x40,
        // 0x4000, 0x8000 and 0x10000 are the only ones read.
        String uuid = (flags & 0x1) != 0 ? source.uuid : newUuid;
        // The other eleven fields are always carried over from source; there is no argument to
        // replace them.
        String seriesUuid = source.seriesUuid;
        occurrenceKey = source.occurrenceKey;
        type = source.type;
        baseSeriesRevision = source.baseSeriesRevision;
        createdAt = (flags & 0x20) != 0 ? source.createdAt : newCreatedAt;
        updatedAt = (flags & 0x40) != 0 ? source.updatedAt : newUpdatedAt;
        effectiveLocalDate = source.effectiveLocalDate;
        effectiveStartMinute = source.effectiveStartMinute;
        effectiveEndMinute = source.effectiveEndMinute;
        effectiveStartUtc = source.effectiveStartUtc;
        effectiveEndUtc = source.effectiveEndUtc;
        // These are the same list and JSON object references as in source, so the copy and the
        // source share them.
        overrideMask = source.overrideMask;
        overridePayload = source.overridePayload;
        serverRevision = (flags & 0x4000) != 0 ? source.serverRevision : newServerRevision;
        revision = (flags & 0x8000) != 0 ? source.revision : newRevision;
        // Passing null for newDeletedAt without bit 0x10000 gives a copy whose deletedAt is null,
        // even when the source had a value.
        deletedAt = (flags & 0x10000) != 0 ? source.deletedAt : newDeletedAt;
        // Unlike the full constructor, this also checks type before the new instance is built.
        Intrinsics.checkParameterNotNull("uuid", uuid);
        Intrinsics.checkParameterNotNull("seriesUuid", seriesUuid);
        Intrinsics.checkParameterNotNull("occurrenceKey", occurrenceKey);
        Intrinsics.checkParameterNotNull("type", type);
        Intrinsics.checkParameterNotNull("overrideMask", overrideMask);
        Intrinsics.checkParameterNotNull("overridePayload", overridePayload);
        return new OccurrenceException(uuid, seriesUuid, occurrenceKey, type, baseSeriesRevision, createdAt, updatedAt, effectiveLocalDate, effectiveStartMinute, effectiveEndMinute, effectiveStartUtc, effectiveEndUtc, overrideMask, overridePayload, serverRevision, revision, deletedAt);

    }

    @Override
    public final boolean equals(Object object) {

        if (this == object) return true;
        // instanceof is false for null, so a null argument returns false here.
        if (!(object instanceof OccurrenceException)) return false;
        OccurrenceException other = (OccurrenceException) object;
        // Reference fields are compared with Intrinsics.areEqual and primitives with !=; the
        // method returns false at the first field that differs.
        if (!Intrinsics.areEqual(uuid, other.uuid)) return false;
        if (!Intrinsics.areEqual(seriesUuid, other.seriesUuid)) return false;
        if (!Intrinsics.areEqual(occurrenceKey, other.occurrenceKey)) return false;
        if (!Intrinsics.areEqual(type, other.type)) return false;
        if (baseSeriesRevision != other.baseSeriesRevision) return false;
        if (createdAt != other.createdAt) return false;
        if (updatedAt != other.updatedAt) return false;
        if (!Intrinsics.areEqual(effectiveLocalDate, other.effectiveLocalDate)) return false;
        if (!Intrinsics.areEqual(effectiveStartMinute, other.effectiveStartMinute)) return false;
        if (!Intrinsics.areEqual(effectiveEndMinute, other.effectiveEndMinute)) return false;
        if (!Intrinsics.areEqual(effectiveStartUtc, other.effectiveStartUtc)) return false;
        if (!Intrinsics.areEqual(effectiveEndUtc, other.effectiveEndUtc)) return false;
        if (!Intrinsics.areEqual(overrideMask, other.overrideMask)) return false;
        if (!Intrinsics.areEqual(overridePayload, other.overridePayload)) return false;
        if (serverRevision != other.serverRevision) return false;
        if (revision != other.revision) return false;
        if (!Intrinsics.areEqual(deletedAt, other.deletedAt)) return false;
        return true;

    }

    @Override
    public final int hashCode() {

        // Starts from uuid and folds in each later field as result * 31 + hash, with null nullable
        // fields adding 0; int overflow wraps silently. Example: a uuid hash of 1 and a seriesUuid
        // hash of 2 give 1 * 31 + 2 = 33 before occurrenceKey is folded in.
        int result = uuid.hashCode();
        result = result * 31 + seriesUuid.hashCode();
        result = result * 31 + occurrenceKey.hashCode();
        result = result * 31 + type.hashCode();
        result = result * 31 + Long.hashCode(baseSeriesRevision);
        result = result * 31 + Long.hashCode(createdAt);
        result = result * 31 + Long.hashCode(updatedAt);
        result = result * 31 + (effectiveLocalDate == null ? 0 : effectiveLocalDate.hashCode());
        result = result * 31 + (effectiveStartMinute == null ? 0 : effectiveStartMinute.hashCode());
        result = result * 31 + (effectiveEndMinute == null ? 0 : effectiveEndMinute.hashCode());
        result = result * 31 + (effectiveStartUtc == null ? 0 : effectiveStartUtc.hashCode());
        result = result * 31 + (effectiveEndUtc == null ? 0 : effectiveEndUtc.hashCode());
        result = result * 31 + overrideMask.hashCode();
        result = result * 31 + overridePayload.hashCode();
        result = result * 31 + Long.hashCode(serverRevision);
        result = result * 31 + Long.hashCode(revision);
        result = result * 31 + (deletedAt == null ? 0 : deletedAt.hashCode());
        return result;

    }

    @Override
    public final String toString() {

        // Concatenates all seventeen fields in declaration order; null fields print as "null", and
        // the mask and payload print through their own toString.
        return "OccurrenceException(uuid=" + uuid + ", seriesUuid=" + seriesUuid + ", occurrenceKey=" + occurrenceKey + ", type=" + type + ", baseSeriesRevision=" + baseSeriesRevision + ", createdAt=" + createdAt + ", updatedAt=" + updatedAt + ", effectiveLocalDate=" + effectiveLocalDate + ", effectiveStartMinute=" + effectiveStartMinute + ", effectiveEndMinute=" + effectiveEndMinute + ", effectiveStartUtc=" + effectiveStartUtc + ", effectiveEndUtc=" + effectiveEndUtc + ", overrideMask=" + overrideMask + ", overridePayload=" + overridePayload + ", serverRevision=" + serverRevision + ", revision=" + revision + ", deletedAt=" + deletedAt + ")";

    }

}
