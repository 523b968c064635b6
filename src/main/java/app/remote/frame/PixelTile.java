package app.remote.frame;

/**
 * A copy of one 256×256 block of the framebuffer; pixels has a row stride of 256.
 */
public final class PixelTile {
    public int x;
    public int y;
    public int width;
    public int height;
    public final int[] pixels = new int[256 * 256];
}
