package P2;

/** Kotlin's Ref.ObjectRef under a short name: a is the value a lambda shares with its maker. */
public final class r_2 {
    public Object a;
}
