/*
 * A serializable zero-argument callback that pops the top controller off its ControllerStack.
 * Equality and hash depend only on that stack, and toString renders it as a lambda.
 */
package app.login;

import app.function.Clock;
import kotlin.Unit;
import kotlin.jvm.internal.FunctionBase;
import app.util.LambdaRenderer;
import app.util.Reflection;

import java.io.Serializable;

public final class BackAction implements Clock, FunctionBase, Serializable {
    public final ControllerStack stack;

    public BackAction(ControllerStack controllerStack) {
        this.stack = controllerStack;
    }

    @Override // app.function.Clock
    public final Object invoke() {
        // popController's boolean result is dropped; on an empty stack this does nothing.
        this.stack.popController();
        return Unit.INSTANCE;
    }

    @Override // app.util.FunctionBase
    public final int getArity() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof BackAction) {
            BackAction backAction = (BackAction) obj;
            if (this.stack.equals(backAction.stack) && ControllerStack.class.equals(ControllerStack.class)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = this.stack.hashCode() * 31;
        // Every term other than the stack's hash is a per-class constant, so actions on equal
        // stacks hash alike, matching equals.
        return ((((ControllerStack.class.hashCode() + hashCode) * 31 + 3015911) * 31 - 347268814) * 31 + 1237) * 961 + 4;
    }

    public final String toString() {
        Reflection.factory.getClass();
        return LambdaRenderer.render(this);
    }
}
