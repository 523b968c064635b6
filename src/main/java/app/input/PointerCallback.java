package app.input;

/**
 * Kotlin's Function3 under this name: takes the remote pointer's x and y in desktop pixels and the
 * held button mask.
 */
public interface PointerCallback extends kotlin.jvm.functions.Function3 {
}
