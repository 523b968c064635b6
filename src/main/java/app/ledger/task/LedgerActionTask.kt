/*
 * Carries out one activity action picked by an integer code. Some codes only change screen state
 * or finish the activity. Others show choice dialogs or make API calls. The rest return helper
 * objects: services, theme tokens, a themed context, or the covers preferences file, which is also
 * what any unlisted code gets.
 */
package app.ledger.task

import android.app.Activity
import android.content.Context
import android.view.ContextThemeWrapper
import app.function.Clock
import app.internal.CompatHelper.Companion.jsonObjectOf
import app.json.mapObjects
import app.theme.ThemeTokens
import cn.elrotro.tie.MainApplication
import cn.elrotro.tie.presentation.ledger.LedgerActivity
import org.json.JSONObject

internal class LedgerActionTask(
    private val activity: LedgerActivity,
    private val action: Int
) : Clock {
    override fun execute(): Any? =
        when (action) {
            // Transfer state and the selection are cleared before entries are reloaded and the
            // view refreshed, all posted to the UI thread.
            0 -> activity.runOnUiThread {
                activity.transferStep = null
                activity.transferResult = null
                activity.selectedIds = emptySet()
                activity.loadEntries()
                activity.refresh()
            }

            1 -> activity.finish()
            2 -> {
                // Differs from codes 1 and 3 only by reporting RESULT_OK before finishing.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }

            3 -> activity.finish()
            4 -> {
                // The list is captured once, so the index picked in the dialog looks up the same
                // list the names came from.
                val books = activity.books
                activity.showChoiceDialog("切换账本", books.map { it.getString("name") }) { activity.openBook(books[it].getString("id")) }
            }

            5 -> {
                val items = mutableListOf("周期记账", "新建账本", "接受邀请", "成员", "AA 结算", "刷新")
                // For an owner of a top-level, non-default book the menu ends up as the six base
                // items with the sub-book entry inserted at index 1, then the cover entry, then
                // the personal-statistics toggle.
                if (activity.book.optBoolean("is_owner")) items.add("账本封面")
                if (activity.book.getBoolean("is_owner") && activity.book.isNull("parent_id")) items.add(1, "新建子账本")
                if (!activity.book.getBoolean("is_default") && activity.book.isNull("parent_id")) items.add(
                    if (activity.book.getBoolean("include_in_personal")) "移出个人统计" else "将我的份额计入个人账本"
                )
                activity.showChoiceDialog(activity.book.getString("name"), items) { activity.handle(items[it]) }
            }

            // While a load runs, the step is skipped and Unit is returned, so the month does not
            // move.
            6 -> if (!activity.loading) {
                activity.month = activity.month.minusMonths(1L)
                activity.reload()
            } else Unit

            7 -> activity.refresh()
            8 -> if (!activity.loading) {
                activity.month = activity.month.plusMonths(1L)
                activity.reload()
            } else Unit

            9 -> activity.reloadBook()
            10 -> activity.openBook(null)
            11 -> {
                val path = activity.booksPath() + "/personal"
                // Sends the inverse of the current include_in_personal flag; the local book object
                // is not changed here.
                activity.callApi(jsonObjectOf("enabled" to !activity.book.getBoolean("include_in_personal")), path, "PUT")
            }

            12 -> (activity.application as MainApplication).services
            13 -> {
                val data = activity.request("${activity.booksPath()}/settlement") as JSONObject
                data.getJSONArray("suggested").mapObjects()
            }

            14 -> ThemeTokens(activity, activity.container().legacyPrefs.snapshot())
            15 -> ContextThemeWrapper(activity, if (activity.palette().isDark) android.R.style.Theme_Material else android.R.style.Theme_Material_Light)
            else -> activity.getSharedPreferences("ledger-covers", Context.MODE_PRIVATE)
        }
}
