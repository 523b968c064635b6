package x0;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/** The QR reader's Reed-Solomon error correction over one Galois field: hands on to zxing's decoder. */
public final class h_2 {
    private final ReedSolomonDecoder decoder;

    public h_2(int kind, GenericGF field) {
        this.decoder = new ReedSolomonDecoder(field);
    }

    /** Corrects {@code received} in place, using {@code twoS} error-correction codewords. */
    public void d(int[] received, int twoS) throws ReedSolomonException {
        decoder.decode(received, twoS);
    }
}
