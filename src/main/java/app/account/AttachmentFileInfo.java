/*
 * Immutable record describing a stored attachment file by its kind, byte size and SHA-256 digest
 * text. Two records are equal only when all three values match.
 */
package app.account;

import app.hash.CommonUtils;

public final class AttachmentFileInfo {

    public final String kind;

    public final long byteSize;

    public final String sha256;

    /**
     * The argument order differs from the field order: the digest comes second and the size comes
     * last.
     */
    public AttachmentFileInfo(String kind, String sha256, long byteSize) {
        P2.i_2.f("sha256", sha256);
        this.kind = kind;
        this.byteSize = byteSize;
        this.sha256 = sha256;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentFileInfo)) {
            return false;
        }
        AttachmentFileInfo attachmentFileInfo = (AttachmentFileInfo) obj;
        return P2.i_2.b(this.kind, attachmentFileInfo.kind) && this.byteSize == attachmentFileInfo.byteSize && P2.i_2.b(this.sha256, attachmentFileInfo.sha256);
    }

    public final int hashCode() {
        // The size is mixed with the kind's hash weighted by 31, and the digest's hash is then
        // added to that result.
        return this.sha256.hashCode() + CommonUtils.mixLongHash(this.byteSize, this.kind.hashCode() * 31, 31);
    }

    public final String toString() {
        return "AttachmentFileInfo(kind=" + this.kind + ", byteSize=" + this.byteSize + ", sha256=" + this.sha256 + ")";
    }
}
