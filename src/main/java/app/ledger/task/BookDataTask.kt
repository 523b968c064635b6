/*
 * Runs one of three lookups for the given book, chosen by action: 0 returns its rules and 1 its
 * people, each as a list of objects, and any other value posts the whole book object to details.
 */
package app.ledger.task

import app.function.Clock
import app.json.mapObjects
import cn.elrotro.tie.presentation.ledger.LedgerActivity
import org.json.JSONArray
import org.json.JSONObject

internal class BookDataTask(
    private val activity: LedgerActivity,
    private val book:      JSONObject,
    private val action: Int
) : Clock {
    override fun execute(): Any? =
        when (action) {
            0 -> (activity.request("books/${book.getString("id")}/rules") as JSONArray).mapObjects()
            1 -> (activity.request("books/${book.getString("id")}/people") as JSONArray).mapObjects()
            else -> {
                activity.callApi(book, "details", "POST") as JSONObject
            }
        }
}
