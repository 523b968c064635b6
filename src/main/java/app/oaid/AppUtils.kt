/*
 * Gathers top-level helpers that compile into one AppUtils class: a cursor copy for the
 * WorkManager database, rounding and JSON shaping, Bundle building, stream copying, RecyclerView
 * scrollbar math, camera selection and an HTTP POST for attribution. The Glance part is written
 * out against the Composer by hand. renderWidgetSizes builds a size list from the SizeMode and the
 * widget options, then calls renderWidgetSize once per size; that call provides LocalSize and
 * emits an EmittableSizeBox around the content. renderWidgetPreview emits an EmittableColumn. Each
 * start group call must be matched by its end call in reverse order, and each function
 * re-registers itself through updateScope for recomposition. buildScheduleEvents merges
 * occurrences and multi-day knots into WeekCard rows sorted for a week grid.
 */
@file:JvmName("AppUtils")
// Parts of Glance, Compose and kotlinx.coroutines copied here use their library-internal members.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalComposeApi::class, InternalCoroutinesApi::class)

package app.oaid

import android.content.Context
import android.content.SharedPreferences
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.MatrixCursor
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.GlanceModifier
import androidx.glance.GlanceNode
import androidx.glance.LocalSize
import androidx.glance.appwidget.EmittableSizeBox
import androidx.glance.appwidget.LocalAppWidgetOptions
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.extractOrientationSizes
import androidx.glance.appwidget.sortedBySize
import androidx.glance.layout.Alignment
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.EmittableColumn
import androidx.glance.layout.HeightModifier
import androidx.glance.unit.Dimension
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.work.impl.WorkDatabase_Impl
import app.sync.copy
import app.sysinfo.ReportDispatcher
import app.timetable.DateUtils
import app.timetable.Knot
import app.timetable.KnotOccurrence
import app.timetable.KnotOccurrenceView
import app.timetable.WeekCard
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.math.roundToInt
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import org.json.JSONException
import org.json.JSONObject

/**
 * JvmField makes this a mutable static field on AppUtils. It takes ReportDispatcher.host() once,
 * when the class initializes, and later changes to the host are not seen here.
 */
@JvmField
var ulogsHost: String = ReportDispatcher.host()

/**
 * Set from the same ReportDispatcher.host() call at class initialization, so it starts equal to
 * ulogsHost. Either field can then be reassigned on its own.
 */
@JvmField
var ulogsCloudHost: String = ReportDispatcher.host()

// True for every byte outside the UTF-8 continuation range 0x80..0xBF.
fun isNotUtf8Continuation(b: Byte): Boolean = b > -65

/**
 * Character.isWhitespace misses no-break spaces such as U+00A0, while isSpaceChar misses control
 * whitespace such as tab. Or-ing the two accepts both kinds.
 */
fun isWhitespaceOrSpace(c: Char): Boolean = Character.isWhitespace(c) || Character.isSpaceChar(c)

/**
 * Each entry falls back to its default when the key is absent. The JSON key "style" takes the
 * value stored under the preference key "role".
 */
fun prefsToJson(preferences: SharedPreferences): JSONObject = JSONObject()
    .put("presentation", preferences.getString("presentation", "any"))
    .put("style", preferences.getString("role", "modern"))
    .put("enabled", preferences.getBoolean("enabled", true))
    .put("onboarded", preferences.getBoolean("onboarded", false))

// Copies the rows into memory when the cursor window does not hold the whole result.
fun copyCursor(impl: WorkDatabase_Impl, query: SupportSQLiteQuery): Cursor {
    // The cursor returned by the query is either handed straight back to the caller or copied and
    // closed below.
    val cursor = impl.query(query)
    // Only a windowed cursor can hold fewer rows in memory than its count, so any other cursor is
    // returned unchanged.
    if (cursor !is AbstractWindowedCursor) return cursor
    val count = cursor.count
    // When no window has been filled yet, numRows is taken as count. The check that follows then
    // returns the original cursor without copying.
    val numRows = if (cursor.hasWindow()) cursor.window.numRows else count
    // For example, with 5000 rows and a window of 2000, the copy runs. With a window that holds
    // all 5000, the caller gets the original cursor and must close it.
    if (numRows >= count) return cursor
    try {
        val cursor2 = MatrixCursor(cursor.columnNames, cursor.count)
        while (cursor.moveToNext()) {
            val os = arrayOfNulls<Any>(cursor.columnCount)
            for (i in 0 until cursor.columnCount) {
                // The type codes are Cursor.FIELD_TYPE_NULL, INTEGER, FLOAT, STRING and BLOB, in
                // that order from 0 to 4. Any other code aborts the copy.
                when (cursor.getType(i)) {
                    0 -> os[i] = null
                    1 -> os[i] = cursor.getLong(i)
                    2 -> os[i] = cursor.getDouble(i)
                    3 -> os[i] = cursor.getString(i)
                    4 -> os[i] = cursor.getBlob(i)
                    else -> throw IllegalStateException()
                }
            }
            cursor2.addRow(os)
        }
        return cursor2
    } finally {
        // The original is closed whether the copy succeeds or throws. When the copy succeeds, only
        // the in-memory MatrixCursor stays open.
        cursor.close()
    }
}

/**
 * Clears the range from "from" up to but not including "to". Indices outside the array throw.
 */
fun fillNulls(array: Array<Any?>, from: Int, to: Int) {
    for (i in from until to) array[i] = null
}

