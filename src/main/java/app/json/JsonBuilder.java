package app.json;

import B2.d_2;
import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object from pairs: a is the key, b the value; a later pair with the same key wins. */
public final class JsonBuilder {

    public static JSONObject jsonOf(d_2[] pairs) throws JSONException {
        JSONObject json = new JSONObject();
        for (d_2 pair : pairs) {
            json.put((String) pair.a, pair.b);
        }
        return json;
    }
}
