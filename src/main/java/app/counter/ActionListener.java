package app.counter;

/** Marks the end of a chain of links: no element before the first or after the last. */
public final class ActionListener {
    public static final ActionListener INSTANCE = new ActionListener();

    private ActionListener() {
    }
}
