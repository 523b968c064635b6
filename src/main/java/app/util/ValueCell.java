package app.util;

/** Kotlin's Ref.ObjectRef under this name: value is what a lambda shares with its maker. */
public final class ValueCell {
    public Object value;
}
