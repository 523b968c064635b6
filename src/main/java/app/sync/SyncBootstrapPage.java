/*
 * Immutable page of bootstrap records tied to a snapshot cursor, carrying a hasMore flag and an
 * after-entity type and uuid pair. Equality and hashing cover all five fields. Every field except
 * the two primitives is dereferenced, so records and both after-fields must be non-null for equals
 * or hashCode to work.
 */
package app.sync;

import app.hash.CommonUtils;

import java.util.ArrayList;

public final class SyncBootstrapPage {
    public final long snapshotCursor;
    public final ArrayList records;
    public final boolean hasMore;
    public final String afterEntityType;
    public final String afterEntityUuid;

    public SyncBootstrapPage(long snapshotCursor, ArrayList records, boolean hasMore, String afterEntityType, String afterEntityUuid) {
        this.snapshotCursor = snapshotCursor;
        this.records = records;
        this.hasMore = hasMore;
        this.afterEntityType = afterEntityType;
        this.afterEntityUuid = afterEntityUuid;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SyncBootstrapPage) {
            SyncBootstrapPage syncBootstrapPage = (SyncBootstrapPage) obj;
            // Both after-fields are compared with plain equals, so a null afterEntityType on this
            // instance throws rather than returning false.
            if (this.snapshotCursor == syncBootstrapPage.snapshotCursor && this.records.equals(syncBootstrapPage.records) && this.hasMore == syncBootstrapPage.hasMore && this.afterEntityType.equals(syncBootstrapPage.afterEntityType) && this.afterEntityUuid.equals(syncBootstrapPage.afterEntityUuid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        long cursor = this.snapshotCursor;
        // The hash order is cursor, records, hasMore, then afterEntityType; afterEntityUuid is
        // added last without a further multiply.
        return this.afterEntityUuid.hashCode() + CommonUtils.hashWithString(this.afterEntityType, CommonUtils.hashWithBoolean(((((int) (cursor ^ (cursor >>> 32))) * 31) + this.records.hashCode()) * 31, 31, this.hasMore), 31);
    }

    @Override
    public final String toString() {
        return "SyncBootstrapPage(snapshotCursor=" + this.snapshotCursor + ", records=" + this.records + ", hasMore=" + this.hasMore + ", afterEntityType=" + this.afterEntityType + ", afterEntityUuid=" + this.afterEntityUuid + ")";
    }
}
