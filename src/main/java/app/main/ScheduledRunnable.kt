/*
 * Runs one of 28 deferred actions selected by `kind`, with `target` as the object acted on and
 * `payload` as its input. Worker-thread kinds do blocking work and post their outcome back as
 * another runnable: a `ScheduledRunnable`, `DeferredAction2`, `StatusUpdateTask` or `ResultTask`.
 * Kind 0 hands its outcome to `ConnectResultRunnable`, or to kind 1 if it fails. Most UI-thread
 * kinds compare `token` with a generation, attempt or serial field on the target and drop the
 * outcome when it no longer matches, so a late reply cannot overwrite a newer request. Kinds 3 and
 * 6 use `token` as a lookup key instead. Failures travel as `kotlin.Result` values or as wrapped
 * failures, and `resultOf` and `unboxed` convert between the two shapes.
 */
package app.main

import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.net.Uri
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultRegistry
import androidx.core.view.WindowInsetsControllerCompat

import cn.elrotro.tie.MainActivity
import cn.elrotro.tie.MainApplication
import cn.elrotro.tie.presentation.timetable.TimetableImportActivity

import java.util.TimeZone

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import adb.AdbConnection
import adb.CommandSession
import adb.DeviceShell
import app.agreement.AgreementView
import app.api.ApiClient2
import app.audio.AudioWorker
import app.audio.AudioPipeline
import app.config.AppConfig
import app.core.MemberRow
import app.bridera.tasks.CarVideoManager
import app.bridera.tasks.CloseTask2
import app.bridera.tasks.DeferredAction2
import app.bridera.tasks.StatusUpdateTask
import app.bridera.tasks.ResultForwarder
import app.companion.CompanionView
import app.decode.UriDecoder
import app.discovery.EndpointNameComparator
import app.discovery.MacEndpoint
import app.discovery.ServiceDiscovery
import app.drawer.PopupPanel
import app.drawer.ShortcutDrawer
import app.feedback.FeedbackController
import app.feedback.FeedbackItem
import app.feedback.FeedbackMode
import app.feedback.ServicePanel
import app.feedback.TimeoutTask
import app.account2.KnotFormController
import app.format.PreviewLineFormatter
import app.imagecrop.UrlImageView
import app.knots.CarPanelController
import app.knots.KnotListPresenter
import app.knots.copy
import app.knots.KnotListSnapshot
import app.knots.RecordPanel
import app.layout.WindowStage
import app.login.LoginStatusPoller
import app.login.WechatQrLoginPanel
import app.messaging.MessagePanel
import app.picker2.RecordingResult
import app.theme.ThemeTokens
import app.timetable.DateUtils
import app.timetable.Knot
import app.timetable.KnotListResult
import app.timetable.KnotStats
import app.timetable.TimetableImportPreview
import app.timetable.WeekCard
import app.timetable.WeekCursor
import app.dispatch.DispatchRunnable
import app.voice.RecordingController
import app.voice.ResultTask
import app.week.WeekBuilder
import app.widget.WidgetSettingsScreen
import app.widget.support.AppHelper

/**
 * Deferred action posted to a handler, executor or the UI thread; [kind] selects the action,
 * [token] is the request generation it belongs to.
 */
