/*
 * Posts a void or stop request for one JSON entry. The URL is built from baseUrl, a value read
 * from target and the action name; the body carries target's revision, and any failure is rethrown
 * unchanged.
 */
package app.ledger.task;

import org.json.JSONObject;

import api.ApiClient;
import app.function.Clock;
import app.core.Pair2;
import kotlin.Unit;
import task.LedgerTask0;

public final class VoidOrStopAction implements Clock {
    public final ApiClient api;
    public final String baseUrl;
    public final JSONObject target;
    public final boolean stop;

    public VoidOrStopAction(ApiClient apiClient, String str, JSONObject jSONObject, boolean z) {
        this.api = apiClient;
        this.baseUrl = str;
        this.target = jSONObject;
        this.stop = z;
    }

    @Override
    public final Object call() {
        try {
            JSONObject obj = this.target;
            String str = obj.getString("");
            // With stop true the URL ends in "/stop", and otherwise in "/void"; both go out as
            // POST.
            String URL = this.baseUrl + "/" + str + (stop ? "/stop" : "/void");
            Pair2[] pair2Arr = new Pair2[1];
            // getInt throws JSONException, a checked exception, when revision is missing;
            // sneakyThrow passes it on as is.
            pair2Arr[0] = new Pair2("revision", obj.getInt("revision"));
            JSONObject jSONObject = LedgerTask0.buildJsonObject(pair2Arr);
            ApiClient.request(this.api, URL, "POST", jSONObject, null, null, 24);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape call without being declared.
        throw (T) thrown;
    }
}
