/*
 * Plain value holder for a task record with a root id, a display id, a set of packages and a
 * count; equality and hashing cover all four fields.
 */
package app.layout;

import java.util.Set;

import app.hash.CommonUtils;
import app.util.Intrinsics;

public final class PhoneTask {
    public final int rootId;
    public final int displayId;
    public final Set packages;
    public final int count;

    /**
     * Nothing is validated: any ints and any set are accepted, and the set reference is stored as
     * given.
     */
    public PhoneTask(int rootId, int displayId, Set packages, int count) {
        this.rootId = rootId;
        this.displayId = displayId;
        this.packages = packages;
        this.count = count;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneTask)) {
            return false;
        }
        PhoneTask phoneTask = (PhoneTask) o;
        return this.rootId == phoneTask.rootId && this.displayId == phoneTask.displayId && Intrinsics.b(this.packages, phoneTask.packages) && this.count == phoneTask.count;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // packages is dereferenced directly, so hashing a task built with a null set throws.
        // rootId, displayId, packages and count are folded in that order.
        return Integer.hashCode(this.count) + ((this.packages.hashCode() + CommonUtils.mixIntHash(this.displayId, Integer.hashCode(this.rootId) * 31, 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "PhoneTask(rootId=" + this.rootId + ", displayId=" + this.displayId + ", packages=" + this.packages + ", count=" + this.count + ")";
    }
}
