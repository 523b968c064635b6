package app.function;

import kotlin.jvm.functions.Function3;

/** Kotlin's Function3 under this name. */
public interface ComposableFunction3 extends Function3 {
}
