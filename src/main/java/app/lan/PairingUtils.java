/*
 * Provides JSON helpers for the LAN transfer protocol. writeFrame and readFrame exchange
 * length-prefixed UTF-8 JSON over data streams with the same 4 MiB cap. toJsonObject builds
 * objects from key/value pairs, toJsonObjectList unpacks arrays of objects, and copyJson makes an
 * independent copy. sanitizeFileName turns an incoming name into one usable on disk, and the
 * terminal status set lists the phase strings treated as final.
 */
package app.lan;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Pattern;

import app.core.Pair2;
import app.ranges.IntIterator;
import app.ranges.IntRange;
import app.collect.CollectionUtils;
import app.collect.Lists;
import app.text.Charsets;
import app.text.StringSplitter;
import app.util.Intrinsics;
import app.ranges.RangesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PairingUtils {
    /**
     * Holds the status strings complete, cancelled, rejected and expired; FINAL_PHASES and
     * getTerminalStatuses expose this same Set instance.
     */
    public static final Set terminalStatuses = Lists.createSetIfEmpty(new String[]{"complete", "cancelled", "rejected", "expired"});
    public static final Set FINAL_PHASES = terminalStatuses;

    public static final JSONObject copyJson(JSONObject jsonObject) throws JSONException {
        // Copies by going through text, so the result shares no nested objects with the input.
        return new JSONObject(jsonObject.toString());
    }

    public static final Set getTerminalStatuses() {
        return terminalStatuses;
    }

    public static final JSONObject toJsonObject(Pair2... pairs) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Pair2 pair : pairs) {
            String key = (String) pair.first;
            Object value = pair.second;
            // org.json removes a key that is put with null, so null values become JSONObject.NULL
            // to keep the key; a repeated key keeps the last pair's value.
            if (value == null) {
                value = JSONObject.NULL;
            }
            jsonObject.put(key, value);
        }
        return jsonObject;
    }

    public static final JSONObject readFrame(DataInputStream input) throws IOException, JSONException {
        // A frame is a four-byte big-endian length followed by that many UTF-8 JSON bytes. Lengths
        // from 1 to 4194304 are accepted, and 0, negative or larger lengths raise
        // IllegalArgumentException (invalid transfer response format) before any buffer is
        // allocated.
        int length = input.readInt();
        if (1 <= length && length < 4194305) {
            byte[] frame = new byte[length];
            input.readFully(frame);
            return new JSONObject(new String(frame, Charsets.UTF8));
        }
        throw new IllegalArgumentException("传输响应格式无效");
    }

    public static final ArrayList<JSONObject> toJsonObjectList(JSONArray jsonArray) throws JSONException {
        IntRange range = RangesKt.until(0, jsonArray.length());
        ArrayList<JSONObject> list = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(range));
        IntIterator it = (IntIterator) range.iterator();
        while (it.hasNext) {
            // getJSONObject throws JSONException for any element that is not an object, so one bad
            // element fails the whole list.
            list.add(jsonArray.getJSONObject(it.nextInt()));
        }
        return list;
    }

    public static final String sanitizeFileName(String name) {
        // Control characters and <>:"/\|?* become underscores, so "a/b?c" becomes "a_b_c". The
        // result is then trimmed, stripped of trailing dots and cut to 180 characters, and an
        // empty result becomes "文件" (file).
        Pattern pattern = Pattern.compile("[\\p{Cntrl}<>:\"/\\\\|?*]");
        Intrinsics.checkExpression("compile(...)", pattern);
        String replaced = pattern.matcher(name).replaceAll("_");
        Intrinsics.checkExpression("replaceAll(...)", replaced);
        String trimmed = StringSplitter.take(180, StringSplitter.trimEnd(StringSplitter.trim(replaced).toString(), '.'));
        return trimmed.length() == 0 ? "文件" : trimmed;
    }

    public static final void writeFrame(DataOutputStream output, JSONObject jsonObject) throws IOException {
        String json = jsonObject.toString();
        Intrinsics.checkExpression("toString(...)", json);
        byte[] bytes = json.getBytes(Charsets.UTF8);
        Intrinsics.checkExpression("getBytes(...)", bytes);
        // Applies the same 4194304 limit that readFrame enforces, counted on encoded UTF-8 bytes
        // rather than characters; the message reads file list too large.
        if (bytes.length > 4194304) {
            throw new IllegalArgumentException("文件清单过大");
        }
        output.writeInt(bytes.length);
        output.write(bytes);
        output.flush();
    }
}
