package i;

import java.util.LinkedHashSet;

/**
 * androidx.collection.ArraySet (obfuscated name): an insertion-ordered set. a and b are the hash and
 * item arrays the caller presizes; the items are kept by the LinkedHashSet.
 */
public final class f_2 extends LinkedHashSet<Object> {
    public int[] a;
    public Object[] b;
}
