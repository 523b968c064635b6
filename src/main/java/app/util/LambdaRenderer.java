/*
 * Turns a Kotlin lambda into readable text through the shared reflection factory.
 */
package app.util;

import kotlin.jvm.internal.FunctionBase;

/** Kotlin's Reflection.renderLambdaToString under this name. */
public final class LambdaRenderer {
    private LambdaRenderer() {
    }

    public static String render(FunctionBase lambda) { return Reflection.factory.renderLambdaToString(lambda); }
}
