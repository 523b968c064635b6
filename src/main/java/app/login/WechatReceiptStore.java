/*
 * Persists at most one pending QR-login receipt in the private SharedPreferences file
 * "wechat_pending" under the key "receipt". saveReceipt turns a login payload into a record tagged
 * with the SHA-256 hash of the requested phone, a binding flag and an absolute deadline.
 * loadReceipt returns that record only to the same account and only if it passes validation,
 * deleting it otherwise, and toLoginPayload turns a loaded record back into payload form. The
 * instance methods are synchronized on the store, so calls through INSTANCE run one at a time.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONObject;

import kotlin.Result.Failure;
import kotlin.jvm.functions.Function0;
import app.picker.PickerUtils;
import app.text.Charsets;
import app.text.StringSplitter;
import app.util.Intrinsics;

public final class WechatReceiptStore {
    public static int flags;
    public static final WechatReceiptStore INSTANCE = new WechatReceiptStore();

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex digits, each byte formatted with
     * %02x and joined with empty separators; null hashes the same as an empty string.
     */
    public static String hashAccount(String account) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String s = account;
        if (s == null) s = "";
        byte[] bytes = s.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue("getBytes(...)", bytes);
        byte[] hash = digest.digest(bytes);
        Intrinsics.checkNotNullExpressionValue("digest(...)", hash);
        StringBuilder result = new StringBuilder();
        ((Appendable) result).append((CharSequence) "");
        int index = 0;
        for (byte b : hash) {
            if (++index > 1) ((Appendable) result).append((CharSequence) "");
            ((Appendable) result).append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{b}, 1)));
        }
        ((Appendable) result).append((CharSequence) "");
        return result.toString();
    }

    // Converts a stored receipt back into the login payload with the remaining seconds
    public static JSONObject toLoginPayload(JSONObject receipt) {
        try {
            JSONObject payload = new JSONObject().put("login_id", receipt.getString("id"))
                    .put("login_secret", receipt.getString("secret"))
                    .put("qr_url", receipt.getString("url"));
            // Integer division truncates, so a deadline 90,900 ms away gives 90, and a past
            // deadline is reported as 0 rather than as a negative number.
            long remaining = (receipt.getLong("deadline") - System.currentTimeMillis()) / 1000;
            return payload.put("expires_in", remaining < 0L ? 0L : remaining);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public final synchronized void saveReceipt(Context context, String requestedPhone, boolean wechatLoggedIn, JSONObject payload, long expiresAt, DeferredAction isActive) {
        JSONObject obj;
        // The caller's check runs before anything is built or written, so a stale flow throws
        // without touching storage.
        if (!((Boolean) isActive.invoke()).booleanValue())
            throw new IllegalStateException("\u767b\u5f55\u72b6\u6001\u5df2\u53d8\u5316\uff0c\u8bf7\u91cd\u8bd5");
        try {
            obj = new JSONObject().put("owner", hashAccount(requestedPhone)).put("binding", wechatLoggedIn).put("deadline", expiresAt)
                    .put("id", payload.getString("login_id"))
                    .put("secret", payload.getString("login_secret"))
                    .put("url", payload.getString("qr_url"));
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("wechat_pending", 0);
        // The previous value is read first so that a failed commit can put it back, or remove the
        // key when there was none, before the exception is thrown.
        String existing = preferences.getString("receipt", null);
        if (!preferences.edit().putString("receipt", obj.toString()).commit()) {
            SharedPreferences.Editor edit = preferences.edit();
            if (existing == null) {
                edit.remove("receipt");
            } else {
                edit.putString("receipt", existing);
            }
            edit.commit();
            throw new IllegalStateException("\u626b\u7801\u51ed\u636e\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }
    }

    public final synchronized JSONObject loadReceipt(Context context, String account, Function0 currentAccount) {
        // Returns null when the caller's account is no longer the current one, before any storage
        // is read.
        if (!Intrinsics.areEqual(currentAccount.invoke(), account)) return null;
        String raw = context.getApplicationContext().getSharedPreferences("wechat_pending", 0)
                .getString("receipt", null);
        if (raw == null) return null;
        Object parsed;
        try {
            JSONObject stored = new JSONObject(raw);
            // A record fails when its owner hash differs from this account's hash, and a record
            // with binding set also fails for a null or empty account.
            if (!Intrinsics.areEqual(stored.getString("owner"), hashAccount(account))
                    || stored.getBoolean("binding") && (account == null || account.length() == 0)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String id = stored.getString("id");
            Intrinsics.checkNotNullExpressionValue("getString(...)", id);
            if (StringSplitter.isBlank(id)) throw new IllegalArgumentException("Failed requirement.");
            String secret = stored.getString("secret");
            Intrinsics.checkNotNullExpressionValue("getString(...)", secret);
            if (StringSplitter.isBlank(secret)) throw new IllegalArgumentException("Failed requirement.");
            // Only accept QR codes served by the official WeChat endpoint
            URI uri = new URI(stored.getString("url"));
            if (!Intrinsics.areEqual(uri.getScheme(), "https") || !Intrinsics.areEqual(uri.getHost(), "mp.weixin.qq.com")
                    || !Intrinsics.areEqual(uri.getPath(), "/cgi-bin/showqrcode")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            parsed = stored;
        } catch (Throwable th) {
            // Every parse or validation error, including checked exceptions from hashAccount and
            // URI, becomes a failure value and therefore a null receipt.
            parsed = PickerUtils.wrapFailure(th);
        }
        JSONObject receipt = (JSONObject) (!(parsed instanceof Failure) ? parsed : null);
        // An invalid record is deleted only if the account is still current after parsing; a
        // failed delete commit throws.
        if (receipt == null && Intrinsics.areEqual(currentAccount.invoke(), account)) {
            if (!context.getApplicationContext().getSharedPreferences("wechat_pending", 0)
                    .edit().remove("receipt").commit()) throw new IllegalStateException("Check failed.");
        }
        return receipt;
    }

    public final synchronized void clearReceipt(Context context, String account) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("wechat_pending", 0);
        String raw = preferences.getString("receipt", null);
        if (raw == null) return;
        Object stored = null;
        Object storedId;
        try {
            storedId = new JSONObject(raw).getString("id");
        } catch (Throwable th) {
            storedId = PickerUtils.wrapFailure(th);
        }
        // A record whose JSON or id cannot be read leaves stored null; the receipt is removed only
        // when stored equals the second argument.
        if (!(storedId instanceof Failure)) stored = storedId;
        if (Intrinsics.areEqual(stored, account)) {
            if (!context.getApplicationContext().getSharedPreferences("wechat_pending", 0)
                    .edit().remove("receipt").commit()) throw new IllegalStateException("Check failed.");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
