/*
 * Version-like value ordered by major, then by minor; label and tag play no part in the ordering.
 */
package app.model2;

public final class Revision implements Comparable {
    public final int major;
    public final int minor;
    public final String label;
    public final String tag;

    public Revision(String label, int major, int minor, String tag) {
        this.major = major;
        this.minor = minor;
        this.label = label;
        this.tag = tag;
    }

    @Override
    public final int compareTo(Object other) {
        Revision revision = (Revision) other;
        // Only the sign matters: 2.5 against 2.3 gives 2, and 1.9 against 3.0 gives -2.
        int majorDiff = major - revision.major;
        return majorDiff == 0 ? minor - revision.minor : majorDiff;
    }
}
