package X1;

/** zxing QRCodeDecoderMetaData look-alike: marks a symbol that was read mirrored. */
public final class f_2 {
}
