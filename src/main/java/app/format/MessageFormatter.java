/*
 * Joins values into one string: concat appends each part in order, and the other four methods hand
 * their parts straight to concat.
 */
package app.format;

/** Kotlin string templates compiled to calls: each method joins its parts in order. */
public final class MessageFormatter {

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // A null part appends as "null"; no parts at all yield an empty string.
            builder.append(part);
        }
        return builder.toString();
    }

    public static String format(Object... parts) {
        return concat(parts);
    }

    public static String appendAndFinish(Object... parts) {
        return concat(parts);
    }

    public static String formatPeriodLabel(Object... parts) {
        return concat(parts);
    }

    public static String formatPrice(Object... parts) {
        return concat(parts);
    }
}
