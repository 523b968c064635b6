// Parts of Glance and its futures copied here use their library-internal members.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.widget.support

import E.a0_2
import E.b0_2
import E.c0_2
import androidx.concurrent.futures.AbstractResolvableFuture
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.Emittable as k_2
import androidx.glance.EmittableWithChildren as m_2
import androidx.glance.GlanceModifier
import androidx.glance.action.ActionModifier
import androidx.glance.action.LambdaAction
import androidx.glance.appwidget.EmittableSizeBox as C_2
import androidx.glance.appwidget.RemoteViewsRoot as p0_2
import androidx.glance.findModifier
import androidx.glance.layout.EmittableBox
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.WidthModifier as x_2
import androidx.glance.unit.Dimension
import androidx.work.impl.utils.futures.AbstractFuture
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.glance.support.yearStartDate
import app.feedback.FeedbackItem
import app.sysinfo.DispatchHandler
import java.io.DataInputStream
import java.util.regex.Pattern
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.launch.LaunchRequest
import app.api.FeedbackPage as RoadmapPage
import app.api.PageInfo as RoadmapSummary
import app.timetable.DateUtils
import app.timetable.EventDraft as ScheduleItem
import app.theme.ThemeTokens as Palette
import app.core.Pair2
import app.util.DateField
import app.imagecrop.ButtonRoleDelegate
import app.imagecrop.PressAlphaTouchListener
import app.window.WindowStyles
import app.imagecrop.ViewFactory

/**
 * Groups static helpers for home-screen widgets and app screens: Glance tree normalization, size
 * lists from widget options, JSON parsing for roadmap pages and schedule items, URL checks and
 * rewriting, a binary control-message reader, dialog and picker setup, and small array and number
 * utilities. The three companion fields are shared state that only fetchStateBlocking touches: it
 * registers a callback per code group and posts messages to a background thread it starts on first
 * use. normalizeRoot runs a fixed order: wrap the content, propagate fill sizes upward, then apply
 * Glance's own transform to every node. buildDayPicker fills the view map that styleDayButtons
 * later restyles. Subclasses supply a set of abstract operations on two future types.
 */
