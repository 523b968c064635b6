package X1;

/** zxing DataMask look-alike: a tells whether mask 1..8 (000..111) flips the module at row i, column j. */
public final class c_2 {

    public static boolean a(int mask, int i, int j) {
        switch (mask) {
            case 1:
                return ((i + j) & 1) == 0;
            case 2:
                return (i & 1) == 0;
            case 3:
                return j % 3 == 0;
            case 4:
                return (i + j) % 3 == 0;
            case 5:
                return ((i / 2 + j / 3) & 1) == 0;
            case 6:
                return i * j % 6 == 0;
            case 7:
                return i * j % 6 < 3;
            default:
                return ((i + j + i * j % 3) & 1) == 0;
        }
    }
}
