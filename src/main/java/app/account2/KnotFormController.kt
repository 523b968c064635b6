package app.account2

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.account.AttachmentList
import app.account.KnotFormState
import app.account.OptionListener
import app.citypicker.CityPickerDialog
import app.companion.CheckinPresenter
import app.drawer.EventDetailView
import app.editor.EventEditor
import app.main.DeferredAction
import app.main.HomeNavigator
import app.main.TaskRunnable
import app.main.TaskRunnable2
import app.main.ThunkSupplier
import app.picker2.VoiceRecorder
import app.timetable.DateUtils
import app.timetable.EventDraft
import app.timetable.WeekCard
import app.imagecrop.BottomSheetDialog
import java.io.Closeable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import org.json.JSONObject

class KnotFormController(val navigator: HomeNavigator, val services: KnotNavigationServices, dataWorker: ExecutorService, networkWorker: ExecutorService) : Closeable {
    var closed = false
    var requestId = 0
    var generation = 0
    var currentCard: WeekCard? = null
    var cardView: EventDetailView? = null
    var editSheet: BottomSheetDialog? = null
    var detailsOpened = false
    var formScreen: EventEditor? = null
    var searchScreen: CheckinPresenter? = null
    var draft: EventDraft? = null
    var cityPicker: CityPickerDialog? = null
    var alertDialog: AlertDialog? = null
    var saving = false
    var loading = false
    val dataWorker: Executor = dataWorker
    val networkWorker: Executor = networkWorker
    val analytics: () -> Any? = ThunkSupplier(18, navigator)
    val scheduler: () -> Any? = CurrentTimeMillisCallable
    var missingFields: List<String> = emptyList()

    fun showAlert(title: String?, message: String?) {
        // Alerts are ignored after close, so none is shown over a closed form.
        if (!closed) {
            AlertDialog.Builder(navigator.activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show()
        }
    }

    fun resetState() {
        // Advancing requestId makes every version captured before this call differ from the
        // current one.
        requestId++
        loading = false
        cityPicker?.dismiss()
        cityPicker = null
        searchScreen?.close()
        searchScreen = null
        formScreen?.close()
        formScreen = null
        draft = null
        missingFields = emptyList()
        saving = false
        val activity = navigator.activity
        val focused = activity.currentFocus
        val imm = activity.getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(focused?.windowToken, 0)
    }

    override fun close() {
        // Only the first call does any work, so close() can be called more than once.
        if (closed) {
            return
        }
        closed = true
        // Advancing generation here puts every version captured by showCard behind the current
        // one.
        generation++
        alertDialog?.dismiss()
        alertDialog = null
        editSheet?.dismiss()
        editSheet = null
        resetState()
    }

    fun isBusy(): Boolean {
        // The controller counts as busy while a draft is open, an occurrence is loading, or the
        // search screen is up.
        return draft != null || loading || searchScreen != null
    }

    fun submitDraft() {
        // This blocks a second save while one is in flight, and any save while missingFields is
        // non-empty.
        if (!closed && !saving && missingFields.isEmpty()) {
            saving = true
            val saveBar = formScreen?.saveBar
            if (saveBar != null) {
                saveBar.busy = true
                saveBar.failed = false
                saveBar.refresh()
            }
            // The version is captured before the background save starts, so a later resetState,
            // which advances requestId, leaves this request's version behind.
            val requestVersion = requestId
            networkWorker.execute(TaskRunnable(requestVersion, 7, this))
        }
    }

    fun openCityPicker(title: String?) {
        if (closed) {
            return
        }
        val checkinManager = services.checkinManager
        // The open sheet is dismissed and the form state reset before the search screen replaces
        // the content.
        editSheet?.dismiss()
        resetState()
        val activity = navigator.activity
        val theme = navigator.currentTheme()
        val screen = CheckinPresenter(
            activity,
            theme,
            checkinManager,
            services.historyStore,
            dataWorker,
            networkWorker,
            services.eventLogger,
            services.bridge,
            KnotFormCallback(this, 4),
            KnotFormCallback(this, 5),
            title,
            scheduler,
            KnotFormCallback(this, 6),
            services.settingsStore
        )
        searchScreen = screen
        navigator.showContent(screen.view)
    }

    fun showCard(card: WeekCard) {
        if (closed) {
            return
        }
        editSheet?.dismiss()
        // The version is taken from generation, which close() also advances, so the detail load
        // started below can be told apart from later cards or a closed controller.
        val version = ++generation
        detailsOpened = false
        currentCard = card
        val detail = EventDetailView(navigator.activity, navigator.currentTheme(), card, C2.a_2(14, this), KnotFormCallback(this, 7), KnotFormCallback(this, 8))
        cardView = detail
        val title = card.summary.title
        // An empty title falls back to the fixed detail label.
        val sheet = BottomSheetDialog(navigator.activity, navigator.currentTheme(), if (title.isEmpty()) "事项详情" else title, detail, null)
        editSheet = sheet
        sheet.onDismiss = DeferredAction(this, 22, sheet)
        sheet.show()
        dataWorker.execute(TaskRunnable2(this, card, version, 24))
    }

    fun openOccurrence(uuid: String, card: WeekCard?, scope: OptionListener?) {
        loadOccurrence(uuid, card?.occurrenceKey, card?.occurrenceDate, card?.startTime, card?.endTime, scope)
    }

    fun loadOccurrence(uuid: String?, occurrenceKey: String?, occurrenceDate: String?, startTime: String?, endTime: String?, scope: OptionListener?) {
        if (closed) {
            return
        }
        resetState()
        loading = true
        val version = ++requestId
        // plain spinner while the occurrence loads
        val layout = FrameLayout(navigator.activity)
        layout.setBackgroundColor(navigator.currentTheme().surface)
        val bar = ProgressBar(navigator.activity)
        bar.indeterminateTintList = ColorStateList.valueOf(navigator.currentTheme().accent)
        // -2, -2 is wrap_content in both directions, and 17 centers the spinner.
        layout.addView(bar, FrameLayout.LayoutParams(-2, -2, 17))
        navigator.showContent(layout)
        dataWorker.execute(KnotSessionEntry(this, uuid, version, occurrenceDate, startTime, endTime, occurrenceKey, scope))
    }

    fun applyParams(params: JSONObject) {
        // The params are parsed again from text, so reads below work on a separate object.
        val json = JSONObject(params.toString())
        val uuid = optStringOrNull(json, "uuid")
        if (uuid != null && uuid.length != 0) {
            val editScope = optStringOrNull(json, "editScope")
            // Any editScope other than "this" or "this_and_future", including a missing one, maps
            // to SERIES.
            val scope = if (editScope == "this") {
                OptionListener.THIS
            } else if (editScope == "this_and_future") {
                OptionListener.FUTURE
            } else {
                OptionListener.SERIES
            }
            loadOccurrence(
                uuid,
                optStringOrNull(json, "occurrenceKey"),
                optStringOrNull(json, "occurrenceDate"),
                optStringOrNull(json, "occurrenceStartTime"),
                optStringOrNull(json, "occurrenceEndTime"),
                scope
            )
            return
        }
        val type = optStringOrNull(json, "type") ?: "todo"
        val initialTitle = optStringOrNull(json, "initialTitle") ?: ""
        val initialDate = optStringOrNull(json, "initialDate")
        val initialStartTime = optStringOrNull(json, "initialStartTime")
        val initialEndTime = optStringOrNull(json, "initialEndTime")
        val now = System.currentTimeMillis()
        // This check runs before require, so a closed controller returns without throwing on an
        // unknown type.
        if (closed) {
            return
        }
        // An unknown type throws IllegalArgumentException.
        require(setOf("todo", "note", "countdown", "anniversary").contains(type))
        resetState()
        // This advances requestId once more on top of the increment done in resetState.
        requestId++
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        // round up to the next half hour, no later than 23:00
        val hourMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60
        // Worked example: at 14:10 the minutes are 850, ceil(850 / 30.0) is 29, and the start is
        // 870 (14:30). An exact 14:30 stays at 870. At 23:40 the rounding gives 1440, which is
        // capped to 1380.
        val startMinutes = Math.min(1380, Math.ceil((calendar.get(Calendar.MINUTE) + hourMinutes) / 30.0).toInt() * 30)
        // The end is capped at 1439 (23:59), so a start of 1380 gives 1439 rather than 1440.
        val endMinutes = Math.min(1439, startMinutes + 60)
        val color = KNOT_COLORS.random()
        val knotId = "knot_" + UUID.randomUUID()
        val title = initialTitle.trim()
        // Locale.ROOT keeps the yyyy-MM-dd date in ASCII digits whatever the device locale.
        val date = initialDate ?: SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(now))
        val startTime = initialStartTime ?: if (type != "anniversary" && type != "note") DateUtils.formatMinutes(startMinutes) else ""
        val endTime = initialEndTime ?: if (type == "todo") DateUtils.formatMinutes(endMinutes) else ""
        openEditor(
            EventDraft(knotId, type, title, color, date, startTime, endTime, "single", emptyList(), "", "", JSONObject(), emptyList()),
            false,
            null,
            OptionListener.SERIES
        )
    }

