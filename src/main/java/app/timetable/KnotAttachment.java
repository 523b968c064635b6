/*
 * Immutable value describing one asset attached to a knot, linked through knotUuid. It records the
 * asset's local and preview locations, MIME type, size, SHA-256 text, JSON metadata, source,
 * ordering and sync fields. Only uuid, knotUuid and assetId go through checkParameterNotNull;
 * every other reference field may be null. equals and hashCode cover all 22 fields, so two
 * instances that differ only in, say, serverRevision are unequal. copy builds a new instance that
 * differs from an existing one in at most uuid, knotUuid and deletedAt.
 */
package app.timetable;

import app.hash.CommonUtils;
import app.util.Checks;
import org.json.JSONObject;

public final class KnotAttachment {
    public final String uuid;
    public final String knotUuid;
    public final String assetId;
    public final long createdAt;
    public final long updatedAt;
    public final String kind;
    public final String displayName;
    public final String localUri;
    public final String relativePath;
    public final String previewUri;
    public final String previewRelativePath;
    public final String mime;
    /**
     * size, the two timestamps and serverRevision are primitive longs and so are never null,
     * unlike deletedAt.
     */
    public final long size;
    public final String sha256;
    public final JSONObject metadata;
    public final String source;
    public final String sourceDeviceId;
    public final int sortOrder;
    public final String storageMode;
    public final String localState;
    public final long serverRevision;
    /**
     * A boxed Long that may be null; hashCode counts a null here as 0.
     */
    public final Long deletedAt;

    /**
     * Only the three ids are checked. All other arguments are stored as given, including the
     * metadata JSONObject reference, which this instance then shares with the caller.
     */
    public KnotAttachment(String uuid, String knotUuid, String assetId, long createdAt, long updatedAt, String kind, String displayName, String localUri, String relativePath, String previewUri, String previewRelativePath, String mime, long size, String sha256, JSONObject metadata, String source, String sourceDeviceId, int sortOrder, String storageMode, String localState, long serverRevision, Long deletedAt) {
        Checks.checkParameterNotNull("uuid", uuid);
        Checks.checkParameterNotNull("knotUuid", knotUuid);
        Checks.checkParameterNotNull("assetId", assetId);
        this.uuid = uuid;
        this.knotUuid = knotUuid;
        this.assetId = assetId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.kind = kind;
        this.displayName = displayName;
        this.localUri = localUri;
        this.relativePath = relativePath;
        this.previewUri = previewUri;
        this.previewRelativePath = previewRelativePath;
        this.mime = mime;
        this.size = size;
        this.sha256 = sha256;
        this.metadata = metadata;
        this.source = source;
        this.sourceDeviceId = sourceDeviceId;
        this.sortOrder = sortOrder;
        this.storageMode = storageMode;
        this.localState = localState;
        this.serverRevision = serverRevision;
        this.deletedAt = deletedAt;
    }

    // Each set bit in mask keeps the original's value instead of the given one.
    public static KnotAttachment copy(KnotAttachment original, String uuid, String knotUuid, Long deletedAt, int mask) {
        // Bit values follow the constructor's parameter positions: 1 (bit 0) is uuid, 2 (bit 1) is
        // knotUuid and 2097152 (bit 21) is deletedAt. For example, copy(a, null, null, 5L, 3)
        // keeps a's uuid and knotUuid and sets deletedAt to 5, while mask 0 takes all three from
        // the arguments.
        String newUuid = (mask & 1) != 0 ? original.uuid : uuid;
        String newKnotUuid = (mask & 2) != 0 ? original.knotUuid : knotUuid;
        // Every other field is always taken from the original; changing any of them needs a direct
        // constructor call.
        String assetId = original.assetId;
        long createdAt = original.createdAt;
        long updatedAt = original.updatedAt;
        String kind = original.kind;
        String displayName = original.displayName;
        String localUri = original.localUri;
        String relativePath = original.relativePath;
        String previewUri = original.previewUri;
        String previewRelativePath = original.previewRelativePath;
        String mime = original.mime;
        long size = original.size;
        String sha256 = original.sha256;
        JSONObject metadata = original.metadata;
        String source = original.source;
        String sourceDeviceId = original.sourceDeviceId;
        int sortOrder = original.sortOrder;
        String storageMode = original.storageMode;
        String localState = original.localState;
        long serverRevision = original.serverRevision;
        Long newDeletedAt = (2097152 & mask) != 0 ? original.deletedAt : deletedAt;
        Checks.checkParameterNotNull("uuid", newUuid);
        Checks.checkParameterNotNull("knotUuid", newKnotUuid);
        Checks.checkParameterNotNull("assetId", assetId);
        // metadata is passed on by reference, so the copy and the original share one JSONObject.
        return new KnotAttachment(newUuid, newKnotUuid, assetId, createdAt, updatedAt, kind, displayName, localUri, relativePath, previewUri, previewRelativePath, mime, size, sha256, metadata, source, sourceDeviceId, sortOrder, storageMode, localState, serverRevision, newDeletedAt);
    }

