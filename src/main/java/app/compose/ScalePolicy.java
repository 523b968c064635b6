package app.compose;

/** Where a scaled image sits in its bounds. */
public enum ScalePolicy {
    DEFAULT
}
