package app.layout;

/** A window's current stage and since when (uptime ms), watched for timeouts; retried once. */
public final class WindowStage {
    public StageKind kind;
    public long since;
    public boolean retried;

    public final void mark(StageKind kind, long since) {
        this.kind = kind;
        this.since = since;
    }
}