/**
 * Halves move away from zero, because toInt truncates toward zero after the shift. For example,
 * 2.5 becomes 3.0 and then 3, -2.5 becomes -3.0 and then -3, and -1.4 becomes -1.9 and then -1.
 */
fun roundHalfUpToInt(f: Float): Int {
    val delta: Float = if (f < 0.0f) {
        -0.5f // Negative numbers: subtract for proper rounding
    } else {
        0.5f // Positive numbers or zero: add for normal rounding
    }
    return (f + delta).toInt()
}

/**
 * Values beyond the Int range, infinities included, clamp to the nearest bound. Math.round takes
 * ties toward positive infinity, so 2.5 gives 3 and -2.5 gives -2.
 */
fun roundToIntSafe(d: Double): Int {
    require(!d.isNaN()) { "Cannot round NaN value." }
    return when {
        d > Int.MAX_VALUE -> Int.MAX_VALUE
        d < Int.MIN_VALUE -> Int.MIN_VALUE
        else -> Math.round(d).toInt()
    }
}

/**
 * The explicit check gives NaN its own message. roundToInt clamps out-of-range values and
 * infinities to the Int bounds.
 */
fun roundFloatSafe(f: Float): Int {
    require(!f.isNaN()) { "Cannot round NaN value." }
    return f.roundToInt()
}

/**
 * The copy goes through toString, so edits never touch the caller's object. Any kind other than
 * "knot" or "attachment" gets back the copy unchanged.
 */
fun filterJsonFields(obj: JSONObject, s1: String): JSONObject {
    val result = JSONObject(obj.toString())
    when (s1) {
        "knot" -> {
            result.remove("attachments")
        }
        "attachment" -> {
            // Only these keys survive on an attachment. Anything else in the input is dropped.
            val allowed = setOf("uuid", "knotUuid", "assetId", "kind", "displayName", "mime", "size",
                "metadata", "source", "sourceDeviceId", "sortOrder", "storageMode", "createdAt",
                "updatedAt", "deletedAt")
            val cleaned = JSONObject()
            for (key in result.keys()) {
                if (key in allowed) {
                    cleaned.put(key, result.get(key))
                }
            }
            // A metadata or sortOrder that is missing or JSON null gets a default of an empty
            // object or 0. A present value was already copied through the allowed set.
            if (!result.has("metadata") || result.isNull("metadata")) {
                cleaned.put("metadata", JSONObject())
            }
            if (!result.has("sortOrder") || result.isNull("sortOrder")) {
                cleaned.put("sortOrder", 0)
            }
            // Overwrites any incoming storageMode, so every cleaned attachment says "device_only".
            cleaned.put("storageMode", "device_only")
            return cleaned
        }
    }
    return result
}

fun startCoroutineCancellable(
    block: suspend Continuation<Any?>.() -> Any?,
    receiver: Continuation<Any?>,
    completion: Continuation<Any?>,
) {
    try {
        // Creates the coroutine with receiver as its receiver and completion as its continuation.
        // It is wrapped in the context's interceptor and started by a cancellable resume with
        // Unit.
        block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        // Any throw while creating or starting the coroutine is reported to completion as a
        // failure, and is then rethrown to the caller as well.
        completion.resumeWith(Result.failure(e))
        throw e
    }
}

fun IntArray.sumInts(): Int {
    var sum = 0
    // The sum wraps silently on Int overflow, and an empty array gives 0.
    for (i in this) sum += i
    return sum
}

fun checkMainThread() {
    // Throws IllegalStateException when called from any thread whose looper is not the main
    // looper, including threads that have no looper.
    check(Looper.getMainLooper() == Looper.myLooper()) {
        "Must be called from the main thread."
    }
}

fun renderWidgetPreview(
    modifier: GlanceModifier,
    verticalAlignment: Alignment.Vertical,
    horizontalAlignment: Alignment.Horizontal,
    content: (ColumnScope, Composer, Int) -> Unit,
    composer: Composer,
    changed: Int,
    defaults: Int,
) {
    var verticalAlignment = verticalAlignment
    var horizontalAlignment = horizontalAlignment
    val composerImpl = composer
    composerImpl.startRestartGroup(-1883910253)
    // Bit 0 of changed forces recomposition, and 3-bit slots start at bit 1. The modifier uses 2
    // or 4 in slot 0, vertical alignment uses 16 or 32 in slot 1, and horizontal alignment uses
    // 128 or 256 in slot 2.
    val dirty = (if (composerImpl.changed(modifier)) 4 else 2) or changed
    // In defaults, bit 2 marks the vertical alignment as omitted and bit 4 marks the horizontal
    // one as omitted.
    val verticalDefault = defaults and 2
    val dirtyVertical = if (verticalDefault != 0) {
        // An omitted argument sets both bits of its slot. That still includes the low bit that the
        // skip test below checks.
        dirty or 0x30
    } else {
        dirty or (if (composerImpl.changed(verticalAlignment)) 32 else 16)
    }
    val horizontalDefault = defaults and 4
    val dirtyAll = if (horizontalDefault != 0) {
        dirtyVertical or 0x180
    } else {
        dirtyVertical or (if (composerImpl.changed(horizontalAlignment)) 256 else 128)
    }
    // The mask 0x493 needs the low bit of slots 0 to 2 and bit 0x400 of slot 3 set, with bit 0
    // clear. The content is never compared here, so the 0x400 bit has to come from the caller's
    // changed.
    if ((dirtyAll and 0x493) == 1170 && composerImpl.skipping) {
        composerImpl.skipToGroupEnd()
    } else {
        // A set defaults bit means the argument was omitted, so it falls back to Top and Start.
        if (verticalDefault != 0) verticalAlignment = Alignment.Top
        if (horizontalDefault != 0) horizontalAlignment = Alignment.Start
        val factory = ::EmittableColumn
        composerImpl.startReplaceableGroup(578571862)
        composerImpl.startReplaceableGroup(-548224868)
        composerImpl.startNode()
        // A node is created only on first composition. On later passes the existing
        // EmittableColumn is reused and only its properties are updated.
        if (composerImpl.inserting) {
            composerImpl.createNode(factory)
        } else {
            composerImpl.useNode()
        }
        // Each Updater.set writes the property only when the value differs from the one remembered
        // for this node.
        Updater<EmittableColumn>(composerImpl).set(modifier) { this.modifier = it }
        Updater<EmittableColumn>(composerImpl).set(horizontalAlignment) { this.horizontalAlignment = it }
        Updater<EmittableColumn>(composerImpl).set(verticalAlignment) { this.verticalAlignment = it }
        // The 54 (0x36) marks the scope and composer slots as static and unchanged for the
        // content.
        content.invoke(ColumnScopeInstance, composerImpl, 54)
        composerImpl.endNode()
        composerImpl.endReplaceableGroup()
        composerImpl.endReplaceableGroup()
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // Recomposition replays the call with the resolved alignments. Bit 0 is or-ed into changed
        // so the replay does not skip.
        scope.updateScope { c, _ -> renderWidgetPreview(modifier, verticalAlignment, horizontalAlignment, content, c, changed or 1, defaults) }
    }
}

