package app.util;

/** Kotlin's Ref.ObjectRef under this name: value is what a lambda shares with its maker. */
public final class RefCell {
    public Object value;
}
