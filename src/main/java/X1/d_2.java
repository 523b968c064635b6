package X1;

/** zxing FormatInformation look-alike: a the error correction level (1..4 for L, M, Q, H), b the data mask (0..7). */
public final class d_2 {
    public final int a;
    public final int b;

    public d_2(int ecLevel, int dataMask) {
        this.a = ecLevel;
        this.b = dataMask;
    }
}
