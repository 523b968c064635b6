/*
 * Static wrappers that Java code calls for a Kotlin Result failure value and a one-element
 * immutable list.
 */
package app.support;

import java.util.Collections;
import java.util.List;

import kotlin.ResultKt;

/** Kotlin's createFailure and listOf under this name. */
public final class Helpers {
    private Helpers() {
    }

    public static Object createFailure(Throwable exception) { return ResultKt.createFailure(exception); }

    public static List listOf(Object element) { return Collections.singletonList(element); }
}
