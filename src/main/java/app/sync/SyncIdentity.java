/*
 * Immutable sync identity made of a non-null device id, a cursor and a bootstrapped flag. The
 * constructor takes the cursor before the device id, unlike the order of the fields and of
 * toString, so positional callers must pass the arguments in that order.
 */
package app.sync;

import app.hash.CommonUtils;
import app.util.Intrinsics;

public final class SyncIdentity {
    public final String deviceId;
    public final long cursor;
    public final boolean bootstrapped;

    public SyncIdentity(long cursor, String deviceId, boolean bootstrapped) {
        Intrinsics.checkNotNullParameter("deviceId", deviceId);
        this.deviceId = deviceId;
        this.cursor = cursor;
        this.bootstrapped = bootstrapped;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SyncIdentity)) {
            return false;
        }
        SyncIdentity syncIdentity = (SyncIdentity) obj;
        return Intrinsics.areEqual(this.deviceId, syncIdentity.deviceId) && this.cursor == syncIdentity.cursor && this.bootstrapped == syncIdentity.bootstrapped;
    }

    @Override
    public final int hashCode() {
        // Hashes deviceId*31, folds in the cursor via hashWithLong, then adds
        // Boolean.hashCode(bootstrapped) without a further multiply.
        int hash = CommonUtils.hashWithLong(this.cursor, this.deviceId.hashCode() * 31, 31);
        return Boolean.hashCode(this.bootstrapped) + hash;
    }

    @Override
    public final String toString() {
        return "SyncIdentity(deviceId=" + this.deviceId + ", cursor=" + this.cursor + ", bootstrapped=" + this.bootstrapped + ")";
    }
}
