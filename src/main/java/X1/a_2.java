package X1;

import app.util.EnumUtils;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

/**
 * zxing QR BitMatrixParser look-alike: reads the format (b) and version (c) information of the
 * bit matrix b, read transposed when a is set; c and d keep what was read, d() masks the matrix
 * again.
 */
public final class a_2 {
    public boolean a;
    public final G1.b_2 b;
    public g_2 c;
    public d_2 d;

    public a_2(G1.b_2 bitMatrix) throws A1.e_2 {
        int dimension = bitMatrix.b;
        if (dimension < 21 || (dimension & 3) != 1) {
            throw A1.e_2.a();
        }
        this.b = bitMatrix;
    }

    public final d_2 b() throws A1.e_2 {
        if (d != null) {
            return d;
        }
        // The copy round the top-left finder, then the one split between the other two corners.
        int first = 0;
        for (int i = 0; i < 6; i++) {
            first = copyBit(i, 8, first);
        }
        first = copyBit(7, 8, first);
        first = copyBit(8, 8, first);
        first = copyBit(8, 7, first);
        for (int j = 5; j >= 0; j--) {
            first = copyBit(8, j, first);
        }
        int dimension = b.b;
        int second = 0;
        for (int j = dimension - 1; j >= dimension - 7; j--) {
            second = copyBit(8, j, second);
        }
        for (int i = dimension - 8; i < dimension; i++) {
            second = copyBit(i, 8, second);
        }
        // Some encoders leave the format bits unmasked, so those are tried too.
        int data = nearestFormat(first, second);
        if (data < 0) {
            data = nearestFormat(first ^ 0x5412, second ^ 0x5412);
        }
        if (data < 0) {
            throw A1.e_2.a();
        }
        d = new d_2(ErrorCorrectionLevel.forBits(data >> 3 & 3).ordinal() + 1, data & 7);
        return d;
    }

    public final g_2 c() throws A1.e_2 {
        if (c != null) {
            return c;
        }
        int dimension = b.b;
        int provisional = (dimension - 17) / 4;
        if (provisional <= 6) {
            return new g_2(Version.getVersionForNumber(provisional));
        }
        // Versions 7 and up carry 18 version bits twice: above the bottom-left finder and left of
        // the top-right one.
        for (int copy = 0; copy < 2; copy++) {
            int bits = 0;
            for (int k = 5; k >= 0; k--) {
                for (int m = dimension - 9; m >= dimension - 11; m--) {
                    bits = copy == 0 ? copyBit(m, k, bits) : copyBit(k, m, bits);
                }
            }
            int number = nearestVersion(bits);
            if (number > 0 && Version.getVersionForNumber(number).getDimensionForVersion() == dimension) {
                c = new g_2(Version.getVersionForNumber(number));
                return c;
            }
        }
        throw A1.e_2.a();
    }

    /** Applies the data mask again, which undoes the unmasking done while reading. */
    public final void d() {
        if (d == null) {
            return;
        }
        int mask = EnumUtils.values(8)[d.b];
        int dimension = b.b;
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (c_2.a(mask, i, j)) {
                    b.a(j, i);
                }
            }
        }
    }

    private int copyBit(int i, int j, int bits) {
        boolean bit = a ? b.b(j, i) : b.b(i, j);
        return bit ? bits << 1 | 1 : bits << 1;
    }

    /** The 5 data bits whose masked BCH(15,5) code is within 3 bits of either copy, or -1. */
    private static int nearestFormat(int first, int second) {
        int best = -1;
        int bestDifference = 4;
        for (int data = 0; data < 32; data++) {
            int code = bch(data, 10, 0x537) ^ 0x5412;
            int difference = Math.min(Integer.bitCount(first ^ code), Integer.bitCount(second ^ code));
            if (difference < bestDifference) {
                best = data;
                bestDifference = difference;
            }
        }
        return best;
    }

    /** The version 7..40 whose BCH(18,6) code is within 3 bits of these bits, or -1. */
    private static int nearestVersion(int bits) {
        int best = -1;
        int bestDifference = 4;
        for (int number = 7; number <= 40; number++) {
            int difference = Integer.bitCount(bits ^ bch(number, 12, 0x1F25));
            if (difference < bestDifference) {
                best = number;
                bestDifference = difference;
            }
        }
        return best;
    }

    /** value followed by the remainder of its division by the generator polynomial. */
    private static int bch(int value, int checkBits, int generator) {
        int remainder = value << checkBits;
        int generatorDegree = 31 - Integer.numberOfLeadingZeros(generator);
        for (int bit = 31 - Integer.numberOfLeadingZeros(remainder); bit >= generatorDegree; bit--) {
            if ((remainder >> bit & 1) != 0) {
                remainder ^= generator << (bit - generatorDegree);
            }
        }
        return value << checkBits | remainder;
    }
}
