package app.layout;

/** How far a window's video has come: waiting for its surface, its stream, then its first frame. */
public enum StageKind {
    SURFACE,
    STREAM,
    TEXTURE
}
