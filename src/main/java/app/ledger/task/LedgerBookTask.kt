/*
 * Loads and changes ledger books through an action code. Code 0 builds a Snapshot for one book:
 * the book list, the month's details, members, summary, a daily expense trend of up to seven days
 * and the cover. Codes 3, 4, 5 and any unlisted code call invite or access endpoints, using token
 * as payload or path prefix. Codes 2 and 6 run codes 4 and 7 through fetchThenRun and then reload
 * or reopen books.
 */
package app.ledger.task

import android.graphics.BitmapFactory
import app.function.Clock
import app.internal.CompatHelper.Companion.jsonObjectOf
import app.json.mapObjects
import app.net.RetryPolicy
import cn.elrotro.tie.presentation.ledger.LedgerActivity
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.YearMonth
import kotlin.math.max

internal class LedgerBookTask(
    private val activity: LedgerActivity,
    private val token: String,
    private val action: Int
) : Clock {
    override fun execute(): Any? =
        when (action) {
            0 -> {
                val books = (activity.request("books") as JSONArray).mapObjects()
                // Falls back to the first book when token matches no id; an empty list makes
                // first() throw.
                val book = books.firstOrNull { it.getString("id") == token } ?: books.first()
                val id = book.getString("id")
                val detail = activity.callApi(activity.monthQuery(id), "details", "POST") as JSONObject
                val members = (activity.request("books/$id/people") as JSONArray).mapObjects()
                val summary = activity.callApi(activity.monthQuery(id), "summary", "POST") as JSONObject
                val today = LocalDate.now()
                // Today for the current month, day 7 for a future month, else the month's last
                // day. Viewing March from a later month gives March 31, so the trend covers days
                // 25 to 31.
                val endDay = if (YearMonth.from(today) == activity.month) today else {
                    if (activity.month > YearMonth.from(today))
                        activity.month.atDay(7) else activity.month.atEndOfMonth()
                }
                val entries = detail.getJSONArray("entries").mapObjects()
                // With no entries, "9999" sorts after any ISO date, so every trend day falls in
                // the queried range.
                val loadedEnd = entries.lastOrNull()?.getString("day") ?: "9999"
                val hasMore = detail.getBoolean("has_more")
                // After one failed daily summary request, the remaining such days stay empty.
                var summaryFailed = false
                // The start is clamped to day 1, so an endDay on the 3rd yields only days 1 to 3.
                val recentTrend = (max(1, endDay.dayOfMonth - 6)..endDay.dayOfMonth).map { day ->
                    val date = activity.month.atDay(day)
                    val value = date.toString()
                    // When the details are paged (has_more), days up to loadedEnd are asked from
                    // the summary endpoint one at a time. Other days sum counted_amount over the
                    // loaded expense entries.
                    DailyExpense(date, if (hasMore && value <= loadedEnd) {
                        if (summaryFailed) null else try {
                            (activity.callApi(
                                jsonObjectOf("book_id" to id, "start" to value, "end" to value, "kind" to "expense"),
                                "summary",
                                "POST"
                            ) as JSONObject).getLong("expense")
                        } catch (e: Exception) {
                            summaryFailed = true
                            null
                        }
                    } else entries.filter { it.getString("day") == value && it.getString("kind") == "expense" }.sumOf { it.getLong("counted_amount") })
                }
                val revision = book.optLong("cover_revision")
                val bookId = book.getString("id")
                // The current cover is reused only when the activity already shows this book at
                // the same cover revision. Otherwise modes other than photo carry no bitmap, and
                // photo mode downloads the image and throws if it cannot be decoded.
                val cover = activity.cover.takeIf { activity.book.optString("id") == bookId && it.revision == revision } ?: run {
                    val mode = book.optString("cover_mode", "cloud")
                    if (mode != "photo") Cover(mode, revision, null) else {
                        check(activity.container().prefs.getAccountId() == activity.loginAccount) { "登录账号已切换" }
                        val bytes = activity.container().primaryRunner.send(
                            book.getString("cover_url"), "GET", null, "image/jpeg", activity.loginAccount, RetryPolicy(15000, 2), true
                        ) as ByteArray
                        Cover(mode, revision, BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IllegalArgumentException("无法读取封面"))
                    }
                }
                // The lists are copied into new ArrayLists for the Snapshot.
                Snapshot(ArrayList(books), book, ArrayList(members), summary, detail, ArrayList(recentTrend), cover)
            }

            1 -> {
                activity.loadBook(token)
            }

            // Runs the access PUT for token, then reloads the book.
            2 -> activity.fetchThenRun(LedgerBookTask(activity, token, 4)) { activity.reloadBook() }

            3 -> {
                activity.callApi(
                    jsonObjectOf("token" to token),
                    "invite/preview",
                    "POST"
                ) as JSONObject
            }

            4 -> activity.request("$token/access", "PUT")
            5 -> activity.request("$token/invite", "POST") as JSONObject

            // Runs the access DELETE for token, then opens a book with no id.
            6 -> activity.fetchThenRun(LedgerBookTask(activity, token, 7)) { activity.openBook(null) }
            else -> {
                activity.request("$token/access", "DELETE")
            }
        }
}
