package P2;

import java.io.Serializable;

/** Kotlin's Ref.ObjectRef under a short name: a is the value a lambda shares with its maker. */
public final class r_2 implements Serializable {
    public Object a;
}
