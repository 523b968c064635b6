package app.api;

import app.sync.SyncState;

/** The backend client as the membership and feedback code names it. */
public class ApiClient2 extends ApiClient {
    public ApiClient2(String baseUrl, String prefix, SyncState session) {
        super(baseUrl, prefix, session);
    }
}
