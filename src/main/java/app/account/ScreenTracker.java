/*
 * Gates analytics behind user consent and a stored on/off setting, then forwards cleaned-up events
 * to the settings store. initialize must run first: enabled starts false, and trackEvent silently
 * drops events until initialize has found consent accepted and the stored flag set to true.
 * trackEvent trims the event name, keeps only properties with non-empty keys and number, string or
 * boolean values, and tags each event with the platform. trackScreen turns a route into a
 * screen_view event, looking up its module in SCREEN_MODULES and falling back to "other".
 */
package app.account;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.sync.NativeSettingsStore;
import org.json.JSONObject;

public final class ScreenTracker {

    /** Maps screen routes to the module name reported with each screen view. */
    public static final Object SCREEN_MODULES;

    /**
     * Read through a ConsentStore to decide whether analytics may start at all.
     */
    public final NativeSettingsStore consentState;

    /**
     * Supplies the stored analytics flag and receives every logged event.
     */
    public final NativeSettingsStore settingsStore;

    /**
     * Set only by initialize; while it is false, trackEvent logs nothing.
     */
    public boolean enabled;

    public String currentScreen;

    /** The signed-in user's id as analytics last reported it (DeferredAction 6 keeps it). */
    public String userId;

    public static final Object LOCK = new Object();

    static {
        // Several routes share one module: Login, Register and UserCenter all report "account",
        // and four Feedback routes report "feedback". FeedbackContact reports "support" instead.
        B2.d_2 pair = new B2.d_2("Home", "home");
        B2.d_2 pair2 = new B2.d_2("Login", "account");
        B2.d_2 pair3 = new B2.d_2("Register", "account");
        B2.d_2 pair4 = new B2.d_2("UserCenter", "account");
        B2.d_2 pair5 = new B2.d_2("VoiceCapture", "voice_capture");
        B2.d_2 pair6 = new B2.d_2("KnotForm", "knot_editor");
        B2.d_2 pair7 = new B2.d_2("Checkin", "checkin");
        B2.d_2 pair8 = new B2.d_2("TodoList", "todo");
        B2.d_2 pair9 = new B2.d_2("NoteList", "note");
        B2.d_2 pair10 = new B2.d_2("AnniversaryList", "anniversary");
        B2.d_2 pair11 = new B2.d_2("CountdownList", "countdown");
        B2.d_2 pair12 = new B2.d_2("Settings", "settings");
        B2.d_2 pair13 = new B2.d_2("VipPage", "membership");
        B2.d_2 pair14 = new B2.d_2("InviteCenter", "invite");
        B2.d_2 pair15 = new B2.d_2("MemoryAtlas", "memory_atlas");
        B2.d_2 pair16 = new B2.d_2("FeedbackWall", "feedback");
        B2.d_2 pair17 = new B2.d_2("FeedbackContact", "support");
        B2.d_2 pair18 = new B2.d_2("FeedbackMine", "feedback");
        B2.d_2 pair19 = new B2.d_2("FeedbackCreate", "feedback");
        B2.d_2 pair20 = new B2.d_2("FeedbackDetail", "feedback");
        B2.d_2 pair21 = new B2.d_2("WidgetSettings", "widget");
        SCREEN_MODULES = C2.z_2.j0(new B2.d_2[]{pair, pair2, pair3, pair4, pair5, pair6, pair7, pair8, pair9, pair10, pair11, pair12, pair13, pair14, pair15, pair16, pair17, pair18, pair19, pair20, pair21, new B2.d_2("LegalDocument", "legal")});
    }

    public ScreenTracker(NativeSettingsStore consentState, NativeSettingsStore settingsStore) {
        this.consentState = consentState;
        this.settingsStore = settingsStore;
    }

    /**
     * Turns tracking on only when consent has been accepted and the stored analytics flag is true.
     */
    public final synchronized void initialize() {
        Object enabledResult;
        // Once enabled, later calls return at once. While disabled, each call checks again, so
        // consent given later can still switch tracking on.
        if (this.enabled) {
            return;
        }
        if (!new ConsentStore(this.consentState).isAccepted()) {
            return;
        }
        try {
            enabledResult = this.settingsStore.isAnalyticsEnabled();
        } catch (Throwable th) {
            enabledResult = a.a_2.n(th);
        }
        // A failed read leaves a kotlin.Result.Failure here, which counts as disabled instead of reaching the
        // Boolean cast.
        if (enabledResult instanceof kotlin.Result.Failure) {
            enabledResult = Boolean.FALSE;
        }
        this.enabled = ((Boolean) enabledResult).booleanValue();
    }

    /**
     * Cleans up an event and logs it, but only when tracking is enabled and the trimmed name is
     * non-empty.
     */
    public final synchronized void trackEvent(JSONObject properties, String event) {
        try {
            P2.i_2.f("event", event);
            P2.i_2.f("properties", properties);
            int length = event.length() - 1;
            boolean trimmingEnd = false;
            int start = 0;
            // Trim whitespace and byte order marks from both ends of the event name
            while (start <= length) {
                char charAt = event.charAt(!trimmingEnd ? start : length);
                boolean isBlank = kotlin.text.CharsKt.isWhitespace(charAt) || charAt == '\ufeff';
                if (trimmingEnd) {
                    if (!isBlank) {
                        break;
                    } else {
                        length--;
                    }
                } else if (isBlank) {
                    start++;
                } else {
                    trimmingEnd = true;
                }
            }
            String eventName = X2.j_2.o0(128, event.subSequence(start, length + 1).toString());
            if (this.enabled && eventName.length() != 0) {
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                Iterator<String> keys = properties.keys();
                P2.i_2.e("keys(...)", keys);
                while (keys.hasNext()) {
                    String next = keys.next();
                    P2.i_2.c(next);
                    // Empty keys and JSON null values are skipped.
                    if (next.length() > 0 && !properties.isNull(next)) {
                        Object obj = properties.get(next);
                        if (obj instanceof Number) {
                            // Every number is widened to Double, so 3 is logged as 3.0.
                            linkedHashMap.put(X2.j_2.o0(128, next), Double.valueOf(((Number) obj).doubleValue()));
                        } else if (obj instanceof String ? true : obj instanceof Boolean) {
                            linkedHashMap.put(X2.j_2.o0(128, next), X2.j_2.o0(256, obj.toString()));
                        }
                    }
                }
                // Put last, so it replaces any earlier entry stored under the key "platform".
                linkedHashMap.put("platform", "android");
                this.settingsStore.logEvent(eventName, linkedHashMap);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Logs a screen_view event with the route and its module.
     */
    public final void trackScreen(String route) {
        try {
            P2.i_2.f("route", route);
            // For example, "Settings" maps to "settings", while a route missing from the table,
            // such as "Foo", maps to "other".
            String moduleName = (String) ((Map) SCREEN_MODULES).get(route);
            if (moduleName == null) {
                moduleName = "other";
            }
            trackEvent(new JSONObject().put("screen_name", route).put("module_name", moduleName), "screen_view");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /** The callers' other names for {@link #trackScreen} and {@link #trackEvent}. */
    public final void record(String route) {
        trackScreen(route);
    }

    public final void refresh(String route) {
        trackScreen(route);
    }

    public final void remove(String route) {
        trackScreen(route);
    }

    /**
     * Takes properties first and the event name second, the same order as trackEvent.
     */
    public final void updateIfToken(JSONObject properties, String event) {
        trackEvent(properties, event);
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
