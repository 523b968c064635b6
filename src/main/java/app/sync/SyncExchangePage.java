/*
 * Immutable page from a sync exchange, holding lists of accepted mutations, conflicts and changes,
 * plus a next cursor and a hasMore flag. Equality and hashing compare the three lists element by
 * element through ArrayList.equals and hashCode, so element order matters and none of the lists
 * may be null.
 */
package app.sync;

import java.util.ArrayList;

public final class SyncExchangePage {
    public final ArrayList accepted;
    public final ArrayList conflicts;
    public final ArrayList changes;
    public final long nextCursor;
    public final boolean hasMore;

    public SyncExchangePage(ArrayList accepted, ArrayList conflicts, ArrayList changes, long nextCursor, boolean hasMore) {
        this.accepted = accepted;
        this.conflicts = conflicts;
        this.changes = changes;
        this.nextCursor = nextCursor;
        this.hasMore = hasMore;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SyncExchangePage) {
            SyncExchangePage syncExchangePage = (SyncExchangePage) obj;
            if (this.accepted.equals(syncExchangePage.accepted) && this.conflicts.equals(syncExchangePage.conflicts) && this.changes.equals(syncExchangePage.changes) && this.nextCursor == syncExchangePage.nextCursor && this.hasMore == syncExchangePage.hasMore) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The lists are folded first, in the order accepted, conflicts, changes, followed by the
        // high-XOR-low fold of nextCursor and finally hasMore via Boolean.hashCode (1231 for true,
        // 1237 for false).
        int hash = ((((this.accepted.hashCode() * 31) + this.conflicts.hashCode()) * 31) + this.changes.hashCode()) * 31;
        long cursor = this.nextCursor;
        return Boolean.hashCode(this.hasMore) + ((hash + ((int) (cursor ^ (cursor >>> 32)))) * 31);
    }

    @Override
    public final String toString() {
        return "SyncExchangePage(accepted=" + this.accepted + ", conflicts=" + this.conflicts + ", changes=" + this.changes + ", nextCursor=" + this.nextCursor + ", hasMore=" + this.hasMore + ")";
    }
}
