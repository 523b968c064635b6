/*
 * Immutable value pairing two reminder flags, with equality, hashing and text form defined over
 * both fields.
 */
package app.account;

public final class ReminderCapability {
	public final boolean notifications;
	public final boolean exact;

	public ReminderCapability(boolean notifications, boolean exact) {
		this.notifications = notifications;
		this.exact = exact;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof ReminderCapability)) return false;
		ReminderCapability other = (ReminderCapability)obj;
		if (this.notifications != other.notifications) return false;
		return this.exact == other.exact;
	}

	@Override
	public int hashCode() {
		// Computes 31 * hash(notifications) + hash(exact), so swapped flag values give different
		// hashes (1231 for true, 1237 for false).
		int hash = Boolean.hashCode(this.notifications);
		hash = hash * 31 + Boolean.hashCode(this.exact);
		return hash;
	}

	@Override
	public String toString() {
		return "ReminderCapability(notifications=" + this.notifications + ", exact=" + this.exact + ")";
	}
}
