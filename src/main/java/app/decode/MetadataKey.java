package app.decode;

/** zxing ResultMetadataType look-alike: the metadata a scan result hands back. */
public enum MetadataKey {
    ORIENTATION, BYTE_SEGMENTS, ERROR_CORRECTION_LEVEL, UPC_EAN_EXTENSION
}
