/*
 * Runnable for WeChat QR login polling, in two modes. Mode 1 only checks that the panel is still
 * live and on the same attempt, then queues a mode-0 poll on the panel's worker. Mode 0 asks the
 * server for the status of this login id and secret, and signs the session in when a plain login
 * is confirmed. It then posts the result or the failure back to the UI thread. A cancelled panel
 * or a changed attempt number makes either mode do nothing.
 */
package app.login;

import org.json.JSONObject;

import app.account.AuthSession;
import app.bridera.tasks.PendingTask;
import app.api.ApiClient;
import app.collect.TaggedLambda;
import app.picker.PickerUtils;
import app.util.Intrinsics;

public final class LoginStatusPoller implements Runnable {
    public final WechatQrLoginPanel controller;
    /**
     * The panel's attempt value when this poll was created; it is compared with the current one so
     * polls from an older attempt stop.
     */
    public final int generation;
    public final String loginId;
    public final String loginSecret;
    public final int mode;

    public LoginStatusPoller(WechatQrLoginPanel wechatQrLoginPanel, int i, String str, String str2, int i2) {
        this.mode = i2;
        this.controller = wechatQrLoginPanel;
        this.generation = i;
        this.loginId = str;
        this.loginSecret = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                WechatQrLoginPanel wechatQrLoginPanel = this.controller;
                int i = this.generation;
                String str = this.loginId;
                String str2 = this.loginSecret;
                if (!wechatQrLoginPanel.cancelled && i == wechatQrLoginPanel.attempt) {
                    Object obj;
                    try {
                        // If the session token no longer equals the key held by the panel, the
                        // poll fails without a request, and that failure reaches the UI like any
                        // other.
                        if (!Intrinsics.areEqual(wechatQrLoginPanel.client.session.getToken(), wechatQrLoginPanel.accountKey)) {
                            throw new IllegalStateException("登录状态已变化，请重试");
                        }
                        String str3 = wechatQrLoginPanel.openId;
                        JSONObject parse;
                        // Without an openId a plain login status is queried; with one, the binding
                        // endpoint is used and the openId is passed as the request's third
                        // argument.
                        if (str3 == null) {
                            parse = ApiClient.parse(wechatQrLoginPanel.client.request(new JSONObject().put("login_id", str).put("login_secret", str2), "wechat/status", null));
                            obj = parse;
                        } else {
                            parse = ApiClient.parse(wechatQrLoginPanel.client.request(new JSONObject().put("login_id", str).put("login_secret", str2), "wechat/binding/status", str3));
                            obj = parse;
                        }
                        // Only a confirmed plain login signs in. Cancellation and attempt are
                        // checked again because they may have changed while the request was
                        // running.
                        if (wechatQrLoginPanel.openId == null && Intrinsics.areEqual(parse.optString("status"), "confirmed") && !wechatQrLoginPanel.cancelled && i == wechatQrLoginPanel.attempt) {
                            AuthSession authSession = wechatQrLoginPanel.accounts;
                            JSONObject jSONObject = parse.getJSONObject("profile");
                            Intrinsics.checkNotNullExpressionValue("getJSONObject(...)", jSONObject);
                            String accountKey = wechatQrLoginPanel.accountKey;
                            // The response's profile object goes to the session's login together
                            // with the captured key.
                            authSession.login(accountKey, new TaggedLambda(6, jSONObject));
                        }
                    } catch (Throwable th) {
                        // Any failure, including a missing profile, replaces the response as the
                        // value handed to the UI step.
                        obj = PickerUtils.wrapFailure(th);
                    }
                    // Runs after both success and failure, passing the same attempt, login id and
                    // secret along with the result.
                    wechatQrLoginPanel.activity.runOnUiThread(new PendingTask(wechatQrLoginPanel, i, obj, str, str2, 2));
                    return;
                }
                return;
            default:
                WechatQrLoginPanel wechatQrLoginPanel2 = this.controller;
                int i2 = this.generation;
                String str4 = this.loginId;
                String str5 = this.loginSecret;
                if (!wechatQrLoginPanel2.cancelled && i2 == wechatQrLoginPanel2.attempt) {
                    // This mode does no network work itself; it only hands a mode-0 poller to the
                    // worker.
                    wechatQrLoginPanel2.worker.execute(new LoginStatusPoller(wechatQrLoginPanel2, i2, str4, str5, 0));
                    return;
                }
                return;
        }
    }
}
