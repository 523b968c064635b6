package app.remote.frame;

/**
 * Where the remote desktop is drawn in the view: top-left corner, scale and drawn size.
 */
public final class DesktopFit {
    public final float left;
    public final float top;
    public final float scale;
    public final float width;
    public final float height;

    public DesktopFit(float left, float top, float scale, float width, float height) {
        this.left = left;
        this.top = top;
        this.scale = scale;
        this.width = width;
        this.height = height;
    }
}
