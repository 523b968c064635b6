package app.function;

import kotlin.jvm.functions.Function2;

/** Kotlin's Function2 under this name. */
public interface Callback2 extends Function2 {
}
