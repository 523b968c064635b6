/*
 * Two shared callbacks, ignoreInput and ignoreValue, each take one IntBitSet argument and return
 * Unit.INSTANCE; kind picks the switch branch in invoke, and both branches do the same work.
 */
package app.bitset;

import kotlin.Unit;
import app.function.Callback;
import app.util.DialogDismissListener;
import app.util.Intrinsics;

/** A callback on an {@link IntBitSet} that ignores its argument and returns {@link Unit}. */
public final class BitSetCallback extends DialogDismissListener
        implements Callback {
    public static final BitSetCallback ignoreValue;
    public static final BitSetCallback ignoreInput;
    /**
     * 0 selects the first branch of invoke and any other value the default branch; the two static
     * instances use 0 and 1.
     */
    public final int kind;

    static {
        ignoreInput = new BitSetCallback(1, 0);
        ignoreValue = new BitSetCallback(1, 1);
    }

    public BitSetCallback(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter("it", (IntBitSet) obj);
                // Intentionally discards the argument.
                return Unit.INSTANCE;
            default:
                Intrinsics.checkNotNullParameter("it", (IntBitSet) obj);
                return Unit.INSTANCE;
        }
    }
}
