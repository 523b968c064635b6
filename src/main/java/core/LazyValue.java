package core;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** Kotlin's lazy: the value init gives, worked out once, on the first get. */
public final class LazyValue {
    private final Lazy lazy;

    public LazyValue(Function0 init) {
        this.lazy = LazyKt.lazy(init);
    }

    public Object get() { return lazy.getValue(); }

    public Object getValue() { return lazy.getValue(); }
}
