package app.names;

/** Names the session-id builder falls back on; none are defined. */
public final class FallbackNames {
    public static final String[] values = {};

    private FallbackNames() {
    }
}