abstract class AppHelper {
    companion object {
        /**
         * Background thread for dispatch messages; fetchStateBlocking creates and starts it once,
         * lazily, under the class lock, and nothing here stops it.
         */
        @JvmField
        var dispatchThread: HandlerThread? = null

        /**
         * Handler bound to dispatchThread's looper; each message posted to it carries what 256 and
         * the request code in arg1.
         */
        @JvmField
        var dispatchHandler: DispatchHandler? = null

        /**
         * Holds the first callback registered for each code group (code / 100); later callbacks
         * for the same group are ignored. Created on first dispatch.
         */
        @JvmField
        var callbacks: HashMap<Int, DispatchCallback>? = null

        /**
         * Shows the seven-day span of the week in week.value and highlights the entry whose key
         * equals selectedWeek. Example: week 3 gives offset 14, so the label runs from the year's
         * start date plus 14 days to plus 20 days. Other entries get the palette text color,
         * normal weight and a transparent background.
         */
        @JvmStatic
        fun styleDayButtons(
            selectedTextColor: Int,
            selectedBackgroundColor: Int,
            selectedWeek: Int,
            year: DateField,
            week: DateField,
            rangeLabel: TextView,
            weekViews: LinkedHashMap<Int, TextView>,
            palette: Palette,
        ) {
            val yearValue = year.value
            val weekValue = week.value
            val firstDay = yearStartDate(yearValue)
            val offset = (weekValue - 1) * 7
            // The end date adds the offset first and then six more days, starting again from
            // yearStartDate.
            rangeLabel.text = DateUtils.addDays(offset, firstDay) + " \u81f3 " +
                DateUtils.addDays(6, DateUtils.addDays(offset, yearStartDate(yearValue)))
            for ((value, view) in weekViews) {
                view.setTextColor(if (selectedWeek == value) selectedTextColor else palette.textColor)
                view.typeface = Typeface.create("monospace", if (selectedWeek == value) Typeface.BOLD else Typeface.NORMAL)
                view.setBackgroundColor(if (selectedWeek == value) selectedBackgroundColor else 0)
                view.isSelected = selectedWeek == value
            }
        }

        /**
         * Builds a coroutine for block on receiver without starting it or attaching a dispatcher;
         * resuming the returned continuation with Unit runs block, and its result or exception
         * goes to completion.
         */
        @JvmStatic
        fun <Receiver, Value> createUnintercepted(
            receiver: Receiver,
            completion: Continuation<Value>,
            block: suspend Receiver.() -> Value,
        ): Continuation<Unit> = block.createCoroutineUnintercepted(receiver, completion)

        /**
         * Example: id 7 gives "appWidget-7".
         */
        @JvmStatic
        fun widgetKey(appWidgetId: Int): String = "appWidget-$appWidgetId"

        /**
         * data, total, current_page and per_page are read with get calls, so a missing or mistyped
         * one throws JSONException. roadmap is optional and its absence gives a null summary, but
         * when it is present all three of its counts must be there.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun parseRoadmapPage(json: JSONObject): RoadmapPage {
            val data = json.getJSONArray("data")
            val roadmap = json.optJSONObject("roadmap")
            // Items keep the array order; each element must be a JSON object.
            val items = exclusiveRange(0, data.length()).map { FeedbackItem.fromJson(data.getJSONObject(it)) }
            val total = json.getInt("total")
            val currentPage = json.getInt("current_page")
            val perPage = json.getInt("per_page")
            val summary = if (roadmap != null) {
                RoadmapSummary(roadmap.getInt("planned"), roadmap.getInt("in_progress"), roadmap.getInt("completed"))
            } else {
                null
            }
            return RoadmapPage(items, summary)
        }

        // Portrait size (max width x min height) and landscape size (min width x max height) from widget options.
        @JvmStatic
        fun sizesFromOptions(options: Bundle): ArrayList<DpSize> {
            // Example: min height 110 and max width 250 give a 250 x 110 portrait size. A zero or
            // missing value on either side drops that orientation, so the list holds zero, one or
            // two sizes, portrait first.
            val minHeight = options.getInt("appWidgetMinHeight", 0)
            val maxWidth = options.getInt("appWidgetMaxWidth", 0)
            val portrait = if (minHeight != 0 && maxWidth != 0) {
                DpSize(maxWidth.dp, minHeight.dp)
            } else {
                null
            }
            val maxHeight = options.getInt("appWidgetMaxHeight", 0)
            val minWidth = options.getInt("appWidgetMinWidth", 0)
            val landscape = if (maxHeight != 0 && minWidth != 0) {
                DpSize(minWidth.dp, maxHeight.dp)
            } else {
                null
            }
            return arrayOf(portrait, landscape).filterNotNullTo(ArrayList())
        }

        /**
         * Appends a fill height; fillMaxSize adds the fill width first, then the fill height.
         */
        @JvmStatic
        fun fillMaxHeight(modifier: GlanceModifier): GlanceModifier = modifier.then(HeightModifier(Dimension.Fill))

        @JvmStatic
        fun fillMaxSize(modifier: GlanceModifier): GlanceModifier = fillMaxHeight(fillMaxWidth(modifier))

        @JvmStatic
        fun fillMaxWidth(modifier: GlanceModifier): GlanceModifier = modifier.then(x_2(Dimension.Fill))

        /**
         * Title and detail are BOM-trimmed and joined by a newline with blank ones skipped, so
         * title "Lab" with an empty detail gives "Lab". A missing recurrence, days or attachments
         * value falls back to empty JSON, which gives a single-type rule with no days. uuid is
         * required. extra and each attachment are re-parsed from their text, so the item holds its
         * own objects.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun JSONObject.parseRecurrence(): ScheduleItem {
            val recurrence = optJSONObject("recurrence_rule") ?: JSONObject()
            val dayArray = recurrence.optJSONArray("days") ?: JSONArray()
            val attachmentArray = optJSONArray("attachments") ?: JSONArray()
            return ScheduleItem(
                getString("uuid"),
                optString("type", "todo"),
                listOfNotNull(optString("title"), optString("detail"))
                    .map { it.trimWithBom() }
                    .filter { it.isNotEmpty() }
                    .joinToString("\n"),
                optString("color", "#008BC2CC"),
                optString("date"),
                optString("start_time"),
                optString("end_time"),
                recurrence.optString("type", "single"),
                exclusiveRange(0, dayArray.length()).map { dayArray.getInt(it) },
                recurrence.optString("until"),
                optString("location"),
                JSONObject((optJSONObject("extra") ?: JSONObject()).toString()),
                exclusiveRange(0, attachmentArray.length()).map { JSONObject(attachmentArray.getJSONObject(it).toString()) },
            ).apply {
                // interval defaults to 1. A null or absent weekStart leaves priority null instead
                // of letting getInt throw.
                repeatInterval = recurrence.optInt("interval", 1)
                priority = if (recurrence.has("weekStart") && !recurrence.isNull("weekStart")) {
                    recurrence.getInt("weekStart")
                } else {
                    null
                }
                // A weekly rule without days repeats on the weekday of its date.
                if (repeatMode == "weekly" && recDays.isEmpty() && date.isNotEmpty()) {
                    recDays = listOf(DateUtils.dayOfWeek(date))
                }
            }
        }

        /**
         * Adds an exact height in dp; unlike width below, the result chains onto the given
         * modifier.
         */
        @JvmStatic
        fun height(modifier: GlanceModifier, height: Float): GlanceModifier = modifier.then(HeightModifier(Dimension.Dp(height.dp)))

        // Extracts the 5-bit segment starting at the given shift.
        @JvmStatic
        fun decodeBase64(value: Int, shift: Int): Int = value shr shift and 0x1f

        /**
         * Wraps continuation with the ContinuationInterceptor from its context, so resuming it
         * goes through that dispatcher; with no interceptor the same continuation comes back.
         */
        @JvmStatic
        fun <Value> getInterceptedContinuation(continuation: Continuation<Value>): Continuation<Value> =
            continuation.intercepted()

        /**
         * Returns first when it compares equal or greater, so ties keep first; second must be a
         * value a String can compare against.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun maxOfComparable(first: String, second: Comparable<*>): Comparable<*> =
            if ((first as Comparable<Any>).compareTo(second) >= 0) first else second

        /**
         * Ties again keep first.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun minOfComparable(first: String, second: Comparable<*>): Comparable<*> =
            if ((first as Comparable<Any>).compareTo(second) <= 0) first else second

        // Wraps the root's content in a single box, per size box when every child is one.
        @JvmStatic
        fun normalizeRoot(root: p0_2) {
            val children = root.children
            // When every top-level child is a size box, each box's content is wrapped on its own
            // so every size keeps one root. An empty child list falls to the else branch and gets
            // one empty box.
            if (children.isNotEmpty() && children.all { it is C_2 }) {
                for (child in children) {
                    val sizeBoxChildren = (child as C_2).children
                    // A size box with exactly one child is left alone; zero or several children
                    // move into a new box.
                    if (sizeBoxChildren.size != 1) {
                        val box: m_2 = EmittableBox()
                        box.children.addAll(sizeBoxChildren)
                        sizeBoxChildren.clear()
                        sizeBoxChildren.add(box)
                    }
                }
            } else if (children.size != 1) {
                val box: m_2 = EmittableBox()
                box.children.addAll(children)
                children.clear()
                children.add(box)
            }
            // Fill sizes must bubble up before the Glance transform runs over the finished tree.
            propagateFill(root)
            transformTree(root)
        }

        // A wrapping container fills in a direction when any child fills in it.
        @JvmStatic
        fun propagateFill(node: m_2) {
            // Recurses first, so a fill set deep in the tree reaches every ancestor in one pass.
            // Example: a wrap box holding a column whose child fills the height gets a fill height
            // once the column has one.
            val children = node.children
            for (child in children) {
                if (child is m_2) {
                    propagateFill(child)
                }
            }
            val height = node.modifier.findModifier<HeightModifier>()
            // Only a node with no height or a wrap height changes; a fixed dp height stays.
            if ((height?.height ?: Dimension.Wrap) is Dimension.Wrap &&
                children.any { it.modifier.findModifier<HeightModifier>()?.height is Dimension.Fill }
            ) {
                node.modifier = fillMaxHeight(node.modifier)
            }
            val width = node.modifier.findModifier<x_2>()
            if ((width?.width ?: Dimension.Wrap) is Dimension.Wrap &&
                children.any { it.modifier.findModifier<x_2>()?.width is Dimension.Fill }
            ) {
                node.modifier = fillMaxWidth(node.modifier)
            }
        }

        /**
         * Accepts only https on one fixed host with the default port or 443; null input, parse
         * failures and any other URL give false.
         */
        @JvmStatic
        fun isTrustedUrl(url: String?): Boolean {
            return runCatching {
                val uri = Uri.parse(url ?: "")
                uri.scheme == "https" && uri.host == "portal.example" && (uri.port == -1 || uri.port == 443)
            }.getOrDefault(false)
        }

        @JvmStatic
        fun resolveUrl(url: String): String {
            // URLs that fail the check come back untouched.
            return if (!isTrustedUrl(url)) {
                url
            } else {
                val uri = Uri.parse(url)
                // Clears the query, re-adds every other parameter with all its values in the
                // original order, then sets app and nativeBack to 1 once each. Example: the query
                // x=1&app=0 becomes x=1&app=1&nativeBack=1.
                val builder = uri.buildUpon().clearQuery()
                uri.queryParameterNames
                    .filterNot { it == "app" || it == "nativeBack" }
                    .forEach { name ->
                        uri.getQueryParameters(name).forEach { value ->
                            builder.appendQueryParameter(name, value)
                        }
                    }
                builder.appendQueryParameter("app", "1")
                builder.appendQueryParameter("nativeBack", "1")
                builder.build().toString()
            }
        }

        /**
         * Reads one message whose first unsigned byte picks its layout. Only type 3 yields a
         * launch request and type 4 reports through onState; the others are read and discarded so
         * the stream stays aligned for the next message. A short stream ends in EOFException from
         * DataInputStream, and a failed require throws IllegalArgumentException.
         */
        @JvmStatic
        fun readControlMessage(stream: DataInputStream, onState: (Boolean, Int) -> Unit): LaunchRequest? {
            return when (val type = stream.readUnsignedByte()) {
                0 -> {
                    val size = stream.readInt()
                    // The payload length must be 0 through 262144 before the buffer is allocated.
                    require(size >= 0 && size < 262145)
                    stream.readFully(ByteArray(size))
                    null
                }

                1 -> {
                    stream.readLong()
                    null
                }

                2 -> {
                    // The first unsigned short is skipped; the second gives the byte count that
                    // follows.
                    stream.readUnsignedShort()
                    stream.readFully(ByteArray(stream.readUnsignedShort()))
                    null
                }

                3 -> {
                    val first = stream.readInt()
                    val second = stream.readInt()
                    // The name length is one unsigned byte, so at most 255 bytes.
                    val bytes = ByteArray(stream.readUnsignedByte())
                    stream.readFully(bytes)
                    val packageName = String(bytes, X2.a_2.a)
                    // The name must be dotted with at least two segments, the first starting with
                    // a letter.
                    require(Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z0-9_]+)+").matcher(packageName).matches())
                    LaunchRequest(packageName, first, second)
                }

                4 -> {
                    onState(stream.readBoolean(), stream.readUnsignedByte())
                    null
                }

                else -> error("未知手机控制消息：$type")
            }
        }

