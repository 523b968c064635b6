package app.stream;

/** One frame read from the phone's media stream: a {@link ConfigChunk} or a {@link DataChunk}. */
public interface Chunk {
}
