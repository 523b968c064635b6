package P2;

/** Kotlin's Ref.BooleanRef under a short name: a is the flag a lambda shares with its maker. */
public final class n_2 {
    public boolean a;
}
