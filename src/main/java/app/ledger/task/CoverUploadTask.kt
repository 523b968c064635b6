/*
 * Saves a ledger book, either as a plain API call when there are no cover bytes, or as a JPEG
 * upload carrying the book's revision and the request's operation id. If the call fails with
 * status code zero, the result stored for that operation id is returned in place of the error.
 */
package app.ledger.task

import app.function.Clock
import app.api.HttpException
import app.util.DateHolder
import cn.elrotro.tie.presentation.ledger.LedgerActivity
import org.json.JSONObject

internal class CoverUploadTask(
    private val cover:     ByteArray?,
    private val activity: LedgerActivity,
    private val bookId: String,
    private val method:   String,
    private val payload:   JSONObject,
    private val meta:      JSONObject,
    private val request:   DateHolder
) : Clock {
    override fun execute() =
        try {
            if (cover == null) {
                activity.callApi(payload, bookId, method) as JSONObject
            } else {
                // The upload is refused when the stored account id no longer matches the
                // activity's login account.
                check(activity.container().prefs.getAccountId() == activity.loginAccount) { "登录账号已切换" }
                activity.container().primaryRunner.upload(
                    "/api/v2/ledger/$bookId",
                    "cover.jpg", cover, "image/jpeg",
                    mapOf("revision" to meta.getLong("revision").toString(), "operation_id" to request.value as String),
                    activity.loginAccount
                ) as JSONObject
            }
        } catch (error: HttpException) {
            // Any real HTTP status is rethrown unchanged; a failed or result-less operation lookup
            // also rethrows the original error.
            if (error.statusCode != 0) throw error
            // No response arrived; the operation may still have finished on the server.
            runCatching {
                (activity.request("operations/${request.value as String}") as JSONObject).optJSONObject("result")
            }.getOrNull() ?: throw error
        }
}
