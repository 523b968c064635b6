package x0;

import app.webview.boundary.WebViewProviderHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** androidx.webkit ApiFeature (obfuscated name): a WebView feature named a, kept in the registry c. */
public final class c_2 {
    public static final Set<c_2> c = new HashSet<>();
    public final String a;

    public c_2(String name) {
        this.a = name;
        c.add(this);
    }

    /** Supported by the framework: the features the app checks exist only in the support library. */
    public boolean a() {
        return false;
    }

    /** Supported by the WebView APK's support library. */
    public boolean b() {
        return Arrays.asList(WebViewProviderHolder.provider.getSupportedFeatures()).contains(a);
    }
}
