package app.webview.boundary;

/** androidx.webkit WebMessageListenerAdapter: the app's message listener as the boundary calls it. */
public final class InsetsCallback {
    public final int kind;
    public final Object listener;

    public InsetsCallback(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }
}
