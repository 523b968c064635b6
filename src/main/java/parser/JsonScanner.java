/*
 * Parses by recursive descent over one shared cursor. next skips whitespace and consumes a
 * character, readValue picks a branch from that character, and the object, array and string
 * readers call back into readValue for nested values. source, length and index are the state every
 * method shares. Because index always sits just past the last consumed character, error positions
 * are reported as index - 1.
 */
package parser;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into plain values for the canonical writer: objects as maps (in text order),
 * arrays as lists, numbers as BigDecimal (no rounding), strings, booleans and null.
 * The caller sets source and length, reads the first value and checks what follows.
 */
public final class JsonScanner {
    public String source;
    public int length;
    /**
     * Position of the next unread character. Only readArray ever moves it back, to undo its peek.
     */
    public int index;
    public Object result;

    public static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /** The next character that is not white space, consumed. */
    public char next() throws IOException {
        // Stops at length rather than source.length(), so only the first length characters count.
        while (index < length) {
            char c = source.charAt(index++);
            if (!isSpace(c)) return c;
        }
        throw new IOException("Unexpected end of JSON");
    }

    public void expect(char c) throws IOException {
        if (next() != c) throw new IOException("Expected '" + c + "' at " + (index - 1));
    }

    /** The members of an object whose '{' was consumed. */
    public Map<String, Object> readObject() throws IOException {
        Map<String, Object> map = new LinkedHashMap<>();
        char c = next();
        if (c == '}') return map;
        while (true) {
            // c already holds the member's first character, read by next either before the loop or
            // at the end of the previous pass.
            if (c != '"') throw new IOException("Expected a key at " + (index - 1));
            String key = readString();
            expect(':');
            // put returns the previous value, and a non-null result is how a repeated key is
            // caught.
            if (map.put(key, readValue()) != null) throw new IOException("Duplicate key " + key);
            c = next();
            if (c == '}') return map;
            if (c != ',') throw new IOException("Expected ',' or '}' at " + (index - 1));
            // After a ',', the next character must open a key, so {"a":1,} fails with "Expected a
            // key".
            c = next();
        }
    }

    /** The elements of an array whose '[' was consumed. */
    public List<Object> readArray() throws IOException {
        List<Object> list = new ArrayList<>();
        // Peeks at one character. If it is not ']', index is restored so readValue sees the whole
        // first element; for [1,2], the '1' is read again.
        int mark = index;
        if (next() == ']') return list;
        index = mark;
        while (true) {
            list.add(readValue());
            char c = next();
            if (c == ']') return list;
            // After a ',', the loop reads another value, so [1,] reaches readValue on ']' and
            // fails as a bad value.
            if (c != ',') throw new IOException("Expected ',' or ']' at " + (index - 1));
        }
    }

    private Object readValue() throws IOException {
        char c = next();
        switch (c) {
            case '{': return readObject();
            case '[': return readArray();
            case '"': return readString();
            case 't': return word("true", Boolean.TRUE);
            case 'f': return word("false", Boolean.FALSE);
            case 'n': return word("null", null);
            default: {
                // next already consumed the number's first character, hence index - 1.
                int start = index - 1;
                while (index < length && "+-0123456789.eE".indexOf(source.charAt(index)) >= 0) index++;
                try {
                    return new BigDecimal(source.substring(start, index));
                } catch (NumberFormatException e) {
                    throw new IOException("Bad value at " + start);
                }
            }
        }
    }

    private Object word(String word, Object value) throws IOException {
        // The first letter was consumed by next, so matching starts at index - 1. For "true",
        // index then moves 3 more to land just after the 'e'.
        if (!source.startsWith(word, index - 1)) throw new IOException("Bad value at " + (index - 1));
        index += word.length() - 1;
        return value;
    }

    /** A string whose opening quote was consumed. */
    private String readString() throws IOException {
        StringBuilder out = new StringBuilder();
        while (index < length) {
            char c = source.charAt(index++);
            if (c == '"') return out.toString();
            if (c != '\\') {
                out.append(c);
                continue;
            }
            // A backslash as the last character leaves the loop and is reported as an unterminated
            // string.
            if (index >= length) break;
            char e = source.charAt(index++);
            switch (e) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (index + 4 > length) throw new IOException("Bad escape at " + index);
                    // Four hex digits become one UTF-16 unit, so a surrogate pair arrives as two
                    // escapes appended in turn. Non-hex digits make parseInt throw
                    // NumberFormatException, not IOException.
                    out.append((char) Integer.parseInt(source.substring(index, index + 4), 16));
                    index += 4;
                    break;
                // Any other escaped character stands for itself, which covers \", \\ and \/.
                default: out.append(e);
            }
        }
        throw new IOException("Unterminated string");
    }
}
