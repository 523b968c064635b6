package app.compose;

import app.format.MessageFormatter;

/** Kotlin string templates compiled to calls: parts joined in order; with a number first, it goes between the two texts. */
public final class FormatUtils {

    public static String concat(Object... parts) {
        return MessageFormatter.concat(parts);
    }

    public static String concat(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    public static String surround(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    public static String join(Object... parts) {
        return MessageFormatter.concat(parts);
    }

    public static String format(Object... parts) {
        return MessageFormatter.concat(parts);
    }
}