        // Maps a point in the view to coordinates in a centered, aspect-fit image; null when outside it.
        @JvmStatic
        fun computeTouchPoint(x: Float, y: Float, viewWidth: Int, viewHeight: Int, imageWidth: Int, imageHeight: Int): Pair2<Float, Float>? {
            // Example: a 200 x 100 view with a 100 x 100 image gives scale 1 and a 100-wide image
            // centered at offset 50; x 75 maps to 25, while x 40 maps to -10 and returns null. The
            // positive sizes keep the divisions below away from zero.
            require(viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0)
            val viewW = viewWidth.toFloat()
            val viewH = viewHeight.toFloat()

            // NaN, infinity or a point outside the view bounds returns null before any scaling.
            return if (
                !x.isFinite() || !y.isFinite() ||
                x < 0f || x >= viewW ||
                y < 0f || y >= viewH
            ) {
                null
            } else {
                require(viewWidth > 0 && viewHeight > 0 && imageWidth > 0 && imageHeight > 0)
                val imageW = imageWidth.toFloat()
                val imageH = imageHeight.toFloat()
                val scale = Math.min(viewW / imageW, viewH / imageH)
                val scaledW = imageW * scale
                val scaledH = scale * imageH
                val imageX = (x - (viewW - scaledW) / 2f) * imageW / scaledW
                val imageY = (y - (viewH - scaledH) / 2f) * imageH / scaledH
                if (imageX >= 0f && imageX < imageW && imageY >= 0f && imageY < imageH) Pair2(imageX, imageY) else null
            }
        }