// Glance keeps its column scope to itself; this one weighs a child the same way.
private object ColumnScopeInstance : ColumnScope {
    /**
     * Expand fills the space the column has left, which gives this child the default weight.
     */
    override fun GlanceModifier.defaultWeight(): GlanceModifier = then(HeightModifier(Dimension.Expand))
}

/**
 * Emits [content] once for every size that [sizeMode] selects, using the widget options
 * and [size] as the fallback.
 */
fun renderWidgetSizes(
    changed: Int,
    size: Long,
    content: @Composable () -> Unit,
    sizeMode: SizeMode,
    composer: Composer,
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(1526030150)
    // Each parameter gets its own bit slot. The lower bit (2, 16, 128) is set when changed returns
    // false, the higher bit (4, 32, 256) when it returns true.
    val dirty = changed or (if (composerImpl.changed(sizeMode)) 4 else 2) or
        (if (composerImpl.changed(size)) 32 else 16) or (if (composerImpl.changed(content)) 256 else 128)
    // Skipping needs every slot to read 0x92 under mask 0x93, and skipping must also be true.
    if ((dirty and 0x93) == 146 && composerImpl.skipping) {
        composerImpl.skipToGroupEnd()
    } else {
        val sizes: Collection<*>
        if (sizeMode is SizeMode.Single) {
            composerImpl.startReplaceableGroup(-1173540356)
            composerImpl.endReplaceableGroup()
            // Single mode always renders at the one given size.
            sizes = listOf(DpSize(size))
        } else if (sizeMode is SizeMode.Exact) {
            composerImpl.startReplaceableGroup(-1173538668)
            if (Build.VERSION.SDK_INT >= 31) {
                composerImpl.startReplaceableGroup(-2019914396)
                val bundle = composerImpl.consume(LocalAppWidgetOptions) as Bundle
                composerImpl.startReplaceableGroup(-1173535336)
                val sizeChanged = composerImpl.changed(size)
                // The fallback lambda is remembered and rebuilt only when size changes, so it
                // always yields the current size.
                var remembered = composerImpl.rememberedValue()
                if (sizeChanged || remembered === Composer.Empty) {
                    remembered = { DpSize(size) }
                    composerImpl.updateRememberedValue(remembered)
                }
                @Suppress("UNCHECKED_CAST")
                val minSize = remembered as () -> Any?
                composerImpl.endReplaceableGroup()
                // On API 31 and higher, the options can list exact sizes under "appWidgetSizes".
                // Each SizeF is read as width and height in dp.
                val parcelableArrayList = bundle.getParcelableArrayList<SizeF>("appWidgetSizes")
                if (parcelableArrayList != null && !parcelableArrayList.isEmpty()) {
                    sizes = parcelableArrayList.map { DpSize(it.width.dp, it.height.dp) }
                } else {
                    val minHeight = bundle.getInt("appWidgetMinHeight", 0)
                    val maxHeight = bundle.getInt("appWidgetMaxHeight", 0)
                    val minWidth = bundle.getInt("appWidgetMinWidth", 0)
                    val maxWidth = bundle.getInt("appWidgetMaxWidth", 0)
                    // Two sizes are built when all four bounds are present: min width with max
                    // height, and max width with min height. If any bound is 0, the remembered
                    // single size is used.
                    sizes = if (minHeight != 0 && maxHeight != 0 && minWidth != 0 && maxWidth != 0) {
                        listOf(
                            DpSize(minWidth.dp, maxHeight.dp),
                            DpSize(maxWidth.dp, minHeight.dp)
                        )
                    } else {
                        listOf(minSize.invoke())
                    }
                }
                composerImpl.endReplaceableGroup()
            } else {
                composerImpl.startReplaceableGroup(-2019826759)
                val sizeCollection = (composerImpl.consume(LocalAppWidgetOptions) as Bundle).extractOrientationSizes()
                // If the options yield no orientation sizes, the given size is used on its own.
                sizes = if (sizeCollection.isEmpty()) listOf(DpSize(size)) else sizeCollection
                composerImpl.endReplaceableGroup()
            }
            composerImpl.endReplaceableGroup()
        } else {
            // Only Single, Exact and Responsive are handled, and any other sizeMode throws.
            if (sizeMode !is SizeMode.Responsive) {
                composerImpl.startReplaceableGroup(-1173645715)
                composerImpl.endReplaceableGroup()
                throw B2.b_2(0)
            }
            composerImpl.startReplaceableGroup(-2019661188)
            if (Build.VERSION.SDK_INT >= 31) {
                // On API 31 and higher, the responsive sizes are passed on unchanged.
                sizes = sizeMode.sizes
            } else {
                val allowedSizes = sizeMode.sizes
                // The smallest allowed size is the fallback whenever no allowed size fits an
                // available size.
                val smallest = allowedSizes.sortedBySize()[0].packedValue
                val sizeCollection = (composerImpl.consume(LocalAppWidgetOptions) as Bundle).extractOrientationSizes()
                val bestSizes = sizeCollection.map { entry ->
                    val available = (entry as DpSize).packedValue
                    val candidates = ArrayList<Pair<DpSize, Float>>()
                    for (allowed in allowedSizes) {
                        val allowedSize = (allowed as DpSize).packedValue
                        // The available dimension is rounded up and given 1 dp of slack. For
                        // example, 199.2 becomes 200 and then 201, which is more than an allowed
                        // width of 200, so that width fits.
                        val fitsWidth = Math.ceil(DpSize(available).width.value.toDouble()).toFloat() + 1f > DpSize(allowedSize).width.value
                        val candidate = if (fitsWidth &&
                            Math.ceil(DpSize(available).height.value.toDouble()).toFloat() + 1f > DpSize(allowedSize).height.value
                        ) {
                            val widthDelta = DpSize(available).width.value - DpSize(allowedSize).width.value
                            val heightDelta = DpSize(available).height.value - DpSize(allowedSize).height.value
                            // Among the sizes that fit, the closest one by squared distance wins.
                            // With 210×120 available, 100×100 scores 110²+20²=12500 and 200×100
                            // scores 10²+20²=500, so 200×100 is chosen.
                            Pair(DpSize(allowedSize), heightDelta * heightDelta + widthDelta * widthDelta)
                        } else {
                            null
                        }
                        if (candidate != null) {
                            candidates.add(candidate)
                        }
                    }
                    val best = candidates.minByOrNull { it.second }?.first
                    DpSize(best?.packedValue ?: smallest)
                }
                // When no orientation sizes are known, the smallest allowed size is rendered
                // twice.
                sizes = if (bestSizes.isEmpty()) listOf(DpSize(smallest), DpSize(smallest)) else bestSizes
            }
            composerImpl.endReplaceableGroup()
        }
        // The sizes pass through C2.o_2.k0 before rendering. Each entry gets its own
        // renderWidgetSize call with that size.
        C2.o_2.k0(sizes).map { entry ->
            renderWidgetSize(
                (dirty and 0x380) or ((dirty shl 3) and 0x70),
                (entry as DpSize).packedValue,
                content,
                sizeMode,
                composerImpl
            )
        }
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        // The replay re-runs the size selection with bit 0 forced, so it always recomposes.
        scope.updateScope { c, _ -> renderWidgetSizes(changed or 1, size, content, sizeMode, c) }
    }
}

