package app.text;

import kotlin.text.StringsKt;

/** kotlin.text.StringsKt toDoubleOrNull / toLongOrNull under the callers' names. */
public final class NumberParser {

    public static Double toDoubleOrNull(String s) {
        return StringsKt.toDoubleOrNull(s);
    }

    public static Double parseDouble(String s) {
        return StringsKt.toDoubleOrNull(s);
    }

    public static Number parseNumber(String s) {
        return StringsKt.toDoubleOrNull(s);
    }

    /**
     * Returns null rather than throwing for text that is not a Long, e.g. "1.5".
     */
    public static Long parseLong(String s) {
        return StringsKt.toLongOrNull(s);
    }
}
