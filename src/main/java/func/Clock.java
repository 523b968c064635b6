package func;

import kotlin.jvm.functions.Function0;

/** Kotlin's Function0 under the name used here. */
public interface Clock extends Function0<Object> {
    Object invoke();
}
