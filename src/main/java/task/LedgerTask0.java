package task;

import app.core.Pair2;
import app.internal.CompatHelper;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The ledger form's helpers: an amount typed in yuan as cents, and a JSON body from pairs. */
public final class LedgerTask0 {
    public static long parseLong(String amount) {
        return CompatHelper.parseCents(amount);
    }

    /** A later pair with the same key wins. */
    public static JSONObject buildJsonObject(Pair2[] pairs) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Pair2 pair : pairs) values.put((String) pair.first, pair.second);
        return new JSONObject(values);
    }
}
