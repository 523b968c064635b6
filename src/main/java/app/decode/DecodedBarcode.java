package app.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Map;

/** zxing Result look-alike: a barcode's text, format, raw bytes and metadata. */
public final class DecodedBarcode {
    public final String text;
    public final BarcodeFormat format;
    public final byte[] rawBytes;
    public final Map<MetadataKey, Object> metadata;

    public DecodedBarcode(String text, BarcodeFormat format, byte[] rawBytes, Map<MetadataKey, Object> metadata) {
        this.text = text;
        this.format = format;
        this.rawBytes = rawBytes;
        this.metadata = metadata;
    }
}