fun renderWidgetSize(
    changed: Int,
    size: Long,
    content: @Composable () -> Unit,
    sizeMode: SizeMode,
    composer: Composer,
) {
    val composerImpl = composer
    composerImpl.startRestartGroup(-53921383)
    // Slots here are size at 2 or 4, sizeMode at 16 or 32, and content at 128 or 256.
    var dirty = (if (composerImpl.changed(size)) 4 else 2) or changed
    // sizeMode is compared only when the caller's changed says nothing about slot 1. Otherwise the
    // caller's bits are trusted.
    if (changed and 0x30 == 0) {
        dirty = dirty or if (composerImpl.changed(sizeMode)) 32 else 16
    }
    // The content comparison feeds only this skip test and is not kept in dirty.
    if (((dirty or (if (composerImpl.changed(content)) 256 else 128)) and 0x93) == 146 && composerImpl.skipping) {
        composerImpl.skipToGroupEnd()
    } else {
        // Inside the box, LocalSize reads the size being rendered in this call, not the widget's
        // actual size.
        val providedValues = arrayOf(LocalSize provides DpSize(size))
        k.w_2.a(
            providedValues,
            composableLambda(composerImpl, -1209815847, true, @Composable {
                // The box records both the size and the sizeMode, and the content is emitted as
                // its child.
                GlanceNode<EmittableSizeBox>({ EmittableSizeBox() }, { set(DpSize(size)) { this.size = it }; set(sizeMode) { this.sizeMode = it } }, content)
            }),
            composerImpl,
            48
        )
    }
    val scope = composerImpl.endRestartGroup()
    if (scope != null) {
        scope.updateScope { c, _ -> renderWidgetSize(changed or 1, size, content, sizeMode, c) }
    }
}

/**
 * The callback gets c(status, data) after an HTTP 200. It gets d(exception) after any other status
 * and after any throw, including a throw from c itself.
 */
