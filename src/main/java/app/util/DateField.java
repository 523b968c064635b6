package app.util;

import java.io.Serializable;

/** Kotlin's Ref.IntRef under this name: value is the number a lambda shares with its maker. */
public final class DateField implements Serializable {
    public int value;
}
