package G1;

import java.util.List;

/**
 * zxing DecoderResult look-alike: the decoded bytes and text, the byte segments, the error
 * correction level, the structured-append sequence and parity; e holds extra decoder data.
 */
public final class e_2 {
    public final byte[] a;
    public final String b;
    public final List c;
    public final String d;
    public Object e;
    public final int f;
    public final int g;

    public e_2(byte[] rawBytes, String text, List byteSegments, String ecLevel, int sequence, int parity) {
        this.a = rawBytes;
        this.b = text;
        this.c = byteSegments;
        this.d = ecLevel;
        this.f = sequence;
        this.g = parity;
    }
}