open class ScheduledRunnable(
    val token: Int,
    val target: Any?,
    val payload: Any?,
    val kind: Int,
) : Runnable {
    /**
     * Builds the same object as the primary constructor with `target` first and `token` second.
     * The argument types at each call site decide which of the three forms applies.
     */
    constructor(target: Any?, token: Int, payload: Any?, tag: Int) : this(token, target, payload, tag)

    /**
     * Same object again, with `token` in the third position.
     */
    constructor(target: Any?, payload: Any?, token: Int, tag: Int) : this(token, target, payload, tag)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any `kind` outside 0 to 27 falls into the final `else` branch and is treated as a widget
        // settings feed result.
        when (kind) {
            // Runs off the UI thread: reads the shown week from storage, then hands the built days
            // to the UI thread.
            0 -> {
                val activity = target as MainActivity
                val week = payload as WeekCursor
                try {
                    val application = activity.application
                    val runtime = (application as MainApplication).runtime()
                    val store = runtime.repository
                    val settings = runtime.legacyPrefs.load()
                    // The profile counts as VIP only when `vip` is a positive integer; a missing
                    // key reads as 0.
                    val vip = runtime.prefs.profile().optInt("vip", 0) > 0
                    val homeLayout = runtime.sessionStore.getActive()
                    val start = week.startDate()
                    // Covers the seven days from `startDate` through `startDate` plus 6, with
                    // occurrences queried in the device's default time zone.
                    val days = WeekBuilder.build(
                        start,
                        DateUtils.addDays(6, week.startDate()),
                        store.queryOccurrenceViews(week.startDate(), DateUtils.addDays(6, week.startDate()), TimeZone.getDefault().id),
                        store.queryCheckinsInRange(week.startDate(), DateUtils.addDays(6, week.startDate())),
                    )
                    // Success goes to `ConnectResultRunnable` under the same token, so that class
                    // can do its own staleness check.
                    activity.runOnUiThread(ConnectResultRunnable(activity, token, settings, runtime, week, days, vip, homeLayout))
                } catch (e: Throwable) {
                    // Any `Throwable`, including errors, is routed to kind 1 on the UI thread
                    // under the same token.
                    activity.runOnUiThread(ScheduledRunnable(activity, token, e, 1))
                }
            }
            1 -> {
                val activity = target as MainActivity
                val error = payload as Throwable
                // Does nothing if the activity has finished or a newer load has started since this
                // token was issued.
                if (activity.finished || token != activity.generation) return
                activity.showFallback(LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(48, 96, 48, 48)
                    setBackgroundColor(Color.WHITE)
                    addView(TextView(activity).apply {
                        text = error.message ?: "无法读取本机数据"
                        textSize = 16f
                        setTextColor(Color.BLACK)
                    })
                    addView(Button(activity).apply {
                        text = "重试"
                        // Retry mode 0 restarts the home data load that failed in kind 0.
                        setOnClickListener(RetryClickListener(activity, 0))
                    })
                })
            }
            2 -> {
                val activity = target as MainActivity
                // The payload may be a `Result` or a raw value or failure, and `resultOf`
                // normalizes it.
                val result = resultOf<PrivacyBootstrap>(payload)
                if (activity.finished || token != activity.generation) return
                // On failure, replaces the whole content view with a message and a retry button
                // using mode 1, then stops before reading the value.
                result.exceptionOrNull()?.let {
                    val layout = LinearLayout(activity).apply {
                        orientation = LinearLayout.VERTICAL
                        setPadding(48, 96, 48, 48)
                        setBackgroundColor(Color.WHITE)
                        addView(TextView(activity).apply {
                            text = it.message ?: "无法读取本机设置"
                            textSize = 16f
                            setTextColor(Color.BLACK)
                        })
                        addView(Button(activity).apply {
                            text = "重试"
                            setOnClickListener(RetryClickListener(activity, 1))
                        })
                    }
                    // Window setup is applied before `setContentView`, the same order used for the
                    // agreement gate below.
                    MainActivity.configureStandardActivityWindow(layout)
                    activity.setContentView(layout)
                    return
                }
                val res = result.getOrThrow()
                // With consent already given, home is shown directly; otherwise the agreement gate
                // is built and shown.
                if (res.accepted) {
                    activity.showHome()
                } else {
                    val themeTokens = ThemeTokens(activity, res.settings)
                    activity.theme = themeTokens
                    // `AgreementAcceptAction` needs the gate, but the gate needs the action at
                    // construction. The holder is passed first and filled in right after, so the
                    // action reads the gate through it later.
                    val gateHolder = Ref.ObjectRef<AgreementView>()
                    gateHolder.element = AgreementView(
                        activity,
                        themeTokens,
                        AgreementAcceptAction(activity, res.consent, gateHolder, 0),
                        AppConfig(OpenLinkAction(0, res.token), null),
                    )
                    // Any previous gate is closed before it is replaced, so only one gate stays
                    // live on the activity.
                    activity.gate?.close()
                    val gate = gateHolder.element
                    activity.gate = gate
                    MainActivity.configureStandardActivityWindow(gate)
                    activity.setContentView(gate)
                    // In a light theme, the bars are set to light appearance, which gives dark
                    // icons; a dark theme gets light icons. Each compat controller sets one of the
                    // two flags.
                    val lightBars = !themeTokens.darkMode
                    WindowInsetsControllerCompat(activity.window, gate).isAppearanceLightStatusBars = lightBars
                    WindowInsetsControllerCompat(activity.window, gate).isAppearanceLightNavigationBars = lightBars
                }
            }
            // Here `token` is a key into `windowStages`. A redraw is requested only if that slot
            // still holds this exact stage object.
            3 -> {
                val manager = target as CarVideoManager
                val windowStage = payload as WindowStage
                if (manager.windowStages.get(token) === windowStage) manager.notifyStateChanged()
            }
            // Setup failure for the current generation: clears the started and pending state and
            // shows the error or a default text. It redraws first, then calls the listener.
            4 -> {
                val manager = target as CarVideoManager
                val error = payload as Exception
                if (token != manager.generation) return
                manager.started = false
                manager.pendingSetup = null
                manager.statusText = error.message ?: "连接失败，请检查授权"
                manager.notifyStateChanged()
                manager.listener()
            }
            5 -> {
                val manager = target as CarVideoManager
                val list = payload as List<String>
                if (token != manager.generation) return
                // Loads icons for the listed app names only if no newer connection generation has
                // begun.
                manager.loadAppIcons(list)
            }
            6 -> {
                val manager = target as CarVideoManager
                val surfaceTexture = payload as SurfaceTexture
                // Uses the same identity check as kind 3, applied to the surface registered under
                // `token`.
                if (manager.surfaces.get(token) === surfaceTexture) manager.notifyStateChanged()
            }
            7 -> {
                val manager = target as CarVideoManager
                val adbClient = payload as AdbConnection
                // Disconnects only if this generation is current and the dropped connection is
                // still the active client. An old connection closing late cannot tear down a newer
                // one.
                if (token != manager.generation || manager.client !== adbClient) return
                manager.disconnect("设备连接已断开，请检查数据线或网络")
            }
            8 -> {
                // Runs off the main thread and opens the audio session. Only `Exception` is
                // caught, so an `Error` thrown here propagates out of `run`.
                val deviceShell = target as DeviceShell
                val manager = payload as CarVideoManager
                val handler = manager.mainHandler
                try {
                    val session = deviceShell.startAudioSession()
                    // Success continues in kind 9 on the main handler under the same token.
                    handler.post(ScheduledRunnable(token, manager, session, 9))
                } catch (e: Exception) {
                    // Failure reports status code 2 for this token through `StatusUpdateTask`.
                    handler.post(StatusUpdateTask(token, 2, manager))
                }
            }
            9 -> {
                val manager = target as CarVideoManager
                val commandSession = payload as CommandSession
                // A session that arrives after a newer generation started is not kept; it is
                // closed on the executor instead.
                if (token != manager.generation) {
                    manager.executor.execute(CloseTask2(commandSession, 1))
                } else {
                    manager.startTask = commandSession
                    // The holder exists before the pipeline so the two callbacks can be created
                    // with it and reach the pipeline once `renderer.value` is set.
                    val renderer = app.util.DateHolder()
                    val result = AudioPipeline(
                        commandSession.audio.inputStream,
                        manager.streamStats,
                        app.bridera.tasks.DeferredAction(manager, token, renderer, 1),
                        ResultForwarder(manager, token, renderer),
                    )
                    renderer.value = result
                    manager.renderer = result
                    // `check` throws `IllegalStateException` if the new pipeline already has a
                    // clock thread or is closed. It guards against starting output twice.
                    check(result.clockThread == null && !result.closed.get())
                    val thread = Thread(AudioWorker(result, 1), "tie-audio-output")
                    // As a daemon, the output thread does not keep the process alive on its own.
                    thread.isDaemon = true
                    thread.start()
                    // The thread reference is stored only after `start()` succeeds, and the
                    // `check` above relies on this field staying null until then.
                    result.clockThread = thread
                }
            }
            10 -> {
                val registry = target as ActivityResultRegistry
                val exception = payload as IntentSender.SendIntentException
                // Delivers a result for request code `token` with result code 0, which is
                // `Activity.RESULT_CANCELED`. The intent carries the send exception, in the action
                // and extra names the androidx intent-sender contract uses to report this failure.
                registry.dispatchResult(
                    token,
                    0,
                    Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                )
            }
            11 -> {
                val qrPanel = target as WechatQrLoginPanel
                val result = resultOf<Pair<JSONObject, Bitmap>>(payload)
                // Applies the outcome only if the panel is not cancelled and `token` matches the
                // current attempt; otherwise the reply is ignored.
                if (!qrPanel.cancelled && token == qrPanel.attempt) {
                    qrPanel.refreshButton.isEnabled = true
                    // 8 is `View.GONE`.
                    qrPanel.spinner.visibility = 8
                    result
                        .onSuccess { pair ->
                            val data = pair.first
                            val bitmap = pair.second
                            qrPanel.imageReady = true
                            qrPanel.refreshButton.isEnabled = false
                            // Schedules `TaskRunnable2` kind 2 for this attempt 5 seconds after
                            // the image arrives.
                            qrPanel.handler.postDelayed(TaskRunnable2(token, 2, qrPanel), 5000L)
                            qrPanel.qrImage.setImageBitmap(bitmap)
                            // `getLong` and `getString` throw `JSONException` when the key is
                            // missing.
                            qrPanel.expiresAt = data.getLong("_deadline")
                            // A deadline already at or before now shows a text saying the last
                            // scan result is being confirmed. Otherwise the text shows the
                            // remaining validity from `formatRemaining()`.
                            qrPanel.statusText.text =
                                if (qrPanel.expiresAt <= System.currentTimeMillis()) "正在确认上次扫码结果…" else "等待微信扫码 · 二维码有效期 ${qrPanel.formatRemaining()}"
                            // Status polling starts 2 seconds later with the login id and secret
                            // from the same reply, tagged with this attempt's token.
                            qrPanel.handler.postDelayed(
                                LoginStatusPoller(
                                    qrPanel,
                                    token,
                                    data.getString("login_id"),
                                    data.getString("login_secret"),
                                    1
                                ), 2000L
                            )
                        }
                        .onFailure { qrPanel.statusText.text = it.message ?: "二维码生成失败，请刷新重试" }
                }
            }
            12 -> {
                // Pending-state handling, including any staleness check on `token`, happens inside
                // `CompanionView.applyPendingState`.
                CompanionView.applyPendingState(token, target as CompanionView, payload as Boolean?)
            }
            13 -> {
                val view = target as UrlImageView
                val url = payload as String
                // Runs off the main thread. Any decode failure becomes a null bitmap rather than
                // an exception.
                val result = runCatching {
                    UriDecoder.decode(
                        view.context,
                        Uri.parse(url),
                        view.maxSize
                    )
                }
                val bitmap = result.getOrNull()
                // Posts to the view's main handler with the same token, where kind 14 decides
                // whether to keep the bitmap.
                view.mainHandler.post(ScheduledRunnable(view, token, bitmap, 14))
            }
            14 -> {
                val view = target as UrlImageView
                val bitmap = payload as Bitmap?
                if (view.closed || token != view.loadToken) {
                    // A result for a closed view or an older load is recycled at once so its pixel
                    // memory is not held.
                    bitmap?.recycle()
                    return
                }
                view.loading = false
                // The view is cleared before the old bitmap is recycled; drawing a recycled bitmap
                // throws. The new bitmap may be null after a failed decode.
                view.setImageBitmap(null)
                view.bitmap?.recycle()
                view.bitmap = bitmap
                view.setImageBitmap(bitmap)
                view.imageChangedListener?.invoke()
            }
            15 -> {
                val panel = target as ServicePanel
                val task = payload as TimeoutTask
                val result = runCatching { (panel.messageHolder.showError("https://app.example/concact.html?app=1&v=20260902") as Number).toInt() }
                // `unboxed()` turns the result into either the int value or a wrapped failure
                // before it goes to `DeferredAction2` kind 3.
                panel.post(DeferredAction2(panel, token, task, result.unboxed(), 3))
            }
            16 -> {
                val feedbackController = target as FeedbackController
                val text = payload as String
                val result = runCatching {
                    // An inactive controller fails inside `runCatching` with
                    // `IllegalStateException`, so the UI step receives a failure, not a crash.
                    check(feedbackController.isActive)
                    val gateway = feedbackController.dataSource
                    val userId = feedbackController.userId
                    when (feedbackController.mode) {
                        FeedbackMode.WALL -> ApiClient2.fetchItems(
                            gateway,
                            text,
                            userId
                        )

                        // The MINE mode always requests page 1. The other non-wall modes load a
                        // single item by `postId`, and a null `postId` fails inside `runCatching`.
                        FeedbackMode.MINE -> ApiClient2.parsePage(gateway.request("mine?page=1", "GET", null, userId))
                        else -> FeedbackItem.fromJson(ApiClient2.unwrap(gateway.request("item/${feedbackController.postId!!.toInt()}", "GET", null, userId)))
                    }
                }
                // The search text is sent back with the result so `DeferredAction2` kind 4 can
                // compare or show it.
                feedbackController.activity.runOnUiThread(DeferredAction2(feedbackController, token, result.unboxed(), text, 4))
            }
            17 -> {
                val popupPanel = target as PopupPanel
                val shortcutDrawer = payload as ShortcutDrawer
                val result = runCatching { popupPanel.store.call() as List<*> }
                // If loading fails, the drawer receives four zeros in place of the list.
                popupPanel.activity.runOnUiThread(DeferredAction2(
                    popupPanel,
                    token,
                    shortcutDrawer,
                    result.getOrElse { listOf(0, 0, 0, 0) },
                    5
                ))
            }
            18 -> {
                val messageSlot = target as MessagePanel
                // The token and raw payload pass straight to the panel's bridge.
                messageSlot.bridge.dispatch(token, payload)
            }
            19 -> {
                val presenter = target as KnotListPresenter
                val typeKey = presenter.typeKey
                val keyword = payload as String
                val result = runCatching {
                    val stats = if (typeKey == CarPanelController.TODO || typeKey == CarPanelController.ANNIVERSARY) presenter.repository.statsFor(typeKey.value) else null
                    // Always page 1 with 20 items. An empty keyword becomes a null search, which
                    // means no filter.
                    Pair(
                        presenter.repository.queryKnotPage(
                            kind = typeKey.value,
                            page = 1,
                            pageSize = 20,
                            search = keyword.takeIf(String::isNotEmpty)
                        ),
                        stats
                    )
                }
                // The whole `Result` is posted as the payload, and kind 20 reads it as a `Result`.
                presenter.activity.runOnUiThread(ScheduledRunnable(presenter, token, result, 20))
            }
            20 -> {
                val presenter = target as KnotListPresenter
                val pair = payload as Result<Pair<KnotListResult, KnotStats?>>
                // A closed presenter or an outdated generation leaves the snapshot untouched,
                // including the loading flags.
                if (presenter.closed || token != presenter.generation) return
                // On success, the page replaces items and total and resets to page 1. Null stats
                // keep the stats already shown.
                pair.onSuccess { (page, stats) ->
                    presenter.snapshot = presenter.snapshot.copy(
                        items = page.items,
                        total = page.total,
                        page = 1,
                        stats = stats ?: presenter.snapshot.stats
                    )
                }.onFailure {
                    val currentType = presenter.typeKey
                    if (currentType != CarPanelController.ANNIVERSARY) {
                        presenter.snapshot = presenter.snapshot.copy(
                            items = emptyList<Any>(),
                            total = 0,
                            page = if (currentType != CarPanelController.TODO) presenter.snapshot.page else 1
                        )
                    }
                }
                // Runs after both branches, so a current reply always ends the loading and
                // refreshing state.
                presenter.snapshot = presenter.snapshot.copy(
                    loading = false,
                    refreshing = false
                )
                // Publishing happens once, after all snapshot changes are applied.
                presenter.publish()
            }
            21 -> {
                val panel = target as RecordPanel
                val state = payload as KnotListSnapshot
                // Binds the snapshot only if no newer update has been issued since this serial.
                if (token == panel.updateSerial) panel.bindState(state)
            }
            22 -> {
                val formController = target as KnotFormController
                val result = resultOf<Knot>(payload)
                // A stale generation skips only the form update. A successful save still refreshes
                // home and refreshes the widgets (DispatchRunnable 22).
                if (formController.closed) return
                // Only the matching generation resets the details and saving state and updates the
                // card or shows a save-failure alert.
                if (token == formController.generation) {
                    formController.detailsOpened = false
                    formController.cardView?.setSaving(false)
                    result.onSuccess { saved ->
                        formController.currentCard = formController.currentCard?.withKnot(saved)
                        formController.cardView?.updateFrom(saved)
                    }.onFailure {
                        formController.showAlert("进度保存失败", it.message ?: "请稍后重试")
                    }
                }
                // The home refresh happens only while the activity is alive and its home view is
                // attached.
                if (result.isSuccess) {
                    val activity = formController.context.activity
                    if (!activity.finished) {
                        if (activity.home.isAttachedToWindow) activity.refreshHome()
                    }
                    formController.dataWorker.execute(DispatchRunnable(22, formController))
                }
            }
            23 -> {
                val formController = target as KnotFormController
                val result = resultOf<List<String>>(payload)
                // Dropped if the form closed or a newer city request replaced this one.
                if (formController.closed || token != formController.requestId) return
                // City results apply only while the draft is a note; for other kinds, the loading
                // state is left unchanged.
                if (formController.draft?.kind == "note") {
                    formController.citiesLoading = false
                    // A failed lookup is treated as an empty city list, which the panel then shows
                    // as empty.
                    formController.cities = result.getOrDefault(emptyList())
                    val screen = formController.formScreen
                    if (screen != null) {
                        val empty = formController.cities.isEmpty()
                        screen.attachmentPanel?.apply {
                            cityLoading = false
                            cityEmpty = empty
                            updateCityState()
                        }
                    }
                }
            }
            24 -> {
                val formController = target as KnotFormController
                val value = payload as WeekCard
                // A missing knot throws via `error` inside `runCatching`, so both a missing knot
                // and a failed query reach the UI as null.
                val result = runCatching<Knot?> { formController.services.knots.repository.getKnot(value.knot.uuid) ?: error("事项不存在") }
                // The original card is passed along so `DeferredAction2` kind 7 has it even when
                // the knot is null.
                formController.context.activity.runOnUiThread(DeferredAction2(
                    formController,
                    token,
                    result.getOrNull(),
                    value,
                    7
                ))
            }
            25 -> {
                val serviceDiscovery = target as ServiceDiscovery
                val macEndpoint = payload as MacEndpoint?
                val endpoints = serviceDiscovery.endpoints
                // Stale resolutions from an older discovery generation are dropped without
                // continuing the chain.
                if (token != serviceDiscovery.generation) return
                serviceDiscovery.resolving = false
                // A resolved endpoint is stored only if its id is still among the known service
                // names. A null result stores nothing, but the callback and next step still run.
                if (macEndpoint != null && macEndpoint.id in serviceDiscovery.serviceNames) endpoints.put(
                    macEndpoint.id,
                    macEndpoint
                )
                // The callback receives every endpoint found so far, sorted by
                // `EndpointNameComparator`, each time one resolution finishes.
                serviceDiscovery.callback(
                    endpoints.values.sortedWith(EndpointNameComparator(0)),
                    null
                )
                // Continues to the next pending resolution under the same token, so resolutions
                // run one after another.
                serviceDiscovery.resolveNext(token)
            }
            26 -> {
                val timetableImportActivity = target as TimetableImportActivity
                val result = resultOf<TimetableImportPreview>(payload)
                // A finishing or destroyed activity gets no UI changes at all.
                if (timetableImportActivity.isFinishing || timetableImportActivity.isDestroyed) return
                // The busy state and button label are reset before the staleness check, so an
                // outdated reply still ends the busy state.
                timetableImportActivity.setBusy(false)
                timetableImportActivity.read.text = "预览课表"
                // The preview applies only if this is the latest request and the stored code has
                // not changed since the request was made.
                if (token != timetableImportActivity.generation || timetableImportActivity.lastCode != timetableImportActivity.runtime.prefs.currentCode()) return
                result.onSuccess { preview ->
                    timetableImportActivity.parsed = preview
                    // Builds the name, the first and last anchor dates, the item count, the time
                    // zone, then up to five formatted item lines.
                    timetableImportActivity.previewView.text = buildString {
                        append(preview.name)
                        append("\n")
                        append(preview.items.first().anchorDate)
                        append(" — ")
                        append(preview.items.last().anchorDate)
                        append(" · ")
                        append(preview.items.size)
                        append("项\n时区：")
                        append(preview.timezone)
                        append("\n\n")
                        append(preview.items.take(5).joinToString("\n\n", transform = PreviewLineFormatter(10)))
                    }
                    // 0 is `View.VISIBLE`, which shows the save control only after a successful
                    // preview.
                    timetableImportActivity.save.visibility = 0
                }.onFailure {
                    timetableImportActivity.error.text = it.message ?: "读取课表失败，请检查网络后重试"
                }
            }
            27 -> {
                val recordingController = target as RecordingController
                val request = payload as RecordingResult
                // Runs off the handler thread. Playback errors are captured in the result rather
                // than thrown.
                val result = runCatching<Unit> { recordingController.audioRecorder.playPreview(request.uri) }
                // The outcome is posted back as the value or a wrapped failure through
                // `unboxed()`.
                recordingController.handler.post(ResultTask(token, result.unboxed(), recordingController))
            }
            else -> {
                // The payload is a three-part row: config, countdown list and anniversary list.
                val screen = target as WidgetSettingsScreen
                val requestResult = resultOf<MemberRow<JSONObject, List<Any?>, List<Any?>>>(payload)
                val state = screen.state
                // Only a successful result for the current feed token on an open screen updates
                // state and re-renders; failures change nothing.
                if (!screen.closed && token == screen.feedToken) {
                    requestResult.onSuccess { row ->
                        state.config = row.first
                        state.countdowns = row.second
                        state.anniversaries = row.third
                        screen.render()
                    }
                }
            }
        }
    }
}

/** A result as Java code posts it (the value, or a kotlin.Result.Failure) or as Kotlin boxes it. */
@Suppress("UNCHECKED_CAST")
private fun <T> resultOf(payload: Any?): Result<T> =
    if (payload is Result<*>) payload as Result<T>
    else app.core.Result.exceptionOrNull(payload)?.let { Result.failure(it) } ?: Result.success(payload as T)

/** The value, or a kotlin.Result.Failure, as the Java kinds read a result. */
private fun Result<*>.unboxed(): Any? = getOrElse { app.picker.PickerUtils.wrapFailure(it) }
