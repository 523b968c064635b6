// Parts of kotlinx.coroutines, Compose graphics and Glance copied here use their library-internal members.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.internal

import app.protocol.AdbMessage
import app.timetable.DateUtils
import app.timetable.KnotOccurrence
import app.timetable.KnotSchedule
import app.timetable.ScheduleException
import app.core.Pair2
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Float16
import androidx.compose.ui.graphics.colorspace.ColorModel
import androidx.compose.ui.graphics.colorspace.ColorSpace
import androidx.compose.ui.graphics.colorspace.ColorSpaces
import androidx.compose.ui.graphics.colorspace.Connector
import androidx.compose.ui.graphics.colorspace.RenderIntent
import androidx.compose.ui.graphics.colorspace.connect
import androidx.datastore.core.DataMigration
import androidx.datastore.core.InitializerApi
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.glance.BackgroundModifier
import androidx.glance.GlanceModifier
import androidx.glance.appwidget.TranslationContext
import androidx.glance.appwidget.goAsync
import androidx.glance.unit.ColorProvider
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Arrays
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.widget.EdgeEffect
import android.widget.RemoteViews

abstract class CompatHelper {

    /**
     * The default does nothing, so subclasses override it only when they need to act before
     * createIntent or parseResult.
     */
    open fun prepare(context: Context, input: Any?) {}

    abstract fun parseResult(intent: Intent?, resultCode: Int): Any?

    abstract fun checkBytes(bytes: ByteArray, offset: Int, limit: Int): Int

    abstract fun createIntent(context: Context, input: Any?): Intent

    abstract fun decode(bytes: ByteArray, offset: Int, length: Int): String

    abstract fun encode(offset: Int, length: Int, text: String, out: ByteArray): Int

    /**
     * Each helper takes everything it needs as parameters, apart from the four public flag and
     * Method fields.
     */
    companion object {
        @JvmField
        var methodLookedUp: Boolean = false

        @JvmField
        var cachedMethod: Method? = null

        @JvmField
        var methodResolved: Boolean = false

        @JvmField
        var methodAvailable: Boolean = false

        @JvmStatic
        fun pullDistance(effect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // From API 31 the result of I.b_2.c is returned. Below 31, I.a_2.a is still called,
            // but the caller gets its own deltaDistance back unchanged.
            if (Build.VERSION.SDK_INT >= 31) {
                return I.b_2.c(effect, deltaDistance, displacement)
            }
            I.a_2.a(effect, deltaDistance, displacement)
            return deltaDistance
        }

        @JvmStatic
        fun plusContext(base: CoroutineContext, context: CoroutineContext): CoroutineContext {
            // This returns the base instance itself instead of building a combined context when
            // there is nothing to add.
            if (context === EmptyCoroutineContext) {
                return base
            }
            return base + context
        }

        @JvmStatic
        fun preferencesFile(context: Context, name: String): File {
            // The DataStore extension resolves the name to a preferences file under the app's
            // files directory, so the same name always maps to the same file.
            return context.preferencesDataStoreFile(name)
        }

        /** The little-endian int of a four-letter ADB command such as "CNXN". */
        @JvmStatic
        fun fourCharToInt(command: String): Int =
            ByteBuffer.wrap(command.toByteArray(Charsets.US_ASCII)).order(ByteOrder.LITTLE_ENDIAN).getInt()

        @JvmStatic
        @Throws(IOException::class)
        fun readAdbMessage(input: InputStream): AdbMessage {
            // 24-byte little-endian header: command, arg0, arg1, length, checksum, magic
            val buffer = ByteBuffer.wrap(A2.a_2.q(input, 24)).order(ByteOrder.LITTLE_ENDIAN)
            // The header fields are read in wire order through the little-endian view. The magic
            // word, checked next, must equal the command with every bit flipped. For "CNXN"
            // (0x4E584E43) that is 0xB1A7B1BC.
            val command = buffer.getInt()
            val arg0 = buffer.getInt()
            val arg1 = buffer.getInt()
            val dataLength = buffer.getInt()
            val dataChecksum = buffer.getInt()
            if (buffer.getInt() != command.inv()) {
                throw IllegalArgumentException("ADB \u5e27\u5934\u635f\u574f")
            }
            // This rejects a negative length and anything above 1048576 before the payload is
            // read, so a corrupt header cannot ask for an unbounded read.
            if (dataLength < 0 || dataLength >= 1048577) {
                throw IllegalArgumentException("ADB \u5e27\u957f\u5ea6\u8d85\u9650")
            }
            val payload = A2.a_2.q(input, dataLength)
            // A zero checksum skips verification. Otherwise the payload bytes are summed as
            // unsigned values, so [0xFF, 0x01] sums to 256. With at most 1048576 bytes of at most
            // 255 each, the Int sum cannot overflow.
            if (dataChecksum != 0) {
                var sum = 0
                for (b in payload) {
                    sum += b.toInt() and 0xff
                }
                if (dataChecksum != sum) {
                    throw IllegalArgumentException("ADB \u6821\u9a8c\u5931\u8d25")
                }
            }
            return AdbMessage(payload, command, arg0, arg1)
        }

        @JvmStatic
        fun requestPermissions(activity: Activity, permissions: Array<String?>, requestCode: Int) {
            // Indexes are collected first so the filtered copy keeps the original order of the
            // permissions that remain.
            val skipped = HashSet<Int>()
            for (i in permissions.indices) {
                if (TextUtils.isEmpty(permissions[i])) {
                    // Every entry is checked before any is dropped, so a null or empty value
                    // throws even if other entries would be filtered out.
                    throw IllegalArgumentException(
                        "Permission request for permissions " + Arrays.toString(permissions) +
                            " must not contain null or empty values"
                    )
                }
                // Notification permission does not exist before API 33
                if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                    skipped.add(i)
                }
            }
            val size = skipped.size
            // The original array is passed through as-is when nothing is skipped.
            val filtered: Array<String?> = if (size > 0) arrayOfNulls(permissions.size - size) else permissions
            if (size > 0) {
                // If every requested permission was skipped, for example only POST_NOTIFICATIONS
                // on API 30, x.a_2.b is never called.
                if (size == permissions.size) {
                    return
                }
                // For example, ["CAMERA", "POST_NOTIFICATIONS"] on API 30 becomes ["CAMERA"].
                var j = 0
                for (i in permissions.indices) {
                    if (!skipped.contains(i)) {
                        filtered[j] = permissions[i]
                        j++
                    }
                }
            }
            x.a_2.b(activity, filtered, requestCode)
        }

