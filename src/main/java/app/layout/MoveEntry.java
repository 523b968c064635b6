/*
 * Value pair of an optional move key and the action to run; TieControlQueue compares the keys to
 * replace a queued move.
 */
package app.layout;

import app.function.Clock;

import app.util.Intrinsics;

public final class MoveEntry {
    /**
     * When null, the entry is never replaced by a later offer in TieControlQueue.
     */
    public final Integer moveKey;
    public final Clock action;

    public MoveEntry(Integer moveKey, Clock action) {
        this.moveKey = moveKey;
        this.action = action;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MoveEntry)) {
            return false;
        }
        MoveEntry other = (MoveEntry) obj;
        if (!Intrinsics.b(this.moveKey, other.moveKey)) {
            return false;
        }
        return Intrinsics.b(this.action, other.action);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        Integer key = this.moveKey;
        // A null key contributes 0, but action is dereferenced, so it must be non-null for
        // hashing.
        return this.action.hashCode() + ((key == null ? 0 : key.hashCode()) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Entry(moveKey=" + this.moveKey + ", action=" + this.action + ")";
    }
}
