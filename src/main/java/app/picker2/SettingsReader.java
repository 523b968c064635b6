/*
 * A Clock that reads values from SyncState, chosen by variant. Variant 0 builds a SyncSession from
 * the snapshot's id, token and vip. Variant 1 returns soundEnabled, defaulting to true. Variant 2
 * returns the raw token, which may be null. Any other variant returns the token with null replaced
 * by "".
 */
package app.picker2;

import app.account.SyncSession;
import app.function.Clock;
import app.sync.SyncState;
import app.util.Intrinsics;

import org.json.JSONObject;

public final class SettingsReader implements Clock {
   public final int variant;
   public final SyncState source;

   public SettingsReader(SyncState source, int variant) {
      this.variant = variant;
      this.source = source;
   }

   @Override
   public final Object get() {
      switch (this.variant) {
         case 0:
            JSONObject snapshot = this.source.snapshot();
            long id = snapshot.optLong("id", 0L);
            String token = snapshot.optString("token", "");
            Intrinsics.checkNotNullExpressionValue("optString(...)", token);
            boolean vip;
            // Any positive vip number counts as true, while a missing vip or 0 gives false.
            if (snapshot.optInt("vip", 0) > 0) {
               vip = true;
            } else {
               vip = false;
            }

            return new SyncSession(id, token, vip);
         case 1:
            return this.source.snapshot().optBoolean("soundEnabled", true);
         case 2:
            return this.source.getToken();
         default:
            String currentToken = this.source.getToken();
            if (currentToken == null) {
               currentToken = "";
            }

            return currentToken;
      }
   }
}
