package app.state;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * Small shared helpers: list copies, the text shown for a failure, and the stored state of the
 * install-attribution request (status 1 done, -1 failed, 0 pending with the time of the next try).
 */
public final class AttributionStore {
    public static final String PREFS = "tie_attribution";

    public final int kind;

    public AttributionStore(int kind) {
        this.kind = kind;
    }

    public static ArrayList copyOf(Collection items) {
        return new ArrayList(items);
    }

    /** The failure's own message, or a general hint when it has none. */
    public static String messageOf(Throwable error) {
        String message = error.getMessage();
        return message == null || message.trim().isEmpty() ? "操作失败，请稍后重试" : message;
    }

    public static String resolveNext(Throwable error) {
        return messageOf(error);
    }

    public static void handleResult(Context context, JSONObject data, int status) {
        prefs(context).edit().putInt("status", status).putString("data", data == null ? null : data.toString()).remove("retryAt").apply();
    }

    /** Marks the request pending; the next try is due one second from now. */
    public static void scheduleRetry(Context context) {
        prefs(context).edit().putInt("status", 0).putLong("retryAt", System.currentTimeMillis() + 1000L).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, 0);
    }
}
