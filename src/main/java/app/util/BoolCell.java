package app.util;

import java.io.Serializable;

/** Kotlin's Ref.BooleanRef under this name: value is the flag a lambda shares with its maker. */
public final class BoolCell implements Serializable {
    public boolean value;
}
