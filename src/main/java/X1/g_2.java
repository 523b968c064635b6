package X1;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

/**
 * zxing QR Version look-alike over the real one: a the version number, b the alignment pattern
 * centres, c the blocks of each error correction level (by ordinal), d the total codewords.
 */
public final class g_2 {
    public final int a;
    public final int[] b;
    public final D.b_2[] c;
    public final int d;

    public g_2(Version version) {
        this.a = version.getVersionNumber();
        this.b = version.getAlignmentPatternCenters();
        this.d = version.getTotalCodewords();
        ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
        this.c = new D.b_2[levels.length];
        for (ErrorCorrectionLevel level : levels) {
            c[level.ordinal()] = new D.b_2(version.getECBlocksForLevel(level));
        }
    }
}
