/*
 * A delayed check posted by ServicePanel that reports a timeout through showError unless the panel
 * has moved on.
 */
package app.feedback;

public final class TimeoutTask implements Runnable {
    public final int kind;
    public final ServicePanel view;
    public final int token;

    public TimeoutTask(ServicePanel view, int token, int i) {
        this.kind = i;
        this.view = view;
        this.token = token;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kind 0 is the 8-second connect limit tied to attempt: it fires only if that attempt
            // is still current and pageReady is still false.
            case 0:
                ServicePanel servicePanel = this.view;
                if (servicePanel.closed || this.token != servicePanel.attempt || servicePanel.pageReady) {
                    return;
                }
                servicePanel.showError("\u8fde\u63a5\u5ba2\u670d\u9875\u9762\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                return;
            // Any other kind is the 15-second load limit tied to loadToken, and it fires only
            // while the current load is loading with pageReady set.
            default:
                ServicePanel servicePanel2 = this.view;
                if (servicePanel2.closed || this.token != servicePanel2.loadToken || !servicePanel2.loading || !servicePanel2.pageReady) {
                    return;
                }
                servicePanel2.showError("\u5ba2\u670d\u9875\u9762\u52a0\u8f7d\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
                return;
        }
    }
}
