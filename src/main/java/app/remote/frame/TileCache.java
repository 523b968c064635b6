package app.remote.frame;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Hands decoded framebuffer blocks from the network thread to the view. pendingTiles holds the
 * newest copy of each changed 256×256 block, keyed by block index; tiles holds tiles the view has
 * given back, for reuse. All fields are guarded by lock.
 */
public final class TileCache {
    public final Object lock = new Object();
    public boolean closed;
    public final ArrayDeque<PixelTile> tiles = new ArrayDeque<>();
    public HashMap<Integer, PixelTile> pendingTiles = new HashMap<>();
    public int width;
    public int height;
    public long readyNs;

    /**
     * Copies each block marked in dirty (index row × blocks per row + column) and returns how many
     * were copied. A block still waiting is overwritten in place.
     */
    public int copyDirtyTiles(int[] pixels, int width, int height, BitSet dirty) {
        int columns = (width + 255) / 256;
        int copied = 0;
        synchronized (lock) {
            if (closed) {
                return 0;
            }
            for (int block = dirty.nextSetBit(0); block >= 0; block = dirty.nextSetBit(block + 1)) {
                PixelTile tile = pendingTiles.get(block);
                if (tile == null) {
                    tile = tiles.isEmpty() ? new PixelTile() : tiles.pop();
                    pendingTiles.put(block, tile);
                }
                tile.x = block % columns * 256;
                tile.y = block / columns * 256;
                tile.width = Math.min(256, width - tile.x);
                tile.height = Math.min(256, height - tile.y);
                for (int row = 0; row < tile.height; row++) {
                    System.arraycopy(pixels, (tile.y + row) * width + tile.x, tile.pixels, row * 256, tile.width);
                }
                copied++;
            }
            this.width = width;
            this.height = height;
            readyNs = System.nanoTime();
        }
        return copied;
    }

    public void recycleBatch(FrameBatch batch) {
        synchronized (lock) {
            if (!closed) {
                tiles.addAll(batch.tiles);
            }
        }
    }
}
