/*
 * Drives the knot editing flow over a home navigator: it opens a new or existing knot form, a
 * detail sheet for a card, a check-in search screen and a city list load, and tears them down
 * again. Most entry points first check closed, then clear earlier screens through resetState, and
 * hand slow work to dataWorker or networkWorker along with a captured requestId or generation
 * value. resetState bumps requestId and close bumps generation, so those counters move on whenever
 * a screen is replaced or the controller shuts down. Callbacks come back through ScheduleAction,
 * TaggedLambda and DeferredAction objects that hold this controller and a numeric tag.
 */
package app.account2

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.account.AttachmentDraft
import app.account.LinkedNode
import app.account.OptionListener
import app.citypicker.CityPickerDialog
import app.collect.TaggedLambda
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

class KnotFormController(@JvmField val navigator: HomeNavigator, @JvmField val services: KnotNavigationServices, dataWorker: ExecutorService, networkWorker: ExecutorService) : Closeable {
    /**
     * Set once by close and never cleared; after that, showAlert, loadCities, openCityPicker,
     * showCard, loadOccurrence and applyParams do nothing.
     */
    @JvmField var closed = false
    /**
     * Version for form, search and load work: resetState, loadOccurrence and applyParams increment
     * it, and loadCities and loadOccurrence hand the current value to their background tasks.
     */
    @JvmField var requestId = 0
    /**
     * Version for the detail sheet: showCard increments it and passes the new value to its data
     * task, and close increments it too.
     */
    @JvmField var generation = 0
    @JvmField var currentCard: WeekCard? = null
    @JvmField var cardView: EventDetailView? = null
    @JvmField var editSheet: BottomSheetDialog? = null
    @JvmField var detailsOpened = false
    @JvmField var formScreen: EventEditor? = null
    @JvmField var searchScreen: CheckinPresenter? = null
    @JvmField var draft: EventDraft? = null
    @JvmField var cityPicker: CityPickerDialog? = null
    @JvmField var alertDialog: AlertDialog? = null
    @JvmField var citiesLoading = false
    @JvmField var loading = false
    @JvmField val dataWorker: Executor = dataWorker
    @JvmField val networkWorker: Executor = networkWorker
    /**
     * openEditor invokes this on each open and casts the result to VoiceRecorder for the editor.
     */
    val analytics: () -> Any? = ThunkSupplier(18, navigator)
    /**
     * Clock handed to CheckinPresenter; each call reads System.currentTimeMillis afresh.
     */
    val scheduler: () -> Long = System::currentTimeMillis
    /**
     * Empty means not loaded: loadCities only starts a load while this is empty, and resetState
     * and openEditor empty it again.
     */
    @JvmField var cities: List<String> = emptyList()
    // The names other callers use for the navigator and the services.
    @JvmField val context = navigator
    @JvmField val host = navigator
    @JvmField val data = services
    /** Back to what the form was opened over. */
    @JvmField val onClosed: () -> Unit = { navigator.goBack() }

    /**
     * The single positive button has no listener, so tapping it just dismisses the dialog.
     */
    fun showAlert(title: String?, message: String?) {
        if (!closed) {
            AlertDialog.Builder(navigator.activity).setTitle(title).setMessage(message).setPositiveButton("确定", null).show()
        }
    }

    /**
     * Tears down the search screen, form and city picker and forgets the draft and city list,
     * which makes isBusy false. Incrementing requestId first means any task started earlier holds
     * an outdated value. It ends by hiding the soft keyboard from whichever view currently has
     * focus.
     */
    fun resetState() {
        requestId++
        loading = false
        cityPicker?.dismiss()
        cityPicker = null
        searchScreen?.close()
        searchScreen = null
        formScreen?.close()
        formScreen = null
        draft = null
        cities = emptyList()
        citiesLoading = false
        val activity = navigator.activity
        val focused = activity.currentFocus
        val imm = activity.getSystemService("input_method") as InputMethodManager
        imm.hideSoftInputFromWindow(focused?.windowToken, 0)
    }

    /**
     * A second call returns at once. The alert and detail sheet are dismissed before resetState
     * clears everything else.
     */
    override fun close() {
        if (closed) {
            return
        }
        closed = true
        generation++
        alertDialog?.dismiss()
        alertDialog = null
        editSheet?.dismiss()
        editSheet = null
        resetState()
    }

    /**
     * Same test as isBusy.
     */
    fun isOpen() = isBusy()

    /** A new knot form with the given link parameters. */
    fun open(params: JSONObject?) = applyParams(params ?: JSONObject())

    fun openDetails(card: WeekCard) = showCard(card)

