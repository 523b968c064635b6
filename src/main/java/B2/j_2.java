package B2;

/** Kotlin's Unit under a short name: a is the one value of a call that returns nothing. */
public final class j_2 {
    public static final j_2 a = new j_2();

    private j_2() {
    }
}