    fun openEditor(knot: EventDraft, editing: Boolean, locationName: String?, editScope: OptionListener?) {
        draft = knot
        missingFields = emptyList()
        saving = false
        val attachments = AttachmentList(services.attachmentStore, knot.attachments)
        val fileCache = services.fileCache
        val state = KnotFormState()
        state.draft = knot
        state.attachments = attachments
        state.fileCache = fileCache
        state.editing = editing
        state.locationName = locationName
        state.editScope = editScope
        state.attachmentIds = attachments.toJsonList().map { it.optString("id") }
        val activity = navigator.activity
        val theme = navigator.currentTheme()
        val mediaPicker = navigator.activity.mediaPicker()
        val recorder = analytics.invoke() as VoiceRecorder
        val enableAnimation = navigator.repository.settings.load().optBoolean("enableAnimation", true)
        val onClose = KnotFormCallback(this, 0)
        val onChange = KnotFormCallback(this, 1)
        val onSubmit = KnotFormCallback(this, 2)
        val onDelete = KnotFormCallback(this, 3)
        val eventLogger = services.eventLogger
        val editor = EventEditor(activity, theme, state, editing, dataWorker, mediaPicker, recorder, enableAnimation, onClose, onChange, onSubmit, onDelete, eventLogger)
        formScreen = editor
        navigator.showContent(editor.root)
        val screenView = JSONObject().put("screen_name", "KnotForm").put("module_name", "knot_editor")
        eventLogger.invoke("screen_view", screenView)
        // Note drafts are submitted as soon as the editor opens. submitDraft still skips if a save
        // is running or fields are missing.
        if (knot.type == "note") {
            submitDraft()
        }
    }

    companion object {
        @JvmField
        val KNOT_COLORS: List<String> = listOf(
            "#008BC2CC", "#FF6B6BCC", "#4ECDC4CC", "#FFE66DCC", "#95E1D3CC",
            "#F38181CC", "#AA96DACC", "#FCBAD3CC", "#A8D8EACC", "#FFAA5CCC"
        )

        @JvmStatic
        fun optStringOrNull(json: JSONObject, key: String): String? {
            // A missing key or a JSON null both give null.
            if (json.has(key) && !json.isNull(key)) {
                return json.getString(key)
            }
            return null
        }
    }
}
