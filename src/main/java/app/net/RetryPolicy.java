package app.net;

/** How a raw download is tried: each attempt's timeout, and how many times it is tried again when no answer arrives. */
public final class RetryPolicy {
    public final int timeoutMillis;
    public final int retries;

    public RetryPolicy(int timeoutMillis, int retries) {
        this.timeoutMillis = timeoutMillis;
        this.retries = retries;
    }
}
