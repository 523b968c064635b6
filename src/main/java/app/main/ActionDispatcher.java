/*
 * Adapts a two-argument Kotlin function to Java's BiConsumer, so a caller that expects a
 * BiConsumer can pass both arguments on to it; the kind value is fixed at construction and picks a
 * branch in accept.
 */
package app.main;

import cn.elrotro.tie.MainActivity;

import java.util.function.BiConsumer;

import kotlin.jvm.functions.Function2;

public final class ActionDispatcher
implements BiConsumer {
    public final int kind;
    public final Function2 target;

    public ActionDispatcher(Function2 target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Every kind value, including 3 and any value that is not listed, ends in the same call,
     * target.invoke(first, second), and its return value is dropped.
     */
    public final void accept(Object first, Object second) {
        switch (this.kind) {
            default: {
                Function2 function = this.target;
                function.invoke(first, second);
                return;
            }
            case 1: {
                Function2 function = this.target;
                function.invoke(first, second);
                return;
            }
            case 2: {
                Function2 function = this.target;
                function.invoke(first, second);
                return;
            }
            case 3: 
        }
        Function2 function = this.target;
        function.invoke(first, second);
    }
}
