package app.ui;

/** Two limits kept together, as CommonUtils.createLimitedPair pairs them with a total. */
public final class LimitSpec {
    public final int first;
    public final int second;

    public LimitSpec(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
