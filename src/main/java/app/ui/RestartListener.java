package app.ui;

/** One int value, the second half of a pair CommonUtils builds. */
public final class RestartListener {
    public final int value;

    public RestartListener(int value) {
        this.value = value;
    }
}
