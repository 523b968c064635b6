package app.bridera;

/** Where a dock entry's app window is: none, on the stage, or minimized. */
public enum WindowState {
    CLOSED, VISIBLE, MINIMIZED
}
