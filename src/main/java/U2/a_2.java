package U2;

import kotlin.ranges.IntProgression;

/** kotlin.ranges.IntProgression (obfuscated): a is first, b last, c step; its iterator is a {@link b_2}. */
public class a_2 extends IntProgression {

    public final int a;

    public final int b;

    public final int c;

    public a_2(int first, int last, int step) {
        super(first, last, step);
        a = getFirst();
        b = getLast();
        c = getStep();
    }

    @Override
    public b_2 iterator() {
        return new b_2(a, b, c);
    }
}
