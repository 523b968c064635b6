package app.stream;

/** The video size the phone announces before frames of that size. */
public final class ConfigChunk implements Chunk {
    public final int width;
    public final int height;
    public final boolean flag;

    public ConfigChunk(int width, int height, boolean flag) {
        this.width = width;
        this.height = height;
        this.flag = flag;
    }
}
