/*
 * A zero-argument function whose invoke builds a fresh EmittableText on every call; INSTANCE
 * passes arity 0 and the class constructor's name and signature to Callback.
 */
package ui.text;

import kotlin.jvm.functions.Function0;

import app.util.Callback;

public final class EmittableTextFactory extends Callback implements Function0 {
    public static final EmittableTextFactory INSTANCE =
            new EmittableTextFactory(0, EmittableText.class, "<init>", "<init>()V", 0);

    public EmittableTextFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() { return new EmittableText(); }
}
