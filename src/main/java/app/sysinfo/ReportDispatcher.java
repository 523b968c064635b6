package app.sysinfo;

import android.content.Context;

import app.appkey.AppKeyProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the analytics records. The code names fixed analytics hosts; here the host is a setting,
 * the system property tie.analytics.base, by default the backend stand-in on this machine (which
 * takes the posts and keeps them).
 */
public final class ReportDispatcher {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TieAnalytics");
        thread.setDaemon(true);
        return thread;
    });

    public static String host() {
        return System.getProperty("tie.analytics.base", System.getProperty("tie.api.base", "http://127.0.0.1:8787"));
    }

    /** Posts a JSON body to url; the answer's bytes, or null when the post failed. */
    public static byte[] postAndReadResponse(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() >= 400) return null;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(bytes);
                }
                return bytes.toByteArray();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Posts a record to path on the analytics host, off the caller's thread; a failed post is dropped. */
    public static void send(String path, String body) {
        sender.execute(() -> postAndReadResponse(host() + path, body));
    }

    /**
     * Reports an event of the analytics internals (code: 102 activation answer, 107 tracked event,
     * 203 back in foreground, 305 config result) with the app key, off the caller's thread. Without
     * a context or session (analytics not started) nothing is sent.
     */
    public static void dispatch(Context context, int code, Object session, Object payload) {
        if (context == null || session == null) {
            return;
        }
        try {
            Object data = JSONObject.wrap(payload);
            if (payload instanceof ConfigResult) {
                ConfigResult result = (ConfigResult) payload;
                data = new JSONObject().put("key", result.key).put("configId", result.configId).put("status", result.status);
            }
            send("/unify_logs", new JSONObject().put("appkey", AppKeyProvider.getAppKey(context)).put("code", code)
                    .put("data", data).put("ts", System.currentTimeMillis()).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
