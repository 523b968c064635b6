package api;

import app.function.Clock;
import app.ledger.task.LedgerActionHandler;
import cn.elrotro.tie.presentation.ledger.LedgerActivity;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * The ledger screen's call: a ledger request (path under /api/v2/ledger/) made off the main thread,
 * its answer then handed to onDone, or, when onDone is left out, the ledger reloaded. A failure is
 * shown as a toast. The mask tells which trailing arguments were left out (bit 3 onError, bit 4
 * onDone); a left-out or null one takes the default.
 */
public final class ApiClient {
    public final LedgerActivity activity;

    public ApiClient(LedgerActivity activity) {
        this.activity = activity;
    }

    public static void request(ApiClient api, String path, String method, JSONObject body, Function1 onError, Function1 onDone, int mask) {
        LedgerActivity activity = api.activity;
        activity.submit(new Clock() {
            @Override
            public Object invoke() {
                return activity.callApi(body, path, method);
            }
        }, (mask & 16) == 0 && onDone != null ? onDone : new LedgerActionHandler(activity, 2),
                (mask & 8) == 0 && onError != null ? onError : new LedgerActionHandler(activity, 8), true);
    }

    public static void send(ApiClient api, String path, String method, JSONObject body, Function1 onError, Function1 onDone, int mask) {
        request(api, path, method, body, onError, onDone, mask);
    }
}
