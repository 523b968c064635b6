/*
 * Wraps one attachment's data as a primary map, an optional fallback map and a label. Size is read
 * only from the primary map. The SHA-256 hash is taken from the primary map first and from the
 * fallback map only when the primary one is absent or empty.
 */
package app.sync;

import java.util.Map;

public final class AttachmentInfo {
    public final Map fallback;
    public final String label;
    public final Map primary;

    public AttachmentInfo(Map primary, Map fallback, String label) {
        this.primary = primary;
        this.fallback = fallback;
        this.label = label;
    }

    public final long getSize() {
        // Only a Number counts here. A size stored as a string such as "12" yields 0, as does a
        // missing key.
        Object value = this.primary.get("size");
        Number number = value instanceof Number ? (Number) value : null;
        if (number != null) {
            return number.longValue();
        }
        return 0L;
    }

    public final String getSha256() {
        Map map = this.primary;
        Object value = map.get("sha256");
        String hash = value != null ? value.toString() : null;
        if (hash == null) {
            hash = "";
        }
        // An empty primary hash counts as missing. The result is then the fallback's text, or ""
        // when there is no fallback map or it has no sha256 entry.
        if (hash.length() != 0) {
            return hash;
        }
        String fallbackHash = null;
        Map fallbackMap = this.fallback;
        if (fallbackMap != null) {
            Object fallbackValue = fallbackMap.get("sha256");
            fallbackHash = fallbackValue != null ? fallbackValue.toString() : null;
        }
        return fallbackHash == null ? "" : fallbackHash;
    }
}
