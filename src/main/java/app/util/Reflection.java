package app.util;

import kotlin.jvm.internal.ReflectionFactory;

/** Kotlin's Reflection holder: the factory that renders lambdas as text. */
public final class Reflection {
    public static final ReflectionFactory factory = new ReflectionFactory();

    private Reflection() {
    }
}
