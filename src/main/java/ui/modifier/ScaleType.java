package ui.modifier;

/** How an image is fitted into its bounds. */
public enum ScaleType {
    FILL, NONE, CROP, INSIDE, FIT
}
