package G1;

import com.google.zxing.common.BitMatrix;

/** zxing BitMatrix look-alike over the real one: a the width, b the height. */
public final class b_2 {
    public final int a;
    public final int b;
    public final BitMatrix c;

    public b_2(int width, int height) {
        this.a = width;
        this.b = height;
        this.c = new BitMatrix(width, height);
    }

    /** Flips the bit at column x, row y. */
    public final void a(int x, int y) {
        c.flip(x, y);
    }

    public final boolean b(int x, int y) {
        return c.get(x, y);
    }

    /** Sets a rectangle of bits. */
    public final void g(int left, int top, int width, int height) {
        c.setRegion(left, top, width, height);
    }
}
