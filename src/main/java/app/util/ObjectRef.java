package app.util;

/** Kotlin's Ref.ObjectRef under this name: element is what a lambda shares with its maker. */
public final class ObjectRef {
    public Object element;
}
