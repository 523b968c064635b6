package app.util;

/** Kotlin's Ref.IntRef under this name: value is the number a lambda shares with its maker. */
public final class DateField {
    public int value;
}
