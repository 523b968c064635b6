package app.overlay;

/** How the car shows the phone: apps in windows on virtual displays, or a Lite mirror of its screen. */
public enum DisplayMode {
    MULTI_WINDOW,
    LITE
}
