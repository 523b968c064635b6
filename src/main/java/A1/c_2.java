package A1;

/** zxing ChecksumException look-alike: the codewords could not be corrected. */
public final class c_2 extends Exception {

    public static c_2 a() {
        return new c_2();
    }
}
