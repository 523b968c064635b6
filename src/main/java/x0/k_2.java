package x0;

/** androidx.webkit WebViewFeatureInternal (obfuscated name): registers the features the app checks. */
public final class k_2 {
    public static final c_2 a = new c_2("WEB_MESSAGE_LISTENER");
    public static final c_2 b = new c_2("DOCUMENT_START_SCRIPT");
}
