package app.util;

/** Kotlin's Ref.FloatRef under this name: value is the number a lambda shares with its maker. */
public final class IntCell {
    public float value;
}
