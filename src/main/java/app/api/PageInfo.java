package app.api;

/** The feedback wall's progress counts: posts planned, in progress and completed. */
public final class PageInfo {
    public final int planned;
    public final int inProgress;
    public final int completed;

    public PageInfo(int planned, int inProgress, int completed) {
        this.planned = planned;
        this.inProgress = inProgress;
        this.completed = completed;
    }
}