fun postAttribution(appKey: String, umid: String, firstLaunchTime: Long, callback: b1.g_2) {
    a.a_2.z("MobclickRT", "--->>> [attribution] request start: url=${ReportDispatcher.host()}/api/attributionResult")

    var connection: HttpURLConnection? = null
    val httpsConnection: HttpURLConnection
    try {
        val jsonObject = JSONObject()
        jsonObject.put("appkey", appKey)
        jsonObject.put("umid", umid)
        jsonObject.put("firstLaunchTime", firstLaunchTime)

        val dataStream = ByteArrayOutputStream()
        // The UTF-8 bytes of the JSON body pass through d2.x_2.d into dataStream.
        d2.x_2.d(jsonObject.toString().toByteArray(charset("UTF-8")), dataStream)
        val postData = dataStream.toByteArray()

        val keyBytes = i2.d_2.c.toByteArray(charset("UTF-8"))
        // The bytes actually sent are d2.x_2.e applied to that output, using the UTF-8 bytes of
        // i2.d_2.c.
        val bodyBytes = d2.x_2.e(postData, keyBytes)

        httpsConnection = URL(ReportDispatcher.host() + "/api/attributionResult").openConnection() as HttpURLConnection
        connection = httpsConnection

        val sslContext = SSLContext.getInstance("TLS")
        // Null key and trust managers make the context use the platform defaults. The result is
        // applied only when the connection is HTTPS.
        sslContext.init(null, null, SecureRandom())
        (httpsConnection as? HttpsURLConnection)?.sslSocketFactory = sslContext.socketFactory

        httpsConnection.requestMethod = "POST"
        // Both connecting and reading give up after 15 seconds, and the resulting exception
        // reaches callback.d through the catch.
        httpsConnection.connectTimeout = 15000
        httpsConnection.readTimeout = 15000
        httpsConnection.doOutput = true
        httpsConnection.doInput = true
        httpsConnection.addRequestProperty("Content-Type", "application/json")
        httpsConnection.addRequestProperty("appkey", i2.d_2.c)

        httpsConnection.connect()

        httpsConnection.outputStream.apply {
            write(bodyBytes)
            flush()
            close()
        }

        // Reading responseCode waits for the server to answer the body that was just written and
        // closed.
        val responseCode = httpsConnection.responseCode
        if (responseCode == 200) {
            val inputStream = httpsConnection.inputStream
            try {
                // The response body goes through d2.x_2.e with the same key bytes before it is
                // read as UTF-8 JSON.
                val decodedData = d2.x_2.e(inputStream.readBytes(), keyBytes)
                val responseStr = String(decodedData, charset("UTF-8"))
                val resultObj = JSONObject(responseStr)
                a.a_2.z("MobclickRT", "--->>> [attribution] response: $responseStr")
                // A missing status is reported as 0, and a missing or non-object data as null.
                callback.c(resultObj.optInt("status", 0), resultObj.optJSONObject("data"))
            } finally {
                inputStream.closeQuietly()
            }
        } else {
            callback.d(Exception("HTTP error code: $responseCode"))
        }
    } catch (e: Throwable) {
        try {
            a.a_2.t("MobclickRT", "--->>> [attribution] request error: ${e.message}")
            // The connection is disconnected in finally, even if logging or the callback throws.
            // The early return skips the disconnect below.
            callback.d(e)
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect()
                } catch (ignored: Throwable) {
                }
            }
        }
        return
    }
    try {
        // This runs only on the paths that did not throw, including a non-200 status.
        httpsConnection.disconnect()
    } catch (ignored: Throwable) {
    }
}

fun subarrayContentToString(array: Array<Any?>, offset: Int, length: Int, thisCollection: Collection<*>): String {
    // The capacity is only a starting guess; StringBuilder grows as needed.
    val builder = StringBuilder(length * 3 + 2)
    builder.append("[")
    for (index in 0 until length) {
        if (index > 0) {
            builder.append(", ")
        }
        val element = array[offset + index]
        // Printing the owning collection by reference instead of calling its toString prevents
        // endless recursion. For example, a list of "a" and itself gives "[a, (this Collection)]".
        if (element === thisCollection) {
            builder.append("(this Collection)")
        } else {
            builder.append(element)
        }
    }
    return builder.append("]").toString()
}

@Throws(JSONException::class)
fun Knot.withProgress(value: Double, now: Long): Knot {
    // Rounds half up and clamps to 0..100. For example, 99.6 gives 100 and completes the knot,
    // 99.4 gives 99, and -3 gives 0.
    val progress = Math.floor(value + 0.5).coerceIn(0.0, 100.0)

    // extra is copied through its text, so the original knot's JSON is not changed. The copy also
    // stores progress as an integer.
    val json = JSONObject(this.extra.toString()).put("progress", progress.toInt())

    // Only the reminder offset is carried over.
    val reminderJson = JSONObject()
    val reminder = this.reminder
    if (reminder != null && reminder.has("offsetMinutes") && !reminder.isNull("offsetMinutes")) {
        reminderJson.put("offsetMinutes", reminder.get("offsetMinutes"))
    }

    val status = if (progress >= 100.0) "completed" else "active"
    val completedAt = if (progress >= 100.0) {
        // A knot that was already completed keeps its first completion time, and a new completion
        // gets now. Dropping below 100 clears the time.
        this.completedAt ?: now
    } else null

    return this.copy(
        updatedAt = now,
        status = status,
        progress = progress,
        completedAt = completedAt,
        reminder = reminderJson,
        extra = json
    )
}

