/*
 * Immutable description of one file to import as an attachment: uri, type, source, optional file
 * name and mime, plus optional size, duration and image dimensions. The seven-argument constructor
 * leaves size, width and height null and may drop the duration; the nine-argument one sets every
 * field. Equality and hashing cover all nine fields, with null optional fields counting as 0.
 * AttachmentDraft.appendItems ignores inputs whose uri is empty.
 */
package app.account;

import app.hash.CommonUtils;

public final class AttachmentImportInput {

    /**
     * An empty value makes the draft skip this input when appending.
     */
    public final String uri;

    public final String type;

    public final String source;

    public final String fileName;

    public final String mime;
    public final Long size;

    public final Double durationSeconds;

    public final Integer width;

    public final Integer height;

    public AttachmentImportInput(String uri, String type, String source, String fileName, String mime, Double durationSeconds, int defaultsMask) {
        // When bit 64 of defaultsMask is set, the given duration is ignored. For example, mask 64
        // turns a passed 12.5 into null, while mask 0 keeps 12.5; no other bit is read.
        this(uri, type, source, fileName, mime, null, (defaultsMask & 64) != 0 ? null : durationSeconds, null, null);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttachmentImportInput)) {
            return false;
        }
        AttachmentImportInput attachmentImportInput = (AttachmentImportInput) obj;
        return P2.i_2.b(this.uri, attachmentImportInput.uri) && P2.i_2.b(this.type, attachmentImportInput.type) && P2.i_2.b(this.source, attachmentImportInput.source) && P2.i_2.b(this.fileName, attachmentImportInput.fileName) && P2.i_2.b(this.mime, attachmentImportInput.mime) && P2.i_2.b(this.size, attachmentImportInput.size) && P2.i_2.b(this.durationSeconds, attachmentImportInput.durationSeconds) && P2.i_2.b(this.width, attachmentImportInput.width) && P2.i_2.b(this.height, attachmentImportInput.height);
    }

    public final int hashCode() {
        int hash = CommonUtils.mixStringHash(this.source, CommonUtils.mixStringHash(this.type, this.uri.hashCode() * 31, 31), 31);
        String fileName = this.fileName;
        // From fileName on, each nullable field adds 0 when null. The running sum is multiplied by
        // 31 before the next field is added, and height is added last without a multiply.
        int hash2 = (hash + (fileName == null ? 0 : fileName.hashCode())) * 31;
        String mime = this.mime;
        int hash3 = (hash2 + (mime == null ? 0 : mime.hashCode())) * 31;
        Long size = this.size;
        int hash4 = (hash3 + (size == null ? 0 : size.hashCode())) * 31;
        Double durationSeconds = this.durationSeconds;
        int hash5 = (hash4 + (durationSeconds == null ? 0 : durationSeconds.hashCode())) * 31;
        Integer width = this.width;
        int hash6 = (hash5 + (width == null ? 0 : width.hashCode())) * 31;
        Integer height = this.height;
        return hash6 + (height != null ? height.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder builder = CommonUtils.startToString("AttachmentImportInput(uri=", this.uri, ", type=", this.type, ", source=");
        CommonUtils.appendFields(builder, this.source, ", fileName=", this.fileName, ", mime=");
        builder.append(this.mime);
        builder.append(", size=");
        builder.append(this.size);
        builder.append(", durationSeconds=");
        builder.append(this.durationSeconds);
        builder.append(", width=");
        builder.append(this.width);
        builder.append(", height=");
        builder.append(this.height);
        builder.append(")");
        return builder.toString();
    }

    /**
     * Full constructor; all fields are stored exactly as given.
     */
    public AttachmentImportInput(String uri, String type, String source, String fileName, String mime, Long size, Double durationSeconds, Integer width, Integer height) {
        P2.i_2.f("type", type);
        this.uri = uri;
        this.type = type;
        this.source = source;
        this.fileName = fileName;
        this.mime = mime;
        this.size = size;
        this.durationSeconds = durationSeconds;
        this.width = width;
        this.height = height;
    }
}
