package P2;

import java.io.Serializable;

/** Kotlin's Ref.BooleanRef under a short name: a is the flag a lambda shares with its maker. */
public final class n_2 implements Serializable {
    public boolean a;
}
