package codec;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes a value read by parser.JsonScanner in canonical form, the text a share's payload_sha256
 * is taken over: no white space, object keys sorted by UTF-16 code units, numbers without
 * trailing zeros or exponent (1.50 as 1.5, 1e3 as 1000), strings with only '"', '\' and control
 * characters escaped. The caller sets buffer.
 */
public final class CanonicalJsonWriter {
    /** Nesting depth allowed. */
    public final int maxDepth;
    public StringBuilder buffer;
    private int depth;

    public CanonicalJsonWriter(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    public void writeValue(Object value) {
        if (value == null) {
            buffer.append("null");
        } else if (value instanceof String) {
            writeString((String) value);
        } else if (value instanceof BigDecimal) {
            BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
            buffer.append(number.signum() == 0 ? "0" : number.toPlainString());
        } else if (value instanceof Map || value instanceof List) {
            if (++depth > maxDepth) throw new IllegalArgumentException("JSON nested too deeply");
            if (value instanceof Map) {
                buffer.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> entry : new TreeMap<>((Map<String, ?>) value).entrySet()) {
                    if (!first) buffer.append(',');
                    first = false;
                    writeString((String) entry.getKey());
                    buffer.append(':');
                    writeValue(entry.getValue());
                }
                buffer.append('}');
            } else {
                buffer.append('[');
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (i > 0) buffer.append(',');
                    writeValue(list.get(i));
                }
                buffer.append(']');
            }
            depth--;
        } else {
            buffer.append(value);
        }
    }

    private void writeString(String text) {
        buffer.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') buffer.append('\\').append(c);
            else if (c < 0x20) buffer.append(String.format("\\u%04x", (int) c));
            else buffer.append(c);
        }
        buffer.append('"');
    }
}
