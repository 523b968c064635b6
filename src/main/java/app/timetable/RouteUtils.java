/*
 * Helpers for turning incoming link and intent data into app actions: urlDecode percent-decodes
 * text, isTruthy reads JSON-style values as booleans, and DEEP_LINK_ACTIONS maps action strings
 * and short keywords to internal action names.
 */
package app.timetable;

import kotlin.Result.Failure;
import app.core.Pair2;
import app.collect.MapsKt;
import app.picker.PickerUtils;
import app.text.Charsets;
import app.util.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import org.json.JSONObject;

public abstract class RouteUtils {
    public static final Object DEEP_LINK_ACTIONS;

    // Falls back to the '+'-replaced input when the percent-decoding fails.
    public static String urlDecode(String str) {
        // '+' becomes a space before any escape is read, so "a+b%20c" decodes to "a b c".
        String replaced = str.replace('+', ' ');
        Object fallback = replaced;
        Intrinsics.checkNotNullExpressionValue("replace(...)", fallback);
        Object obj;
        try {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < replaced.length()) {
                if (replaced.charAt(i) != '%') {
                    sb.append(replaced.charAt(i));
                    i++;
                    continue;
                }
                // A run of adjacent %XX escapes is gathered into one byte buffer and decoded
                // together, so a multi-byte UTF-8 character split across several escapes comes out
                // whole.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (i < replaced.length() && replaced.charAt(i) == '%') {
                    // A '%' without two following characters, a pair that is not hex, or bytes
                    // that are not valid UTF-8 all throw; for example, "50%" ends here and the
                    // fallback is returned.
                    if (i + 2 >= replaced.length()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    int start = i + 1;
                    i += 3;
                    String hex = replaced.substring(start, i);
                    Intrinsics.checkNotNullExpressionValue("substring(...)", hex);
                    kotlin.text.CharsKt.checkRadix(16);
                    byteArrayOutputStream.write(Integer.parseInt(hex, 16));
                }
                CharsetDecoder decoder = Charsets.UTF_8.newDecoder();
                CodingErrorAction codingErrorAction = CodingErrorAction.REPORT;
                sb.append(decoder.onMalformedInput(codingErrorAction).onUnmappableCharacter(codingErrorAction).decode(ByteBuffer.wrap(byteArrayOutputStream.toByteArray())));
            }
            obj = sb.toString();
        } catch (Throwable wrapFailure) {
            obj = PickerUtils.wrapFailure(wrapFailure);
        }
        return (String) (!(obj instanceof Failure) ? obj : fallback);
    }

    public static boolean isTruthy(Object obj) {
        // Zero and NaN numbers (including -0.0, which equals 0.0), empty strings, null and
        // JSONObject.NULL are false; any other object, even the string "false" or "0", is true.
        if (obj == null || obj.equals(JSONObject.NULL)) {
            return false;
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        if (obj instanceof Number) {
            Number number = (Number) obj;
            if (number.doubleValue() == 0.0d || Double.isNaN(number.doubleValue())) {
                return false;
            }
        } else if ((obj instanceof String) && ((String) obj).length() <= 0) {
            return false;
        }
        return true;
    }

    static {
        // Several keys map to the same action: for example, "search" and "view_todos" both give
        // "today", and "checkin" gives "start_checkin".
        Pair2[] pairs = {new Pair2("app.action.start_checkin", "start_checkin"), new Pair2("app.action.add_item", "add_item"), new Pair2("app.action.today", "today"), new Pair2("cn.elrotro.tie.viewTodos", "today"), new Pair2("cn.elrotro.tie.addTodo", "add_item"), new Pair2("cn.elrotro.tie.search", "today"), new Pair2("cn.elrotro.tie.ACTION_VIEW_TODOS", "today"), new Pair2("cn.elrotro.tie.ACTION_ADD_TODO", "add_item"), new Pair2("cn.elrotro.tie.ACTION_SEARCH", "today"), new Pair2("view_todos", "today"), new Pair2("add_todo", "add_todo"), new Pair2("add_note", "add_note"), new Pair2("voice", "voice"), new Pair2("checkin", "start_checkin"), new Pair2("search", "today")};
        DEEP_LINK_ACTIONS = MapsKt.toMap(pairs);
    }
}
