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
import app.citypicker.CityPickerDialog
import app.function.Clock
import app.hash.TaskRunner
import app.main.CatalogTask
import app.main.ValueSaver
import app.sync.SyncState
import app.sysinfo.SessionManager
import app.theme.ThemeTokens
import app.timetable.ActivityDraft
import adb.BackgroundTask
import org.json.JSONException
import org.json.JSONObject
import java.io.Closeable
import java.util.concurrent.Executor

/**
 * Presenter of the check-in screen: loading, dialogs, the per-account preference cache and submitting.
 * recordId names a saved check-in to correct; null opens the live check-in (or the active one).
 * session serves the place catalog; accountSession is the companion settings sync (its sessionId is
 * the signed-in user, its clock the API client, its cache the lock).
 */
class CheckinPresenter(
    @JvmField val activity: Activity, @JvmField val theme: ThemeTokens, @JvmField val partnerBridge: CheckinManager,
    @JvmField val session: SessionManager, @JvmField val dataWorker: Executor, @JvmField val networkWorker: Executor,
    @JvmField val analytics: ValueSaver, @JvmField val eventSink: CatalogTask,
    @JvmField val onClose: Clock, @JvmField val onSuccess: Clock, recordId: String?,
    @JvmField val clock: () -> Any?, @JvmField val onFailure: Clock, @JvmField val accountSession: SessionManager
) : Closeable {
    @JvmField var closed = false
    @JvmField var submitting = false
    @JvmField var activeData: JSONObject? = null
    @JvmField var loadingCities = false
    @JvmField var cityDialog: CityPickerDialog? = null
    @JvmField val draft = ActivityDraft((clock() as Number).toLong(), recordId)
    @JvmField var cities: List<JSONObject> = emptyList()
    @JvmField val dialogs = ArrayList<AlertDialog>()
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val activeTask = TaskRunner(5, this)
    @JvmField val prefs: SharedPreferences
    @JvmField val view: CheckInView

    init {
        // The cache is keyed by account, so stored data doesn't leak across accounts.
        val store = accountSession.sessionId as SyncState
        // Signed-in users get a cache keyed by their user id, and sessions without a token share
        // "guest". A user object with no id maps to 0.
        val account = if (store.getToken().isNullOrEmpty()) "guest" else store.snapshot().optLong("id").toString()
        prefs = activity.getSharedPreferences("tie_partner_v1_$account", Context.MODE_PRIVATE)
        prefs.edit().putString("account", account).apply()
        // The view's slots in its own order: abandon, stop, save the backfill, start, delete,
        // close, pick a city.
        view = CheckInView(activity, theme, draft, ActionTask(this, 1),
            CheckinStepHandler(this, 2), ActionTask(this, 3),
            ActionTask(this, 0), ActionTask(this, 4), ActionTask(this, 5),
            ActionTask(this, 6), prefs)
        view.setOnPartnerChanged(ActionTask(this, 7))
        networkWorker.execute(BackgroundTask(accountSession, 13, this))
        with(JSONObject()) { put("screen_name", "Checkin"); put("module_name", "checkin") }
            .let { analytics.invoke("screen_view", it) }
        dataWorker.execute(BackgroundTask(this, 15, recordId))
        loadCities()
    }

    /** Shows a message with a single OK button that runs [onConfirm]. */
    fun showMessage(title: String, message: String, onConfirm: () -> Any? = {}) {
        // Nothing is shown once closed, because close() has already dismissed the tracked dialogs
        // and would never dismiss a later one.
        if (!closed) {
            val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("\u786e\u5b9a", DialogClickListener(object : Clock { override fun invoke() = onConfirm() }, 1)).create()
            dialogs.add(dialog)
            dialog.setOnDismissListener(DialogDismissListener(this, dialog, 1))
            dialog.show()
        }
    }

    /** Asks for confirmation; the positive button labelled [confirmLabel] runs [onConfirm]. */
    fun confirm(title: String, message: String, confirmLabel: String, onConfirm: () -> Any?) {
        if (!closed) {
            val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setNegativeButton("\u53d6\u6d88", null)
                .setPositiveButton(confirmLabel, DialogClickListener(object : Clock { override fun invoke() = onConfirm() }, 0)).create()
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
        // The companion keeps its WebView across rebuilds; it goes with the screen.
        val panel = view.fontProvider
        panel.stopPlayback(true)
        val webView: WebView? = panel.webView
        if (webView != null) {
            // The WebView is detached before destroy(), so a destroyed WebView never stays in the
            // view tree.
            panel.removeView(webView)
            webView.destroy()
        }
        panel.webView = null
        panel.pageReady = false
        panel.mode = "still"
        // This stops the repeating active-entry task so it can't run after close.
        handler.removeCallbacks(activeTask)
        cityDialog?.dismiss()
        cityDialog = null
        // This iterates a copy because each dialog's dismiss listener gets this presenter and may
        // change the list while it is being walked.
        for (dialog in dialogs.toList()) {
            dialog.dismiss()
        }
        dialogs.clear()
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Starts loading the place catalog on [networkWorker] when nothing is loaded or loading yet. */
    fun loadCities() {
        // The loading flag blocks a second request while one is in flight. A non-empty list means
        // nothing is reloaded.
        if (!closed && !loadingCities && cities.isEmpty()) {
            loadingCities = true
            val view = this.view
            view.cityLoading = true
            view.cityReloading = false
            view.updateCityLabel()
            networkWorker.execute(CheckinBackgroundRunnable(this, 0))
        }
    }

    /**
     * Runs [task] on [dataWorker] unless a request is already running; its result goes to [onResult]
     * and then [onDone], a failure to a message under [title] ([message] when it has none).
     */
    fun submit(
        title: String, message: String, task: () -> Any?,
        onResult: (Any?) -> Any?, onDone: (Any?) -> Any?
    ) {
        // A second submit while one is pending is dropped silently, and its callbacks never run.
        if (!closed && !submitting) {
            submitting = true
            view.setSubmitting(true)
            dataWorker.execute(SubmitResultTask(task, this, onDone, onResult, title, message, 0))
        }
    }

    /** Keeps [entry] as the active one, shows it and restarts [activeTask] while one is set. */
    @Throws(JSONException::class)
    fun setActiveData(entry: JSONObject?) {
        activeData = entry
        view.setActive(entry)
        // Pending runs are removed first so only one chain of activeTask exists. A null entry
        // leaves it stopped.
        handler.removeCallbacks(activeTask)
        if (entry != null) activeTask.run()
    }

    companion object {
        /** showMessage with its default action: only the message and OK. */
        @JvmStatic
        fun `showMessage$default`(presenter: CheckinPresenter, title: String, message: String, onConfirm: (() -> Any?)?, mask: Int) =
            presenter.showMessage(title, message, onConfirm ?: {})

        /** A failed load: OK runs [retry]. */
        @JvmStatic
        fun showError(presenter: CheckinPresenter, title: String, message: String, retry: () -> Any?, mask: Int) =
            presenter.showMessage(title, message, retry)
    }
}
