package A1;

/** zxing FormatException look-alike: the symbol's layout or content is not valid. */
public final class e_2 extends Exception {

    public static e_2 a() {
        return new e_2();
    }
}
