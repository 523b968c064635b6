package app.util;

/**
 * Kotlin's Ref.FloatRef under this name: value is the number a lambda shares with its maker. It is
 * also a P2.o_2, whose field a the press-alpha listener keeps; alpha and scale are the names some
 * callers give the start value they set before handing it over.
 */
public final class TouchState extends P2.o_2 {
    public float value;
    public float alpha;
    public float scale;
}
