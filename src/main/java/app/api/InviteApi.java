package app.api;

import app.sync.SyncState;

/** The backend client as the invite and voice code names it. */
public class InviteApi extends ApiClient {
    public InviteApi(String baseUrl, String prefix, SyncState session) {
        super(baseUrl, prefix, session);
    }
}
