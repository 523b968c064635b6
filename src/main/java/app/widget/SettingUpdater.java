/*
 * Applies a chosen string to the receiving WidgetSettingsScreen's current JSON config and pushes
 * the result back through applyData. Kind 0 rewrites the countdown and anniversary selection keys.
 * Any other kind stores the string under "privacy". Each branch works on a copy rebuilt from the
 * config's text, so the state's existing object is left unmodified until applyData receives the
 * new one.
 */
package app.widget;

import app.function.UnaryCallback;

import kotlin.Unit;

import app.util.Callback;

import app.util.Intrinsics;

import app.text.StringSplitter;

import java.util.List;

import org.json.JSONObject;

public final class SettingUpdater extends Callback implements UnaryCallback {
    public final int kind;

    public SettingUpdater(int mode, Object owner, Class type, String name, String signature, int flags, int arity, int kind) {
        super(mode, owner, type, name, signature, flags, arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            int kind = this.kind;
            // Unit is returned on success, which is what a unary callback with no meaningful
            // result hands back.
            Unit unit = Unit.INSTANCE;
            Object receiver = this.receiver;
            switch (kind) {
                case 0:
                    {
                        String s = (String) value;
                        Intrinsics.checkNotNullParameter("p0", s);
                        WidgetSettingsScreen screen = (WidgetSettingsScreen) receiver;
                        JSONObject current = (JSONObject) screen.state.config;
                        Intrinsics.checkNotNullParameter("config", current);
                        // Round-tripping through toString produces an independent copy, so the key
                        // removals and puts below do not touch screen.state.config.
                        JSONObject object = new JSONObject(current.toString());
                        String countdownKey = "selectedCountdownUuid";
                        // Both selection keys are cleared first so at most one survives. With
                        // "auto" neither survives, which means automatic selection.
                        object.remove("selectedCountdownUuid");
                        object.remove("selectedAnniversaryUuid");
                        if (!s.equals("auto")) {
                            // The value is split on ':' to read the target type and its uuid. For
                            // example, "countdown:abc" splits into ["countdown", "abc"].
                            List list = StringSplitter.split(s, new char[]{':'}, 0, 6);
                            // A value with no colon gives fewer than two parts. In that case
                            // nothing is put, and both keys stay removed, the same as with "auto".
                            if (list.size() > 1) {
                                // Only the exact prefix "countdown" writes selectedCountdownUuid.
                                // Any other prefix writes selectedAnniversaryUuid, so
                                // "anniversary:xyz" stores "xyz" under the anniversary key.
                                object.put(!Intrinsics.areEqual(list.get(0), "countdown") ? "selectedAnniversaryUuid" : countdownKey, list.get(1));
                            }
                        }
                        screen.applyData(object);
                        return unit;
                    }
                default:
                    {
                        String s = (String) value;
                        Intrinsics.checkNotNullParameter("p0", s);
                        WidgetSettingsScreen screen = (WidgetSettingsScreen) receiver;
                        // The copy is taken the same way as in kind 0. Here only "privacy" is
                        // overwritten, and every other key is kept.
                        JSONObject object = new JSONObject(((JSONObject) screen.state.config).toString()).put("privacy", s);
                        Intrinsics.checkNotNullExpressionValue("put(...)", object);
                        screen.applyData(object);
                        return unit;
                    }
            }
        } catch (Throwable error) {
            // Any failure, including JSONException from the copy or put, propagates unchanged to
            // the caller instead of being wrapped.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions (e.g. from the JSON calls) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
