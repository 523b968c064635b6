/*
 * Immutable workspace binding status made of an optional owner user id held as a Double, an item
 * count and a pending mutation count. Equality and hashing cover all three fields, and a null
 * owner hashes as 0.
 */
package app.sync;

import app.util.Intrinsics;

public final class WorkspaceBindingStatus {
    public final Double ownerUserId;
    public final long itemCount;
    public final long pendingMutationCount;

    public WorkspaceBindingStatus(Double ownerUserId, long itemCount, long pendingMutationCount) {
        this.ownerUserId = ownerUserId;
        this.itemCount = itemCount;
        this.pendingMutationCount = pendingMutationCount;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkspaceBindingStatus)) {
            return false;
        }
        WorkspaceBindingStatus workspaceBindingStatus = (WorkspaceBindingStatus) obj;
        return Intrinsics.areEqual(this.ownerUserId, workspaceBindingStatus.ownerUserId) && this.itemCount == workspaceBindingStatus.itemCount && this.pendingMutationCount == workspaceBindingStatus.pendingMutationCount;
    }

    @Override
    public final int hashCode() {
        Double owner = this.ownerUserId;
        int ownerHash = owner == null ? 0 : owner.hashCode();
        long items = this.itemCount;
        // The owner hash comes first and is scaled by 31 before the folded itemCount is added;
        // Double.hashCode itself folds the value's 64-bit bit pattern the same way.
        int hash = ((ownerHash * 31) + ((int) (items ^ (items >>> 32)))) * 31;
        long pending = this.pendingMutationCount;
        // pendingMutationCount is folded by the same high-XOR-low step and added last.
        return ((int) (pending ^ (pending >>> 32))) + hash;
    }

    @Override
    public final String toString() {
        return "WorkspaceBindingStatus(ownerUserId=" + this.ownerUserId + ", itemCount=" + this.itemCount + ", pendingMutationCount=" + this.pendingMutationCount + ")";
    }
}
