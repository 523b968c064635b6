package app.stream;

/** One encoded packet: its timestamp, whether it is codec config (shown as nothing), key frame flag, bytes. */
public final class DataChunk implements Chunk {
    public final long timestampUs;
    public final boolean silent;
    public final boolean keyFrame;
    public final byte[] data;

    public DataChunk(long timestampUs, boolean silent, boolean keyFrame, byte[] data) {
        this.timestampUs = timestampUs;
        this.silent = silent;
        this.keyFrame = keyFrame;
        this.data = data;
    }
}
