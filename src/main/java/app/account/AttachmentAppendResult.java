/*
 * Result of one append to an attachment draft. It records how many items were actually added, and
 * whether some inputs were left out because the draft hit its item limit.
 */
package app.account;

public final class AttachmentAppendResult {
    public final boolean truncated;
    public final int added;

    public AttachmentAppendResult(int added, boolean truncated) {
        this.added = added;
        this.truncated = truncated;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentAppendResult)) {
            return false;
        }
        AttachmentAppendResult attachmentAppendResult = (AttachmentAppendResult) obj;
        return this.added == attachmentAppendResult.added && this.truncated == attachmentAppendResult.truncated;
    }

    public final int hashCode() {
        // This matches equals: the count is weighted by 31, and the flag's hash is added to it.
        return Boolean.hashCode(this.truncated) + (Integer.hashCode(this.added) * 31);
    }

    public final String toString() {
        return "AttachmentAppendResult(added=" + this.added + ", truncated=" + this.truncated + ")";
    }
}