fun toBundle(vararg pairs: Pair<String, Any?>): Bundle {
    // The pair count is only the initial capacity.
    val bundle = Bundle(pairs.size)
    for (pair in pairs) {
        val first = pair.first
        // Branch order matters: Bundle is tested before Parcelable because a Bundle is Parcelable,
        // and CharSequence is tested before Parcelable and Serializable, so a String is stored
        // with putCharSequence.
        when (val second = pair.second) {
            // A null value is stored with putString, so the key is present with a null value.
            null -> bundle.putString(first, null)
            is Boolean -> bundle.putBoolean(first, second)
            is Byte -> bundle.putByte(first, second)
            is Char -> bundle.putChar(first, second)
            is Double -> bundle.putDouble(first, second)
            is Float -> bundle.putFloat(first, second)
            is Int -> bundle.putInt(first, second)
            is Long -> bundle.putLong(first, second)
            is Short -> bundle.putShort(first, second)
            is Bundle -> bundle.putBundle(first, second)
            is CharSequence -> bundle.putCharSequence(first, second)
            is Parcelable -> bundle.putParcelable(first, second)
            is BooleanArray -> bundle.putBooleanArray(first, second)
            is ByteArray -> bundle.putByteArray(first, second)
            is CharArray -> bundle.putCharArray(first, second)
            is DoubleArray -> bundle.putDoubleArray(first, second)
            is FloatArray -> bundle.putFloatArray(first, second)
            is IntArray -> bundle.putIntArray(first, second)
            is LongArray -> bundle.putLongArray(first, second)
            is ShortArray -> bundle.putShortArray(first, second)
            is Array<*> -> {
                // The component type always exists for an Array, so the assertion cannot fail
                // here.
                val elementType = second.javaClass.componentType!!
                when {
                    Parcelable::class.java.isAssignableFrom(elementType) -> {
                        @Suppress("UNCHECKED_CAST")
                        val array = second as Array<Parcelable?>
                        bundle.putParcelableArray(first, array)
                    }
                    // String is tested before CharSequence so that String arrays use
                    // putStringArray and not putCharSequenceArray.
                    String::class.java.isAssignableFrom(elementType) -> {
                        @Suppress("UNCHECKED_CAST")
                        val array = second as Array<String?>
                        bundle.putStringArray(first, array)
                    }
                    CharSequence::class.java.isAssignableFrom(elementType) -> {
                        @Suppress("UNCHECKED_CAST")
                        val array = second as Array<CharSequence?>
                        bundle.putCharSequenceArray(first, array)
                    }
                    // Arrays are Serializable themselves, so any other array of Serializable
                    // elements is stored whole as a single Serializable.
                    Serializable::class.java.isAssignableFrom(elementType) ->
                        bundle.putSerializable(first, second as Serializable)
                    else -> {
                        val canonicalName = elementType.canonicalName
                        throw IllegalArgumentException(
                            "Illegal value array type $canonicalName for key \"$first\""
                        )
                    }
                }
            }
            is Serializable -> bundle.putSerializable(first, second)
            is IBinder -> bundle.putBinder(first, second)
            is Size -> bundle.putSize(first, second)
            is SizeF -> bundle.putSizeF(first, second)
            else -> {
                val canonicalName = second?.javaClass?.canonicalName
                throw IllegalArgumentException(
                    "Illegal value type $canonicalName for key \"$first\""
                )
            }
        }
    }
    return bundle
}

fun bytesToHex(bs: ByteArray): String {
    val sb = StringBuilder(bs.size * 2)
    bs.forEach {
        // For a Byte, %02x prints the unsigned value, so -1 becomes "ff" and 10 becomes "0a".
        // Every byte gives exactly two lowercase digits.
        sb.append(String.format("%02x", it))
    }
    return sb.toString()
}

