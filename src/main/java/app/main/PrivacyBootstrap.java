/*
 * Immutable value that holds a consent store, an accepted flag, a settings JSON object and a
 * token, with field-by-field equals, hashCode and toString.
 */
package app.main;

import app.account.ConsentStore;
import app.hash.CommonUtils;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class PrivacyBootstrap {
    public final ConsentStore consent;
    public final boolean accepted;
    public final JSONObject settings;
    public final String token;

    public PrivacyBootstrap(ConsentStore consent, boolean accepted, JSONObject settings, String token) {
        this.consent = consent;
        this.accepted = accepted;
        this.settings = settings;
        this.token = token;
    }

    /**
     * Two instances are equal only when all four fields match. The object fields are compared with
     * Intrinsics.areEqual, which accepts nulls on either side, and accepted is compared by value.
     * JSONObject keeps Object's equals, so settings match only when both refer to the same
     * instance.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrivacyBootstrap)) {
            return false;
        }
        PrivacyBootstrap that = (PrivacyBootstrap)other;
        if (!Intrinsics.areEqual(this.consent, that.consent)) {
            return false;
        }
        if (this.accepted != that.accepted) {
            return false;
        }
        if (!Intrinsics.areEqual(this.settings, that.settings)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.token, that.token)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the usual 31-multiplier chain. With r the value hashWith returns for consent's hash
     * times 31 and the flag, s the settings hash and t the token hash, the result is (s + r) * 31
     * + t. int overflow simply wraps.
     */
    public final int hashCode() {
        // folds the accepted flag into the running hash
        int result = CommonUtils.hashWith(this.consent.hashCode() * 31, 31, this.accepted);
        return (this.settings.hashCode() + result) * 31 + this.token.hashCode();
    }

    public final String toString() {
        return "PrivacyBootstrap(consent=" + this.consent + ", accepted=" + this.accepted + ", settings=" + this.settings + ", token=" + this.token + ")";
    }
}
