package callbacks;

import kotlin.jvm.functions.Function2;

/** Kotlin's Function2 under the name used here. */
public interface BiCallback extends Function2<Object, Object, Object> {
    Object invoke(Object p1, Object p2);
}
