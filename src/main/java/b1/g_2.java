package b1;

import org.json.JSONObject;

/** Answer of the attribution request: c with the status and data it returned, d when it failed. */
public interface g_2 {
    void c(int status, JSONObject data);

    void d(Throwable error);
}