    fun showDraft(knot: EventDraft, editing: Boolean, occurrenceKey: String?, editScope: OptionListener?) = openEditor(knot, editing, occurrenceKey, editScope)

    fun showError(title: String?, message: String?) = showAlert(title, message)

    /**
     * True while a draft is in the form, an occurrence is loading, or the check-in screen is up;
     * an open detail sheet on its own does not count.
     */
    fun isBusy(): Boolean {
        return draft != null || loading || searchScreen != null
    }

    fun loadCities() {
        // This blocks a second load while one is in flight, and any load once cities is
        // non-empty.
        if (!closed && !citiesLoading && cities.isEmpty()) {
            citiesLoading = true
            // When the form is open, its attachment panel switches the city row to a loading state
            // before the request starts.
            val saveBar = formScreen?.attachmentPanel
            if (saveBar != null) {
                saveBar.cityLoading = true
                saveBar.cityEmpty = false
                saveBar.updateCityState()
            }
            // The task receives the requestId current now; a later resetState moves requestId past
            // this value.
            val requestVersion = requestId
            networkWorker.execute(TaskRunnable2(requestVersion, 7, this))
        }
    }

    /**
     * Closes the detail sheet and clears current screens, then shows a CheckinPresenter built from
     * the services. The title is passed straight through, and ScheduleAction tags 4, 5 and 6 route
     * the presenter's callbacks back here.
     */
    fun openCityPicker(title: String?) {
        if (closed) {
            return
        }
        val checkinManager = services.checkins
        editSheet?.dismiss()
        resetState()
        val activity = navigator.activity
        val theme = navigator.activity.theme
        val screen = CheckinPresenter(
            activity,
            theme,
            checkinManager,
            services.places,
            dataWorker,
            networkWorker,
            services.track,
            services.refreshWidgets,
            ScheduleAction(this, 4),
            ScheduleAction(this, 5),
            title,
            scheduler,
            ScheduleAction(this, 6),
            services.partnerStore
        )
        // Setting searchScreen keeps isBusy true until resetState closes it.
        searchScreen = screen
        navigator.showView(screen.view)
    }

    /**
     * Opens a bottom sheet for the card without calling resetState, so a form underneath stays in
     * place. The sheet title falls back to a fixed label when the card's summary title is empty.
     */
    fun showCard(card: WeekCard) {
        if (closed) {
            return
        }
        editSheet?.dismiss()
        // Pre-increment: the data task gets the new generation, which a later showCard or close
        // moves on.
        val version = ++generation
        detailsOpened = false
        currentCard = card
        val detail = EventDetailView(navigator.activity, navigator.activity.theme, card, TaggedLambda(14, this), ScheduleAction(this, 7), ScheduleAction(this, 8))
        cardView = detail
        val title = card.summary.title
        val sheet = BottomSheetDialog(navigator.activity, navigator.activity.theme, if (title.isEmpty()) "事项详情" else title, detail, null)
        editSheet = sheet
        // Dismissing the sheet is routed back through DeferredAction, which holds both this
        // controller and the sheet.
        sheet.onDismiss = DeferredAction(this, 22, sheet)
        sheet.show()
        dataWorker.execute(TaskRunnable(this, card, version, 24))
    }

    fun openOccurrence(uuid: String, card: WeekCard?, scope: OptionListener?) {
        // A null card passes null for the occurrence key, date, start time and end time.
        loadOccurrence(uuid, card?.occurrenceKey, card?.occurrenceDate, card?.startTime, card?.endTime, scope)
    }

    fun loadOccurrence(uuid: String?, occurrenceKey: String?, occurrenceDate: String?, startTime: String?, endTime: String?, scope: OptionListener?) {
        if (closed) {
            return
        }
        resetState()
        // Set after resetState, which would otherwise clear it; it keeps isBusy true while the
        // task runs.
        loading = true
        // resetState has already incremented requestId, and this second increment gives the load
        // its own value.
        val version = ++requestId
        // plain spinner while the occurrence loads
        val layout = FrameLayout(navigator.activity)
        layout.setBackgroundColor(navigator.activity.theme.surface)
        val bar = ProgressBar(navigator.activity)
        bar.indeterminateTintList = ColorStateList.valueOf(navigator.activity.theme.accent)
        layout.addView(bar, FrameLayout.LayoutParams(-2, -2, 17))
        navigator.showView(layout)
        dataWorker.execute(LoadTask(this, uuid, version, occurrenceDate, startTime, endTime, occurrenceKey, scope))
    }

