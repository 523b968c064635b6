package app.util;

/** Kotlin's Ref.BooleanRef under this name: value is the flag a lambda shares with its maker. */
public final class BoolCell {
    public boolean value;
}