    @Override
    public final boolean equals(Object obj) {
        // Fields are compared in declaration order and the first mismatch returns false. Primitive
        // fields use ==, and references go through Checks.areEqual.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KnotAttachment)) {
            return false;
        }
        KnotAttachment knotAttachment = (KnotAttachment) obj;
        if (!Checks.areEqual(this.uuid, knotAttachment.uuid)) {
            return false;
        }
        if (!Checks.areEqual(this.knotUuid, knotAttachment.knotUuid)) {
            return false;
        }
        if (!Checks.areEqual(this.assetId, knotAttachment.assetId)) {
            return false;
        }
        if (this.createdAt != knotAttachment.createdAt) {
            return false;
        }
        if (this.updatedAt != knotAttachment.updatedAt) {
            return false;
        }
        if (!Checks.areEqual(this.kind, knotAttachment.kind)) {
            return false;
        }
        if (!Checks.areEqual(this.displayName, knotAttachment.displayName)) {
            return false;
        }
        if (!Checks.areEqual(this.localUri, knotAttachment.localUri)) {
            return false;
        }
        if (!Checks.areEqual(this.relativePath, knotAttachment.relativePath)) {
            return false;
        }
        if (!Checks.areEqual(this.previewUri, knotAttachment.previewUri)) {
            return false;
        }
        if (!Checks.areEqual(this.previewRelativePath, knotAttachment.previewRelativePath)) {
            return false;
        }
        if (!Checks.areEqual(this.mime, knotAttachment.mime)) {
            return false;
        }
        if (this.size != knotAttachment.size) {
            return false;
        }
        if (!Checks.areEqual(this.sha256, knotAttachment.sha256)) {
            return false;
        }
        if (!Checks.areEqual(this.metadata, knotAttachment.metadata)) {
            return false;
        }
        if (!Checks.areEqual(this.source, knotAttachment.source)) {
            return false;
        }
        if (!Checks.areEqual(this.sourceDeviceId, knotAttachment.sourceDeviceId)) {
            return false;
        }
        if (this.sortOrder != knotAttachment.sortOrder) {
            return false;
        }
        if (!Checks.areEqual(this.storageMode, knotAttachment.storageMode)) {
            return false;
        }
        if (!Checks.areEqual(this.localState, knotAttachment.localState)) {
            return false;
        }
        if (this.serverRevision != knotAttachment.serverRevision) {
            return false;
        }
        if (!Checks.areEqual(this.deletedAt, knotAttachment.deletedAt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds every field into the hash in declaration order, passing 31 to each CommonUtils mix
        // helper. The nesting runs inside out, so uuid's hash, seeded directly, relies on uuid
        // being non-null as the constructor checks.
        int localUriHash = CommonUtils.mixString(this.localUri, CommonUtils.mixString(this.displayName, CommonUtils.mixString(this.kind, CommonUtils.mixLong(this.updatedAt, CommonUtils.mixLong(this.createdAt, CommonUtils.mixString(this.assetId, CommonUtils.mixString(this.knotUuid, this.uuid.hashCode() * 31, 31), 31), 31), 31), 31), 31), 31);
        String relativePath = this.relativePath;
        // Inline form of the same step for a nullable field: add its hash, or 0 when it is null,
        // then multiply by 31.
        int relativePathHash = (localUriHash + (relativePath == null ? 0 : relativePath.hashCode())) * 31;
        String previewUri = this.previewUri;
        int previewUriHash = (relativePathHash + (previewUri == null ? 0 : previewUri.hashCode())) * 31;
        String previewRelativePath = this.previewRelativePath;
        int mimeHash = CommonUtils.mixString(this.mime, (previewUriHash + (previewRelativePath == null ? 0 : previewRelativePath.hashCode())) * 31, 31);
        int sizeHash = CommonUtils.mixLong(this.size, mimeHash, 31);
        String sha256 = this.sha256;
        int sha256Hash = (sizeHash + (sha256 == null ? 0 : sha256.hashCode())) * 31;
        JSONObject metadata = this.metadata;
        int metadataHash = (sha256Hash + (metadata == null ? 0 : metadata.hashCode())) * 31;
        // Continues from metadataHash through source, sourceDeviceId, sortOrder, storageMode,
        // localState and serverRevision, in that order.
        int revisionHash = CommonUtils.mixLong(this.serverRevision, CommonUtils.mixString(this.localState, CommonUtils.mixString(this.storageMode, CommonUtils.mixInt(this.sortOrder, CommonUtils.mixString(this.sourceDeviceId, CommonUtils.mixString(this.source, metadataHash, 31), 31), 31), 31), 31), 31);
        Long deletedAt = this.deletedAt;
        // deletedAt is added last with no further multiply, which ends the chain.
        return revisionHash + (deletedAt != null ? deletedAt.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints all 22 fields in declaration order as name=value. Null fields are printed as
        // "null" by StringBuilder.append, and metadata is printed through its own toString.
        StringBuilder builder = CommonUtils.builderOf("KnotAttachment(uuid=", this.uuid, ", knotUuid=", this.knotUuid, ", assetId=");
        builder.append(this.assetId);
        builder.append(", createdAt=");
        builder.append(this.createdAt);
        builder.append(", updatedAt=");
        builder.append(this.updatedAt);
        builder.append(", kind=");
        builder.append(this.kind);
        builder.append(", displayName=");
        builder.append(this.displayName);
        builder.append(", localUri=");
        builder.append(this.localUri);
        builder.append(", relativePath=");
        builder.append(this.relativePath);
        builder.append(", previewUri=");
        builder.append(this.previewUri);
        builder.append(", previewRelativePath=");
        builder.append(this.previewRelativePath);
        builder.append(", mime=");
        builder.append(this.mime);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", sha256=");
        builder.append(this.sha256);
        builder.append(", metadata=");
        builder.append(this.metadata);
        builder.append(", source=");
        builder.append(this.source);
        builder.append(", sourceDeviceId=");
        builder.append(this.sourceDeviceId);
        builder.append(", sortOrder=");
        builder.append(this.sortOrder);
        builder.append(", storageMode=");
        builder.append(this.storageMode);
        builder.append(", localState=");
        builder.append(this.localState);
        builder.append(", serverRevision=");
        builder.append(this.serverRevision);
        builder.append(", deletedAt=");
        builder.append(this.deletedAt);
        builder.append(")");
        return builder.toString();
    }
}