    fun applyParams(params: JSONObject) {
        // Parses a copy from the text form, so reads never touch the caller's object.
        val json = JSONObject(params.toString())
        val uuid = optStringOrNull(json, "uuid")
        // A non-empty uuid means editing an existing occurrence; an empty or missing one falls
        // through to a new draft.
        if (uuid != null && uuid.length != 0) {
            val editScope = optStringOrNull(json, "editScope")
            // Any editScope other than the two listed, including none at all, edits the whole
            // series.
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
        // now is read before the closed check and drives both the default date and the default
        // times.
        val now = System.currentTimeMillis()
        if (closed) {
            return
        }
        // Any other type throws IllegalArgumentException, after closed is checked but before any
        // state changes.
        require(setOf("todo", "note", "countdown", "anniversary").contains(type))
        resetState()
        requestId++
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = now
        // round up to the next half hour, no later than 23:00
        val hourMinutes = calendar.get(Calendar.HOUR_OF_DAY) * 60
        // Example at 14:10: 840 + 10 = 850 minutes, and 850 / 30 rounds up to 29, so start is 870
        // (14:30) and end is 930 (15:30). At 14:00 the division is exact, so start stays 840. At
        // 23:40 the rounding gives 1440, which is capped to 1380, and the end is capped at 1439.
        val startMinutes = Math.min(1380, Math.ceil((calendar.get(Calendar.MINUTE) + hourMinutes) / 30.0).toInt() * 30)
        val endMinutes = Math.min(1439, startMinutes + 60)
        val color = KNOT_COLORS.random()
        val knotId = "knot_" + UUID.randomUUID()
        val title = initialTitle.trim()
        // The default date is today in the device time zone, formatted with Locale.ROOT so the
        // digits are not localized.
        val date = initialDate ?: SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date(now))
        val startTime = initialStartTime ?: if (type != "anniversary" && type != "note") DateUtils.formatMinutes(startMinutes) else ""
        val endTime = initialEndTime ?: if (type == "todo") DateUtils.formatMinutes(endMinutes) else ""
        // New drafts open with editing false, no occurrence key and series scope.
        openEditor(
            EventDraft(knotId, type, title, color, date, startTime, endTime, "single", emptyList<Any>(), "", "", JSONObject(), emptyList<Any>()),
            false,
            null,
            OptionListener.SERIES
        )
    }

    /** Opens the form on a draft; locationName is the occurrence key the edit scope applies to. */
    fun openEditor(knot: EventDraft, editing: Boolean, locationName: String?, editScope: OptionListener?) {
        // Unlike the other entry points, this neither checks closed nor calls resetState.
        draft = knot
        cities = emptyList()
        citiesLoading = false
        val attachments = AttachmentDraft(services.attachments, knot.attachments)
        val fileCache = services.knots
        // LinkedNode carries what the editor shares: the draft, the attachment draft, the knot
        // store, the editing flag, the occurrence key and scope, and the ids of the attachments
        // present at open time.
        val state = LinkedNode()
        state.owner = knot
        state.state = attachments
        state.payload = fileCache
        state.enabled = editing
        state.label = locationName
        state.target = editScope
        // Each snapshot item is cast to JSONObject; a missing id becomes an empty string through
        // optString.
        state.snapshot = ArrayList(attachments.snapshot().map { (it as JSONObject).optString("id") })
        val activity = navigator.activity
        val theme = navigator.activity.theme
        val mediaPicker = navigator.activity.mediaPicker
        val recorder = analytics.invoke() as VoiceRecorder
        // Animation defaults to on when the stored preferences lack the key.
        val enableAnimation = navigator.state.legacyPrefs.load().optBoolean("enableAnimation", true)
        // Tags 0 to 3 route the editor's close, change, submit and delete callbacks back to this
        // controller.
        val onClose = ScheduleAction(this, 0)
        val onChange = ScheduleAction(this, 1)
        val onSubmit = ScheduleAction(this, 2)
        val onDelete = ScheduleAction(this, 3)
        val eventLogger = services.track
        val editor = EventEditor(activity, theme, state, editing, dataWorker, mediaPicker, recorder, enableAnimation, onClose, onChange, onSubmit, onDelete, eventLogger)
        formScreen = editor
        // The editor's attachment panel is the view shown, and it is the same panel whose city
        // state loadCities updates.
        navigator.showView(editor.attachmentPanel)
        val screenView = JSONObject().put("screen_name", "KnotForm").put("module_name", "knot_editor")
        eventLogger.invoke("screen_view", screenView)
        // Note drafts load the city list as soon as the editor opens. loadCities still skips if a
        // load is running or the list is loaded.
        if (knot.kind == "note") {
            loadCities()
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
            if (json.has(key) && !json.isNull(key)) {
                return json.getString(key)
            }
            return null
        }
    }
}
