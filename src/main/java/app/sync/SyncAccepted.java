/*
 * Immutable record of one mutation the server accepted, identified by mutation id, entity type and
 * entity uuid, together with a server revision number. Equality compares all four fields, and
 * hashCode chains them in the same order with multiplier 31, so equal records hash alike.
 */
package app.sync;

import app.hash.CommonUtils;
import app.util.Intrinsics;

public final class SyncAccepted {
    public final String mutationId;
    public final String entityType;
    public final String entityUuid;
    public final long serverRevision;

    public SyncAccepted(String mutationId, String entityType, String entityUuid, long serverRevision) {
        this.mutationId = mutationId;
        this.entityType = entityType;
        this.entityUuid = entityUuid;
        this.serverRevision = serverRevision;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncAccepted)) {
            return false;
        }
        SyncAccepted syncAccepted = (SyncAccepted) obj;
        return Intrinsics.areEqual(this.mutationId, syncAccepted.mutationId) && Intrinsics.areEqual(this.entityType, syncAccepted.entityType) && Intrinsics.areEqual(this.entityUuid, syncAccepted.entityUuid) && this.serverRevision == syncAccepted.serverRevision;
    }

    @Override
    public final int hashCode() {
        // Starts from mutationId, which is dereferenced directly and so must be non-null, then
        // folds in entityType and entityUuid through hashWithString with factor 31.
        int hash = CommonUtils.hashWithString(this.entityUuid, CommonUtils.hashWithString(this.entityType, this.mutationId.hashCode() * 31, 31), 31);
        long revision = this.serverRevision;
        // Reduces the 64-bit revision to an int by XOR-ing its high and low halves, as
        // Long.hashCode does; for example, revision 1 contributes 1.
        return hash + ((int) (revision ^ (revision >>> 32)));
    }

    @Override
    public final String toString() {
        String mutationId = this.mutationId;
        String entityType = this.entityType;
        String entityUuid = this.entityUuid;
        long serverRevision = this.serverRevision;
        StringBuilder sb = CommonUtils.newBuilder("SyncAccepted(mutationId=", mutationId, ", entityType=", entityType, ", entityUuid=");
        sb.append(entityUuid);
        sb.append(", serverRevision=");
        sb.append(serverRevision);
        sb.append(")");
        return sb.toString();
    }
}
