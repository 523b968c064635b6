package app.util;

import java.io.Serializable;

/** Kotlin's Ref.ObjectRef under this name: element is what a lambda shares with its maker. */
public final class ObjectRef implements Serializable {
    public Object element;
}
