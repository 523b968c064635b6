// Parts of Glance and Compose copied here use their library-internal members.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package app.widget.util

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.view.Window
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.compose.runtime.RecomposeScopeImpl as RecomposeScopeState
import androidx.glance.Applier as ScopeBridge
import androidx.compose.runtime.Recomposer as ScopeHolder
import androidx.compose.runtime.Composition
import app.feedback.FeedbackItem
import app.internal.PlatformApiVersion
import app.internal.ReflectiveAddSuppressed
import app.session.EventDispatcher
import androidx.glance.session.InteractiveFrameClock as FrameClock
import androidx.glance.session.TimeoutOptions as ProviderDefinition
import app.session.ProviderHost
import app.session.ProviderListener
import androidx.glance.session.TimerScope as ProviderScope
import androidx.glance.session.globalSnapshotMonitor as observeSnapshots
import app.session.renderUpdates
import app.sync.SnapshotSource
import app.sync.SnapshotSyncWorker
import app.sync.SyncState
import app.sync.SyncWorkerSource
import app.sync.TimetableRepository
import app.timetable.DateUtils
import app.timetable.KnotOccurrenceView
import app.timetable.PlannedReminder
import androidx.glance.appwidget.GlanceAppWidget as AppWidget
import androidx.glance.appwidget.ContentReceiver
import androidx.glance.appwidget.RemoteViewsRoot
import androidx.glance.appwidget.EmittableSizeBox as SizeBox
import app.util.SizeModeApi31
import androidx.glance.session.Session as WidgetContent
import androidx.glance.appwidget.GlanceAppWidgetManager as WidgetIdProvider
import app.util.runComposition
import app.webkit.WebViewCompatHelper
import androidx.glance.appwidget.proto.LayoutProto
import androidx.glance.appwidget.proto.LayoutProto.LayoutNode as ElementProto
import androidx.glance.appwidget.proto.LayoutProto.LayoutType as ElementType
import androidx.glance.appwidget.proto.LayoutProto.HorizontalAlignment
import androidx.glance.appwidget.proto.LayoutProto.ContentScale as ProtoContentScale
import androidx.glance.appwidget.proto.LayoutProto.DimensionType as SizeMode
import androidx.glance.appwidget.proto.LayoutProto.VerticalAlignment
import androidx.glance.unit.Dimension.Wrap as FillSize
import androidx.glance.unit.Dimension.Dp as FixedDimension
import androidx.glance.unit.Dimension.Fill as MatchSize
import androidx.glance.unit.Dimension as SizeSpec
import androidx.glance.unit.Dimension.Expand as WrapSize
import java.io.EOFException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.LinkedHashSet
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.enums.EnumEntries
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import androidx.glance.layout.Alignment
import androidx.glance.layout.EmittableBox as ContainerBox
import androidx.glance.layout.EmittableColumn as ContainerColumn
import androidx.glance.layout.EmittableRow as ContainerRow
import androidx.glance.layout.PaddingDimension as Dimension
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.PaddingModifier
import androidx.glance.layout.EmittableSpacer as Spacer
import androidx.glance.layout.WidthModifier
import org.json.JSONObject
import androidx.glance.appwidget.AppWidgetBackgroundModifier as ActionModifier
import androidx.glance.action.ActionModifier as ClickableModifier
import androidx.glance.Emittable as ElementContent
import androidx.glance.EmittableWithChildren as EmittableContainer
import androidx.glance.EmittableImage
import androidx.glance.layout.ContentScale
import androidx.glance.semantics.SemanticsModifier as ImageSemanticsModifier
import androidx.glance.GlanceModifier as Modifier
import androidx.glance.appwidget.SelectableGroupModifier
import androidx.glance.findModifier
import androidx.glance.text.EmittableText