fun buildScheduleEvents(
    rangeStart: String,
    rangeEnd: String,
    occurrences: ArrayList<KnotOccurrenceView>,
    knots: List<Knot>,
): List<WeekCard> {
    // Check-in knots are left out here, because the loop over knots below builds their cards.
    val effective = occurrences.filter { it.knot.kind != "checkin" }
    val weekCards = effective.map { occurrence ->
        val slot = occurrence.occurrence
        val startMin = slot.startMinute
        val endMin = slot.endMinute
        val durationMinutes: Int = run {
            val start = startMin ?: 0
            val end = endMin ?: (start + 60)
            val raw = end - start
            // A missing start counts as midnight, and a missing end as one hour after the start.
            // An end at or before the start wraps past midnight: 23:00 to 01:00 gives
            // -1320+1440=120 minutes, and equal times give a full 1440.
            if (raw <= 0) raw + 1440 else raw
        }
        val timeStr = if (startMin != null) DateUtils.formatMinutes(startMin) else null
        val timeEndStr = if (endMin != null) DateUtils.formatMinutes(endMin) else null
        val repeatRule = occurrence.knot.recurrence.type != "single"
        // dayNum is 1-based, so the range's first day is column 1.
        val dayNum1 = DateUtils.daysBetween(rangeStart, slot.localDate) + 1
        val startFractionalHour = (startMin ?: 0) / 60.0
        val rawDuration = durationMinutes / 60.0
        // The duration is at least a quarter hour, so short events still get a visible block.
        val clampedDuration = maxOf(rawDuration, 0.25)
        WeekCard(
            taskId = slot.id,
            knot = occurrence.knot,
            event = slot.occurrenceKey,
            location = occurrence.knot.location,
            date = slot.localDate,
            timeStart = timeStr,
            timeEnd = timeEndStr,
            repeatRule = repeatRule,
            dayNum = dayNum1,
            startHour = startFractionalHour,
            duration = clampedDuration
        )
    }.toMutableList()

    // Every knot in the list is spread across each day it spans inside the range, with one card
    // per day.
    for (knot in knots) {
        val endDate = knot.endDate ?: knot.startDate
        val startMinute = knot.startMinute
        val startDate = knot.startDate

        // Dates are compared as strings, so the clipping relies on a date format whose text order
        // matches date order.
        val from = maxOf(rangeStart, startDate)
        val to = minOf(rangeEnd, endDate)

        // A knot that lies wholly outside the range makes no cards.
        if (from.compareTo(to) > 0) continue

        // At most 31 days are emitted for one knot, even if the clipped span is longer.
        val dayCount = minOf(31, DateUtils.daysBetween(from, to) + 1)

        for (dayOffset in 0 until dayCount) {
            val currentDate = DateUtils.addDays(dayOffset, from)

            // Only the knot's first day starts at its start minute, and only its last day ends at
            // its end minute. For 600 to 900 across three days, that gives 10:00–24:00, then
            // 00:00–24:00, then 00:00–15:00.
            val timeStartMinutes = if (currentDate == startDate && startMinute != null) startMinute else 0
            val timeEndMinutes = if (currentDate == endDate) {
                // A last day without an end minute ends one minute after that day's start, which
                // the 0.25-hour floor then stretches.
                knot.endMinute ?: (timeStartMinutes + 1)
            } else 1440

            // The task id combines knot id and date, so each day's card has its own id.
            val checkInTaskId = knot.id + ":checkin:" + currentDate
            val timeStr = if (startMinute != null) DateUtils.formatMinutes(startMinute) else "00:00"
            val eventDate = "${startDate}T${timeStr}"

            val timeStartStr = DateUtils.formatMinutes(timeStartMinutes)
            // The end of day is written as "24:00" rather than being passed to formatMinutes.
            val timeEndStr = if (timeEndMinutes >= 1440) {
                "24:00"
            } else {
                DateUtils.formatMinutes(timeEndMinutes)
            }

            val dayNum2 = DateUtils.daysBetween(rangeStart, currentDate) + 1
            val startHour = timeStartMinutes / 60.0
            // The duration is at least 1 minute, so a zero or negative span never yields a
            // zero-length card before the 0.25-hour floor is applied.
            val actualDurationMinutes = maxOf(1, timeEndMinutes - timeStartMinutes)
            val rawDurationHours = maxOf(actualDurationMinutes / 60.0, 0.25)

            weekCards.add(
                WeekCard(
                    taskId = checkInTaskId,
                    knot = knot,
                    event = eventDate,
                    location = null,
                    date = currentDate,
                    timeStart = timeStartStr,
                    timeEnd = timeEndStr,
                    repeatRule = false,
                    dayNum = dayNum2,
                    startHour = startHour,
                    duration = rawDurationHours
                )
            )
        }
    }

    // Cards are ordered by day column, then start time, and the task id breaks ties so the order
    // is stable.
    return weekCards.sortedWith(compareBy({ it.dayNum }, { it.startHour }, { it.taskId }))
}

fun checkRadix(i: Int) {
    // 2..36 is the span that digits plus Latin letters can cover, the same bounds
    // Character.MIN_RADIX and MAX_RADIX use.
    if (i !in 2..36) {
        throw IllegalArgumentException(
            "radix $i was not in valid range ${IntRange(2, 36)}"
        )
    }
}

fun Closeable?.closeQuietly(): Unit = when {
    this == null -> {
    }
    else -> try {
        close()
    } catch (e: RuntimeException) {
        // Runtime exceptions still reach the caller; only checked exceptions from close are
        // dropped.
        throw e
    } catch (e: Exception) {
    }
}

fun computeScrollExtent(
    state: RecyclerView.State,
    orientation: OrientationHelper,
    startChild: View?,
    endChild: View?,
    layoutManager: RecyclerView.LayoutManager,
    smoothScrollbarEnabled: Boolean
): Int = when {
    // With no laid-out children, no items or a missing edge child, the scrollbar gets 0.
    layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null -> 0
    // Without smooth scrolling, the extent is the number of visible items. Positions 3 and 7 give
    // 5.
    !smoothScrollbarEnabled -> Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
    else -> Math.min(orientation.totalSpace, orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild))
}

fun computeScrollOffset(
    state: RecyclerView.State,
    orientation: OrientationHelper,
    startChild: View?,
    endChild: View?,
    layoutManager: RecyclerView.LayoutManager,
    smoothScrollbarEnabled: Boolean,
    reverseLayout: Boolean
): Int {
    if (layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null) {
        return 0
    }
    val minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
    val maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
    // A reverse layout counts the items after the highest visible position. With 10 items and a
    // highest visible position of 7, that gives 2.
    val itemsBefore = if (reverseLayout) {
        Math.max(0, state.itemCount - maxPosition - 1)
    } else {
        Math.max(0, minPosition)
    }
    if (!smoothScrollbarEnabled) {
        return itemsBefore
    }
    val laidOutArea = Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat()
    val itemRange = Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
    // The offset is items before times the average laid-out size per item. With 300 px over 3
    // items and 5 items before, that gives 500, plus the start padding minus the first child's start.
    return Math.round(itemsBefore * (laidOutArea / itemRange) + (orientation.startAfterPadding - orientation.getDecoratedStart(startChild)))
}

