/*
 * Immutable reminder status compared by value. notifications is a nullable Boolean, so null stays
 * distinct from false in equals and hashCode.
 */
package app.account;

import app.hash.CommonUtils;
import app.util.Checks;

public final class ReminderStatus {
	public final boolean enabled;
	public final int count;
	public final boolean exact;
	public final String message;
	public final Boolean notifications;

	public ReminderStatus(boolean enabled, int count, boolean exact, String message, Boolean notifications) {
		// message must be non-null. The mask constructor replaces it with an empty string when bit
		// 8 is set and otherwise passes it through.
		Checks.checkParameter("message", message);
		this.enabled = enabled;
		this.count = count;
		this.exact = exact;
		this.message = message;
		this.notifications = notifications;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ReminderStatus)) return false;
		ReminderStatus other = (ReminderStatus)obj;
		if (this.enabled != other.enabled) return false;
		if (this.count != other.count) return false;
		if (this.exact != other.exact) return false;
		if (!Checks.areEqual(this.message, other.message)) return false;
		return Checks.areEqual(this.notifications, other.notifications);
	}

	@Override
	public int hashCode() {
		int hash = Boolean.hashCode(this.enabled) * 31;
		hash = CommonUtils.hashBoolean(CommonUtils.hashInt(this.count, hash, 31), 31, this.exact);
		hash = CommonUtils.hashString(this.message, hash, 31);
		Boolean notifications = this.notifications;
		return hash + (notifications == null ? 0 : notifications.hashCode());
	}

	@Override
	public String toString() {
		return "ReminderStatus(enabled=" + this.enabled + ", count=" + this.count
				+ ", exact=" + this.exact + ", message=" + this.message + ", notifications="
				+ this.notifications + ")";
	}

	/**
	 * Defaults constructor: count is always 0 and exact false. Mask bit 1 forces enabled false,
	 * bit 8 makes message empty, and bit 16 makes notifications null. For example, mask 9 gives
	 * enabled false and an empty message whatever was passed.
	 */
	public ReminderStatus(boolean enabled, String message, Boolean notifications, int mask) {
		this((mask & 1) != 0 ? false : enabled, 0, false, (mask & 8) != 0 ? "" : message, (mask & 16) != 0 ? null : notifications);
	}
}