        /**
         * Builds a progression over the range's ends with the given step, made negative when the
         * range's own step is not positive; a step of zero or less throws.
         */
        @JvmStatic
        fun stepBy(range: IntRange, step: Int): IntProgression {
            if (step <= 0) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            return IntProgression.fromClosedRange(range.first, range.last, if (range.step <= 0) -step else step)
        }

        @JvmStatic
        fun <First, Second> pairOf(first: First, second: Second): Pair<First, Second> = Pair(first, second)

        /**
         * Posts with no delay; it takes the same path as fetchStateDelayed.
         */
        @JvmStatic
        fun dispatch(context: Context?, code: Int, callback: DispatchCallback?, payload: Any?) {
            fetchStateBlocking(context, code, callback, payload, 0L)
        }

        /**
         * Passes each child through Glance's normalization lambda, stores the result at the same
         * index and recurses into returned containers. The lambda is looked up by reflection on
         * every call, and the lookup throws if the class or field is absent.
         */
        @JvmStatic
        fun transformTree(node: m_2) {
            // Glance's normalizeCompositionTree transform (background image and action ripple),
            // a lambda Glance keeps package-private.
            @Suppress("UNCHECKED_CAST")
            val transform = Class.forName("androidx.glance.appwidget.NormalizeCompositionTreeKt\$normalizeCompositionTree\$1")
                .getField("INSTANCE").apply { isAccessible = true }.get(null) as (k_2) -> k_2
            // The child count does not change, so assigning by index keeps iteration in step.
            node.children.forEachIndexed { index, child ->
                val updated = transform(child)
                node.children[index] = updated
                if (updated is m_2) {
                    transformTree(updated)
                }
            }
        }

