/*
 * Arithmetic modulo 929 using tables of powers of 3 and their logarithms, built once in the
 * constructor.
 */
package app.bridera.galois;

import app.config.AppConfig;

/** GF(929) 域运算。 */
public final class GaloisField {
    public static final GaloisField instance = new GaloisField();
    public final AppConfig one;
    public final int[] logTable;
    public final int[] powTable;
    public final AppConfig zero;

    public GaloisField() {
        int[] iArr = new int[929];
        this.powTable = iArr;
        this.logTable = new int[929];
        int i = 1;
        for (int i2 = 0; i2 < 929; i2++) {
            iArr[i2] = i;
            // powTable[k] holds 3^k mod 929, and the extra entry 928 equals 1.
            i = (i * 3) % 929;
        }
        for (int i3 = 0; i3 < 928; i3++) {
            this.logTable[this.powTable[i3]] = i3;
        }
        this.zero = new AppConfig(this, new int[]{0});
        this.one = new AppConfig(this, new int[]{1});
    }

    public final int add(int i, int i2) {
        int i3 = 929;
        return (i + i2) % i3;
    }

    public final int inverse(int i) {
        if (i == 0) {
            throw new ArithmeticException();
        }
        int[] iArr = this.powTable;
        // Index 928 - log works because powTable[928] is 1; inverse(1) reads that entry.
        return iArr[928 - this.logTable[i]];
    }

    public final int multiply(int i, int i2) {
        // Adding logs mod 928 multiplies; zero has no log, hence the check.
        return (i == 0 || i2 == 0) ? 0 : this.powTable[(this.logTable[i] + this.logTable[i2]) % 928];
    }
}
