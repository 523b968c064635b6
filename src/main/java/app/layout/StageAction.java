package app.layout;

/** What the stage watchdog does with a window stuck in a stage: wait, reset its video once, or fail it. */
public enum StageAction {
    WAIT, RESET_VIDEO, FAIL
}
