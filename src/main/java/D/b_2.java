package D;

import com.google.zxing.qrcode.decoder.Version;

/** zxing Version.ECBlocks look-alike: b the error-correction codewords per block, c the block groups (D1.a_2[]). */
public final class b_2 {
    public final int b;
    public final Object c;

    public b_2(Version.ECBlocks blocks) {
        this.b = blocks.getECCodewordsPerBlock();
        Version.ECB[] groups = blocks.getECBlocks();
        D1.a_2[] copies = new D1.a_2[groups.length];
        for (int i = 0; i < groups.length; i++) {
            copies[i] = new D1.a_2(groups[i]);
        }
        this.c = copies;
    }
}
