/*
 * Refreshes the companion catalog, then prefetches the asset of the actor the current account
 * would see. It stops early when CompanionCatalog has no context or tracker, or when the account
 * has the companion disabled.
 */
package app.companion;

import android.content.Context;
import android.content.SharedPreferences;

import app.audio.ValueFactory;
import app.sync.SyncState;

public final class CompanionRestoreTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        CompanionCatalog companionCatalog = CompanionCatalog.INSTANCE;
        companionCatalog.refresh(new ValueFactory(10));
        Context context = CompanionCatalog.context;
        if (context == null) {
            return;
        }
        SyncState tracker = CompanionCatalog.tracker;
        if (tracker == null) {
            return;
        }
        String token = tracker.getToken();
        // Preferences are kept per account: a non-empty token selects the snapshot's id (for
        // example, id 42 reads tie_partner_v1_42); otherwise the guest file is used.
        SharedPreferences prefs = context.getSharedPreferences("tie_partner_v1_"
                + (token != null && token.length() != 0 ? String.valueOf(tracker.snapshot().optLong("id")) : "guest"), 0);
        if (!prefs.getBoolean("enabled", true)) {
            return;
        }
        String string = prefs.getString("category", "focus");
        if (string == null) {
            string = "focus";
        }
        String string2 = prefs.getString("presentation", "any");
        if (string2 == null) {
            string2 = "any";
        }
        // Uses the same lookup as the check-in view: the catalog first, then CategoryRoles.
        String str = CompanionCatalog.actorFor(string, string2);
        if (str == null) {
            str = CategoryRoles.actorNameFor(string, string2);
        }
        companionCatalog.prefetch(CompanionCatalog.asset(str), str);
    }
}
