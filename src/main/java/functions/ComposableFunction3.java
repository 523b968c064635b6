package functions;

/** Kotlin's Function3 under this name; also an O2.f_2. */
public interface ComposableFunction3 extends O2.f_2 {
}
