package app.util;

import kotlin.jvm.internal.Lambda;

/** Kotlin's Lambda under this name: the base of a lambda class taking its arity. */
public abstract class DialogDismissListener extends Lambda {
    public DialogDismissListener(int arity) {
        super(arity);
    }
}
