package app.layout;

/** The answer to a decoder reset request: nothing (one is running), reset, or give up. */
public enum ResetDecision {
    NONE, RESET, FAIL
}
