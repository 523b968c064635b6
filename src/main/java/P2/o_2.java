package P2;

import java.io.Serializable;

/** Kotlin's Ref.FloatRef under a short name: a is the number a lambda shares with its maker. */
public class o_2 implements Serializable {
    public float a;
}