        // Registers the callback for the code's group (code / 100) and posts the payload to the dispatch thread.
        @JvmStatic
        fun fetchStateBlocking(context: Context?, code: Int, callback: DispatchCallback?, payload: Any?, delayMillis: Long) {
            // Without a context or a callback nothing is registered or posted.
            if (context == null || callback == null) {
                return
            }
            if (callbacks == null) {
                callbacks = HashMap()
            }
            // Example: code 1234 falls in group 12; only the first callback seen for a group is
            // stored.
            val group = code / 100
            if (!callbacks!!.containsKey(group)) {
                callbacks!![group] = callback
            }
            // Checked once without the lock and again inside it, so concurrent first calls start
            // one thread; any failure while starting is swallowed and leaves the handler null.
            if (dispatchThread == null || dispatchHandler == null) {
                synchronized(AppHelper::class.java) {
                    try {
                        if (dispatchThread == null) {
                            dispatchThread = HandlerThread("ccg_dispatch").also {
                                it.start()
                            }
                            if (dispatchHandler == null) {
                                dispatchHandler = DispatchHandler(dispatchThread!!.looper, 2)
                            }
                        }
                    } catch (_: Throwable) {
                    }
                }
            }
            try {
                val handler = dispatchHandler
                // With no handler the message is dropped. The method never waits for handling,
                // whatever the delay.
                if (handler != null) {
                    val message = handler.obtainMessage()
                    message.what = 256
                    message.arg1 = code
                    message.obj = payload
                    handler.sendMessageDelayed(message, delayMillis)
                }
            } catch (_: Throwable) {
            }
        }

        @JvmStatic
        fun String.trimWithBom(): String {
            var start = 0
            var end = length - 1
            var startedContent = false

            while (start <= end) {
                // Scans forward from start until it finds a kept char, then switches to scanning
                // backward from end.
                val index = if (startedContent) end else start
                val char = this[index]
                val ignored = char.isWhitespace() || char == '\uFEFF'
                if (!startedContent) {
                    if (ignored) {
                        start += 1
                    } else {
                        startedContent = true
                    }
                } else {
                    if (ignored) {
                        end -= 1
                    } else {
                        break
                    }
                }
            }
            return subSequence(start, end + 1).toString()
        }

        /**
         * Same path as dispatch, with a caller-chosen delay in milliseconds.
         */
        @JvmStatic
        fun fetchStateDelayed(context: Context?, code: Int, callback: DispatchCallback?, payload: Any?, delayMillis: Long) {
            fetchStateBlocking(context, code, callback, payload, delayMillis)
        }

