package G1;

import com.google.zxing.common.BitSource;

/** zxing BitSource look-alike over the real one: b reads bits, a counts the bits left. */
public final class c_2 {
    public final BitSource c;

    public c_2(byte[] bytes) {
        this.c = new BitSource(bytes);
    }

    public final int a() {
        return c.available();
    }

    public final int b(int numBits) {
        return c.readBits(numBits);
    }
}
