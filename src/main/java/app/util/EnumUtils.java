package app.util;

/** Enums compiled to ints (R8 unboxing): a constant stands as its ordinal + 1. */
public final class EnumUtils {

    /** The constants of an enum of count values: 1..count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
