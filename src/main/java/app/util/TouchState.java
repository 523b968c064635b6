package app.util;

/**
 * Kotlin's Ref.FloatRef under this name: value is the number a lambda shares with its maker. It is
 * also a P2.o_2, whose field a the press-alpha listener keeps.
 */
public final class TouchState extends P2.o_2 {
    public float value;
}
