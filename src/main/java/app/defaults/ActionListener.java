package app.defaults;

/** The shared listener that {@link Defaults#DEFAULT} holds; it carries no state. */
public final class ActionListener {
}
