package K1;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Reads ASN.1 DER elements one after another from {@code a}; {@code b} is the read position.
 * Also zxing's QR DataBlock: the codewords {@code a} of a block of {@code b} data codewords.
 */
public final class a_2 {
    public final byte[] a;
    public int b;

    public a_2(byte[] data) {
        this.a = data;
    }

    public a_2(int numDataCodewords, byte[] codewords) {
        this.a = codewords;
        this.b = numDataCodewords;
    }

    /** The value of the next element, which must have this tag. */
    public final byte[] c(int tag) {
        if (b + 2 > a.length || (a[b] & 255) != tag) {
            throw new IllegalArgumentException("DER: expected tag " + tag);
        }
        int length = a[b + 1] & 255;
        b += 2;
        if (length > 127) {
            int bytes = length & 127;
            if (bytes < 1 || bytes > 3 || b + bytes > a.length) {
                throw new IllegalArgumentException("DER: bad length");
            }
            length = 0;
            for (int i = 0; i < bytes; i++) {
                length = length << 8 | (a[b++] & 255);
            }
        }
        if (length > a.length - b) {
            throw new IllegalArgumentException("DER: truncated");
        }
        b += length;
        return Arrays.copyOfRange(a, b - length, b);
    }

    /** The next INTEGER. */
    public final BigInteger b() {
        return new BigInteger(c(2));
    }

    /** Checks that every element was read. */
    public final void a() {
        if (b != a.length) {
            throw new IllegalArgumentException("DER: trailing data");
        }
    }
}
