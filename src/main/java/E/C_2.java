package E;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** ViewCompat's unhandled-key-event state kept in a view tag (obfuscated name). */
public final class C_2 {
    /** Views holding unhandled-key listeners. */
    public WeakHashMap a;
    /** Captured views by key code. */
    public SparseArray b;
    /** The last event seen. */
    public WeakReference c;
}
