package app.task;

import kotlin.jvm.functions.Function0;

/**
 * Kotlin's Function0 under the name used here. execute() is the method to implement; the other
 * names call it.
 */
public interface Job extends Function0<Object> {
    Object execute();
    default Object invoke() { return execute(); }
}
