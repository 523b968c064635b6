package app.function;

import kotlin.jvm.functions.Function2;

/** Kotlin's Function2 under this name. */
public interface BiCallback extends Function2 {
}
