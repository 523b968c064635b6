package androidx.webkit;

/**
 * Stands in for androidx.webkit.WebMessageCompat (androidx.webkit is not served here): a message
 * posted between a page and the app. Only string messages (type 0) are made here.
 */
public class WebMessageCompat {
    public static final int TYPE_STRING = 0;
    private final String data;

    public WebMessageCompat(String data) {
        this.data = data;
    }

    public int getType() {
        return TYPE_STRING;
    }

    public String getData() {
        return data;
    }
}
