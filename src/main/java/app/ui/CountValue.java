package app.ui;

/** One int value, the second half of a pair CommonUtils builds. */
public final class CountValue {
    public final int value;

    public CountValue(int value) {
        this.value = value;
    }
}
