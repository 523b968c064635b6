/*
 * Immutable outcome of one sync run: a status string plus accepted, received and conflict counts,
 * compared and hashed over all four fields.
 */
package app.account;

import app.hash.CommonUtils;
import app.util.Checks;

public final class SyncRunResult {
	public final String status;
	public final int accepted;
	public final int received;
	public final int conflicts;

	public SyncRunResult(String status, int accepted, int received, int conflicts) {
		this.status = status;
		this.accepted = accepted;
		this.received = received;
		this.conflicts = conflicts;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SyncRunResult)) return false;
		SyncRunResult other = (SyncRunResult)obj;
		if (!Checks.areEqual(this.status, other.status)) return false;
		if (this.accepted != other.accepted) return false;
		if (this.received != other.received) return false;
		return this.conflicts == other.conflicts;
	}

	@Override
	public int hashCode() {
		// hashCode needs a non-null status because it calls status.hashCode() directly. The fields
		// fold in the order status, accepted, received, conflicts with multiplier 31.
		int hash = this.status.hashCode() * 31;
		hash = CommonUtils.hashInt(this.accepted, hash, 31);
		hash = CommonUtils.hashInt(this.received, hash, 31);
		return Integer.hashCode(this.conflicts) + hash;
	}

	@Override
	public String toString() {
		return "SyncRunResult(status=" + this.status + ", accepted=" + this.accepted
				+ ", received=" + this.received + ", conflicts=" + this.conflicts + ")";
	}
}
