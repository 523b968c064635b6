package O2;

import kotlin.jvm.functions.Function2;

/** Kotlin's Function2 under a short name. */
public interface e_2 extends Function2 {
}
