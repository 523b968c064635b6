package app.scan;

import app.decode.DecodedBarcode;

/** zxing-android-embedded BarcodeResult look-alike: the decoded barcode and the frame it came from. */
public final class ScanResult {
    public final DecodedBarcode decoded;
    public final FrameSource source;

    public ScanResult(DecodedBarcode decoded, FrameSource source) {
        this.decoded = decoded;
        this.source = source;
    }
}
