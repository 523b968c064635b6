package app.util;

import java.io.Serializable;

/** Kotlin's Ref.FloatRef under this name: value is the number a lambda shares with its maker. */
public final class IntCell implements Serializable {
    public float value;
}
