package app.companion

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import app.account.CheckinManager
import app.account2.ScheduleAction
import app.auth.AccountStore
import app.citypicker.CityPickerDialog
import app.hash.TaskRunner
import app.main.CatalogTask
import app.main.ValueSaver
import app.sysinfo.SessionManager
import app.theme.ThemeTokens
import app.timetable.ActivityDraft
import adb.BackgroundTask
import cn.elrotro.tie.MainActivity
import org.json.JSONException
import org.json.JSONObject
import java.io.Closeable
import java.util.concurrent.Executor

/**
 * Presenter of the check-in screen: loading, dialogs, the per-account preference cache and submitting.
 */
class CheckinPresenter(
    val activity: Activity, val theme: ThemeTokens, val checkinManager: CheckinManager,
    val session: SessionManager, val dataWorker: Executor, val networkWorker: Executor,
    val tracker: ValueSaver, val catalog: CatalogTask,
    val scheduleAction: ScheduleAction, val altScheduleAction: ScheduleAction, homeZone: String,
    val now: () -> Long, spareScheduleAction: ScheduleAction, val accountSession: SessionManager
) : Closeable {
    var closed = false
    var submitting = false
    var active: JSONObject? = null
    var loading = false
    var cityPicker: CityPickerDialog? = null
    val draft = ActivityDraft(now(), homeZone)
    var items: List<Any?> = emptyList()
    val dialogs = ArrayList<AlertDialog>()
    val handler = Handler(Looper.getMainLooper())
    val activeTask = TaskRunner(5, this)
    val prefs: SharedPreferences
    val view: CheckInView

    init {
        // The cache is keyed by account, so stored data doesn't leak across accounts.
        val store = accountSession.account as AccountStore
        // Signed-in users get a cache keyed by their user id, and sessions without a token share
        // "guest". A user object with no id maps to 0.
        val account = if (store.token().isNullOrEmpty()) "guest" else store.user().optLong("id").toString()
        prefs = (accountSession.activity as MainActivity).getSharedPreferences("tie_partner_v1_$account", Context.MODE_PRIVATE)
        prefs.edit().putString("account", account).apply()
        view = CheckInView(activity, theme, draft, ActionTask(this, 0),
            CheckinStepHandler(this, 2), ActionTask(this, 1),
            ActionTask(this, 3), ActionTask(this, 4), ActionTask(this, 5),
            ActionTask(this, 6), prefs)
        view.setOnPartnerChanged(ActionTask(this, 7))
        networkWorker.execute(BackgroundTask(accountSession, 13, this))
        with(JSONObject()) { put("screen_name", "Checkin"); put("module_name", "checkin") }
            .let { tracker.invoke("screen_view", it) }
        dataWorker.execute(BackgroundTask(this, 15, homeZone))
        load()
    }

    /** Shows a message with a single OK button that runs [onConfirm]. */
    fun showMessage(title: String, message: String, onConfirm: () -> Unit = {}) {
        // Nothing is shown once closed, because close() has already dismissed the tracked dialogs
        // and would never dismiss a later one.
        if (!closed) {
            val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("\u786e\u5b9a", DialogButtonListener(onConfirm, 1)).create()
            dialogs.add(dialog)
            dialog.setOnDismissListener(DialogDismissListener(this, dialog, 1))
            dialog.show()
        }
    }

    /** Asks for confirmation; the positive button labelled [confirmLabel] runs [onConfirm]. */
    fun confirm(title: String, message: String, confirmLabel: String, onConfirm: () -> Unit) {
        if (!closed) {
            val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton(confirmLabel, DialogButtonListener(onConfirm, 0)).create()
            dialogs.add(dialog)
            dialog.setOnDismissListener(DialogDismissListener(this, dialog, 1))
            dialog.show()
        }
    }

    override fun close() {
        // A second call returns here, so the WebView is never destroyed twice.
        if (closed) {
            return
        }
        closed = true
        val view = this.view
        val panel = view.webPanel
        panel.callback = null
        panel.clear(true)
        val webView: WebView? = panel.webView
        if (webView != null) {
            // The WebView is detached before destroy(), so a destroyed WebView never stays in the
            // view tree.
            panel.removeView(webView)
            webView.destroy()
        }
        panel.webView = null
        panel.loaded = false
        panel.state = panel.stateFor(panel.defaults)
        // This stops the repeating active-entry task so it can't run after close.
        handler.removeCallbacks(activeTask)
        cityPicker?.dismiss()
        cityPicker = null
        // This iterates a copy because each dialog's dismiss listener gets this presenter and may
        // change the list while it is being walked.
        for (dialog in dialogs.toList()) {
            dialog.dismiss()
        }
        dialogs.clear()
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Starts loading on [networkWorker] when nothing is loaded or loading yet. */
    fun load() {
        // The loading flag blocks a second request while one is in flight. A non-empty list means
        // nothing is reloaded.
        if (!closed && !loading && items.isEmpty()) {
            loading = true
            val view = this.view
            view.loading = true
            view.loadFailed = false
            view.render()
            networkWorker.execute(LoadTask(this, 0))
        }
    }

    /** Issues the request on [dataWorker] unless one is already running. */
    fun submit(
        action: String, payload: String, onFinished: () -> Unit,
        onSuccess: (Any?) -> Unit, onFailure: (Any?) -> Unit
    ) {
        // A second submit while one is pending is dropped silently, and its callbacks never run.
        if (!closed && !submitting) {
            submitting = true
            view.setSubmitting(true)
            dataWorker.execute(SubmitTask(onFinished, this, onFailure, onSuccess, action, payload, 0))
        }
    }

    /** Keeps [entry] as the active one, shows it and restarts [activeTask] while one is set. */
    @Throws(JSONException::class)
    fun applyActive(entry: JSONObject?) {
        active = entry
        view.setActive(entry)
        // Pending runs are removed first so only one chain of activeTask exists. A null entry
        // leaves it stopped.
        handler.removeCallbacks(activeTask)
        if (entry != null) activeTask.run()
    }
}
