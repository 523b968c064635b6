package app.image;

/** zxing-android-embedded RawImageData look-alike: a frame's bytes and size. */
public final class BitSource {
    public final byte[] data;
    public final int width;
    public final int height;

    public BitSource(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
