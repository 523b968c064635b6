package app.util;

import java.io.Serializable;

/** Kotlin's Ref.ObjectRef under this name: value is what a lambda shares with its maker. */
public final class ValueHolder implements Serializable {
    public Object value;
}
