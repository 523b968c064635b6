/*
 * Immutable description of one mutation on an entity: its id, entity type and uuid, operation,
 * base revision and JSON payload. toJson produces the snake_case JSON object. The constructor
 * rejects a null mutationId or entityUuid, while entityType, operation and payload are not
 * checked. Equality and hashing cover all six fields.
 */
package app.sync;

import org.json.JSONException;
import org.json.JSONObject;

import app.hash.CommonUtils;
import app.util.Intrinsics;

public final class SyncMutation {
    public final String mutationId;
    public final String entityType;
    public final String entityUuid;
    public final String operation;
    public final long baseRevision;
    public final JSONObject payload;

    public SyncMutation(String mutationId, String entityType, String entityUuid, String operation, long baseRevision, JSONObject payload) {
        Intrinsics.checkNotNullParameter("mutationId", mutationId);
        Intrinsics.checkNotNullParameter("entityUuid", entityUuid);
        this.mutationId = mutationId;
        this.entityType = entityType;
        this.entityUuid = entityUuid;
        this.operation = operation;
        this.baseRevision = baseRevision;
        this.payload = payload;
    }

    public final JSONObject toJson() throws JSONException {
        // Uses the same entity_type, entity_uuid, operation and payload keys that SyncChangeParser
        // reads, plus mutation_id and base_revision. The payload is re-parsed from its text, so
        // later edits to the returned JSON do not reach this.payload.
        JSONObject json = new JSONObject().put("mutation_id", this.mutationId).put("entity_type", this.entityType).put("entity_uuid", this.entityUuid).put("operation", this.operation).put("base_revision", this.baseRevision).put("payload", new JSONObject(this.payload.toString()));
        Intrinsics.checkNotNullExpressionValue("put(...)", json);
        return json;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncMutation)) {
            return false;
        }
        SyncMutation syncMutation = (SyncMutation) obj;
        return Intrinsics.areEqual(this.mutationId, syncMutation.mutationId) && Intrinsics.areEqual(this.entityType, syncMutation.entityType) && Intrinsics.areEqual(this.entityUuid, syncMutation.entityUuid) && Intrinsics.areEqual(this.operation, syncMutation.operation) && this.baseRevision == syncMutation.baseRevision && Intrinsics.areEqual(this.payload, syncMutation.payload);
    }

    @Override
    public final int hashCode() {
        // Chains mutationId, entityType, entityUuid and operation with factor 31, then adds the
        // high-XOR-low fold of baseRevision and finally the payload hash.
        int hash = CommonUtils.hashWithString(this.operation, CommonUtils.hashWithString(this.entityUuid, CommonUtils.hashWithString(this.entityType, this.mutationId.hashCode() * 31, 31), 31), 31);
        long revision = this.baseRevision;
        return this.payload.hashCode() + ((hash + ((int) (revision ^ (revision >>> 32)))) * 31);
    }

    @Override
    public final String toString() {
        String mutationId = this.mutationId;
        String entityType = this.entityType;
        String entityUuid = this.entityUuid;
        String operation = this.operation;
        long baseRevision = this.baseRevision;
        JSONObject payload = this.payload;
        StringBuilder sb = CommonUtils.newBuilder("SyncMutation(mutationId=", mutationId, ", entityType=", entityType, ", entityUuid=");
        // appendAll adds entityUuid, the operation label, operation and the baseRevision label in
        // one call, keeping the field order of the constructor.
        CommonUtils.appendAll(sb, entityUuid, ", operation=", operation, ", baseRevision=");
        sb.append(baseRevision);
        sb.append(", payload=");
        sb.append(payload);
        sb.append(")");
        return sb.toString();
    }
}
