package app.features;

import x0.c_2;
import x0.k_2;

/** androidx.webkit WebViewFeature. */
public final class WebFeatures {
    /** Whether the framework or the WebView APK offers the feature; an unknown name throws. */
    public static boolean isFeatureSupported(String feature) {
        // Reading one registered feature registers them all.
        c_2 registered = k_2.a;
        boolean known = false;
        for (c_2 candidate : c_2.c) {
            if (!candidate.a.equals(feature)) continue;
            known = true;
            if (candidate.a() || candidate.b()) return true;
        }
        if (!known) throw new RuntimeException("Unknown feature " + feature);
        return false;
    }
}
