package app.remote.frame;

import java.util.List;

/**
 * The tiles taken from the cache in one pass, with the framebuffer size and when they were ready.
 */
public final class FrameBatch {
    public final int width;
    public final int height;
    public final List tiles;
    public final long readyNs;

    public FrameBatch(int width, int height, List tiles, long readyNs) {
        this.width = width;
        this.height = height;
        this.tiles = tiles;
        this.readyNs = readyNs;
    }
}
