package app.model;

/** The parameters an action is run with; {@link MapWrapper} keeps them in a map. */
public abstract class Value {
}
