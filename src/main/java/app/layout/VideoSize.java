package app.layout;

/** Size and density of a window's virtual display on the phone. */
public final class VideoSize {
    public final int width;
    public final int height;
    public final int dpi;

    public VideoSize(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }
}
