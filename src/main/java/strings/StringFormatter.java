package strings;

/** Kotlin string template and data-class hashCode steps compiled to calls. */
public final class StringFormatter {

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    /** One step of a data-class hashCode: (hash + revision's hash) * multiplier. */
    public static int combineHash(long revision, int hash, int multiplier) {
        return (hash + Long.hashCode(revision)) * multiplier;
    }
}
