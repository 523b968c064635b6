package app.account;

/** Which occurrences of a repeating knot an edit or delete applies to; value is the name analytics and links use. */
public enum OptionListener {
    THIS("this"),
    FUTURE("this_and_future"),
    SERIES("series");

    public final String value;

    OptionListener(String value) {
        this.value = value;
    }
}