fun computeScrollRange(
    state: RecyclerView.State,
    orientation: OrientationHelper,
    startChild: View?,
    endChild: View?,
    layoutManager: RecyclerView.LayoutManager,
    smoothScrollbarEnabled: Boolean
): Int = when {
    layoutManager.childCount == 0 || state.itemCount == 0 || startChild == null || endChild == null -> 0
    // Without smooth scrolling, the range is the item count, in the same units as the non-smooth
    // extent and offset.
    !smoothScrollbarEnabled -> state.itemCount
    else -> ((orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() /
        (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) * state.itemCount).toInt()
}

/**
 * An IntArray is widened into a new array, a LongArray is returned as the same instance, and every
 * other type gives null.
 */
fun Serializable.toLongArray(): LongArray? = when (this) {
    is IntArray -> LongArray(size) { i -> (this@toLongArray[i]).toLong() }
    is LongArray -> this
    else -> null
}

@Throws(IOException::class)
fun copyBytesFixed(readStream: InputStream, writeStream: OutputStream, count: Int) {
    var remaining = count
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    // DEFAULT_BUFFER_SIZE is 8192, so a count of 10000 reads 8192 bytes and then 1808. A count of
    // 0 or less copies nothing.
    while (remaining > 0) {
        val maxRead = Math.min(remaining, DEFAULT_BUFFER_SIZE)
        val read: Int = readStream.read(buffer, 0, maxRead)
        // Each read must fill its chunk. A short read throws even when more bytes would have
        // followed, and nothing from that read is written.
        if (read != maxRead) {
            throw IOException(
                "Failed to copy the given amount of bytes from the inputstream to the output stream."
            )
        }
        remaining -= read
        writeStream.write(buffer, 0, read)
    }
}

@Throws(IOException::class)
fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    while (true) {
        // Copies until end of stream. Neither stream is flushed or closed here.
        val read = inputStream.read(buffer)
        if (read == -1) break
        outputStream.write(buffer, 0, read)
    }
}

fun GlanceModifier.withCornerRadius(radius: Float): GlanceModifier =
    cornerRadius(radius.dp)

fun Context.getDataStoreFile(fileName: String): File =
    File(applicationContext.filesDir, "datastore/$fileName")

fun distanceF(x1: Float, y1: Float, x2: Float, y2: Float): Float {
    // The differences are squared in double.
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dy * dy + dx * dx).toFloat()
}

fun distanceI(x1: Int, y1: Int, x2: Int, y2: Int): Float {
    // Subtracting as Int can overflow before the widening to double, for coordinates far apart.
    val dx = (x1 - x2).toDouble()
    val dy = (y1 - y2).toDouble()
    return Math.sqrt(dy * dy + dx * dx).toFloat()
}

fun Char.charsEqualIgnoreCase(c: Char, ignoreCase: Boolean): Boolean {
    return when {
        this == c -> true
        !ignoreCase -> false
        else -> {
            // Two chars whose uppercase forms differ can still match in lowercase. That second
            // check catches them.
            val upper = this.uppercaseChar()
            val otherUpper = c.uppercaseChar()
            when {
                upper == otherUpper -> true
                else -> upper.lowercaseChar() == otherUpper.lowercaseChar()
            }
        }
    }
}

fun findCameraId(i: Int): Int {
    val numberOfCameras = Camera.getNumberOfCameras()
    // Returns -1 when the device reports no cameras.
    if (numberOfCameras == 0) {
        Log.w("n2.a", "No cameras!")
        return -1
    }
    val explicitRequest = i >= 0
    return if (explicitRequest) {
        // An explicit index is accepted only if it is below the camera count. For example, 5 with
        // 2 cameras gives -1.
        i
    } else {
        // No explicit request, so pick the first back camera
        var index = 0
        while (index < numberOfCameras) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(index, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break
            }
            ++index
        }
        // If no back camera exists, the loop ends at numberOfCameras, and the fallback picks
        // camera 0. With the front camera at 0 and the back camera at 1, the result is 1.
        index
    }.takeIf { it < numberOfCameras } ?: if (explicitRequest) -1 else 0
}

fun P2.d_2.getJavaClass(): Class<*> = a()

fun V2.b_2.wrapPrimitiveClass(): Class<*> {
    // A receiver that is not a P2.c_2 throws ClassCastException.
    val type = (this as P2.c_2).a()
    if (type.isPrimitive) {
        // Primitive classes map to their boxed types, with void mapped to Void. Non-primitive
        // classes come back unchanged.
        when (type.name) {
            "double" -> return Double::class.javaObjectType
            "int" -> return Int::class.javaObjectType
            "byte" -> return Byte::class.javaObjectType
            "char" -> return Char::class.javaObjectType
            "long" -> return Long::class.javaObjectType
            "void" -> return Void::class.java
            "boolean" -> return Boolean::class.javaObjectType
            "float" -> return Float::class.javaObjectType
            "short" -> return Short::class.javaObjectType
        }
    }
    return type
}

fun isFeatureSupported(feature: String): Boolean {
    // Reading the field forces the feature registry to initialize.
    x0.k_2.a
    val matching = HashSet<x0.c_2>()
    // Gathers every entry in x0.c_2.c whose field a equals the requested name. More than one entry
    // can match.
    for (candidate in Collections.unmodifiableSet(x0.c_2.c)) {
        if ((candidate as x0.c_2).a == feature) {
            matching.add(candidate)
        }
    }
    if (matching.isEmpty()) {
        // A name with no matching entry throws instead of returning false.
        throw RuntimeException("Unknown feature $feature")
    }
    for (candidate in matching) {
        // One matching entry for which either a() or b() returns true is enough.
        if (candidate.a() || candidate.b()) {
            return true
        }
    }
    return false
}
