package U2;

/** kotlin.ranges.IntRange (obfuscated); d is the empty range. */
public class c_2 extends a_2 {

    public static final c_2 d = new c_2(1, 0, 1);

    public c_2(int first, int last, int step) {
        super(first, last, step);
    }
}
