package app.api;

/** The server's answer to a support vote: the post's support count and whether this user supports it. */
public final class VoteResult {
    public final int supportCount;
    public final boolean supported;

    public VoteResult(int supportCount, boolean supported) {
        this.supportCount = supportCount;
        this.supported = supported;
    }
}
