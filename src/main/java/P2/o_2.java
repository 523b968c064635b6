package P2;

/** Kotlin's Ref.FloatRef under a short name: a is the number a lambda shares with its maker. */
public class o_2 {
    public float a;
}
