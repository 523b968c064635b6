package app.core;

/** An observer registered with the database's invalidation tracker; its callers only hold it. */
public class AppHolder {
}
