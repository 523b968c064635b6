package D1;

import com.google.zxing.qrcode.decoder.Version;

/** zxing Version.ECB look-alike: b blocks of c data codewords each. */
public final class a_2 {
    public final int b;
    public final int c;

    public a_2(Version.ECB group) {
        this.b = group.getCount();
        this.c = group.getDataCodewords();
    }
}
