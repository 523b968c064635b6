/*
 * Immutable sync identity made of user id, token and VIP flag, with equality, hashing and text
 * form over all three fields.
 */
package app.account;

import app.hash.CommonUtils;
import app.util.Checks;

public final class SyncSession {
	public final long userId;
	public final String token;
	public final boolean vip;

	public SyncSession(long userId, String token, boolean vip) {
		this.userId = userId;
		this.token = token;
		this.vip = vip;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof SyncSession)) return false;
		SyncSession other = (SyncSession)obj;
		if (this.userId != other.userId) return false;
		if (!Checks.areEqual(this.token, other.token)) return false;
		return this.vip == other.vip;
	}

	@Override
	public int hashCode() {
		// Folds userId, token and vip in that order with multiplier 31, matching the fields
		// compared in equals.
		int hash = Long.hashCode(this.userId) * 31;
		hash = CommonUtils.hashString(this.token, hash, 31);
		return Boolean.hashCode(this.vip) + hash;
	}

	@Override
	public String toString() {
		return "SyncSession(userId=" + this.userId + ", token=" + this.token
				+ ", vip=" + this.vip + ")";
	}
}
