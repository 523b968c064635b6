package task;

import app.core.Pair2;
import app.internal.CompatHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** The ledger form's helpers: an amount typed in yuan as cents, and a JSON body from pairs. */
public final class LedgerTask0 {
    public static long parseLong(String amount) {
        return CompatHelper.parseCents(amount);
    }

    /** A later pair with the same key wins. */
    public static JSONObject buildJsonObject(Pair2[] pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (Pair2 pair : pairs) json.put((String) pair.first, pair.second);
        return json;
    }
}
