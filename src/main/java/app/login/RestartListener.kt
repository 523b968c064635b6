package app.login

import app.api.ApiClient
import app.main.ScheduledRunnable
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import org.json.JSONObject

/**
 * Gets one attempt's QR code off the main thread: the stored receipt of the same login while it
 * is valid (a reopened sheet continues it), else a new code from wechat/qrcode (binding mode:
 * wechat/binding/qrcode with the account's token). The code is kept as the receipt and in the
 * panel's preferences, drawn as a bitmap, and handed to the panel as ScheduledRunnable kind 11.
 */
class RestartListener(
    private val panel: WechatQrLoginPanel,
    private val attempt: Int,
    private val forceRefresh: Boolean,
    private val attemptId: String,
    private val loginId: String?,
    private val loginSecret: String?
) : Runnable {
    override fun run() {
        val result = runCatching {
            val store = WechatReceiptStore.INSTANCE
            val binding = panel.openId != null
            val receipt = if (forceRefresh || loginId == null || loginSecret == null) null
                else store.loadReceipt(panel.activity, panel.accountKey) { panel.client.session.getToken() }
            val data = if (receipt != null && receipt.getString("id") == loginId) WechatReceiptStore.toLoginPayload(receipt)
                else ApiClient.unwrap(panel.client.post(
                    JSONObject().put("installation_id", panel.installationId).put("attempt_id", attemptId),
                    if (binding) "wechat/binding/qrcode" else "wechat/qrcode", panel.openId))
            val deadline = System.currentTimeMillis() + data.getLong("expires_in") * 1000
            store.saveReceipt(panel.activity, panel.accountKey, binding, data, deadline, DeferredAction(attempt, 0, panel))
            panel.prefs.edit().putString("login_id", data.getString("login_id")).putString("login_secret", data.getString("login_secret")).apply()
            Pair(JSONObject(data.toString()).put("_deadline", deadline),
                BarcodeEncoder().encodeBitmap(data.getString("qr_url"), BarcodeFormat.QR_CODE, 512, 512))
        }
        panel.handler.post(ScheduledRunnable(panel, attempt, result, 11))
    }
}
