package I1;

import com.google.zxing.common.reedsolomon.GenericGF;

/** zxing GenericGF look-alike: l the QR code field, o the MaxiCode field. */
public final class a_2 {
    public static final GenericGF l = GenericGF.QR_CODE_FIELD_256;
    public static final GenericGF o = GenericGF.MAXICODE_FIELD_64;
}
