/*
 * Immutable description of one server-side change to an entity: a cursor, the entity type and
 * uuid, an operation, a server revision, a JSON payload and an optional deletion timestamp.
 * SyncChangeParser builds instances from server JSON, always supplying a fresh payload object and
 * leaving deletedAt null when that field is absent or JSON null. Equality and hashing cover all
 * seven fields.
 */
package app.sync;

import app.hash.CommonUtils;
import app.util.Intrinsics;

import org.json.JSONObject;

public final class SyncChange {
    public final long cursor;
    public final String entityType;
    public final String entityUuid;
    public final String operation;
    public final long serverRevision;
    public final JSONObject payload;
    public final String deletedAt;

    public SyncChange(long cursor, String entityType, String entityUuid, String operation, long serverRevision, JSONObject payload, String deletedAt) {
        this.cursor = cursor;
        this.entityType = entityType;
        this.entityUuid = entityUuid;
        this.operation = operation;
        this.serverRevision = serverRevision;
        this.payload = payload;
        this.deletedAt = deletedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncChange)) {
            return false;
        }
        SyncChange syncChange = (SyncChange) obj;
        return this.cursor == syncChange.cursor && Intrinsics.areEqual(this.entityType, syncChange.entityType) && Intrinsics.areEqual(this.entityUuid, syncChange.entityUuid) && Intrinsics.areEqual(this.operation, syncChange.operation) && this.serverRevision == syncChange.serverRevision && Intrinsics.areEqual(this.payload, syncChange.payload) && Intrinsics.areEqual(this.deletedAt, syncChange.deletedAt);
    }

    @Override
    public final int hashCode() {
        // Chains cursor, entityType, entityUuid and operation with factor 31;
        // Long.hashCode(cursor) gives the same high-XOR-low fold that is applied to serverRevision
        // below.
        int hash = CommonUtils.hashWithString(this.operation, CommonUtils.hashWithString(this.entityUuid, CommonUtils.hashWithString(this.entityType, Long.hashCode(this.cursor) * 31, 31), 31), 31);
        long revision = this.serverRevision;
        // Adds the revision fold and then the payload hash, scaling by 31 at each step, so
        // swapping two field values changes the result.
        int payloadHash = (this.payload.hashCode() + ((hash + ((int) (revision ^ (revision >>> 32)))) * 31)) * 31;
        String deletedAt = this.deletedAt;
        // A null deletedAt contributes 0, which matches parseChange storing null when deleted_at
        // is missing or JSON null.
        return payloadHash + (deletedAt == null ? 0 : deletedAt.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SyncChange(cursor=");
        sb.append(this.cursor);
        sb.append(", entityType=");
        sb.append(this.entityType);
        sb.append(", entityUuid=");
        sb.append(this.entityUuid);
        sb.append(", operation=");
        sb.append(this.operation);
        sb.append(", serverRevision=");
        sb.append(this.serverRevision);
        sb.append(", payload=");
        sb.append(this.payload);
        sb.append(", deletedAt=");
        sb.append(this.deletedAt);
        sb.append(")");
        return sb.toString();
    }
}
