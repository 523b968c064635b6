/*
 * Immutable record of one conflict on a mutation. It pairs the mutation id, entity type and uuid
 * with a base revision and a server revision, the incoming and server JSON payloads, an optional
 * server deletion time and a conflict id. Equality covers all nine fields. In hashing, mutationId
 * and both payloads are dereferenced directly and must be non-null, while a null serverDeletedAt
 * hashes as 0.
 */
package app.sync;

import app.hash.CommonUtils;
import app.util.Intrinsics;

import org.json.JSONObject;

public final class SyncConflict {
    public final String mutationId;
    public final String entityType;
    public final String entityUuid;
    public final long baseRevision;
    public final long serverRevision;
    public final JSONObject incomingPayload;
    public final JSONObject serverPayload;
    public final String serverDeletedAt;
    public final long conflictId;

    public SyncConflict(String mutationId, String entityType, String entityUuid, long baseRevision, long serverRevision, JSONObject incomingPayload, JSONObject serverPayload, String serverDeletedAt, long conflictId) {
        this.mutationId = mutationId;
        this.entityType = entityType;
        this.entityUuid = entityUuid;
        this.baseRevision = baseRevision;
        this.serverRevision = serverRevision;
        this.incomingPayload = incomingPayload;
        this.serverPayload = serverPayload;
        this.serverDeletedAt = serverDeletedAt;
        this.conflictId = conflictId;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncConflict)) {
            return false;
        }
        SyncConflict syncConflict = (SyncConflict) obj;
        return Intrinsics.areEqual(this.mutationId, syncConflict.mutationId) && Intrinsics.areEqual(this.entityType, syncConflict.entityType) && Intrinsics.areEqual(this.entityUuid, syncConflict.entityUuid) && this.baseRevision == syncConflict.baseRevision && this.serverRevision == syncConflict.serverRevision && Intrinsics.areEqual(this.incomingPayload, syncConflict.incomingPayload) && Intrinsics.areEqual(this.serverPayload, syncConflict.serverPayload) && Intrinsics.areEqual(this.serverDeletedAt, syncConflict.serverDeletedAt) && this.conflictId == syncConflict.conflictId;
    }

    @Override
    public final int hashCode() {
        // Starts from mutationId and folds in entityType and then entityUuid, each step going
        // through hashWithString with factor 31.
        int hash = CommonUtils.hashWithString(this.entityUuid, CommonUtils.hashWithString(this.entityType, this.mutationId.hashCode() * 31, 31), 31);
        long base = this.baseRevision;
        // baseRevision is reduced to an int by XOR-ing its high and low 32 bits before it is
        // added; for example, 0x1_0000_0002 folds to 1 ^ 2 = 3.
        int withBase = (hash + ((int) (base ^ (base >>> 32)))) * 31;
        long server = this.serverRevision;
        // Adds the folded serverRevision, then incomingPayload, then serverPayload, multiplying by
        // 31 between fields, so field order matters.
        int payloadHash = (this.serverPayload.hashCode() + ((this.incomingPayload.hashCode() + ((withBase + ((int) (server ^ (server >>> 32)))) * 31)) * 31)) * 31;
        String deletedAt = this.serverDeletedAt;
        // conflictId is added last without a multiply, after a null serverDeletedAt has
        // contributed 0.
        return Long.hashCode(this.conflictId) + ((payloadHash + (deletedAt == null ? 0 : deletedAt.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        String mutationId = this.mutationId;
        String entityType = this.entityType;
        String entityUuid = this.entityUuid;
        long baseRevision = this.baseRevision;
        long serverRevision = this.serverRevision;
        JSONObject incomingPayload = this.incomingPayload;
        JSONObject serverPayload = this.serverPayload;
        String serverDeletedAt = this.serverDeletedAt;
        long conflictId = this.conflictId;
        // Fields are copied to locals and printed in declaration order; the payloads print through
        // JSONObject.toString.
        StringBuilder sb = CommonUtils.newBuilder("SyncConflict(mutationId=", mutationId, ", entityType=", entityType, ", entityUuid=");
        sb.append(entityUuid);
        sb.append(", baseRevision=");
        sb.append(baseRevision);
        sb.append(", serverRevision=");
        sb.append(serverRevision);
        sb.append(", incomingPayload=");
        sb.append(incomingPayload);
        sb.append(", serverPayload=");
        sb.append(serverPayload);
        sb.append(", serverDeletedAt=");
        sb.append(serverDeletedAt);
        sb.append(", conflictId=");
        sb.append(conflictId);
        sb.append(")");
        return sb.toString();
    }
}
