package app.function;

import app.core.Result;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin's Function1 under the name the app uses most. Implementers override one of invoke, accept
 * or execute; each of these calls the next, round the ring, so a call by any name reaches the one
 * overridden.
 */
public interface Callback extends Function1 {
    default Object invoke(Object value) { return accept(value); }
    default Object accept(Object value) { return execute(value); }
    default Object execute(Object value) { return invoke(value); }
    default Object lookup(Object value) { return invoke(value); }
    default Object onOpening(Object value) { return invoke(value); }
    default Object readJson(Object value) { return invoke(value); }
    default Object onAction(Object value) { return invoke(value); }
    default Object call(Object value) { return invoke(value); }
    default Object handle(Object value) { return invoke(value); }
    default Object onResult(Object value) { return invoke(value); }
    default Object report(Object value) { return invoke(value); }
    default Object emit(Object value) { return invoke(value); }
    default Object showError(Object value) { return invoke(value); }
    default void resumeWith(Result result) { invoke(result); }
}