        @JvmStatic
        fun startUndispatched(coroutine: ScopeCoroutine<Any?>, receiver: ScopeCoroutine<Any?>, block: O2.e_2): Any? {
            // The block runs directly on the caller's thread. A throw is turned into a
            // completed-exceptionally state instead of propagating, so it goes through the
            // coroutine's completion like any other result.
            val result: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                CompletedExceptionally(e, false)
            }
            // If the block suspended, the coroutine is left untouched and will complete later
            // through its continuation.
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // makeCompletingOnce may still have to wait for child coroutines. In that case the
            // caller is told the call suspended.
            val state = coroutine.makeCompletingOnce(result)
            if (state === COMPLETING_WAITING_CHILDREN) {
                return COROUTINE_SUSPENDED
            }
            // A failure, from the block or from a child, is rethrown to the caller. Otherwise the
            // boxed state is unwrapped to the plain result.
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            return state.unboxState()
        }

        @JvmStatic
        fun toArgb(color: Long): Int {
            // The low 6 bits of a packed Color hold the colour space id. For sRGB the top 32 bits
            // are already ARGB, so 0xFF112233_00000000 returns 0xFF112233 directly.
            val colorSpace = ColorSpaces.getColorSpace((color and 0x3fL).toInt())
            if (colorSpace.isSrgb) {
                return (color ushr 32).toInt()
            }
            // Components are extracted as floats in the source space and converted in place by the
            // connector.
            val components = Color(color.toULong()).let { floatArrayOf(it.red, it.green, it.blue, it.alpha) }
            val destination = ColorSpaces.Srgb
            val connector: Connector = if (colorSpace === destination) {
                Connector.identity(colorSpace)
            } else {
                val model = colorSpace.model
                val rgbModel = ColorModel.Rgb
                // Two RGB spaces are connected by the library's RGB-aware connector. Any other
                // model goes through the generic connector with perceptual intent.
                if (model == rgbModel && destination.model == rgbModel) {
                    colorSpace.connect(destination)
                } else {
                    Connector(colorSpace, destination, RenderIntent.Perceptual)
                }
            }
            connector.transform(components)
            // Each channel is rounded to the nearest 8-bit value. For example, 0.5f gives 127.5 +
            // 0.5 = 128.
            return ((components[3] * 255.0f + 0.5f).toInt() shl 24) or
                ((components[0] * 255.0f + 0.5f).toInt() shl 16) or
                ((components[1] * 255.0f + 0.5f).toInt() shl 8) or
                (components[2] * 255.0f + 0.5f).toInt()
        }

        @JvmStatic
        fun contentScaleToString(value: Int): String {
            return "ContentScale(value=$value)"
        }

        @JvmStatic
        fun trimWhitespace(value: String): String {
            // Two cursors work from both ends. Start advances over leading whitespace first, and
            // then end moves back over trailing whitespace.
            var end = value.length - 1
            var start = 0
            var startFound = false
            while (start <= end) {
                val ch = value[if (!startFound) start else end]
                // Whitespace here means the control range tab to carriage return, the space, and a
                // fixed set of Unicode space, separator and byte-order-mark characters.
                val isSpace = ch in '\t'..'\r' || ch == ' ' || ch == '\u00a0' || ch == '\u1680' ||
                    ch in '\u2000'..'\u200a' || ch == '\u2028' || ch == '\u2029' ||
                    ch == '\u202f' || ch == '\u205f' || ch == '\u3000' || ch == '\ufeff'
                if (!startFound) {
                    if (!isSpace) {
                        startFound = true
                        // Once a non-space is found at start, the loop switches to scanning from
                        // the end on the same iteration budget.
                        continue
                    }
                    start++
                    continue
                }
                if (!isSpace) {
                    break
                }
                end--
            }
            return value.subSequence(start, end + 1).toString()
        }

        @JvmStatic
        fun color(red: Float, green: Float, blue: Float, alpha: Float, colorSpace: ColorSpace): Long {
            val redMin = colorSpace.getMinValue(0)
            // Each component must lie within the colour space's own min and max, and alpha within
            // 0 to 1. Any miss falls through to the single exception at the end.
            if (red <= colorSpace.getMaxValue(0) && redMin <= red) {
                val greenMin = colorSpace.getMinValue(1)
                if (green <= colorSpace.getMaxValue(1) && greenMin <= green) {
                    val blueMin = colorSpace.getMinValue(2)
                    if (blue <= colorSpace.getMaxValue(2) && blueMin <= blue && 0.0f <= alpha && alpha <= 1.0f) {
                        if (colorSpace.isSrgb) {
                            // sRGB packs 8-bit ARGB into the top 32 bits and leaves the low 6 id
                            // bits zero, which is how toArgb recognises it.
                            val argb = ((red * 255.0f + 0.5f).toInt() shl 16) or
                                ((alpha * 255.0f + 0.5f).toInt() shl 24) or
                                ((green * 255.0f + 0.5f).toInt() shl 8) or
                                (blue * 255.0f + 0.5f).toInt()
                            // The mask stops a negative Int, which any alpha of 128 or more
                            // produces, from sign-extending into the high bits before the shift.
                            return (argb.toLong() and 0xffffffffL) shl 32
                        }
                        if (colorSpace.componentCount != 3) {
                            throw IllegalArgumentException("Color only works with ColorSpaces with 3 components")
                        }
                        val id = colorSpace.id
                        if (id == -1) {
                            throw IllegalArgumentException("Unknown color space, please use a color space in ColorSpaces")
                        }
                        // Half-float red/green/blue, 10-bit alpha and 6-bit color space id
                        val redHalf = Float16(red).halfValue
                        // The result uses red bits 48–63, green 32–47, blue 16–31, alpha bits 6–15
                        // and the id in bits 0–5. For example, alpha 0.5 is stored as 0.5 × 1023 +
                        // 0.5 = 512.
                        return ((Float16(green).halfValue.toLong() and 0xffffL) shl 32) or
                            ((redHalf.toLong() and 0xffffL) shl 48) or
                            ((Float16(blue).halfValue.toLong() and 0xffffL) shl 16) or
                            (((Math.max(0.0f, Math.min(alpha, 1.0f)) * 1023.0f + 0.5f).toInt().toLong() and 0x3ffL) shl 6) or
                            (id.toLong() and 0x3fL)
                    }
                }
            }
            throw IllegalArgumentException(
                "red = $red, green = $green, blue = $blue, alpha = $alpha outside the range for $colorSpace"
            )
        }

        @JvmStatic
        fun colorFromArgb(argb: Long): Long {
            // Only the low 32 bits of the argument are kept and moved to the top. 0xFF00FF00
            // becomes 0xFF00FF00_00000000, which is the sRGB layout with id 0.
            return (argb and 0xffffffffL) shl 32
        }

        @JvmStatic
        fun parseCents(amount: String): Long {
            // The pattern allows one to nine integer digits and at most two decimals. No sign,
            // grouping or leading dot is accepted.
            val pattern = Pattern.compile("\\d{1,9}(\\.\\d{1,2})?")
            if (!pattern.matcher(amount).matches()) {
                throw IllegalArgumentException("\u91d1\u989d\u6700\u591a\u4fdd\u7559\u4e24\u4f4d\u5c0f\u6570")
            }
            // "12.5" becomes 1250 and "0.05" becomes 5. The largest accepted value, 999999999.99,
            // is 99999999999, which fits in a Long, and after the shift there is no fraction left
            // to lose.
            return BigDecimal(amount).movePointRight(2).longValueExact()
        }

        @JvmStatic
        fun formatAmount(cents: Long): String {
            // Locale.US fixes the comma grouping and the dot decimal. 123456 cents becomes
            // "1,234.56".
            return String.format(Locale.US, "%,.2f", BigDecimal.valueOf(cents, 2))
        }

        @JvmStatic
        fun findNext(matcher: Matcher, from: Int, input: CharSequence): X2.f_2? {
            // Matcher.find(int) resets the matcher before searching. A from outside 0..length
            // throws instead of returning null.
            if (!matcher.find(from)) {
                return null
            }
            return X2.f_2(matcher, input)
        }

        @JvmStatic
        fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JSONObject {
            // Pairs are applied in order, so a repeated key keeps its last value. Android's
            // JSONObject.put removes the key when the value is null.
            val json = JSONObject()
            for (pair in pairs) {
                json.put(pair.first, pair.second)
            }
            return json
        }

        @JvmStatic
        fun jsonOf(vararg pairs: Pair2<String, Any?>): JSONObject = jsonObjectOf(*Array(pairs.size) { pairs[it].first to pairs[it].second })

        @JvmStatic
        fun formatCents(cents: Long): String {
            // Whole units and the zero-padded remainder are formatted without grouping. 12345
            // becomes "123.45" and 7 becomes "0.07". Locale.ROOT keeps ASCII digits.
            return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toObjectList(array: JSONArray): ArrayList<JSONObject> {
            val objects = ArrayList<JSONObject>()
            // getJSONObject throws JSONException if any element is not an object. An empty array
            // yields an empty list.
            for (index in 0 until array.length()) {
                objects.add(array.getJSONObject(index))
            }
            return objects
        }

        @JvmStatic
        suspend fun updateThenRunCleanUps(items: List<DataMigration<Any?>>, api: InitializerApi<Any?>) {
            val cleanUps = ArrayList<suspend () -> Unit>()
            // All migrations run in list order inside one updateData transform. Each one sees the
            // output of the previous one, and a migration is applied only when its shouldMigrate
            // check passes.
            api.updateData { startingData ->
                items.fold(startingData) { data, migration ->
                    if (migration.shouldMigrate(data)) {
                        // Clean-ups are only queued here and run after updateData returns, so old
                        // data is removed only after the migrated data was written.
                        cleanUps.add { migration.cleanUp() }
                        migration.migrate(data)
                    } else data
                }
            }
            // Run every clean-up; keep the first failure and attach later ones to it
            var failure: Throwable? = null
            // Every queued clean-up runs even if an earlier one failed.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    if (failure == null) {
                        failure = e
                    } else {
                        failure.addSuppressed(e)
                    }
                }
            }
            if (failure != null) {
                throw failure
            }
        }

        @JvmStatic
        fun appendPlaceholders(count: Int, builder: StringBuilder) {
            // A count of 3 appends "?,?,?". A zero or negative count appends nothing.
            for (i in 0 until count) {
                builder.append("?")
                if (i < count - 1) {
                    builder.append(",")
                }
            }
        }

        @JvmStatic
        fun background(modifier: GlanceModifier, color: ColorProvider): GlanceModifier {
            // The background is appended to the end of the existing modifier chain, after any
            // modifiers already in it.
            return modifier.then(BackgroundModifier.Color(color))
        }

        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            // Bounds are checked before ordering. (0, 6, 5) throws IndexOutOfBoundsException, (2,
            // 1, 5) throws IllegalArgumentException, and an empty range such as (3, 3, 5) passes.
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String): Int {
            // Below API 33 this permission cannot be checked normally. The answer comes from
            // x.k_2.a instead and is mapped to 0 (PERMISSION_GRANTED) or -1 (PERMISSION_DENIED).
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                if (x.k_2.a(x.l_2(context).a)) {
                    return 0
                }
                return -1
            }
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
        }

        @JvmStatic
        fun fourCc(tag: String): Int {
            // Exactly four printable ASCII characters are required, otherwise require throws
            // IllegalArgumentException.
            require(tag.length == 4 && tag.all { it in ' '..'\u007e' })
            var value = 0
            for (i in 0 until tag.length) {
                // The first character goes into the lowest byte, so "CNXN" gives 0x4E584E43, the
                // same value fourCharToInt yields.
                value = value or (tag[i].code shl (i * 8))
            }
            return value
        }

        @JvmStatic
        fun dispatchUnhandledKeyEvent(view: View, event: KeyEvent): Boolean {
            if (Build.VERSION.SDK_INT < 28) {
                // Per-view state is kept in a view tag and created empty on first use, so every
                // later event on this view shares it.
                var state = view.getTag(2131165373) as E.C_2?
                var reference: WeakReference<*>? = null
                if (state == null) {
                    state = E.C_2()
                    state.a = null
                    state.b = null
                    state.c = null
                    view.setTag(2131165373, state)
                }
                val lastEvent = state.c
                // Handle each event only once
                if (lastEvent == null || lastEvent.get() !== event) {
                    // Only a weak reference to the last event is held, so the view's state does
                    // not keep that event alive.
                    state.c = WeakReference(event)
                    if (state.b == null) {
                        state.b = SparseArray<Any?>()
                    }
                    val captured = state.b
                    // Action 1 is KeyEvent.ACTION_UP. The up event removes its key's entry so the
                    // mapping does not outlive the key press.
                    if (event.action == 1) {
                        val index = captured.indexOfKey(event.keyCode)
                        if (index >= 0) {
                            reference = captured.valueAt(index) as WeakReference<*>
                            captured.removeAt(index)
                        }
                    }
                    if (reference == null) {
                        reference = captured.get(event.keyCode) as WeakReference<*>?
                    }
                    if (reference != null) {
                        val target = reference.get() as View?
                        if (target != null && target.isAttachedToWindow) {
                            val listeners = target.getTag(2131165374) as ArrayList<*>?
                            if (listeners != null) {
                                val last = listeners.size - 1
                                if (last >= 0) {
                                    listeners[last]!!.javaClass
                                    throw ClassCastException()
                                }
                            }
                        }
                        // Once a captured target exists for this key, the event counts as handled
                        // even if the target view is gone or detached.
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun getDistance(effect: EdgeEffect): Float {
            if (Build.VERSION.SDK_INT >= 31) {
                // Below API 31 the distance is always reported as 0.
                return I.b_2.b(effect)
            }
            return 0.0f
        }

        @JvmStatic
        suspend fun observeSnapshotChanges() {
            val channel = Channel<Unit>(1)
            // The flag and the single-slot channel merge bursts of writes, so at most one pending
            // notification is queued no matter how many writes happen.
            val pending = AtomicBoolean(false)
            val observer: (Any) -> Unit = { if (pending.compareAndSet(false, true)) channel.trySend(Unit) }
            val handle: ObserverHandle = Snapshot.registerGlobalWriteObserver(observer)
            try {
                try {
                    val iterator = channel.iterator()
                    while (iterator.hasNext()) {
                        iterator.next()
                        // The flag is cleared before applying notifications, so a write made while
                        // they are sent queues another pass instead of being lost.
                        pending.set(false)
                        Snapshot.sendApplyNotifications()
                    }
                } catch (e: Throwable) {
                    // Cancel the channel with the consumer's failure before rethrowing it
                    var cancellation = e as? CancellationException
                    if (cancellation == null) {
                        cancellation = CancellationException("Channel was consumed, consumer had failed")
                        cancellation.initCause(e)
                    }
                    channel.cancel(cancellation)
                    throw e
                }
                // The loop ends only if the channel is closed or cancelled. Cancelling the calling
                // coroutine is the normal way out, through the catch.
                channel.cancel(null)
            } finally {
                // The global write observer is unregistered on every exit path, including
                // cancellation.
                handle.dispose()
            }
        }

        @JvmStatic
        fun goAsync(receiver: BroadcastReceiver, context: CoroutineContext, block: suspend CoroutineScope.() -> Unit) {
            // goAsync keeps the broadcast pending after onReceive returns; Glance's own goAsync
            // runs the block in a supervisor scope and finishes the broadcast after it.
            receiver.goAsync(context, block)
        }

        @JvmStatic
        fun inflateViewStub(views: RemoteViews, ids: TranslationContext, viewStubId: Int, layoutId: Int, inflatedId: Int?): Int {
            if (viewStubId == -1) {
                throw IllegalArgumentException("viewStubId must not be View.NO_ID")
            }
            // An explicit inflatedId wins. Otherwise the next id is drawn from the shared counter,
            // so each stub inflated in one translation gets a distinct id.
            val id = inflatedId ?: ids.lastViewId.incrementAndGet()
            // An id of -1 leaves the stub's own inflated id untouched, and a layoutId of 0
            // likewise keeps its layout resource.
            if (id != -1) {
                views.setInt(viewStubId, "setInflatedId", id)
            }
            if (layoutId != 0) {
                views.setInt(viewStubId, "setLayoutResource", layoutId)
            }
            // Visibility 0 is View.VISIBLE, which is what makes the stub inflate.
            views.setViewVisibility(viewStubId, 0)
            return id
        }

        @JvmStatic
        fun buildIterator(block: O2.e_2): Iterator<Any?> = iterator(block as suspend SequenceScope<Any?>.() -> Unit)

        @JvmStatic
        fun resolveOccurrence(
            schedule: KnotSchedule,
            localDate: String,
            exception: ScheduleException?,
            timezone: String
        ): KnotOccurrence? {
            // Cancelled and orphaned exceptions remove the occurrence entirely. Any other
            // exception type only overrides fields.
            if (exception?.type == "cancelled" || exception?.type == "orphaned") return null
            // The key is always built from the schedule's start and the requested date, not from
            // the exception's moved values, so a moved occurrence keeps its id.
            val occurrenceKey = occurrenceKeyOf(schedule, localDate)
            val effectiveDate = exception?.effectiveLocalDate ?: localDate
            var effectiveStart = exception?.effectiveStartMinute ?: schedule.startMinute
            var effectiveEnd = exception?.effectiveEndMinute ?: schedule.endMinute
            var effectiveStartUtc = exception?.effectiveStartUtc
            var effectiveEndUtc = exception?.effectiveEndUtc
            var finalEffectiveDate = effectiveDate
            // Non-zoned schedules keep their local date and minutes, and carry UTC values only if
            // the exception supplies them.
            if (schedule.timeMode == "zoned") {
                val originZone = schedule.originTimezone ?: "UTC"
                // Local minutes are resolved to UTC through the schedule's origin zone, which is
                // "UTC" when none is set. A missing start minute counts as minute 0.
                if (effectiveStartUtc == null) effectiveStartUtc = DateUtils.localToUtcMillis(effectiveStart ?: 0, effectiveDate, originZone)
                if (effectiveEnd != null) {
                    if (effectiveEndUtc == null) effectiveEndUtc = DateUtils.localToUtcMillis(effectiveEnd, effectiveDate, originZone)
                    // An end at or before the start is pushed one day later. For example, 22:00 to
                    // 02:00 keeps its four-hour length instead of going negative.
                    if (effectiveEndUtc <= effectiveStartUtc) effectiveEndUtc += 86_400_000L
                }
                // The displayed date and minutes are then recomputed in the viewer's timezone. The
                // date follows the start, so an overnight span keeps the start's day.
                val displayStart = DateUtils.localDateMinuteOf(effectiveStartUtc, timezone)
                finalEffectiveDate = displayStart.first
                effectiveStart = displayStart.second
                if (effectiveEndUtc != null) effectiveEnd = DateUtils.localDateMinuteOf(effectiveEndUtc, timezone).second
            }
            return KnotOccurrence(
                "${schedule.uuid}:$occurrenceKey",
                schedule.uuid,
                occurrenceKey,
                exception?.uuid,
                finalEffectiveDate,
                effectiveStart,
                effectiveEnd,
                effectiveStartUtc,
                effectiveEndUtc,
                schedule.allDay
            )
        }

        @JvmStatic
        fun occurrenceKeyOf(schedule: KnotSchedule, localDate: String): String {
            // The key is the local date, "T" and the formatted start minute, with the start taken
            // as minute 0 when absent.
            val key = "${localDate}T${DateUtils.formatMinuteOfDay(schedule.startMinute ?: 0)}"
            // Zoned schedules append the origin zone in brackets, "[UTC]" when unset, so the same
            // wall time in different zones gives different keys.
            return if (schedule.timeMode == "zoned") {
                key + "[" + (schedule.originTimezone ?: "UTC") + "]"
            } else key
        }
    }
}
