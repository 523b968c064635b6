package app.codec;

import app.account.CheckinCategory;
import app.account.CheckinManager;
import app.sync.NativeSettingsStore;
import app.sync.TimetableRepository;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The check-in manager's companion: text cleaning, the category a stored id stands for, and the
 * active check-in kept in settings. An instance only marks whose companion it is.
 */
public final class CheckinCodec {
    public final int kind;

    public CheckinCodec(int kind) {
        this.kind = kind;
    }

    /** Trimmed text; null reads as "". */
    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    public static String accept(String text) {
        return clean(text);
    }

    /** The category of id, or "other" for an id the catalog doesn't know (old records keep theirs). */
    public static CheckinCategory categoryOf(String id) {
        CheckinCategory category = (CheckinCategory) CheckinManager.categoriesByKey.get(id == null ? "" : id);
        return category != null ? category : (CheckinCategory) CheckinManager.categoriesByKey.get("other");
    }

    /** Parses a stored active check-in; a missing, unreadable or incomplete one reads as null. */
    public static JSONObject callNative(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            JSONObject active = new JSONObject(text);
            return active.has("uuid") && active.has("startedAt") ? active : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The active check-in stored in prefs, or null. */
    public static JSONObject textPrimary(TimetableRepository repository, NativeSettingsStore prefs) {
        return callNative(prefs.get("tie.checkin.active.v1"));
    }
}
