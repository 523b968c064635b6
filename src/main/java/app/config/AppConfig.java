package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * One small holder serving several screens, each reading it under its own names.
 * <ul>
 * <li>(first, second): a value supplier (read as valueSupplier, urlProvider, source, versionSource,
 * versionProvider, prefs) and what goes with it (read as subscribe, urlObserver, callback, or the
 * list loader of {@link #loadList}); GaloisField keeps its polynomials (field, coefficients) here.</li>
 * <li>(Context): the remote-desktop credentials, a JSON {"user", "password"} per endpoint id.</li>
 * <li>(kind, flag): a notification's big-text style, with the text set later.</li>
 * </ul>
 */
public final class AppConfig {
    public final Object valueSupplier;
    public final Object urlProvider;
    public final Object source;
    public final Object versionSource;
    public final Object versionProvider;
    public final Object prefs;
    public final Object subscribe;
    public final Object urlObserver;
    public final Object callback;
    public Object node;
    public Object text;

    public AppConfig(Object first, Object second) {
        valueSupplier = urlProvider = source = versionSource = versionProvider = prefs = first;
        subscribe = urlObserver = callback = second;
    }

    public AppConfig(Context context) {
        this(context.getSharedPreferences("tie-remote-credentials", 0), null);
    }

    public AppConfig(int kind, boolean flag) {
        this((Object) kind, (Object) flag);
    }

    public final void saveCredentials(String endpointId, String user, String password) {
        try {
            String json = new JSONObject().put("user", user).put("password", password).toString();
            ((SharedPreferences) prefs).edit().putString(endpointId, json).apply();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The items of the given kind, from the loader given as the second value. */
    public final ArrayList loadList(String kind) {
        return (ArrayList) ((Function1) callback).invoke(kind);
    }

    /** Script handing the session value to a trusted page. */
    public static String buildScript(String session) {
        return "window.TieSession=" + JSONObject.quote(session) + ";";
    }

    /** Script run at document start on the service page, telling it the page address. */
    public static String buildPageScript(String url) {
        return "window.TiePage=" + JSONObject.quote(url) + ";";
    }

    /** The app version as a JavaScript string literal. */
    public static String appVersion(String version) {
        return JSONObject.quote(version);
    }
}