/**
 * Top-level helpers for Glance app widgets, Compose runtime internals, streams, JSON settings and
 * timetable reminders. runWithProviders runs a widget session: it builds a Recomposer-backed
 * composition over a RemoteViewsRoot, starts composition and rendering, waits for the first
 * render, then hands events to the session. toProto turns an emitted element tree into layout
 * proto nodes, using toSizeMode and the two alignment converters for every node. countCombinations
 * is built on binomialCoefficient, rectHeight reads isCompactMode, and buildReminderNotifications
 * turns timetable occurrences plus a settings object into a sorted reminder list.
 */
var cachedMethod: Method? = null

/**
 * Appends one PaddingModifier: the horizontal value goes on start and end, the vertical value on
 * top and bottom, all in dp.
 */
fun Modifier.withCornerRadii(horizontal: Float, vertical: Float): Modifier =
    this then PaddingModifier(
        start = Dimension(horizontal.dp),
        top = Dimension(vertical.dp),
        end = Dimension(horizontal.dp),
        bottom = Dimension(vertical.dp),
    )

/**
 * With coroutine context addition, any key present in both operands keeps the element from
 * context, so element only adds keys that context lacks.
 */
fun withContextElement(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext =
    element + context

/**
 * Never returns normally: it either throws or delegates to the ContentReceiver, whose
 * provideContent also returns Nothing. The receiver is found only in the calling coroutine's
 * context.
 */
suspend fun provideContent(content: @Composable () -> Unit): Nothing {
    val receiver = coroutineContext[ContentReceiver.Key]
        ?: throw IllegalStateException("provideContent requires a ContentReceiver and should only be called from GlanceAppWidget.provideGlance")
    return receiver.provideContent(content)
}

fun createSnapshotSyncWorker(
    context: Context,
    source: SyncWorkerSource,
    state: SyncState,
    repository: TimetableRepository,
    executor: Executor
): SnapshotSyncWorker {
    // The lock and both snapshot suppliers are lambdas or bound references, so they read source
    // and state each time they are invoked rather than once at construction.
    return SnapshotSyncWorker(
        source,
        state::snapshot,
        { source.getLock() },
        repository::listOccurrences,
        SnapshotSource(context) { state.snapshot() },
        executor
    )
}

/**
 * Returns false only when scope is non-null, has an owner and a valid anchor, is a different
 * object from other, and its anchor differs from other's. Every other case, including a null
 * scope, returns true.
 */
fun isEquivalentState(scope: RecomposeScopeState?, other: RecomposeScopeState): Boolean {
    if (scope != null) {
        var hasCheck = false
        if (scope.owner != null) {
            val anchor = scope.anchor
            if (anchor?.valid ?: false) {
                hasCheck = true
            }
        }
        if (hasCheck && scope != other) {
            val ownAnchor = scope.anchor
            if (ownAnchor != other.anchor) {
                return false
            }
        }
    }
    return true
}

/**
 * Lets window content draw under the system bars. API 30 and above use WindowCompat, while older
 * releases set the equivalent layout flags.
 */
fun applySystemBarsInset(window: Window) {
    if (Build.VERSION.SDK_INT >= 30) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    } else {
        @Suppress("DEPRECATION")
        run {
            val decorView = window.decorView
            // The flags are OR-ed onto the current value, so visibility bits set elsewhere are
            // kept.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }
}

/**
 * From API 31 the mapping is delegated to SizeModeApi31. Below that, each alias maps to its own
 * proto mode, for example FillSize to WRAP. Any other Dimension subtype throws
 * IllegalStateException.
 */
fun SizeSpec.toSizeMode(): SizeMode {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) SizeModeApi31.toSizeMode(this) else
        when (this) {
            is FixedDimension -> SizeMode.EXACT
            is FillSize -> SizeMode.WRAP
            is MatchSize -> SizeMode.FILL
            is WrapSize -> SizeMode.EXPAND
            else -> error("After resolution, no other type should be present")
        }
}

/**
 * Only the three Alignment constants are accepted, and any other value throws
 * IllegalStateException. The same holds for toHorizontalAlignment.
 */
fun Alignment.Vertical.toVerticalAlignment(): VerticalAlignment =
    when (this) {
        Alignment.Top -> VerticalAlignment.TOP
        Alignment.CenterVertically -> VerticalAlignment.CENTER_VERTICALLY
        Alignment.Bottom -> VerticalAlignment.BOTTOM
        else -> error("unknown vertical alignment $this")
    }

fun Alignment.Horizontal.toHorizontalAlignment(): HorizontalAlignment =
    when (this) {
        Alignment.Start -> HorizontalAlignment.START
        Alignment.CenterHorizontally -> HorizontalAlignment.CENTER_HORIZONTALLY
        Alignment.End -> HorizontalAlignment.END
        else -> error("unknown horizontal alignment $this")
    }

/**
 * Updates every placed instance of this widget's class one after another, suspending on each
 * update. If none are placed, nothing runs.
 */
suspend fun initializeAll(widget: AppWidget, context: Context) {
    WidgetIdProvider(context).getGlanceIds(widget.javaClass).forEach { id ->
        widget.update(context, id)
    }
}

/**
 * Puts x's IEEE bits in the high 32 bits and y's in the low 32. The mask is needed because toLong
 * sign-extends: for y = -1f, the bits 0xBF800000 would become 0xFFFFFFFFBF800000 and overwrite x's
 * half.
 */
fun packFloats(x: Float, y: Float): Long =
    (x.toBits().toLong() shl 32) or (y.toBits().toLong() and (-1L ushr 32))

/**
 * The order matters here. The composition and render loops must be running before events are
 * accepted, and the finally block tears everything down on completion, failure or cancellation.
 */
suspend fun runWithProviders(
    scope: ProviderScope,
    context: Context,
    content: WidgetContent,
    definition: ProviderDefinition,
    listener: ProviderListener,
) {
    val frameClock = FrameClock(scope)
    val snapshotJob = scope.launch { observeSnapshots() }
    val parentScope = scope
    val root = RemoteViewsRoot(50)
    val uiReady = MutableStateFlow(false)
    val host = ProviderHost(scope, content, context)
    val job = Job()
    // The Recomposer's job is not a child of the scope, so it is cancelled by hand when the
    // scope's job completes.
    parentScope.coroutineContext[Job]?.invokeOnCompletion { job.cancel() }
    val holder = ScopeHolder(parentScope.coroutineContext + job + host)
    val bridge = ScopeBridge(root)
    val owner = Composition(bridge, holder)
    try {
        // Composition runs on the interactive frame clock. The render loop sets uiReady once its
        // first render is done.
        scope.launch(frameClock) {
            runComposition(owner, content, context, holder, scope)
        }
        scope.launch {
            renderUpdates(holder, content, uiReady, context, root, scope, definition)
        }
        // Wait until the first render has completed
        uiReady.first { it }
        // Suspends while the session delivers events. The session's lifetime therefore ends when
        // this call returns or throws.
        content.receiveEvents(context, EventDispatcher(scope, definition, frameClock))
    } finally {
        // The composition is disposed before the Recomposer is closed. The snapshot observer
        // started above is also cancelled here.
        owner.dispose()
        frameClock.stopInteractive()
        snapshotJob.cancel()
        holder.close()
    }
}

/**
 * getDimension returns pixels, so dividing by density gives dp. For example, a 16dp resource at
 * density 2 reads as 32px and adds 16. An empty list gives 0.
 */
fun List<Number>.sumDimensionsDp(resources: Resources): Float {
    var total = 0f
    for (id in this) {
        total += resources.getDimension(id.toInt()) / resources.displayMetrics.density
    }
    return total
}

fun addSuppressedCompat(e: Throwable, exception: Throwable) {
    // Throwable.addSuppressed rejects suppressing an exception into itself, so that case is
    // skipped.
    if (e === exception) return
    val sdkInt = PlatformApiVersion.sdkInt
    // Below API 19 the method is called by reflection. If the reflective method is null, nothing
    // is recorded. A null sdkInt takes the direct call.
    if (sdkInt != null && sdkInt < 19) {
        ReflectiveAddSuppressed.method?.invoke(e, exception)
    } else {
        e.addSuppressed(exception)
    }
}

/**
 * The checks run in order: a transform always wins, null and CharSequence are appended as text,
 * and a Char is appended as a character rather than its code. Anything else uses toString.
 */
fun appendFormatted(builder: StringBuilder, element: Any?, transform: ((Any?) -> CharSequence)?) {
    when {
        transform != null -> builder.append(transform(element))
        element == null || element is CharSequence -> builder.append(element as CharSequence?)
        element is Char -> builder.append(element)
        else -> builder.append(element.toString())
    }
}

/**
 * The shift is (slot % 10) * 3 + 1, so slots 0 to 9 shift by 1 to 28 and the pattern repeats every
 * 10. For example, 1.computeBitShift(12) shifts by 7 and gives 128.
 */
fun Int.computeBitShift(slot: Int) = shl(slot % 10 * 3 + 1)

/**
 * Computes C(n, k) by multiplying n down to max(k, n-k)+1 and dividing by 1..min(k, n-k) in step.
 * Each division is exact because a product of j consecutive integers is divisible by j!. Trace for
 * C(5,2): 5/1=5, 5*4=20, 20/2=10. For k = 0 it returns 1. Intermediate values are Int, so they
 * must fit in Int.
 */
fun binomialCoefficient(n: Int, k: Int): Int {
    var i = n; var minK = i - k
    var maxK = k; var result = 1; var divisor = 1
    when {
        // Swaps so that minK is the smaller of k and n-k, which keeps the number of divisions as
        // small as possible.
        minK > maxK -> {
            minK = maxK
            maxK = n - k
        }
    }

    while (i > maxK) {
        result *= i
        if (divisor <= minK) {
            result /= divisor
            divisor++
        }
        i--
    }

    // Applies any divisors left over when there were fewer multiplications than divisors.
    while (divisor <= minK) {
        result /= divisor
        divisor++
    }

    return result
}

/**
 * Missing keys give false.
 */
fun JSONObject.isCompactMode(): Boolean = this.optBoolean("compactMode", false)

/**
 * Keeps one ComposableLambdaImpl per group key across recompositions. It is created on the first
 * pass, when the slot is Composer.Empty. update then swaps in the latest block each time, so the
 * lambda's identity stays stable while its code stays current. The start and end group calls must
 * stay paired.
 */
fun rememberComposableLambda(composer: Composer, key: Int, block: Function<*>): ComposableLambdaImpl {
    composer.startReplaceableGroup(key)
    val slot = composer.rememberedValue()
    val lambda: ComposableLambdaImpl
    if (slot === Composer.Empty) {
        lambda = ComposableLambdaImpl(key, true, block)
        composer.updateRememberedValue(lambda)
    } else {
        lambda = slot as ComposableLambdaImpl
    }
    lambda.update(block)
    composer.endReplaceableGroup()
    return lambda
}

/**
 * Builds a fresh lambda each call with no remembering, unlike rememberComposableLambda.
 */
fun composableLambda(key: Int, tracked: Boolean, block: (Composer, Int) -> Unit): ComposableLambdaImpl =
    ComposableLambdaImpl(key, tracked, block).also { it.update(block) }

/**
 * toIndex equal to size is allowed, since it marks an exclusive end.
 */
fun checkToIndex(toIndex: Int, size: Int) {
    if (toIndex > size) {
        throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
    }
}

/**
 * Copies until read returns -1 and returns the number of bytes written. Neither stream is closed
 * or flushed here.
 */
fun copyStream(input: InputStream, output: OutputStream, bufferSize: Int): Long {
    val buffer = ByteArray(bufferSize)
    var bytesRead: Int
    var totalBytes = 0L
    while (input.read(buffer).also{ bytesRead = it } >= 0) {
        output.write(buffer, 0, bytesRead)
        totalBytes += bytesRead.toLong()
    }
    return totalBytes
}

/**
 * Recursively converts an emitted element and its children into a layout proto node, recording
 * type, size modes, action and background flags, and per-type image or alignment fields.
 */
fun ElementContent.toProto(): ElementProto {
    val builder = ElementProto.newBuilder()

    val type = when (this) {
        is ContainerBox -> ElementType.BOX
        is ContainerRow -> if (modifier.any { it is SelectableGroupModifier }) ElementType.RADIO_ROW else ElementType.ROW
        is ContainerColumn -> if (modifier.any { it is SelectableGroupModifier }) ElementType.RADIO_COLUMN else ElementType.COLUMN
        is EmittableText -> ElementType.TEXT
        is Spacer -> ElementType.SPACER
        is EmittableImage -> ElementType.IMAGE
        is RemoteViewsRoot -> ElementType.REMOTE_VIEWS_ROOT
        is SizeBox -> ElementType.SIZE_BOX
        else -> throw IllegalArgumentException("Unknown element type ${this::class.java.canonicalName}")
    }

    builder.setType(type)

    // A missing width or height modifier defaults to FillSize, which maps to WRAP below API 31.
    val width = modifier.findModifier<WidthModifier>()?.width ?: FillSize

    val widthMode = width.toSizeMode()
    builder.setWidth(widthMode)

    val height = modifier.findModifier<HeightModifier>()?.height ?: FillSize
    val heightMode = height.toSizeMode()
    builder.setHeight(heightMode)

    val clickable = modifier.findModifier<ClickableModifier>()
    builder.setHasAction(clickable != null)

    // Only the presence of the background modifier is checked, and it marks the node as the
    // background node.
    val action = modifier.findModifier<ActionModifier>()
    if (action != null) {
        builder.setIdentity(LayoutProto.NodeIdentity.BACKGROUND_NODE)
    }

    when (this) {
        is EmittableImage -> {
            val contentScale =
                when (this.contentScale) {
                    ContentScale.Fit -> ProtoContentScale.FIT
                    ContentScale.Crop -> ProtoContentScale.CROP
                    ContentScale.FillBounds -> ProtoContentScale.FILL_BOUNDS
                    else ->
                        throw IllegalStateException(
                            "Unknown content scale ${this.contentScale}"
                        )
                }
            builder.setImageScale(contentScale)

            builder.setHasImageDescription(modifier.findModifier<ImageSemanticsModifier>() != null)
            // The color filter flag is always written as false for images.
            builder.setHasImageColorFilter(false)
        }
        is ContainerColumn -> {
            val horizontal = this.horizontalAlignment.toHorizontalAlignment()
            builder.setHorizontalAlignment(horizontal)
        }
        is ContainerRow -> {
            val vertical = this.verticalAlignment.toVerticalAlignment()
            builder.setVerticalAlignment(vertical)
        }
        is ContainerBox -> {
            val horizontal = this.contentAlignment.horizontal.toHorizontalAlignment()
            builder.setHorizontalAlignment(horizontal)
            val vertical = this.contentAlignment.vertical.toVerticalAlignment()
            builder.setVerticalAlignment(vertical)
        }
    }

    when (this) {
        is EmittableContainer -> {
            // Children are converted depth first and keep their order.
            builder.addAllChildren(children.map { value -> value.toProto() })
        }
    }

    return builder.build()
}

/**
 * 从 JSONObject 解析单个功能需求对象
 *
 * @param json 要解析的 JSONObject
 * @return FeedbackItem 对象
 */
fun parseFeatureRequest(json: JSONObject): FeedbackItem {
    // Each required field uses a get call, which throws JSONException when the key is missing or
    // has the wrong type.
    val id = json.getInt("id")
    val title = json.getString("title")
    val content = json.getString("content")
    val category = json.getString("category")
    val status = json.getString("status")
    val voteCount = json.getInt("vote_count")
    val supported = json.getBoolean("supported")
    val isMine = json.getBoolean("is_mine")
    val author = json.getString("author")
    val reviewNote = json.getString("review_note")
    val createTime = json.getLong("create_time")
    val updateTime = json.getLong("update_time")

    // 解析可选字段 published_time
    val publishedTime =
        if (json.has("published_time") && !json.isNull("published_time")) {
            json.getLong("published_time")
        } else {
            null
        }

    // 解析可选字段 merged_into_id
    val mergedIntoId =
        if (json.has("merged_into_id") && !json.isNull("merged_into_id")) {
            json.getInt("merged_into_id")
        } else {
            null
        }

    return FeedbackItem(
        id = id,
        title = title,
        content = content,
        category = category,
        status = status,
        voteCount = voteCount,
        supported = supported,
        isMine = isMine,
        author = author,
        reviewNote = reviewNote,
        createTime = createTime,
        updateTime = updateTime,
        publishedTime = publishedTime,
        mergedIntoId = mergedIntoId,
    )
}

/**
 * 将秒数转换为 分:秒 格式字符串，分和秒各补足两位
 *
 * @param totalSeconds 总秒数
 * @return 格式化后的时间字符串，0 时返回空字符串
 */
fun formatMinutesSeconds(totalSeconds: Double): String {
    // Trace for 125.7: minutes floor(2.095)=2, seconds floor(5.7)=5, result "02:05". Minutes are
    // padded but not capped, so 6000 gives "100:00".
    if (totalSeconds == 0.0) return ""
    val minutes = floor(totalSeconds / 60).toInt()
    val seconds = floor(totalSeconds % 60).toInt()
    return String.format("%s:%s", minutes.toString().padStart(2, '0'), seconds.toString().padStart(2, '0'))
}

/** Returns new [EnumEntries] containing all enum entries of the given [entries]. */
fun <T : Enum<T>> enumEntries(entries: Array<T>): EnumEntries<T> {
    // Delegates to the standard library's enumEntries for the given array.
    return kotlin.enums.enumEntries(entries)
}

/**
 * Blocks until exactly size bytes are read. A size of 0 returns an empty array without reading.
 */
fun readFully(stream: InputStream, size: Int): ByteArray {
    val bs = ByteArray(size)
    var read: Int
    var idx = 0
    while (idx < size) {
        read = stream.read(bs, idx, size - idx)
        when {
            // End of stream before the buffer is full throws EOFException.
            read < 0 -> throw EOFException("连接在数据帧完成前断开")
            read == 0 -> {
                // If a bulk read returns 0, a single-byte read is used instead. It blocks or
                // reports end of stream, so the loop always advances or ends.
                val single = stream.read()
                if (single < 0) throw EOFException()
                bs[idx++] = single.toByte()
            }
            else -> idx += read
        }
    }
    return bs
}

/**
 * Gets the class loader that holds the WebView provider, then calls a static factory method in it
 * and returns the result as an InvocationHandler.
 */
fun loadWebViewProviderFactory(): InvocationHandler {
    val loader: ClassLoader? = if (Build.VERSION.SDK_INT >= 28) {
        WebViewCompatHelper.getWebViewClassLoader()
    } else {
        val factory = try {
            // Below API 28, WebView's hidden static getFactory is opened and invoked with a null
            // receiver. The factory's own class loader is then used, and reflection errors are
            // rethrown as RuntimeException.
            WebView::class.java.getDeclaredMethod("getFactory").apply { isAccessible = true }.invoke(null)
        } catch (e: NoSuchMethodException) {
            throw RuntimeException(e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        }
        factory!!.javaClass.classLoader
    }
    // The false argument loads the class without running its static initializer until the method
    // call.
    return Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, loader)
        .getDeclaredMethod("createWebViewProviderFactory").invoke(null) as InvocationHandler
}

/**
 * Single-element context lookup: it returns itself only when the key matches.
 */
fun CoroutineContext.Element.findElementByKey(key: CoroutineContext.Key<*>): CoroutineContext.Element? =
    if (this.key == key) this else null

/**
 * Removing its own key leaves an empty context, and any other key leaves this element unchanged.
 */
fun CoroutineContext.Element.minusKey(key: CoroutineContext.Key<*>): CoroutineContext =
    if (this.key == key) EmptyCoroutineContext else this

/**
 * Ranks a width sequence. At each position before the last, every smaller value k tried there
 * counts the ways to split the remaining total over the later positions into positive parts,
 * C(n-1, x-2). Splits that break maxWidth or the noNarrow rule are subtracted. For example, [2,1]
 * with maxWidth 8 and noNarrow false gives 1, which counts [1,2].
 */
fun IntArray.countCombinations(maxWidth: Int, noNarrow: Boolean): Int {
    var remaining = 0
    for (width in this) remaining += width

    var result = 0
    var usedMask = 0
    for (index in 0 until size - 1) {
        val mask = 1 shl index
        // This position's bit is set here and cleared after its first k step. An earlier entry of
        // 1 never enters its loop, so its bit stays set.
        usedMask = usedMask or mask

        var k = 1
        while (k < this[index]) {
            val n = remaining - k
            val x = size - index
            val y = x - 2
            var count = binomialCoefficient(n - 1, y)

            // The usedMask test holds only from the second k at this position, and only when every
            // earlier entry was above 1.
            if (noNarrow && usedMask == 0) {
                val spare = n - (x - 1)
                if (spare >= (x - 1)) count -= binomialCoefficient(n - x, y)
            }

            // With more than one later slot, splits where one part exceeds maxWidth are subtracted
            // for each later slot. With exactly one slot left, the single split is dropped if it
            // exceeds maxWidth.
            if (x - 1 > 1) {
                var sum = 0
                for (j in n - y downTo maxWidth + 1) sum += binomialCoefficient(n - j - 1, x - 3)
                count -= sum * (size - 1 - index)
            } else if (n > maxWidth) {
                count--
            }

            result += count

            k++
            usedMask = usedMask and mask.inv()
        }
        // After the loop, k equals the entry, or 1 for entries below 1, so the entry's share is
        // taken from remaining.
        remaining -= k
    }

    return result
}

/**
 * The value defaults to 64 when missing or not finite, and is otherwise clamped to 40 to 150.
 */
val JSONObject.rectHeight: Double
    get() {
        val optDouble = this.optDouble("rectHeight", 64.0)
        var base = if (optDouble.isInfinite() || optDouble.isNaN()) 64.0 else optDouble.coerceIn(minimumValue = 40.0, maximumValue = 150.0)
        // Compact mode scales by 0.82 and rounds, but never goes below 40. For example, 100
        // becomes 82, while 40 would give 33 and so stays 40.
        return if (this.isCompactMode()) max(40.0, (base * 0.82).roundToInt().toDouble()) else base
    }

/**
 * Builds the reminders for the coming 30 days, one per knot and occurrence key, sorted by trigger
 * time. If notifications are turned off, the result is empty.
 */
fun buildReminderNotifications(
    views: List<KnotOccurrenceView>,
    settings: JSONObject,
    nowMillis: Long,
    timezone: String,
): List<PlannedReminder> {
    if (!settings.optBoolean("enableNotification", true)) return emptyList()

    val optDouble = settings.optDouble("reminderTime", 15.0)
    // The global lead time defaults to 15 minutes, and non-finite values also give 15. Other
    // values are clamped to 0 to 60.
    val defaultOffset = if (optDouble.isInfinite() || optDouble.isNaN()) 15.0 else optDouble.coerceIn(minimumValue = 0.0, maximumValue = 60.0)

    // Keys are kept in input order, so when views repeat a key, the first one in range wins.
    val set = LinkedHashSet<String>()

    fun KnotOccurrenceView.buildPlannedReminder(): PlannedReminder? {
        val deletedAt = knot.deletedAt
        val reminder = knot.reminder
        val kind = knot.kind

        if (deletedAt != null || kind == "checkin" || knot.status in listOf("completed", "cancelled", "deleted") || knot.progress >= 100.0) return null
        if (exception?.type == "cancelled") return null
        // Only an explicit false disables the reminder. A missing value keeps it on.
        if (reminder?.opt("enabled") == false) return null

        // A per-knot offset must be a finite number from 0 to 1440 minutes. Anything else falls
        // back to the global value.
        val offset = (reminder?.opt("offsetMinutes") as? Number)?.toDouble()
            ?.takeIf { it.isFinite() && it >= 0.0 && it <= 1440.0 } ?: defaultOffset

        // Without a start or end minute, countdowns use 1439 and all other kinds use 540.
        val minuteOfDay = occurrence.startMinute ?: occurrence.endMinute ?: if (kind == "countdown") 1439 else 540
        val startAt = occurrence.startAtUtc ?: DateUtils.localToUtcMillis(minuteOfDay, occurrence.localDate, timezone)

        // A 15-minute offset moves the trigger 900000 ms before the start.
        val triggerAt = startAt - (60_000L * offset).toLong()
        val key = knot.uuid + ":" + occurrence.occurrenceKey

        // The trigger must be strictly after now and at most 2592000000 ms (30 days) ahead. The ||
        // short-circuits, so out-of-range entries never claim their key.
        if (!(triggerAt > nowMillis && triggerAt <= nowMillis + 30L * 24L * 60L * 60L * 1000L) || !set.add(key)) return null

        val dateAndMinute = DateUtils.toLocalDateAndMinute(startAt, timezone)
        // Whole offsets print without a decimal, so 15.0 becomes "15" and 7.5 stays "7.5". A zero
        // offset gets the "time reached" wording instead.
        val offsetText = if (offset % 1 == 0.0) offset.toInt().toString() else offset.toString()
        return PlannedReminder(
            key,

            knot.uuid,
            occurrence.occurrenceKey,
            occurrence.localDate,
            triggerAt,
            knot.title,
            "${dateAndMinute.first} ${DateUtils.formatMinuteOfDay(dateAndMinute.second as Int)} · " + (if (offset > 0.0) "提前" + offsetText + "分钟提醒" else "事项时间已到"),
            settings.optBoolean("soundEnabled", true),
            timezone,
        )
    }

    // sortedWith is stable, so reminders with equal trigger times keep their input order.
    return views.mapNotNull { it.buildPlannedReminder() }
        .sortedWith(compareBy { it.at })
}

/**
 * The id is inserted as-is into a fixed link template, and a null id becomes the text "null".
 */
fun getDocUrl(docId: String?): String {
    return "https://developer.umeng.com/docs/66632/detail/$docId?um_channel=sdk"
}

/** Picks a random element from the given [IntRange], failing fast if the range [isEmpty]. */
fun IntRange.randomInRange(): Int {
    if (isEmpty())
        throw IllegalArgumentException("Cannot get random in empty range: $this")

    // Random.nextInt's upper bound is exclusive, so endInclusive + 1 is used unless that would
    // overflow. If it would, the range is shifted down by one and shifted back. A full Int range
    // uses unbounded nextInt.
    return if (endInclusive < Int.MAX_VALUE) {
        Random.nextInt(this.start, this.endInclusive + 1)
    } else if (start > Int.MIN_VALUE) {
        Random.nextInt(this.start - 1, this.endInclusive) + 1
    } else {
        Random.nextInt()
    }
}

/**
 * Same result as withCornerRadii(value, value): one dp value on all four sides.
 */
fun Modifier.withUniformCornerRadius(value: Float): Modifier {
    val dimension = Dimension(value.dp)
    return this then PaddingModifier(
        start = dimension,
        top = dimension,
        end = dimension,
        bottom = dimension,
    )
}
