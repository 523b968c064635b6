package P2;

import java.io.Serializable;

/** Kotlin's Ref.IntRef under a short name: a is the number a lambda shares with its maker. */
public final class p_2 implements Serializable {
    public int a;
}
