package app.util;

import java.io.Serializable;

/**
 * Kotlin's Ref.ObjectRef under this name: value is what a lambda shares with its maker (some
 * callers name the slot element, as Kotlin does).
 */
public final class DateHolder implements Serializable {
    public Object value;
    public Object element;
}
