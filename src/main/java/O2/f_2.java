package O2;

import kotlin.jvm.functions.Function3;

/** Kotlin's Function3 under a short name. */
public interface f_2 extends Function3 {
}
