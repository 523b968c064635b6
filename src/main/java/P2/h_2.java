package P2;

/** The owner that a function reference to a top-level function names. */
public final class h_2 {
    private h_2() {
    }
}
