package X1;

import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;

/** zxing QR Mode look-alike: a the character count bits for versions 1-9, 10-26 and 27-40. */
public enum e_2 {
    TERMINATOR, NUMERIC, ALPHANUMERIC, STRUCTURED_APPEND, BYTE, ECI, KANJI, FNC1_FIRST_POSITION, FNC1_SECOND_POSITION, HANZI;

    public final int[] a = {bits(1), bits(10), bits(27)};

    private int bits(int version) {
        return Mode.valueOf(name()).getCharacterCountBits(Version.getVersionForNumber(version));
    }
}