        /**
         * Same as from until to: a to of 0 gives an empty range, and the guard stops to - 1 from
         * wrapping around at Int.MIN_VALUE.
         */
        @JvmStatic
        fun exclusiveRange(from: Int, to: Int): IntRange {
            if (to <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(from, to - 1)
        }

        @JvmStatic
        fun setupDialogWindow(dialog: Dialog, content: ViewGroup) {
            // The feature must be requested before setContentView, or the window rejects it.
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(content)
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(0))
                // Clears FLAG_DIM_BEHIND (value 2) so the transparent window does not darken what
                // lies beneath it.
                window.clearFlags(2)
                WindowStyles.applyEdgeToEdge(window)
                val keyboard = app.insets.InsetsCallback(content)
                val sdk = Build.VERSION.SDK_INT
                // The controller type follows the API level: 30 and up, 26 to 29, or older. Both
                // calls that follow pass false.
                val controller: a.a_2 = if (sdk >= 30) {
                    c0_2(window, keyboard)
                } else if (sdk >= 26) {
                    b0_2(window, keyboard)
                } else {
                    a0_2(window, keyboard)
                }
                controller.K(false)
                controller.J(false)
                // Match parent in both directions, so the content sizes itself within the full
                // window.
                window.setLayout(-1, -1)
            }
        }

        /**
         * Collects lambda actions from all descendants, keyed by their key, in depth-first order
         * of first appearance; the node's own modifier is not read. Within one child only the last
         * ActionModifier in the chain counts, because the fold replaces earlier ones. Non-lambda
         * actions are skipped.
         */
        @JvmStatic
        fun collectActions(node: m_2): LinkedHashMap<String, MutableList<Any?>> {
            val result = LinkedHashMap<String, MutableList<Any?>>()
            for (child in node.children) {
                val modifier = child.modifier
                val split = if (modifier.any { it is ActionModifier }) {
                    modifier.foldIn(Pair<ActionModifier?, GlanceModifier>(null, GlanceModifier)) { acc, cur ->
                        if (cur is ActionModifier) Pair(cur, acc.second) else Pair(acc.first, acc.second.then(cur))
                    }
                } else {
                    Pair(null, modifier)
                }
                val action = split.first as ActionModifier?
                val remaining = split.second as GlanceModifier
                val inner = action?.action
                val activitySplit = if (inner is LambdaAction) Pair(inner, remaining) else Pair(null, remaining)
                val activityAction = activitySplit.first as LambdaAction?
                val rest = activitySplit.second
                if (activityAction != null) {
                    // Children that share a key all land in one list.
                    result.getOrPut(activityAction.key) { ArrayList() }.add(activityAction)
                }
                if (child is m_2) {
                    for ((key, value) in collectActions(child)) {
                        result.getOrPut(key) { ArrayList() }.addAll(value)
                    }
                }
            }
            return result
        }

        /**
         * Inserts key and value as adjacent slots at index in a flat key-value array. Example: [a,
         * b] with index 0 gives [k, v, a, b]. index must be 0 through size, or copyInto throws.
         */
        @JvmStatic
        fun insertPair(array: Array<Any?>, index: Int, key: Any?, value: Any?): Array<Any?> {
            val result = arrayOfNulls<Any?>(array.size + 2)
            array.copyInto(result, 0, 0, index)
            array.copyInto(result, index + 2, index, array.size)
            result[index] = key
            result[index + 1] = value
            return result
        }

        /**
         * Returns a bare width modifier that is not chained onto an existing one.
         */
        @JvmStatic
        fun width(width: Float): GlanceModifier = x_2(Dimension.Dp(width.dp))

        // Index of the lowest set bit, or -1 when the value is zero.
        @JvmStatic
        fun lowestSetBitIndex(value: Long): Int {
            // Narrows the search by testing the low 32, 16, 8 and 4 bits in turn, then the last
            // four bits one by one. Example: 0x40 passes the 32, 16 and 8 checks at index 0; its
            // low four bits are zero, so index becomes 4 and bit value 4 of the shifted number
            // gives 6. Zero ends with all four bits clear and returns -1.
            var bits = value
            var index: Int
            if ((bits and 0xffffffffL) == 0L) {
                index = 32
                bits = bits shr 32
            } else {
                index = 0
            }
            if ((bits and 0xffffL) == 0L) {
                index += 16
                bits = bits shr 16
            }
            if ((bits and 0xffL) == 0L) {
                index += 8
                bits = bits shr 8
            }
            if ((bits and 0xfL) == 0L) {
                index += 4
                bits = bits shr 4
            }
            if ((bits and 1L) != 0L) {
                return index
            }
            if ((bits and 2L) != 0L) {
                return index + 1
            }
            if ((bits and 4L) != 0L) {
                return index + 2
            }
            if ((bits and 8L) != 0L) {
                return index + 3
            }
            return -1
        }

        @JvmStatic
        fun removePair(array: Array<Any?>, index: Int): Array<Any?> {
            // Drops the slots at index and index + 1; the array must hold both, or copyInto
            // throws.
            val result = arrayOfNulls<Any?>(array.size - 2)
            array.copyInto(result, 0, 0, index)
            array.copyInto(result, index, index + 2, array.size)
            return result
        }

        @JvmStatic
        fun removeAt(array: Array<Any?>, index: Int): Array<Any?> {
            // Single-slot counterpart of removePair.
            val result = arrayOfNulls<Any?>(array.size - 1)
            array.copyInto(result, 0, 0, index)
            array.copyInto(result, index, index + 1, array.size)
            return result
        }

        /**
         * Kotlin trim removes only whitespace, so a BOM stays.
         */
        @JvmStatic
        fun trimText(text: String): String = text.trim()

        /** The app's own web pages (legal, service, memory atlas): https on their hosts only. */
        @JvmStatic
        fun isAllowedUrl(url: String?): Boolean = runCatching {
            // Any port passes here, unlike isTrustedUrl; null or unparsable input gives false.
            val uri = Uri.parse(url ?: "")
            uri.scheme == "https" && uri.host in setOf("portal.example", "service.example", "atlas.example")
        }.getOrDefault(false)

        // Formats an amount in cents; whole amounts drop the ".00" suffix.
        @JvmStatic
        fun formatCents(value: Any?): String {
            // null, JSON null and blank text count as zero. Text that does not parse becomes NaN
            // and, like infinity, yields "0". Example: 12345 becomes 123.45 before formatting.
            val rawNumber = when (value) {
                null,
                JSONObject.NULL -> 0.0

                is Number -> value.toDouble()
                else -> {
                    val text = value.toString().trim()
                    if (text.isNotEmpty()) text.toDoubleOrNull() ?: Double.NaN else 0.0
                }
            }
            val amount = rawNumber / 100
            if (amount.isInfinite() || amount.isNaN()) {
                return "0"
            }
            var formatted: String = a.a_2.C(amount)
            // Only whole amounts lose a trailing ".00" from the formatter's text; 500 cents gives
            // 5.0 here.
            if (amount % 1 == 0.0) {
                if (formatted.endsWith(".00")) {
                    formatted = formatted.substring(0, formatted.length - 3)
                }
            }
            return formatted
        }

        @JvmStatic
        fun binarySearch(array: IntArray, value: Int): Int {
            // The array must be sorted ascending; with duplicates any matching index may come
            // back. A miss returns -(insertion point + 1): searching [1, 3, 5] for 4 ends with low
            // 2 and returns -3.
            var low = 0
            var high = array.size - 1
            while (low <= high) {
                // The unsigned shift keeps the midpoint correct even if low + high overflows.
                val mid = (low + high) ushr 1
                val midValue = array[mid]
                if (value > midValue) {
                    low = mid + 1
                } else if (value >= midValue) {
                    return mid
                } else {
                    high = mid - 1
                }
            }
            return -(low + 1)
        }

        /**
         * Upper clamp only; there is no lower bound.
         */
        @JvmStatic
        fun coerceAtMost(value: Long, maximum: Long): Long = if (value > maximum) maximum else value

        @JvmStatic
        fun coerceInDouble(value: Double, minimum: Double, maximum: Double): Double {
            // An inverted range throws. NaN fails both comparisons below and comes back unchanged.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceInFloat(value: Float, minimum: Float, maximum: Float): Float {
            // Same rules as the Double version, including NaN passing through.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceInInt(value: Int, minimum: Int, maximum: Int): Int {
            // Bounds are inclusive. Example: 15 within 0 to 10 gives 10.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun coerceInLong(value: Long, minimum: Long, maximum: Long): Long {
            // Same inclusive bounds for Long values.
            if (minimum > maximum) {
                throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximum is less than minimum $minimum.")
            }
            if (value < minimum) {
                return minimum
            }
            if (value > maximum) {
                return maximum
            }
            return value
        }

        @JvmStatic
        fun <Item> comparatorOf(vararg selectors: (Item) -> Comparable<*>?): Comparator<Item> {
            // Compares by each selector in turn and moves on only on a tie; nulls sort before
            // non-null values. At least one selector is required.
            require(selectors.isNotEmpty())
            return Comparator { first, second -> compareValuesBy(first, second, *selectors) }
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun compareNullable(first: Comparable<*>?, second: Comparable<*>?): Int {
            // The same instance, including two nulls, compares equal; otherwise null sorts first.
            if (first === second) {
                return 0
            }
            if (first == null) {
                return -1
            }
            if (second == null) {
                return 1
            }
            return (first as Comparable<Any>).compareTo(second)
        }

        @JvmStatic
        fun setupTouchFeedback(view: TextView) {
            // Makes the view focusable and gives it the button-role delegate; its press listener
            // gets a holder whose a field starts at 1.0, along with 0.2.
            view.isFocusable = true
            view.accessibilityDelegate = ButtonRoleDelegate(0)
            val scale = P2.o_2()
            scale.a = 1.0f
            view.setOnTouchListener(PressAlphaTouchListener(scale, 0.2f))
        }

        /**
         * Uses TimeUnit.convert, which truncates toward zero and saturates at Long.MIN_VALUE or
         * Long.MAX_VALUE. Example: 1500 milliseconds to seconds gives 1.
         */
        @JvmStatic
        fun convertUnit(value: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
            targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())

        // Builds a titled, scrollable list of year or week entries; each entry is registered in itemViews.
        @JvmStatic
        fun buildDayPicker(
            activity: Activity,
            views: ViewFactory,
            palette: Palette,
            title: String,
            range: IntProgression,
            itemViews: LinkedHashMap<Int, TextView>,
            onSelect: (Int) -> Unit,
        ): LinearLayout {
            val layout = LinearLayout(activity)
            layout.orientation = LinearLayout.VERTICAL
            val titleView = views.text(title, 12.0f, palette.secondaryTextColor)
            // Gravity 17 centers the text; -1 and -2 below mean match parent and wrap content.
            titleView.gravity = 17
            titleView.letterSpacing = 0.083333336f
            val titleParams = LinearLayout.LayoutParams(-1, -2)
            titleParams.bottomMargin = views.dp(4)
            layout.addView(titleView, titleParams)
            val list = LinearLayout(activity)
            list.orientation = LinearLayout.VERTICAL
            for (value in range) {
                // Entries use the year text and labels only when title equals the year title
                // string; any other title gets the week-number text.
                val item = views.text(
                    if (title == "年份") value.toString() else "第 $value 周",
                    15.0f,
                    palette.textColor,
                    true,
                )
                item.gravity = 17
                item.setPadding(0, views.dp(12.0), 0, views.dp(12.0))
                val prefix: String
                val suffix: String
                if (title == "年份") {
                    prefix = "选择 "
                    suffix = " 年"
                } else {
                    prefix = "选择第 "
                    suffix = " 周"
                }
                item.contentDescription = "$prefix$value$suffix"
                item.setOnClickListener { onSelect(value) }
                // A repeated value replaces the earlier view in itemViews, which styleDayButtons
                // later restyles.
                itemViews[value] = item
                list.addView(item, LinearLayout.LayoutParams(-1, -2))
            }
            val scroll = ScrollView(activity)
            scroll.isVerticalScrollBarEnabled = false
            scroll.background = views.roundedBackground(palette.surfaceColor, 10)
            scroll.clipToOutline = true
            scroll.addView(list)
            // The list scrolls inside a fixed 220 dp height with a rounded, clipped background.
            layout.addView(scroll, LinearLayout.LayoutParams(-1, views.dp(220)))
            return layout
        }
    }

    /**
     * Subclasses supply these operations; most come in one form for AbstractResolvableFuture and
     * one for AbstractFuture.
     */
    abstract fun setNextWaiter(waiter: AbstractResolvableFuture.Waiter?, next: AbstractResolvableFuture.Waiter?)

    abstract fun setNextTaskWaiter(waiter: AbstractFuture.Waiter?, next: AbstractFuture.Waiter?)

    abstract fun setWaiterThread(waiter: AbstractResolvableFuture.Waiter?, thread: Thread?)

    abstract fun setTaskWaiterThread(waiter: AbstractFuture.Waiter?, thread: Thread?)

    abstract fun write(bytes: ByteArray?, offset: Int, length: Int)

    abstract fun swapListeners(future: AbstractResolvableFuture<*>?, expected: AbstractResolvableFuture.Listener?, update: AbstractResolvableFuture.Listener?): Boolean

    abstract fun swapTaskListeners(future: AbstractFuture<*>?, expected: AbstractFuture.Listener?, update: AbstractFuture.Listener?): Boolean

    abstract fun swapValue(future: AbstractResolvableFuture<*>?, expected: Any?, update: Any?): Boolean

    abstract fun swapTaskValue(future: AbstractFuture<*>?, expected: Any?, update: Any?): Boolean

    abstract fun swapWaiters(future: AbstractResolvableFuture<*>?, expected: AbstractResolvableFuture.Waiter?, update: AbstractResolvableFuture.Waiter?): Boolean

    abstract fun swapTaskWaiters(future: AbstractFuture<*>?, expected: AbstractFuture.Waiter?, update: AbstractFuture.Waiter?): Boolean
}
