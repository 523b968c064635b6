package app.factory;

/** A database open helper, as an {@link ObserverFactory} makes it. */
public interface OpenHelper {
}
